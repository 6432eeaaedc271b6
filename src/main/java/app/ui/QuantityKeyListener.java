/*
 * Key listener for an order-type panel: each key release selects its limit radio button, refreshes
 * the panel, and relays a "choice" change carrying the event source.
 */
package app.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class QuantityKeyListener extends KeyAdapter {
    private final OrderTypePanel2 owner;

    QuantityKeyListener(OrderTypePanel2 p) {
        owner = p;
    }

    public final void keyReleased(KeyEvent event) {
        owner.getLimitRadio().setSelected(true);
        owner.refresh();
        OrderTypePanel2.relayPropertyChange(owner, "choice", null, event.getSource());
    }
}
