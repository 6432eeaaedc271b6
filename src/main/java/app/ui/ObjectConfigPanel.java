/*
 * Edits a line drawing with up to two anchor points: color, weight and style combos sit above two
 * point panels, each with a date spinner, a value field, an arrow combo and an extension checkbox.
 * bindTarget copies a LineDrawing into the controls and hides the rows its index does not use.
 * hasChanges parses the value fields into values, and applyChanges writes everything back and
 * passes the drawing to Alert.retarget. applyChanges reads values, which only hasChanges fills, so
 * hasChanges must have returned true first. onClose can also store a copy as the default drawing
 * for its index.
 */
package app.ui;

import General.TextsManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;

public final class ObjectConfigPanel extends ConfigPanel2 {
    private JSpinner[] spinners;
    private JTextField[] valueFields;
    private JCheckBox[] extensionChecks;
    private JCheckBox defaultConfigCheck;
    /**
     * Numbers parsed by hasChanges, one per value field; applyChanges copies these into the
     * drawing rather than rereading the text fields.
     */
    private float[] values;
    private JPanel[] objectPanels;
    private SelectableComboBox weightCombo;
    private SelectableComboBox styleCombo;
    private SelectableComboBox colorCombo;
    private SelectableComboBox[] arrowCombos;
    private JPanel[] dateRows;
    private JPanel[] valueRows;

