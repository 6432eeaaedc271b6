/*
 * Action listener that takes the add-parameter dialog but ignores it and every event.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class NoOpListener implements ActionListener {
    NoOpListener(AddParameterFrame dialog) {
    }

    public final void actionPerformed(ActionEvent event) {
    }
}
