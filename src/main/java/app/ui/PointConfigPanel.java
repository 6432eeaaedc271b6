/*
 * Configuration panel for a two-point Gann drawing. It shows color, weight and style combos; a
 * choice between defining the line by angle or by price and time units; a date spinner and value
 * field for each point; and static-mode and set-as-default checkboxes. bindTarget loads a GannTool
 * into the controls, and hasChanges parses the text fields into pending values. applyChanges
 * writes those values back and recomputes the end point, so it depends on an earlier successful
 * hasChanges. onClose can store a copy of the tool as the default object.
 */
package app.ui;

import General.TextsManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;

public final class PointConfigPanel extends ConfigPanel2 {
    /**
     * Date spinners for the two points; applyChanges reads each one's LongValueSpinnerModel
     * current value as that point's time.
     */
    private JSpinner[] spinners;
    private JTextField[] valueFields;
    /**
     * Point values parsed by hasChanges and read by applyChanges; null until hasChanges first
     * runs.
     */
    private float[] values;
    /**
     * Units, time delta and angle in degrees, parsed by hasChanges for applyChanges to use.
     */
    private float unitsValue;
    private int timeValue;
    private JTextField unitsField;
    private JTextField timeField;
    private JTextField angleField;
    private float angleValue;
    private JCheckBox defaultCheck;
    private JCheckBox staticModeCheck;
    private JRadioButton angleModeButton;
    private JRadioButton unitsModeButton;
    private JPanel[] pointPanels;
    private SelectableComboBox weightCombo;
    private SelectableComboBox styleCombo;
    private SelectableComboBox colorCombo;
    private JLabel timeLabel;
    private JLabel angleLabel;
    private JLabel unitsLabel;

