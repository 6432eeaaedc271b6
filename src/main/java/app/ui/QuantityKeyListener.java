package app.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class QuantityKeyListener extends KeyAdapter {
    private final OrderTypePanel owner;

    QuantityKeyListener(OrderTypePanel p) {
        owner = p;
    }

    /**
     * Releasing a key selects the limit radio and fires "choice".
     */
    public final void keyReleased(KeyEvent event) {
        owner.getLimitRadio().setSelected(true);
        owner.refresh();
        OrderTypePanel.fireChange2(owner, "choice", null, event.getSource());
    }
}
