/*
 * Tab pane that recolors its tab titles on every selection change, giving the selected tab the
 * controller's selected color and all others the text color; the constructor flag turns this
 * automatic recoloring off.
 */
package app.ui;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class ColoredTabbedPane extends JTabbedPane implements ChangeListener {
    private boolean suppressColoring;

    public ColoredTabbedPane(boolean suppressColoring) {
        this.suppressColoring = suppressColoring;
        addChangeListener(this);
    }

    public final void updateTabColors() {
        // Covers every tab, so one call also recolors tabs added since the last change.
        for (int i = 0; i < getTabCount(); i++) {
            if (i == getSelectedIndex()) {
                setForegroundAt(i, ChartController.selectedBackgroundColor);
            } else {
                setForegroundAt(i, ChartController.textColor);
            }
        }
    }

    public final void stateChanged(ChangeEvent changeEvent) {
        if (!suppressColoring) {
            updateTabColors();
        }
    }
}