    public PointConfigPanel(ChartController ctrl) {
        window = ctrl;
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        setLayout(layout);
        JPanel mainPanel = new JPanel();
        mainPanel.setBorder(ChartController.getLightBorder());
        GridBagLayout mainLayout = new GridBagLayout();
        mainPanel.setLayout(mainLayout);
        JPanel pointsPanel = new JPanel();
        GridBagLayout pointsLayout = new GridBagLayout();
        pointsPanel.setLayout(pointsLayout);
        // Two point panels titled 1 and 2; the spinner, value-field and sub-panel arrays below are
        // sized to match them.
        pointPanels = new JPanel[2];
        GridBagLayout[] pointLayouts = new GridBagLayout[pointPanels.length];
        for (int i = 0; i < pointPanels.length; i++) {
            pointPanels[i] = new JPanel();
            pointPanels[i].setBorder(ChartController.getTitleBorder(TextsManager.getString("common.objectpointtitle") + " " + (i + 1)));
            pointLayouts[i] = new GridBagLayout();
            pointPanels[i].setLayout(pointLayouts[i]);
        }
        weightCombo = buildWeightsMenu();
        JPanel weightPanel = new JPanel(new GridLayout());
        weightPanel.setBorder(ChartController.getEmptyTitleBorder(TextsManager.getString("common.weighttitle")));
        weightPanel.add(weightCombo);
        styleCombo = buildStylesMenu();
        JPanel stylePanel = new JPanel(new GridLayout());
        stylePanel.setBorder(ChartController.getEmptyTitleBorder(TextsManager.getString("common.styletitle")));
        stylePanel.add(styleCombo);
        colorCombo = buildColorMenu();
        JPanel colorPanel = new JPanel(new GridLayout());
        colorPanel.setBorder(ChartController.getEmptyTitleBorder(TextsManager.getString("common.colortitle")));
        colorPanel.add(colorCombo);
        defaultCheck = new JCheckBox(" " + TextsManager.getString("common.setasdefaultconfig"));
        staticModeCheck = new JCheckBox(" " + TextsManager.getString("common.objectstaticmodetitle"));
        staticModeCheck.addItemListener(this);
        ButtonGroup modeGroup = new ButtonGroup();
        angleModeButton = new JRadioButton(" " + TextsManager.getString("common.setbyangletitle"));
        angleModeButton.addActionListener(this);
        angleModeButton.setActionCommand("ANGLEMODEBOX");
        modeGroup.add(angleModeButton);
        unitsModeButton = new JRadioButton(" " + TextsManager.getString("common.setbyunitstitle"));
        unitsModeButton.addActionListener(this);
        unitsModeButton.setActionCommand("UNITMODEBOX");
        modeGroup.add(unitsModeButton);
        JPanel[] valuePanels = new JPanel[2];
        JLabel[] valueLabels = new JLabel[2];
        spinners = new JSpinner[2];
        for (int i = 0; i < spinners.length; i++) {
            spinners[i] = new JSpinner();
            spinners[i].addChangeListener(this);
            valueLabels[i] = new JLabel(TextsManager.getString("common.datetitle") + " :");
            valuePanels[i] = new JPanel();
            valuePanels[i].add(valueLabels[i]);
            valuePanels[i].add(spinners[i]);
        }
        JPanel[] fieldPanels = new JPanel[2];
        JLabel[] fieldLabels = new JLabel[2];
        valueFields = new JTextField[2];
        for (int i = 0; i < valueFields.length; i++) {
            valueFields[i] = new ThemedTextField(8);
            // Alignment 4 is SwingConstants.RIGHT, so numbers line up on the right.
            valueFields[i].setHorizontalAlignment(4);
            valueFields[i].addKeyListener(this);
            fieldLabels[i] = new JLabel(TextsManager.getString("common.objectvaluetitle") + " :");
            fieldPanels[i] = new JPanel();
            fieldPanels[i].add(fieldLabels[i]);
            fieldPanels[i].add(valueFields[i]);
        }
        JPanel anglePanel = new JPanel();
        angleLabel = new JLabel("-180 < " + TextsManager.getString("common.angletitle") + " < 180" + " :");
        angleField = new ThemedTextField(8);
        angleField.addKeyListener(this);
        anglePanel.add(angleLabel);
        anglePanel.add(angleField);
        JButton closeButton = new ImageButton(TextsManager.getString("common.closetitle"), window);
        closeButton.setActionCommand("MODEACTIONCLOSECONFIGURE");
        closeButton.addActionListener(this);
        JPanel closePanel = new JPanel();
        closePanel.add(closeButton);
        JPanel unitsPanel = new JPanel();
        unitsLabel = new JLabel(TextsManager.getString("common.valueunits") + " :");
        unitsField = new ThemedTextField(8);
        unitsField.setHorizontalAlignment(4);
        unitsField.addKeyListener(this);
        unitsPanel.add(unitsLabel);
        unitsPanel.add(unitsField);
        JPanel timePanel = new JPanel();
        timeLabel = new JLabel(TextsManager.getString("common.timeunits") + " :");
        timeField = new ThemedTextField(8);
        timeField.setHorizontalAlignment(4);
        timeField.addKeyListener(this);
        timePanel.add(timeLabel);
        timePanel.add(timeField);
        // fill 0 is GridBagConstraints.NONE and gridwidth 0 is REMAINDER, so each top-level
        // component sits alone on its row at its preferred size.
        constraints.fill = 0;
        constraints.weightx = 1.0D;
        constraints.weighty = 1.0D;
        constraints.gridwidth = 0;
        constraints.insets = new Insets(5, 5, 5, 5);
        layout.setConstraints(closePanel, constraints);
        layout.setConstraints(mainPanel, constraints);
        layout.setConstraints(pointsPanel, constraints);
        layout.setConstraints(staticModeCheck, constraints);
        layout.setConstraints(defaultCheck, constraints);
        constraints.gridwidth = 0;
        // With gridwidth still REMAINDER, every block in the main panel gets its own row, in the
        // order the blocks are added below.
        constraints.insets = new Insets(2, 5, 2, 5);
        mainLayout.setConstraints(colorPanel, constraints);
        mainLayout.setConstraints(weightPanel, constraints);
        mainLayout.setConstraints(stylePanel, constraints);
        mainLayout.setConstraints(anglePanel, constraints);
        mainLayout.setConstraints(unitsModeButton, constraints);
        mainLayout.setConstraints(angleModeButton, constraints);
        mainLayout.setConstraints(unitsPanel, constraints);
        mainLayout.setConstraints(timePanel, constraints);
        constraints.insets = new Insets(5, 5, 5, 5);
        // Inside each point panel, the date row and the value row each end their row, so they
        // stack vertically.
        for (int i = 0; i < pointPanels.length; i++) {
            pointLayouts[i].setConstraints(valuePanels[i], constraints);
            pointLayouts[i].setConstraints(fieldPanels[i], constraints);
        }
        // Every point panel but the last spans one cell and the last one ends the row, so the two
        // point panels sit side by side.
        constraints.gridwidth = 1;
        for (int i = 0; i < pointPanels.length - 1; i++) {
            pointsLayout.setConstraints(pointPanels[i], constraints);
        }
        constraints.gridwidth = 0;
        pointsLayout.setConstraints(pointPanels[pointPanels.length - 1], constraints);
        mainPanel.add(colorPanel);
        mainPanel.add(weightPanel);
        mainPanel.add(stylePanel);
        mainPanel.add(unitsModeButton);
        mainPanel.add(unitsPanel);
        mainPanel.add(timePanel);
        mainPanel.add(angleModeButton);
        mainPanel.add(anglePanel);
        for (int i = 0; i < valuePanels.length; i++) {
            pointPanels[i].add(valuePanels[i]);
        }
        for (int i = 0; i < valueFields.length; i++) {
            pointPanels[i].add(fieldPanels[i]);
        }
        for (int i = 0; i < pointPanels.length; i++) {
            pointsPanel.add(pointPanels[i]);
        }
        add(mainPanel);
        add(pointsPanel);
        add(staticModeCheck);
        add(defaultCheck);
        add(closePanel);
        validate();
    }

