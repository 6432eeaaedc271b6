/*
 * Keeps the add-parameter dialog in step with its type combo. The restriction combo is enabled
 * only for types 0 and 1, and the default-value panel is refilled with the editor for the selected
 * type.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class IndicatorTypeListener implements ActionListener {
    private final AddParameterFrame dialog;

    IndicatorTypeListener(AddParameterFrame dialog) {
        this.dialog = dialog;
    }

    public final void actionPerformed(ActionEvent event) {
        AddParameterFrame dialog;
        (dialog = this.dialog).restrictionCombo.setEnabled(dialog.typeCombo.getSelectedIndex() == 0 || dialog.typeCombo.getSelectedIndex() == 1);
        dialog.defaultPanel.removeAll();
        if (dialog.typeCombo.getSelectedIndex() != 0 && dialog.typeCombo.getSelectedIndex() != 1) {
            if (dialog.typeCombo.getSelectedIndex() == 2) {
                dialog.defaultPanel.add(dialog.defaultCheckBox);
            } else if (dialog.typeCombo.getSelectedIndex() == 3) {
                dialog.defaultPanel.add(dialog.defaultPicker);
            }
        } else {
            dialog.defaultPanel.add(dialog.defaultField);
        }
        // validate is needed after removeAll and add so the panel lays out the newly inserted
        // editor; a type index above 3 leaves the panel empty.
        dialog.defaultPanel.validate();
    }
}
