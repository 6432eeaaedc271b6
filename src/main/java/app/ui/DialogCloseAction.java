/*
 * Swing action with a display name that, when fired, calls onOpen on its ManagedDialog and ignores
 * the event.
 */
package app.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class DialogCloseAction extends AbstractAction {
    private final ManagedDialog dialog;

    DialogCloseAction(ManagedDialog dialog, String name) {
        super(name);
        this.dialog = dialog;
    }

    public final void actionPerformed(ActionEvent event) {
        dialog.onOpen();
    }
}
