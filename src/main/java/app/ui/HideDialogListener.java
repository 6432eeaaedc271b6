/*
 * Hides the add-parameter dialog on any action event without reading its fields, so nothing is
 * created or added.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class HideDialogListener implements ActionListener {
    private final AddParameterFrame dialog;

    HideDialogListener(AddParameterFrame dialog) {
        this.dialog = dialog;
    }

    public final void actionPerformed(ActionEvent event) {
        dialog.setVisible(false);
    }
}
