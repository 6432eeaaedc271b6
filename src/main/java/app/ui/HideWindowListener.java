/*
 * Closes the function dialog by hiding it only, so its fields are not rebuilt.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Cancel button of the function dialog: hides it and keeps its state for the next showing.
 */
final class HideWindowListener implements ActionListener {
    private final IndicatorFunctionDialog dialog;

    HideWindowListener(IndicatorFunctionDialog dialog) {
        this.dialog = dialog;
    }

    public final void actionPerformed(ActionEvent event) {
        dialog.setVisible(false);
    }
}
