/*
 * JList with the shared font and selection colour, plus two helpers for selecting a row.
 */
package app.ui;

import javax.swing.JList;
import javax.swing.event.ListSelectionListener;

/**
 * List in the application's font and colours, whose selection can be changed without telling the
 * selection listeners.
 */
public class ThemedList extends JList {
    protected final ChartController context;

    public ThemedList(ChartController context) {
        super();
        this.context = context;
        setFont(FontManager.INSTANCE.getFont(3, 0));
        setSelectionBackground(ChartDefaults.selectionColor);
    }

    /**
     * Selects the row and scrolls it into view.
     */
    public final void selectIndex(int index) {
        setSelectedIndex(index);
        // The scroll only takes effect when the list sits in a scroll pane.
        ensureIndexIsVisible(index);
    }

    /**
     * Selects the row with the selection listeners detached, so no selection event is fired.
     */
    public final void selectIndexSilently(int index) {
        // The listeners are removed and then re-added in the same order. The finally block
        // restores them even if selectIndex throws, so the list never loses its listeners.
        ListSelectionListener[] listeners = getListSelectionListeners();
        for (int i = 0; i < listeners.length; i++) {
            removeListSelectionListener(listeners[i]);
        }
        try {
            selectIndex(index);
        } finally {
            for (int i = 0; i < listeners.length; i++) {
                addListSelectionListener(listeners[i]);
            }
        }
    }
}
