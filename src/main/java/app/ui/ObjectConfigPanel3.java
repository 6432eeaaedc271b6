/*
 * Edits a percentage line drawing through two point sections, each with a date spinner, a value
 * field and an extension check box. It also has colour and weight combos, a percent field and a
 * set-as-default box. bindTarget copies the object's state into the widgets, and hasChanges parses
 * the fields into weights and percent and reports whether all of them parsed. applyChanges writes
 * them back, so it depends on a successful hasChanges call before it. onClose can store a copy of
 * the line as the default object.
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

public final class ObjectConfigPanel3 extends ConfigPanel2
{
	/**
	 * Typed percent divided by 100, set by hasChanges and read by applyChanges; typing 25 stores
	 * 0.25.
	 */
	private float percent;
    private JTextField percentField;
    private JCheckBox defaultConfigBox;
    private SelectableComboBox colorCombo;
    private SelectableComboBox periodCombo;
    /**
     * Index i in objectPanels, dateSpinners, valueFields and extensionBoxes belongs to the same
     * point, 0 or 1.
     */
    private JPanel objectPanels[];
    private JTextField valueFields[];
    private JCheckBox extensionBoxes[];
    private JSpinner dateSpinners[];
    /**
     * Parsed value fields from the last hasChanges call; applyChanges takes the first point's
     * value from here.
     */
    private float weights[];

    public ObjectConfigPanel3(ChartController window)
    {
        this.window = window;
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        setLayout(gridbag);
        JPanel displayPanel = new JPanel();
        displayPanel.setBorder(ChartController.getLightBorder());
        GridBagLayout displayGridbag = new GridBagLayout();
        displayPanel.setLayout(displayGridbag);
        JPanel configPanel = new JPanel();
        GridBagLayout configGridbag = new GridBagLayout();
        configPanel.setLayout(configGridbag);
        objectPanels = new JPanel[2];
        GridBagLayout gridbags[] = new GridBagLayout[objectPanels.length];
        for(int i = 0; i < objectPanels.length; i++)
        {
            objectPanels[i] = new JPanel();
            objectPanels[i].setBorder(ChartController.getTitleBorder(TextsManager.getString("common.objectpointtitle") + " " + (i + 1)));
            gridbags[i] = new GridBagLayout();
            objectPanels[i].setLayout(gridbags[i]);
        }

        JPanel percentPanel = new JPanel();
        JLabel percentLabel = new JLabel(TextsManager.getString("common.objectpercenttitle") + " :");
        percentField = new ThemedTextField(8);
        // Alignment 4 is SwingConstants.RIGHT, so numbers are right-aligned; the value fields use
        // the same setting.
        percentField.setHorizontalAlignment(4);
        percentField.addKeyListener(this);
        percentPanel.add(percentLabel);
        percentPanel.add(percentField);
        periodCombo = buildWeightsMenu();
        JPanel periodPanel = new JPanel(new GridLayout());
        periodPanel.setBorder(ChartController.getEmptyTitleBorder(TextsManager.getString("common.weighttitle")));
        periodPanel.add(periodCombo);
        colorCombo = buildColorMenu();
        JPanel colorPanel = new JPanel(new GridLayout());
        colorPanel.setBorder(ChartController.getEmptyTitleBorder(TextsManager.getString("common.colortitle")));
        colorPanel.add(colorCombo);
        defaultConfigBox = new JCheckBox(" " + TextsManager.getString("common.setasdefaultconfig"));
        JPanel datePanels[] = new JPanel[2];
        JLabel dateLabels[] = new JLabel[2];
        dateSpinners = new JSpinner[2];
        for(int i = 0; i < dateSpinners.length; i++)
        {
            dateSpinners[i] = new JSpinner();
            dateSpinners[i].addChangeListener(this);
            dateLabels[i] = new JLabel(TextsManager.getString("common.datetitle") + " :");
            datePanels[i] = new JPanel();
            datePanels[i].add(dateLabels[i]);
            datePanels[i].add(dateSpinners[i]);
        }

        JPanel valuePanels[] = new JPanel[2];
        JLabel valueLabels[] = new JLabel[2];
        valueFields = new JTextField[2];
        for(int i = 0; i < valueFields.length; i++)
        {
            valueFields[i] = new ThemedTextField(8);
            valueFields[i].setHorizontalAlignment(4);
            valueFields[i].addKeyListener(this);
            valueLabels[i] = new JLabel(TextsManager.getString("common.objectvaluetitle") + " :");
            valuePanels[i] = new JPanel();
            valuePanels[i].add(valueLabels[i]);
            valuePanels[i].add(valueFields[i]);
        }

        extensionBoxes = new JCheckBox[2];
        for(int i = 0; i < extensionBoxes.length; i++)
        {
            extensionBoxes[i] = new JCheckBox(" " + TextsManager.getString("common.objectextension"));
            extensionBoxes[i].addItemListener(this);
        }

        JButton closeButton = new ImageButton(TextsManager.getString("common.closetitle"), this.window);
        closeButton.setActionCommand("MODEACTIONCLOSECONFIGURE");
        closeButton.addActionListener(this);
        JPanel closePanel = new JPanel();
        closePanel.add(closeButton);
        // fill 0 is NONE and gridwidth 0 is REMAINDER, so each top-level block sits alone on its
        // row. GridBagLayout.setConstraints stores a copy, so reusing c for later components
        // leaves earlier ones unchanged.
        c.fill = 0;
        c.weightx = 1.0D;
        c.weighty = 1.0D;
        c.gridwidth = 0;
        c.insets = new Insets(5, 5, 5, 5);
        gridbag.setConstraints(closePanel, c);
        gridbag.setConstraints(displayPanel, c);
        gridbag.setConstraints(configPanel, c);
        gridbag.setConstraints(defaultConfigBox, c);
        c.gridwidth = 0;
        c.insets = new Insets(2, 5, 2, 5);
        displayGridbag.setConstraints(colorPanel, c);
        displayGridbag.setConstraints(periodPanel, c);
        displayGridbag.setConstraints(percentPanel, c);
        c.insets = new Insets(5, 5, 5, 5);
        for(int i = 0; i < objectPanels.length; i++)
        {
            gridbags[i].setConstraints(datePanels[i], c);
            gridbags[i].setConstraints(valuePanels[i], c);
            gridbags[i].setConstraints(extensionBoxes[i], c);
        }

        // Every object panel but the last gets width 1 and the last gets REMAINDER, so the two
        // point sections share one row.
        c.gridwidth = 1;
        for(int i = 0; i < objectPanels.length - 1; i++)
            configGridbag.setConstraints(objectPanels[i], c);

        c.gridwidth = 0;
        configGridbag.setConstraints(objectPanels[objectPanels.length - 1], c);
        displayPanel.add(colorPanel);
        displayPanel.add(periodPanel);
        displayPanel.add(percentPanel);
        for(int i = 0; i < datePanels.length; i++)
            objectPanels[i].add(datePanels[i]);

        for(int i = 0; i < valuePanels.length; i++)
            objectPanels[i].add(valuePanels[i]);

        for(int i = 0; i < extensionBoxes.length; i++)
            objectPanels[i].add(extensionBoxes[i]);

        for(int i = 0; i < objectPanels.length; i++)
            configPanel.add(objectPanels[i]);

        add(displayPanel);
        add(configPanel);
        add(defaultConfigBox);
        add(closePanel);
        validate();
    }

    public final boolean hasChanges()
    {
        // Allocated fresh on each call. The first field that fails to parse returns false, leaving
        // later entries at 0 and percent unchanged.
        weights = new float[valueFields.length];
        double values[] = new double[1];
        for(int i = 0; i < valueFields.length; i++)
            if(!ChartController.readNumber(values, window, valueFields[i], true, true, null))
                return false;
            else
                weights[i] = (float)values[0];

        if(ChartController.readNumber(values, window, percentField, true, true, TextsManager.getString("common.objectpercenttitle")))
        {
            percent = (float)values[0] / 100F;
            return true;
        } else
        {
            return false;
        }
    }

    public final void bindTarget(DrawObject selection, ChartPanel3 target)
    {
        this.target = target;
        this.selection = selection;
        // The selection must be a PercentageLine; any other DrawObject type throws
        // ClassCastException here.
        PercentageLine percentageLine = (PercentageLine)this.selection;
        periodCombo.selectIndex(percentageLine.mode);
        colorCombo.selectIndex(ChartController.colorIndexes[percentageLine.minIndex]);
        defaultConfigBox.setSelected(false);
        defaultConfigBox.setText(selection.getName2() + ": " + TextsManager.getString("common.setasdefaultconfig"));
        // These loops assume times and values hold at most two entries, the size of the widget
        // arrays.
        for(int j = 0; j < percentageLine.times.length; j++)
        {
            int i;
            // Finds the last bar time not after the point's time by scanning for the first larger
            // entry and stepping back. With allTimes 10, 20, 30 and time 25, the scan stops at 2
            // and gives 1. Time 35 ends at 3 and is clamped to 2, and time 5 gives -1, clamped to
            // 0.
            for(i = 0; i < target.controller.allTimes.length; i++)
                if(target.controller.allTimes[i] > percentageLine.times[j])
                {
                    i--;
                    break;
                }

            if(i == target.controller.allTimes.length)
                i = target.controller.allTimes.length - 1;
            if(i < 0)
                i = 0;
            configureSpinner(dateSpinners[j], i);
        }

        for(int j = 0; j < percentageLine.values.length; j++)
            valueFields[j].setText(formatNumber(percentageLine.values[j], false));

        // The second value is disabled because applyChanges derives it from the first value and
        // the percent.
        valueFields[1].setEnabled(false);
        for(int j = 0; j < percentageLine.values.length; j++)
        {
            // Detaching the item listener stops the programmatic setSelected from reaching this
            // panel as if the user had changed the box.
            extensionBoxes[j].removeItemListener(this);
            extensionBoxes[j].setSelected(percentageLine.flags[j]);
            extensionBoxes[j].addItemListener(this);
        }

        percentField.setText(formatNumber(percentageLine.percentChange, true));
    }

    public final void applyChanges()
    {
        PercentageLine percentageLine = (PercentageLine)selection;
        if(selection != null)
        {
            // colorOrder maps the combo index back; bindTarget maps the other way through
            // colorIndexes.
            selection.minIndex = ChartController.colorOrder[colorCombo.getSelectedIndex()];
            percentageLine.mode = periodCombo.getSelectedIndex();
            for(int j = 0; j < dateSpinners.length; j++)
                percentageLine.times[j] = ((LongValueSpinnerModel)dateSpinners[j].getModel()).currentValue();

            percentageLine.values[0] = weights[0];
            for(int j = 0; j < extensionBoxes.length; j++)
                percentageLine.flags[j] = extensionBoxes[j].isSelected();

            percentageLine.percentChange = percent;
            // The second value is the first raised by percent: values[0] of 100 with percent 0.25
            // gives 125, and a negative percent lowers it.
            percentageLine.values[1] = percentageLine.values[0] + percentageLine.values[0] * percent;
            // setValue gets each point's final time and value, index 0 then 1, after every field
            // above is written.
            for(int j = 0; j < 2; j++)
                percentageLine.setValue(percentageLine.times[j], percentageLine.values[j], j);
        }
    }

    public final void onClose()
    {
        // Only when the box is ticked: the existing default with the same key and index is removed
        // from layer "99". It is replaced by a copy of this line, attached to the window's default
        // surface and added to that layer.
        if(defaultConfigBox.isSelected())
        {
            PercentageLine modelLine = (PercentageLine)selection;
            PercentageLine defaultObject = (PercentageLine)DrawObject.findByKey(window.objectsByStock, 13, modelLine.index);
            if(defaultObject != null)
                defaultObject.removeFromLayer("99", defaultObject.surface.isin);
            // The copy's surface is reassigned before it is added, so the layer call uses the
            // default surface's isin.
            defaultObject = (PercentageLine)modelLine.copy();
            defaultObject.surface = window.defaultSurface;
            defaultObject.addToLayer("99", defaultObject.surface.isin);
        }
    }
}