    /**
     * Parses every text field and returns true only if each one holds a readable number; the flags
     * and label passed to readNumber go to ChartController as they stand. The values array is
     * replaced on each call, so a failure partway through leaves it partly filled, and the units,
     * time and angle fields keep their previous values.
     */
    public final boolean hasChanges() {
        values = new float[valueFields.length];
        double[] numbers = new double[1];
        for (int i = 0; i < valueFields.length; i++) {
            if (!ChartController.readNumber(numbers, window, valueFields[i], true, true, null)) {
                return false;
            }
            values[i] = (float) numbers[0];
        }
        if (ChartController.readNumber(numbers, window, unitsField, true, true, TextsManager.getString("common.valueunits"))) {
            unitsValue = (float) numbers[0];
            int[] ints;
            if (ChartController.readNumber(ints = new int[1], window, timeField, true, true, TextsManager.getString("common.timeunits"))) {
                timeValue = ints[0];
                if (ChartController.readNumber(numbers, window, angleField, true, true, TextsManager.getString("common.angletitle"))) {
                    angleValue = (float) numbers[0];
                    // Bring the angle into the -180..180 range
                    angleValue %= 360.0F;
                    // Java's % keeps the sign of the angle, so the result lies strictly between
                    // -360 and 360 before this shift. Example: 270 becomes -90, and -200 stays
                    // -200 after % and then becomes 160.
                    if (angleValue >= 180.0F) {
                        angleValue -= 360.0F;
                    } else if (angleValue <= -180.0F) {
                        angleValue = 360.0F + angleValue;
                    }
                    return true;
                }
                return false;
            }
            return false;
        }
        return false;
    }

    /**
     * Loads the tool's settings into the controls. The listeners on the static-mode checkbox and
     * on the mode radios are detached while those controls are set, so loading does not fire
     * change handling, and then they are attached again.
     */
    public final void bindTarget(DrawObject drawObject, ChartPanel3 chart) {
        target = chart;
        selection = drawObject;
        GannTool gann = (GannTool) drawObject;
        // The weight, style and color combos map to the tool's mode, maxIndex and minIndex fields;
        // color goes through ChartController.colorIndexes here, and applyChanges maps it back
        // through colorOrder.
        weightCombo.selectIndex(gann.mode);
        styleCombo.selectIndex(gann.maxIndex);
        colorCombo.selectIndex(ChartController.colorIndexes[gann.minIndex]);
        defaultCheck.setSelected(false);
        defaultCheck.setText(drawObject.getName2() + ": " + TextsManager.getString("common.setasdefaultconfig"));
        staticModeCheck.removeItemListener(this);
        staticModeCheck.setSelected(gann.snapToBars);
        staticModeCheck.addItemListener(this);
        angleModeButton.removeActionListener(this);
        unitsModeButton.removeActionListener(this);
        angleModeButton.setSelected(gann.useAngle);
        unitsModeButton.setSelected(!gann.useAngle);
        angleModeButton.addActionListener(this);
        unitsModeButton.addActionListener(this);
        updateEnabledState();
        int index;
        for (int i = 0; i < gann.times.length; i++) {
            // Find the last bar whose date does not exceed the point's time
            for (index = 0; index < chart.controller.allTimes.length; index++) {
                if (chart.controller.allTimes[index] > gann.times[i]) {
                    index--;
                    break;
                }
            }
            // If no bar is later than the point, the loop ends at the array length and the last
            // bar is used; if the first bar is already later, index becomes -1 and is clamped to
            // 0. Example: bar times 10, 20, 30 and a point at 25 give index 1.
            if (index == chart.controller.allTimes.length) {
                index = chart.controller.allTimes.length - 1;
            }
            if (index < 0) {
                index = 0;
            }
            configureSpinner(spinners[i], index);
        }
        for (int i = 0; i < gann.values.length; i++) {
            valueFields[i].setText(formatNumber(gann.values[i], false));
        }
        // Only the first point is editable here; the second point's date and value are shown but
        // disabled.
        spinners[1].setEnabled(false);
        valueFields[1].setEnabled(false);
        unitsField.setText(formatNumber(gann.priceDelta, false));
        timeField.setText(String.valueOf(gann.barDelta));
        // The tool keeps the angle in radians, and the field shows it in degrees.
        angleField.setText(formatNumber((float) (gann.angle / 3.141592653589793D * 180.0D), false));
    }

