/*
 * Turns adjustment events into onSelect calls. A flag suppresses them when code, not the user,
 * moves the bar.
 */
package app.ui;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JScrollBar;

/**
 * Scroll bar that reports each value the user picks to one SelectionListener. The silent setters
 * move it without a report.
 */
public final class ThemedScrollBar extends JScrollBar implements AdjustmentListener {
    private final SelectionListener listener;
    private boolean silent;

    public ThemedScrollBar(int orientation, SelectionListener listener) {
        // Defaults: value 0, visible extent 10, range 0 to 100.
        this(orientation, 0, 10, 0, 100, listener);
    }

    public ThemedScrollBar(int orientation, int value, int extent, int min, int max, SelectionListener listener) {
        super(orientation, value, extent, min, max);
        this.listener = listener;
        setBackground(ChartDefaults.panelBackground);
        addAdjustmentListener(this);
    }

    public final void adjustmentValueChanged(AdjustmentEvent e) {
        // silent is true only inside the two setters below. The adjustment event arrives
        // synchronously within setValue or setValues, so the flag suppresses exactly that event. A
        // null listener is allowed and just drops events.
        if (!silent && listener != null) {
            listener.onSelect(e.getValue());
        }
    }

    public final void setValueSilently(int value) {
        // finally clears the flag even if the setter throws, so later moves by the user are still
        // reported.
        silent = true;
        try {
            setValue(value);
        } finally {
            silent = false;
        }
    }

    public final void setRangeSilently(int value, int extent, int min, int max) {
        silent = true;
        try {
            setValues(value, extent, min, max);
        } finally {
            silent = false;
        }
    }
}
