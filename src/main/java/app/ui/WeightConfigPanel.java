/*
 * Settings panel for a two-point EllipseTool. It holds a colour chooser and a weight chooser, then
 * one panel per point with a date spinner and a value field, a set-as-default box and a close
 * button. bindTarget copies the object's state into the controls, hasChanges parses the value
 * fields into weights, and applyChanges writes the controls and weights back to the object.
 * onClose registers a copy as the stored default when the box is ticked. applyChanges reads
 * weights, so it depends on an earlier hasChanges.
 */
package app.ui;

import General.TextsManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public final class WeightConfigPanel extends ConfigPanel2 {
    /**
     * One date spinner per point; each one reports its changes to this panel.
     */
    private JSpinner[]        spinners;
    private JTextField[]      valueFields;
    private JCheckBox         defaultConfigBox;
    /**
     * Parsed point values; only hasChanges sets them and only applyChanges reads them.
     */
    private float[]           weights;

    /**
     * Two point panels, matched by index to the spinners and the value fields.
     */
    private JPanel[] pointPanels;
    private SelectableComboBox weightChooser;
    private SelectableComboBox colorChooser;

    public WeightConfigPanel(final ChartController window) {
        final GridBagLayout gridbag;
        final GridBagConstraints constraints;
        final JPanel fixedParameterPanel;
        final GridBagLayout fixedParameterLayout;
        final JPanel freeParameterPanel;
        final GridBagLayout freeParametersLayout;
        final JButton okButton;
        final JPanel buttonPanel;

        this.window = window;
        gridbag = new GridBagLayout();
        constraints = new GridBagConstraints();
        this.setLayout(gridbag);

        // paramterii fixati
        fixedParameterPanel = new JPanel();
        fixedParameterPanel.setBorder(ChartController.getLightBorder());

        fixedParameterLayout = new GridBagLayout();
        fixedParameterPanel.setLayout(fixedParameterLayout);

        // parametrii liberi
        freeParameterPanel = new JPanel();
        freeParametersLayout = new GridBagLayout();
        freeParameterPanel.setLayout(freeParametersLayout);

        // trageri
        this.pointPanels = new JPanel[2];

        // Each point panel has its own layout, so its date and value rows are placed
        // independently.
        final GridBagLayout[] handleLayouts = new GridBagLayout[this.pointPanels.length];

        for (int i = 0; i < this.pointPanels.length; i++) {
            this.pointPanels[i] = new JPanel();
            this.pointPanels[i].setBorder(
                    ChartController.getTitleBorder(TextsManager.getString("common.objectpointtitle") + " " + (i + 1)));
            handleLayouts[i] = new GridBagLayout();
            this.pointPanels[i].setLayout(handleLayouts[i]);
        }

        // menu-ul de ponderi
        this.weightChooser = this.buildWeightsMenu();

        final JPanel weightTitlePanel;

        weightTitlePanel = new JPanel(new GridLayout());
        weightTitlePanel.setBorder(
                ChartController.getEmptyTitleBorder(TextsManager.getString("common.weighttitle")));
        weightTitlePanel.add(this.weightChooser);

        // menu-ul de culuri
        this.colorChooser = this.buildColorMenu();

        final JPanel colorPanel;

        colorPanel = new JPanel(new GridLayout());
        colorPanel.setBorder(ChartController.getEmptyTitleBorder(TextsManager.getString("common.colortitle")));
        colorPanel.add(this.colorChooser);

        // checkbox-ul pentru schimbarea setarilor default
        this.defaultConfigBox = new JCheckBox(" " + TextsManager.getString("common.setasdefaultconfig"));

        // spinner-ele pentru time stamps si campurile pentru valori
        final JPanel[] dateSettingsPanels;
        final JLabel[] dateTitleLabels;

        dateSettingsPanels = new JPanel[2];
        dateTitleLabels = new JLabel[2];
        this.spinners = new JSpinner[2];

        for (int i = 0; i < this.spinners.length; i++) {
            this.spinners[i] = new JSpinner();
            // Spinner change events and value-field key events both go to this panel's own
            // listener methods.
            this.spinners[i].addChangeListener(this);
            dateTitleLabels[i] = new JLabel(TextsManager.getString("common.datetitle") + " :");
            dateSettingsPanels[i] = new JPanel();
            dateSettingsPanels[i].add(dateTitleLabels[i]);
            dateSettingsPanels[i].add(this.spinners[i]);
        }

        final JPanel[] valueSettingsPanels;
        final JLabel[] valueTitleLabels;

        valueSettingsPanels = new JPanel[2];
        valueTitleLabels = new JLabel[2];
        this.valueFields = new JTextField[2];

        for (int i = 0; i < this.valueFields.length; i++) {
            this.valueFields[i] = new ThemedTextField(8);
            this.valueFields[i].setHorizontalAlignment(SwingConstants.RIGHT);
            this.valueFields[i].addKeyListener(this);
            valueTitleLabels[i] = new JLabel(TextsManager.getString("common.objectvaluetitle") + " :");
            valueSettingsPanels[i] = new JPanel();
            valueSettingsPanels[i].add(valueTitleLabels[i]);
            valueSettingsPanels[i].add(this.valueFields[i]);
        }

        // buton pentru ok
        okButton = new ImageButton(TextsManager.getString("common.closetitle"), this.window);
        okButton.setActionCommand("MODEACTIONCLOSECONFIGURE");
        okButton.addActionListener(this);

        buttonPanel = new JPanel();

        buttonPanel.add(okButton);

        // pune componentele pe layout
        constraints.fill = GridBagConstraints.NONE;
        // One constraints object is reused throughout; GridBagLayout.setConstraints stores a copy,
        // so later edits do not alter components already set.
        constraints.weightx = 1.0d;
        constraints.weighty = 1.0d;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.insets = new Insets(5, 5, 5, 5);
        gridbag.setConstraints(buttonPanel, constraints);
        gridbag.setConstraints(fixedParameterPanel, constraints);
        gridbag.setConstraints(freeParameterPanel, constraints);
        gridbag.setConstraints(this.defaultConfigBox, constraints);

        // parametrii fixati si liberi: distanta mai mica intre componente
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.insets = new Insets(2, 5, 2, 5);
        // The colour and weight choosers stack as separate rows with tighter vertical insets.
        fixedParameterLayout.setConstraints(colorPanel, constraints);
        fixedParameterLayout.setConstraints(weightTitlePanel, constraints);

        constraints.insets = new Insets(5, 5, 5, 5);
        for (int i = 0; i < this.pointPanels.length; i++) {
            handleLayouts[i].setConstraints(dateSettingsPanels[i], constraints);
            handleLayouts[i].setConstraints(valueSettingsPanels[i], constraints);
        }

        // Every point panel except the last gets width 1 and the last ends the row, so the two
        // points sit side by side.
        constraints.gridwidth = 1;
        for (int i = 0; i < this.pointPanels.length - 1; i++) {
            freeParametersLayout.setConstraints(this.pointPanels[i], constraints);
        }
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        freeParametersLayout.setConstraints(this.pointPanels[this.pointPanels.length - 1], constraints);

        // componente in parametrii fixati
        fixedParameterPanel.add(colorPanel);
        fixedParameterPanel.add(weightTitlePanel);

        // componente in trageri
        for (int i = 0; i < this.spinners.length; i++) {
            // These loops pair index i of the date and value panels with point panel i; all three
            // arrays hold two entries.
            this.pointPanels[i].add(dateSettingsPanels[i]);
        }
        for (int i = 0; i < valueSettingsPanels.length; i++) {
            this.pointPanels[i].add(valueSettingsPanels[i]);
        }

        for (int i = 0; i < this.pointPanels.length; i++) {
            freeParameterPanel.add(this.pointPanels[i]);
        }

        // componente in panelul de configurare
        this.add(fixedParameterPanel);
        this.add(freeParameterPanel);
        this.add(this.defaultConfigBox);
        this.add(buttonPanel);

        this.validate();
    }

    /**
     * Parses every value field and returns false at the first unreadable one, leaving the later
     * weights at 0 in the freshly made array.
     */
    public final boolean hasChanges() {
        final double[] dummy;

        this.weights = new float[this.valueFields.length];
        dummy = new double[1];
        for (int i = 0; i < this.valueFields.length; i++) {
            if (!ChartController.readNumber(dummy, this.window,
                    this.valueFields[i], true, true, null)) {
                return false;
            }
            this.weights[i] = (float)dummy[0];
        }
        return true;
    }

    public final void bindTarget(final DrawObject target, final ChartPanel3 chart) {
        final EllipseTool configuredObject;

        // The object must be an EllipseTool, or the cast below fails.
        this.target = chart;
        this.selection = target;
        configuredObject = (EllipseTool)target;
        this.weightChooser.selectIndex(configuredObject.mode);
        // colorIndexes turns the stored colour into a menu position; applyChanges maps it back
        // with colorOrder.
        this.colorChooser.selectIndex(ChartController.colorIndexes[configuredObject.minIndex]);
        this.defaultConfigBox.setSelected(false);
        this.defaultConfigBox.setText(target.getName2() + ": " +
                TextsManager.getString("common.setasdefaultconfig"));

        for (int i = 0; i < configuredObject.times.length; i++) {
            int index;

            // Finds the first data time greater than the point's time, then steps back one to the
            // last time not after it. With times 10, 20 and 30, a point at 25 gives index 1, one
            // at 40 gives 2, and one at 5 gives -1, which is clamped to 0.
            for (index = 0; index < chart.controller.allTimes.length; index++) {
                if (chart.controller.allTimes[index] > configuredObject.times[i]) {
                    break;
                }
            }
            index--;
            if (index == chart.controller.allTimes.length) {
                index = chart.controller.allTimes.length - 1;
            }
            if (index < 0) {
                index = 0;
            }
            configureSpinner(this.spinners[i], index);
        }

        // Requires the object to hold no more values than there are fields.
        for (int i = 0; i < configuredObject.values.length; i++) {
            this.valueFields[i].setText(formatNumber(configuredObject.values[i], false));
        }
    }

    public final void applyChanges() {
        // A null selection casts to null, and the update below is then skipped.
        final EllipseTool ob = (EllipseTool)this.selection;

        if (this.selection != null) {
            // Maps the menu position back to the stored colour index.
            ob.minIndex = ChartController.colorOrder[this.colorChooser.getSelectedIndex()];
            ob.mode = this.weightChooser.getSelectedIndex();

            for (int i = 0; i < this.spinners.length; i++) {
                // Each spinner's model must be a LongValueSpinnerModel; its current value becomes
                // the point's time.
                ob.times[i] = ((LongValueSpinnerModel)this.spinners[i].getModel()).currentValue();
            }
            // Uses the weights from the last hasChanges call.
            for (int i = 0; i < this.weights.length; i++) {
                ob.values[i] = this.weights[i];
            }
        }
    }

    public final void onClose() {
        // Only a ticked box changes the stored default.
        if (this.defaultConfigBox.isSelected()) {
            final EllipseTool ob = (EllipseTool)this.selection;
            EllipseTool liniePreferinte;
            EllipseTool testobject2;

            // An existing preset found with keys 7 and the object's index is removed, with 99,
            // from the layer named by its own surface's isin before the new one is added.
            if (
                    (liniePreferinte = (EllipseTool)DrawObject.findByKey(this.window.objectsByStock, 7, ob.index)) !=
                            null) {
                liniePreferinte.removeFromLayer("99", liniePreferinte.surface.isin);
            }
            (testobject2 = (EllipseTool)ob.copy()).surface = this.window.defaultSurface;
            // The copy is moved to the default surface and registered with 99 under that surface's
            // isin.
            testobject2.addToLayer("99", testobject2.surface.isin);
        }
    }
}