    /**
     * Copies the pending values from hasChanges into the selected GannTool, then recomputes its
     * end point according to the chosen mode.
     */
    public final void applyChanges() {
        GannTool tool = (GannTool) selection;
        if (selection != null) {
            tool.minIndex = ChartController.colorOrder[colorCombo.getSelectedIndex()];
            tool.maxIndex = styleCombo.getSelectedIndex();
            tool.mode = weightCombo.getSelectedIndex();
            tool.snapToBars = staticModeCheck.isSelected();
            tool.useAngle = angleModeButton.isSelected();
            // Computed before the loop overwrites the tool's points, so it compares the old first
            // point with the new spinner time and value; values that differ by no more than 1e-4
            // count as unchanged.
            boolean firstPointChanged = (((LongValueSpinnerModel) spinners[0].getModel()).currentValue() != tool.times[0]) || (Math.abs(tool.values[0] - values[0]) > 1.0E-4D);
            for (int i = 0; i < spinners.length; i++) {
                tool.times[i] = ((LongValueSpinnerModel) spinners[i].getModel()).currentValue();
                tool.values[i] = values[i];
            }
            // In angle mode, the end point is recomputed from the first point and the angle only
            // when the angle (compared in radians) or the first point has moved by more than 1e-4.
            // In units mode, the time and price deltas are applied and the end point is recomputed
            // every time.
            if (tool.useAngle) {
                if ((Math.abs(angleValue * 3.141592653589793D / 180.0D - tool.angle) > 1.0E-4D) || firstPointChanged) {
                    tool.times[0] = ((LongValueSpinnerModel) spinners[0].getModel()).currentValue();
                    tool.values[0] = values[0];
                    tool.angle = (float) (angleValue * 3.141592653589793D / 180.0D);
                    tool.computeAngleEndpoint(target);
                }
            } else {
                tool.barDelta = timeValue;
                tool.priceDelta = unitsValue;
                tool.recomputeEndpoint(target);
            }
            // Sub-lines are rebuilt in both modes once the end point is settled.
            tool.updateSubLines();
        }
    }

    /**
     * When the default checkbox is ticked, replaces any stored default found by findByKey (called
     * with 5 and the tool's index) in the controller's objects with a copy of the selected tool.
     * The old default is removed from layer "99" on its own surface; the copy moves to the default
     * surface and is added there.
     */
    public final void onClose() {
        if (defaultCheck.isSelected()) {
            GannTool tool = (GannTool) selection;
            GannTool existing;
            if ((existing = (GannTool) DrawObject.findByKey(window.objectsByStock, 5, tool.index)) != null) {
                existing.removeFromLayer("99", existing.surface.isin);
            }
            GannTool copy = (GannTool) tool.copy();
            copy.surface = window.defaultSurface;
            copy.addToLayer("99", copy.surface.isin);
        }
    }

    /**
     * Angle mode enables only the angle label and field; units mode enables only the time and
     * units labels and fields.
     */
    private void updateEnabledState() {
        timeLabel.setEnabled(!angleModeButton.isSelected());
        unitsLabel.setEnabled(!angleModeButton.isSelected());
        timeField.setEnabled(!angleModeButton.isSelected());
        unitsField.setEnabled(!angleModeButton.isSelected());
        angleField.setEnabled(angleModeButton.isSelected());
        angleLabel.setEnabled(angleModeButton.isSelected());
    }

    /**
     * The two mode radios only refresh which fields are enabled and signal a change through
     * notifyChange; every other command, including the close button's, goes to ConfigPanel2.
     */
    public final void actionPerformed(ActionEvent event) {
        if (!event.getActionCommand().equals("ANGLEMODEBOX") && !event.getActionCommand().equals("UNITMODEBOX")) {
            super.actionPerformed(event);
        } else {
            updateEnabledState();
            notifyChange();
        }
    }
}
