/*
 * Makes typing in a stop-limit field of OrderTypePanel2 select that order type and tell listeners
 * of the change.
 */
package app.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class KeyReleaseListener extends KeyAdapter {
    private final OrderTypePanel2 owner;

    KeyReleaseListener(OrderTypePanel2 p) {
        owner = p;
    }

    /**
     * Releasing a key in a stop-limit field selects the stop-limit radio and fires "choice".
     */
    public final void keyReleased(KeyEvent event) {
        owner.getStopLimitRadio().setSelected(true);
        // Refreshes before notifying, so listeners see the panel in its stop-limit state.
        owner.refresh();
        OrderTypePanel2.notifyPropertyChange(owner, "choice", null, event.getSource());
    }
}
