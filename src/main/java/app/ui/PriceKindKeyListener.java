package app.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class PriceKindKeyListener extends KeyAdapter {
    private final OrderTypePanel owner;

    PriceKindKeyListener(OrderTypePanel p) {
        owner = p;
    }

    /**
     * Releasing a key selects the stop radio and fires "choice".
     */
    public final void keyReleased(KeyEvent event) {
        owner.getStopRadio().setSelected(true);
        owner.refresh();
        OrderTypePanel.fireChange3(owner, "choice", null, event.getSource());
    }
}
