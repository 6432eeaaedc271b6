/*
 * Reacts only to double clicks, letting the function dialog insert its selected function.
 */
package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A double click in the function list inserts the selected function, like the add button.
 */
final class DoubleClickListener extends MouseAdapter {
    private final IndicatorFunctionDialog dialog;

    DoubleClickListener(IndicatorFunctionDialog dialog) {
        this.dialog = dialog;
    }

    public final void mouseClicked(MouseEvent event) {
        // Only a click count of exactly 2 acts, so the third click of a triple click inserts
        // nothing.
        if (event.getClickCount() == 2) {
            dialog.insertSelectedFunction();
        }
    }
}
