/*
 * Cancel handler for an order validation dialog: it cancels the pending order, then hides the
 * dialog.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CloseActionListener implements ActionListener {
    private final OrderValidationFrame dialog;

    CloseActionListener(OrderValidationFrame dialog) {
        this.dialog = dialog;
    }

    public final void actionPerformed(ActionEvent e) {
        dialog.cancelOrder();
        dialog.setVisible(false);
    }
}
