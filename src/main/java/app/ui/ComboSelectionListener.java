/*
 * Sets the chart's color mode from the palette popup: the combo's selected index is mapped through
 * ChartController.colorOrder, so it must lie within that array's bounds.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ComboSelectionListener
        implements ActionListener {
    private final PalettePopupMenu popupMenu;

    ComboSelectionListener(PalettePopupMenu paramPalettePopupMenu, ToolBarPanel paramToolBarPanel) {
        this.popupMenu = paramPalettePopupMenu;
    }

    public void actionPerformed(ActionEvent paramActionEvent) {
        // popupMenu.owner.owner reaches the object whose colorMode field is written.
        this.popupMenu.owner.owner.colorMode = ChartController.colorOrder[this.popupMenu.getSelectedIndex()];
    }
}
