/*
 * Builds an indicator parameter from the add-parameter dialog when its confirm action fires. After
 * the name and label are checked, it creates a parameter of the chosen type and copies the default
 * from the editor for that type index (0 integer field, 1 decimal field, 2 check box, 3 picker).
 * It then hands the parameter to the dialog's owner and hides the dialog. A blank field or a
 * failed number read leaves the dialog open and adds nothing.
 */
package app.ui;

import General.TextsManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CreateIndicatorListener implements ActionListener {
    private final AddParameterFrame dialog;

    CreateIndicatorListener(AddParameterFrame dialog) {
        this.dialog = dialog;
    }

    public final void actionPerformed(ActionEvent event) {
        AddParameterFrame dialog;
        // A blank or whitespace-only name or label makes the whole handler do nothing, so the user
        // can correct the fields and confirm again.
        if ((dialog = this.dialog).nameField.getText().trim().length() != 0 && dialog.labelField.getText().trim().length() != 0) {
            String text;
            // The casts below rely on createParameter returning the subclass that matches the type
            // index; type indices above 3 are added with no default copied.
            IndicatorParameter parameter = IndicatorParameter.createParameter(text = dialog.nameField.getText(), dialog.labelField.getText(), dialog.typeCombo.getSelectedIndex(), dialog.restrictionCombo.getSelectedIndex());
            if (dialog.typeCombo.getSelectedIndex() != 0 && dialog.typeCombo.getSelectedIndex() != 1) {
                if (dialog.typeCombo.getSelectedIndex() == 2) {
                    CheckBoxParameter checkBox = (CheckBoxParameter) parameter;
                    boolean selected = dialog.defaultCheckBox.isSelected();
                    CheckBoxParameter checkBoxAlias = checkBox;
                    checkBox.selected = selected;
                } else if (dialog.typeCombo.getSelectedIndex() == 3) {
                    ModeOption modeOption = (ModeOption) parameter;
                    int selectedIndex = dialog.defaultPicker.getSelectedIndex();
                    ModeOption modeOptionAlias = modeOption;
                    modeOption.modeIndex = selectedIndex;
                }
            } else if (dialog.typeCombo.getSelectedIndex() == 0) {
                int[] intValues;
                // The two flags come from the restriction combo: index 0 gives false, false; index
                // 1 gives true, false; index 2 gives true, true. A false return aborts before
                // anything is added.
                if (!ChartController.readNumber(intValues = new int[1], dialog.mainFrame, dialog.defaultField, dialog.restrictionCombo.getSelectedIndex() != 0, dialog.restrictionCombo.getSelectedIndex() == 2, TextsManager.getString("indicatorcreation.defaultvaluetitle"))) {
                    return;
                }
                SpinnerSetting spinnerSetting = (SpinnerSetting) parameter;
                int value = intValues[0];
                SpinnerSetting spinnerAlias = spinnerSetting;
                spinnerSetting.value = value;
            } else if (dialog.typeCombo.getSelectedIndex() == 1) {
                double[] doubleValues;
                if (!ChartController.readNumber(doubleValues = new double[1], dialog.mainFrame, dialog.defaultField, dialog.restrictionCombo.getSelectedIndex() != 0, dialog.restrictionCombo.getSelectedIndex() == 2, TextsManager.getString("indicatorcreation.defaultvaluetitle"))) {
                    return;
                }
                ((NumericSpinnerField) parameter).setValue2(doubleValues[0]);
            }
            dialog.owner.addParameter(parameter);
            dialog.setVisible(false);
            return;
        }
    }
}
