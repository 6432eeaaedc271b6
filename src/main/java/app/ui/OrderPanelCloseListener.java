/*
 * While its window is closing, removes the given order ticket from the manager's
 * realOrderCreatePanel; other window events do nothing.
 */
package app.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class OrderPanelCloseListener extends WindowAdapter {

    private final OrderWindowManager frame;
    private final OrderTicket child;

    OrderPanelCloseListener(OrderWindowManager frame, OrderTicket child) {
        this.frame = frame;
        this.child = child;
    }

    public final void windowClosing(WindowEvent event) {
        frame.realOrderCreatePanel.remove(child);
    }
}