    public ObjectConfigPanel(ChartController window) {
        this.window = window;
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        setLayout(layout);
        JPanel panel = new JPanel();
        panel.setBorder(ChartController.getPanelBorder());
        GridBagLayout layout2 = new GridBagLayout();
        panel.setLayout(layout2);
        JPanel pointsPanel = new JPanel();
        GridBagLayout pointsLayout = new GridBagLayout();
        pointsPanel.setLayout(pointsLayout);
        // Two point panels, one per line end; every per-point array here has length 2, and
        // bindTarget and applyChanges index them in step with the drawing's times, values,
        // arrowStyles and flags arrays, so those must not be longer than 2.
        this.objectPanels = new JPanel[2];
        GridBagLayout[] pointLayouts = new GridBagLayout[this.objectPanels.length];
        for (int i = 0; i < this.objectPanels.length; i++) {
            this.objectPanels[i] = new JPanel();
            this.objectPanels[i].setBorder(ChartController
                    .getTitleBorder(new StringBuffer().append(TextsManager.getString("common.objectpointtitle"))
                            .append(" ").append(i + 1).toString()));
            pointLayouts[i] = new GridBagLayout();
            this.objectPanels[i].setLayout(pointLayouts[i]);
        }
        this.defaultConfigCheck = new JCheckBox(
                new StringBuffer().append(" ").append(TextsManager.getString("common.setasdefaultconfig")).toString());
        this.weightCombo = buildWeightsMenu();
        JPanel weightPanel = new JPanel(new GridLayout());
        weightPanel.setBorder(ChartController.getEmptyTitleBorder(TextsManager.getString("common.weighttitle")));
        weightPanel.add(this.weightCombo);
        this.styleCombo = buildStylesMenu();
        JPanel stylePanel = new JPanel(new GridLayout());
        stylePanel.setBorder(ChartController.getEmptyTitleBorder(TextsManager.getString("common.styletitle")));
        stylePanel.add(this.styleCombo);
        this.colorCombo = buildColorMenu();
        JPanel colorPanel = new JPanel(new GridLayout());
        colorPanel.setBorder(ChartController.getEmptyTitleBorder(TextsManager.getString("common.colortitle")));
        colorPanel.add(this.colorCombo);
        this.dateRows = new JPanel[2];
        JLabel[] dateLabels = new JLabel[2];
        this.spinners = new JSpinner[2];
        for (int i = 0; i < this.spinners.length; i++) {
            this.spinners[i] = new JSpinner();
            // Spinner, key, action and item listeners all point at this panel, so any edit in a
            // point panel reaches the ConfigPanel2 handlers.
            this.spinners[i].addChangeListener(this);
            dateLabels[i] = new JLabel(
                    new StringBuffer().append(TextsManager.getString("common.datetitle")).append(" :").toString());
            this.dateRows[i] = new JPanel();
            this.dateRows[i].add(dateLabels[i]);
            this.dateRows[i].add(this.spinners[i]);
        }
        this.valueRows = new JPanel[2];
        JLabel[] valueLabels = new JLabel[2];
        this.valueFields = new JTextField[2];
        for (int i = 0; i < this.valueFields.length; i++) {
            this.valueFields[i] = new ThemedTextField(8);
            // 4 is SwingConstants.RIGHT, so typed numbers are right-aligned.
            this.valueFields[i].setHorizontalAlignment(4);
            this.valueFields[i].addKeyListener(this);
            valueLabels[i] = new JLabel(
                    new StringBuffer().append(TextsManager.getString("common.objectvaluetitle")).append(" :").toString());
            this.valueRows[i] = new JPanel();
            this.valueRows[i].add(valueLabels[i]);
            this.valueRows[i].add(this.valueFields[i]);
        }
        JPanel[] arrowPanels = new JPanel[2];
        this.arrowCombos = new SelectableComboBox[2];
        for (int i = 0; i < this.arrowCombos.length; i++) {
            // The action command MODEITEMARROWLINE is turned into notifyChange by actionPerformed;
            // the three entries give selected indexes 0 to 2, stored as is in arrowStyles.
            this.arrowCombos[i] = new SelectableComboBox("MODEITEMARROWLINE");
            this.arrowCombos[i].addItemEntry(new IndicatorCell(this.window, 66));
            this.arrowCombos[i].addItemEntry(new IndicatorCell(this.window, 67));
            this.arrowCombos[i].addItemEntry(new IndicatorCell(this.window, 68));
            this.arrowCombos[i].addActionListener(this);
            arrowPanels[i] = new JPanel(new GridLayout());
            arrowPanels[i].setBorder(ChartController.getEmptyTitleBorder(TextsManager.getString("common.linearrowtitle")));
            arrowPanels[i].add(this.arrowCombos[i]);
        }
        this.extensionChecks = new JCheckBox[2];
        for (int i = 0; i < this.extensionChecks.length; i++) {
            this.extensionChecks[i] = new JCheckBox(new StringBuffer().append(" ")
                    .append(TextsManager.getString("common.objectextension")).toString());
            this.extensionChecks[i].addItemListener(this);
        }
        JButton closeButton = new ImageButton(TextsManager.getString("common.closetitle"), this.window);
        closeButton.setActionCommand("MODEACTIONCLOSECONFIGURE");
        closeButton.addActionListener(this);
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(closeButton);
        // One constraints object is reused for every component; GridBagLayout.setConstraints
        // stores a copy, so later changes to insets or gridwidth only affect components set after
        // them. gridwidth 0 is REMAINDER and fill 0 is NONE, so each component ends its row at its
        // preferred size and the sections stack vertically.
        constraints.fill = 0;
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        constraints.gridwidth = 0;
        constraints.insets = new Insets(5, 5, 5, 5);
        layout.setConstraints(buttonPanel, constraints);
        layout.setConstraints(panel, constraints);
        layout.setConstraints(pointsPanel, constraints);
        constraints.gridwidth = 0;
        layout.setConstraints(this.defaultConfigCheck, constraints);
        // Tighter vertical insets for the color, weight and style boxes inside the shared panel.
        constraints.insets = new Insets(2, 5, 2, 5);
        layout2.setConstraints(colorPanel, constraints);
        layout2.setConstraints(weightPanel, constraints);
        layout2.setConstraints(stylePanel, constraints);
        constraints.insets = new Insets(5, 5, 5, 5);
        for (int i = 0; i < this.objectPanels.length; i++) {
            pointLayouts[i].setConstraints(this.dateRows[i], constraints);
            pointLayouts[i].setConstraints(this.valueRows[i], constraints);
            pointLayouts[i].setConstraints(this.extensionChecks[i], constraints);
            pointLayouts[i].setConstraints(arrowPanels[i], constraints);
        }
        // Every point panel but the last takes one cell and the last ends the row, so with two
        // panels both points sit side by side.
        constraints.gridwidth = 1;
        for (int i = 0; i < this.objectPanels.length - 1; i++) {
            pointsLayout.setConstraints(this.objectPanels[i], constraints);
        }
        constraints.gridwidth = 0;
        pointsLayout.setConstraints(this.objectPanels[this.objectPanels.length - 1], constraints);
        panel.add(colorPanel);
        panel.add(weightPanel);
        panel.add(stylePanel);
        for (int i = 0; i < this.dateRows.length; i++) {
            this.objectPanels[i].add(this.dateRows[i]);
        }
        for (int i = 0; i < this.valueRows.length; i++) {
            this.objectPanels[i].add(this.valueRows[i]);
        }
        for (int i = 0; i < arrowPanels.length; i++) {
            this.objectPanels[i].add(arrowPanels[i]);
        }
        for (int i = 0; i < this.extensionChecks.length; i++) {
            this.objectPanels[i].add(this.extensionChecks[i]);
        }
        for (int i = 0; i < this.objectPanels.length; i++) {
            pointsPanel.add(this.objectPanels[i]);
        }
        buttonPanel.add(closeButton);
        add(panel);
        add(pointsPanel);
        add(this.defaultConfigCheck);
        add(buttonPanel);
        validate();
    }

