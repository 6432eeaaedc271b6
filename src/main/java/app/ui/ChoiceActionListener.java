/*
 * Confirm handler for an order validation dialog: the dialog's mode selects send, remove or
 * update, and the dialog is then hidden.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ChoiceActionListener implements ActionListener {
    private final OrderValidationFrame dialog;

    ChoiceActionListener(OrderValidationFrame dialog) {
        this.dialog = dialog;
    }

    public final void actionPerformed(ActionEvent e) {
        switch (OrderValidationFrame.getMode(dialog)) {
            case 0:
                dialog.sendOrder();
                break;
            case 1:
                dialog.removeOrder();
                break;
            case 2:
                dialog.updateOrder();
                break;
            // Any other mode performs no order action but still hides the dialog.
            default:
        }
        dialog.setVisible(false);
    }
}
