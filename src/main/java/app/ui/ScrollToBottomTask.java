/*
 * Scrolls the console dialog's pane to its end; the scroll bar's model clamps the value to maximum
 * minus the visible extent, which shows the last rows.
 */
package app.ui;

import javax.swing.JScrollBar;

final class ScrollToBottomTask implements Runnable {
    private final ConsoleDialog pane;

    ScrollToBottomTask(ConsoleDialog pane) {
        this.pane = pane;
    }

    public final void run() {
        JScrollBar verticalScrollBar;
        (verticalScrollBar = pane.scrollPane.getVerticalScrollBar()).setValue(verticalScrollBar.getMaximum());
    }
}