    public final boolean hasChanges() {
        // Reallocated on each call; if a field fails to parse the method returns at once, leaving
        // the later entries at 0.
        this.values = new float[this.valueFields.length];
        // One-element holder passed to readNumber; its first slot is read back as the parsed
        // number after each true return.
        double[] val = new double[1];
        for (int i = 0; i < this.valueFields.length; i++) {
            if (!ChartController.readNumber(val, this.window, this.valueFields[i], true, true, null)) {
                return false;
            }
            this.values[i] = (float) val[0];
        }
        return true;
    }

    public final void bindTarget(DrawObject object, ChartPanel3 targetPanel) {
        this.target = targetPanel;
        this.selection = object;
        LineDrawing d = (LineDrawing) object;
        this.defaultConfigCheck.setSelected(false);
        this.defaultConfigCheck.setText(
                new StringBuffer().append(object.getName2()).append(": ").append(TextsManager.getString("common.setasdefaultconfig")).toString());
        // Visibility follows d.index: for 1 only the first value row stays, for 2 only the first
        // date row stays, and for any other index both points show all rows including the
        // extension boxes.
        this.extensionChecks[0].setVisible(d.index != 2 && d.index != 1);
        this.valueRows[0].setVisible(d.index != 2);
        this.dateRows[0].setVisible(d.index != 1);
        this.extensionChecks[1].setVisible(d.index != 2 && d.index != 1);
        this.valueRows[1].setVisible(d.index != 2 && d.index != 1);
        this.dateRows[1].setVisible(d.index != 2 && d.index != 1);
        this.weightCombo.selectIndex(d.mode);
        this.styleCombo.selectIndex(d.maxIndex);
        // colorIndexes maps the stored color number in minIndex to a combo position; applyChanges
        // maps back with colorOrder.
        this.colorCombo.selectIndex(ChartController.colorIndexes[d.minIndex]);
        // Each time becomes a position in controller.allTimes: the scan stops at the first entry
        // later than the time and steps back one, giving the last entry not later than it if
        // allTimes is ascending. With allTimes {10, 20, 30}, time 25 gives 1, time 5 gives -1
        // clamped to 0, and time 40 runs to 3 and is clamped to 2; an empty allTimes also ends at
        // 0.
        for (int i = 0; i < d.times.length; i++) {
            int j;
            for (j = 0; j < targetPanel.controller.allTimes.length; j++) {
                if (targetPanel.controller.allTimes[j] > d.times[i]) {
                    j--;
                    break;
                }
            }
            if (j == targetPanel.controller.allTimes.length) {
                j = targetPanel.controller.allTimes.length - 1;
            }
            if (j < 0) {
                j = 0;
            }
            configureSpinner(this.spinners[i], j);
        }
        for (int i = 0; i < d.values.length; i++) {
            this.valueFields[i].setText(formatNumber(d.values[i], false));
            // Fields whose linked flag is set are disabled, so their value is shown but cannot be
            // typed over.
            this.valueFields[i].setEnabled(!d.linked[i]);
        }
        for (int i = 0; i < d.arrowStyles.length; i++) {
            this.arrowCombos[i].selectIndex(d.arrowStyles[i]);
        }
        for (int i = 0; i < d.flags.length; i++) {
            // The listener is detached while the box is set, so loading the drawing does not fire
            // itemStateChanged on this panel as if the user had edited it.
            this.extensionChecks[i].removeItemListener(this);
            this.extensionChecks[i].setSelected(d.flags[i]);
            this.extensionChecks[i].addItemListener(this);
        }
    }

