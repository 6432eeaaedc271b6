/*
 * Passes list selection events on to the dialog's refill method.
 */
package app.ui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A new category selection refills the function list with that category's functions.
 */
final class SelectionChangeListener implements ListSelectionListener {
    private final IndicatorFunctionDialog dialog;

    SelectionChangeListener(IndicatorFunctionDialog dialog) {
        this.dialog = dialog;
    }

    public final void valueChanged(ListSelectionEvent event) {
        // Events fired while the selection is still adjusting, as during a drag, are skipped, so
        // the list is refilled once per final selection.
        if (!event.getValueIsAdjusting()) {
            dialog.updateFunctionList();
        }
    }
}
