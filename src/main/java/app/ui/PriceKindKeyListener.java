/*
 * Key listener for an order-type panel: each key release selects its stop radio button, refreshes
 * the panel, and forwards a "choice" change carrying the event source.
 */
package app.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class PriceKindKeyListener extends KeyAdapter {
    private final OrderTypePanel2 owner;

    PriceKindKeyListener(OrderTypePanel2 p) {
        owner = p;
    }

    public final void keyReleased(KeyEvent event) {
        owner.getStopRadio().setSelected(true);
        owner.refresh();
        OrderTypePanel2.forwardPropertyChange(owner, "choice", null, event.getSource());
    }
}