    public final void applyChanges() {
        // The cast comes before the null check; casting null yields null, so an unbound panel just
        // skips the update.
        LineDrawing d = (LineDrawing) this.selection;
        if (this.selection != null) {
            this.selection.minIndex = ChartController.colorOrder[this.colorCombo.getSelectedIndex()];
            d.maxIndex = this.styleCombo.getSelectedIndex();
            d.mode = this.weightCombo.getSelectedIndex();
            // Index 1 and 2 drawings take one point: only the first spinner time and first parsed
            // value go through setValue and the flags are left as they were; other drawings take
            // both times, values and flags.
            if (d.index != 2 && d.index != 1) {
                for (int i = 0; i < this.spinners.length; i++) {
                    d.times[i] = ((LongValueSpinnerModel) this.spinners[i].getModel()).currentValue();
                }
                for (int i = 0; i < this.values.length; i++) {
                    d.values[i] = this.values[i];
                }
                for (int i = 0; i < this.extensionChecks.length; i++) {
                    d.flags[i] = this.extensionChecks[i].isSelected();
                }
            } else {
                d.setValue(((LongValueSpinnerModel) this.spinners[0].getModel()).currentValue(), this.values[0],
                        0);
            }
            // Arrow styles are written for both points whatever the index, matching the arrow
            // combos that bindTarget never hides.
            for (int i = 0; i < this.arrowCombos.length; i++) {
                d.arrowStyles[i] = this.arrowCombos[i].getSelectedIndex();
            }
            Alert.retarget(this.window, d, d);
        }
    }

    public final void onClose() {
        // Only acts when the default box is ticked: any default already found in linesByStock for
        // this index is removed from layer 99 of its surface, and a copy of the drawing moved onto
        // the window's default surface is added in its place.
        if (this.defaultConfigCheck.isSelected()) {
            LineDrawing d = (LineDrawing) this.selection;
            LineDrawing d2 = (LineDrawing) DrawObject.findByKey(this.window.linesByStock, 0, d.index);
            if (d2 != null) {
                d2.removeFromLayer("99", d2.surface.isin);
            }
            LineDrawing d3 = (LineDrawing) d.copy();
            d3.surface = this.window.defaultSurface;
            d3.addToLayer("99", d3.surface.isin);
        }
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        // Arrow combo changes only mark the panel as changed; every other command, including the
        // close button's, goes to the superclass.
        if (event.getActionCommand().equals("MODEITEMARROWLINE")) {
            notifyChange();
            return;
        }
        super.actionPerformed(event);
    }
}
