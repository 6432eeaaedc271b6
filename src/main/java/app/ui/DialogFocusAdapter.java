/*
 * Whenever the dialog window is activated, moves keyboard focus to its input field, but only while
 * that field is visible.
 */
package app.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class DialogFocusAdapter extends WindowAdapter
{
    private final TemplateNameDialog dialog;

    DialogFocusAdapter(TemplateNameDialog dialog)
    {
        this.dialog = dialog;
    }

    public final void windowActivated(WindowEvent event)
    {
        TemplateNameDialog dialog;
        if((dialog = this.dialog).inputField.isVisible())
        {
            TemplateNameDialog dialog2;
            (dialog2 = this.dialog).inputField.requestFocusInWindow();
        }
    }
}
