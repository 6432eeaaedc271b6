package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Mouse listener that asks a BacktestCreateDialog to add its selected function on a double click.
 */
final class DoubleClickAdapter extends MouseAdapter {
    /**
     * The dialog notified on double clicks.
     */
    private final BacktestCreateDialog table;

    /**
     * Create a MouseListener that notifies the dialog.
     *
     * @param table the dialog to notify.
     */
    DoubleClickAdapter(BacktestCreateDialog table) {
        this.table = table;
    }

    /**
     * On a double click, add the selected function to the
     * program.
     *
     * @param ev the mouse event.
     */
    public final void mouseClicked(MouseEvent ev) {
        // Only a click count of exactly 2 acts. Later clicks in the same burst report higher
        // counts and are ignored.
        if (ev.getClickCount() == 2) {
            table.insertSelectedFunction();
        }
    }
}
