/*
 * Lets a click on a row's panel act like a click on that row's radio button.
 */
package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JRadioButton;

/**
 * A click on the title or the message of a row of the refresh mode dialog selects that row's
 * radio button: 0 push, 1 pull, 2 end of day.
 */
final class SelectPanelListener extends MouseAdapter {
    private final RefreshModeDialog dialog;
    private final int row;

    SelectPanelListener(RefreshModeDialog dialog, int row) {
        this.dialog = dialog;
        this.row = row;
    }

    public final void mouseClicked(MouseEvent e) {
        // Any row other than 0 or 1 maps to the end-of-day button.
        JRadioButton button = row == 0 ? RefreshModeDialog.getPushModeButton(dialog)
                : row == 1 ? RefreshModeDialog.getPullModeButton(dialog) : RefreshModeDialog.getEodModeButton(dialog);
        // A disabled button stays unselected, so clicking the row of an unavailable mode does
        // nothing.
        if (button.isEnabled()) {
            button.setSelected(true);
        }
    }
}
