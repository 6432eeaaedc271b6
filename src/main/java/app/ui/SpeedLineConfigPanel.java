/*
 * Builds a form with a color, weight and style column, two point panels side by side (each a date
 * spinner above a value field), a set-as-default box and a close button. bindTarget must run
 * first: it stores the target object and fills every control from it. hasChanges then parses the
 * value fields, applyChanges writes the controls back to the object and rebuilds its lines, and
 * onClose may store a copy as the default. Index i of the spinners, the fields and parsedValues
 * always stands for point i of the object.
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

/**
 * Edits a SpeedLineTool through two date spinners and two value fields, plus color, weight and
 * style.
 */
public final class SpeedLineConfigPanel extends ConfigPanel2 {

	private SelectableComboBox weightCombo;
	private SelectableComboBox styleCombo;
	private SelectableComboBox colorCombo;
	private JCheckBox defaultCheckBox;
	private JSpinner[] dateSpinners;
	private JTextField[] valueFields;
	private float[] parsedValues;
	private JPanel[] pointPanels;

	public SpeedLineConfigPanel(ChartController controller) {
		// window must be set before the close button below, because that button is built with it.
		this.window = controller;
		GridBagLayout g = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		setLayout(g);

		JPanel colorWeightPanel = new JPanel();
		colorWeightPanel.setBorder(ChartController.getLightBorder());
		GridBagLayout lCW = new GridBagLayout();
		colorWeightPanel.setLayout(lCW);

		JPanel listsPanel = new JPanel();
		GridBagLayout lListPanel = new GridBagLayout();
		listsPanel.setLayout(lListPanel);

		// The selected object must hold exactly two times and two values: bindTarget fills these
		// controls from them and applyChanges writes all of them back.
		pointPanels = new JPanel[2];
		GridBagLayout[] lPointPanels = new GridBagLayout[pointPanels.length];
		for (int i = 0; i < pointPanels.length; i++) {
			pointPanels[i] = new JPanel();
			pointPanels[i].setBorder(ChartController.getTitleBorder(TextsManager.getString("common.objectpointtitle") + " " + (i + 1)));
			lPointPanels[i] = new GridBagLayout();
			pointPanels[i].setLayout(lPointPanels[i]);
		}//end for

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

		defaultCheckBox = new JCheckBox(" " + TextsManager.getString("common.setasdefaultconfig"));

		JPanel[] dateSpinnerPanels = new JPanel[2];
		JLabel[] dateLabels = new JLabel[2];
		dateSpinners = new JSpinner[2];

		for (int i = 0; i < dateSpinners.length; i++) {
			dateSpinners[i] = new JSpinner();
			// This panel is the change listener of each spinner and, below, the key listener of
			// each value field.
			dateSpinners[i].addChangeListener(this);

			dateLabels[i] = new JLabel(TextsManager.getString("common.datetitle") + " :");

			dateSpinnerPanels[i] = new JPanel();
			dateSpinnerPanels[i].add(dateLabels[i]);
			dateSpinnerPanels[i].add(dateSpinners[i]);
		}//end for

		JPanel[] valuesPanels = new JPanel[2];
		JLabel[] valuesLabels = new JLabel[2];
		valueFields = new JTextField[2];

		for (int i = 0; i < valueFields.length; i++) {
			valueFields[i] = new ThemedTextField(8);
			valueFields[i].setHorizontalAlignment(JTextField.RIGHT);
			valueFields[i].addKeyListener(this);

			valuesLabels[i] = new JLabel(TextsManager.getString("common.objectvaluetitle") + " :");
			valuesPanels[i] = new JPanel();
			valuesPanels[i].add(valuesLabels[i]);
			valuesPanels[i].add(valueFields[i]);
		}//end for

		JButton closeButton = new ImageButton(TextsManager.getString("common.closetitle"), window);
		// The close button reports to this panel with the command MODEACTIONCLOSECONFIGURE.
		closeButton.setActionCommand("MODEACTIONCLOSECONFIGURE");
		closeButton.addActionListener(this);
		JPanel closePanel = new JPanel();
		closePanel.add(closeButton);

		// REMAINDER puts each top-level block on its own row. setConstraints copies c, so later
		// edits to c leave earlier components unchanged.
		c.fill = GridBagConstraints.NONE;
		c.weightx = 1;
		c.weighty = 1;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.insets = new Insets(5, 5, 5, 5);
		g.setConstraints(closePanel, c);
		g.setConstraints(colorWeightPanel, c);
		g.setConstraints(listsPanel, c);
		g.setConstraints(defaultCheckBox, c);

		// Inside the color and weight panel, REMAINDER stacks color, weight and style one per row,
		// with tighter vertical insets.
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.insets = new Insets(2, 5, 2, 5);
		lCW.setConstraints(colorPanel, c);
		lCW.setConstraints(weightPanel, c);
		lCW.setConstraints(stylePanel, c);

		// The wider insets come back for the rows inside each point panel.
		c.insets = new Insets(5, 5, 5, 5);

		// c is still REMAINDER here, so each point panel puts its date row above its value row.
		for (int i = 0; i < pointPanels.length; i++) {
			lPointPanels[i].setConstraints(dateSpinnerPanels[i], c);
			lPointPanels[i].setConstraints(valuesPanels[i], c);
		}//end for

		// Every point panel but the last keeps a gridwidth of 1 so the panels sit side by side;
		// the last one ends the row.
		c.gridwidth = 1;
		for (int i = 0; i < pointPanels.length-1; i++)
			lListPanel.setConstraints(pointPanels[i], c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		lListPanel.setConstraints(pointPanels[pointPanels.length-1], c);

		colorWeightPanel.add(colorPanel);
		colorWeightPanel.add(weightPanel);
		colorWeightPanel.add(stylePanel);

		// Point panel i gets date spinner i and value field i; bindTarget and applyChanges rely on
		// this pairing by index.
		for (int i = 0; i < dateSpinnerPanels.length; i++)
			pointPanels[i].add(dateSpinnerPanels[i]);
		for (int i = 0; i < valuesPanels.length; i++)
			pointPanels[i].add(valuesPanels[i]);
		for (int i = 0; i < pointPanels.length; i++)
			listsPanel.add(pointPanels[i]);

		// The add order sets the top-to-bottom order: colors, points, default box, close button.
		add(colorWeightPanel);
		add(listsPanel);
		add(defaultCheckBox);
		add(closePanel);

		this.validate();
	}//end SpeedLineConfigPanel
	
	public boolean hasChanges() {
		// Parses every value field into parsedValues and returns false at the first one that
		// fails. applyChanges reads parsedValues, so this must have returned true first.
		parsedValues = new float[valueFields.length];
		double[] result = new double[1];
		for (int i = 0; i < valueFields.length; i++) {
			// A failed field leaves its own slot and every later slot of parsedValues at 0.
			if (!ChartController.readNumber(result, window, valueFields[i], true, true, null))
				return false;
			parsedValues[i] = (float)result[0];
		}
		return true;
	}//end hasChanges

	public final void bindTarget(DrawObject o, ChartPanel3 chartPanel) {
		// applyChanges and onClose later read the fields set here. The cast below requires o to be
		// a SpeedLineTool.
		target = chartPanel;
		selection = o;
		SpeedLineTool tm = (SpeedLineTool) o;
		// The combos map to mode, maxIndex and minIndex. Color passes through colorIndices here
		// and colorCodes in applyChanges, so an unchanged color survives a round trip only if both
		// tables agree.
		weightCombo.selectIndex(tm.mode);
		styleCombo.selectIndex(tm.maxIndex);
		colorCombo.selectIndex(ChartController.colorIndexes[tm.minIndex]);

		// The default box is cleared on every bind, so a choice made for the previous object never
		// carries over; its text names the bound object.
		defaultCheckBox.setSelected(false);
		defaultCheckBox.setText(o.getName2() + ": " + TextsManager.getString("common.setasdefaultconfig"));

		for (int i = 0; i < tm.times.length; i++) {
			int index = 0;
			// Picks the last bar whose time is not after the point's time, clamped to the first
			// bar. Example, bars at 100, 200, 300: time 250 gives index 1, time 50 gives 0, time
			// 400 gives 2.
			for (index = 0; index < chartPanel.controller.allTimes.length; index++)
				if (chartPanel.controller.allTimes[index] > tm.times[i])
					break;
			index--;
			if (index == chartPanel.controller.allTimes.length)
				index = chartPanel.controller.allTimes.length-1;
			if (index < 0) index = 0;
			// Spinner i is set up from the bar index found, not from the raw time of point i.
			configureSpinner(dateSpinners[i], index);
		}//end for

		for (int i = 0; i < tm.values.length; i++) {
			// Values are shown through formatNumber with false. They reach the object again only
			// through the parsing in hasChanges.
			valueFields[i].setText(formatNumber(tm.values[i], false));
		}

	}//end bindTarget
	
	public void applyChanges() {
		// Reads the state left by bindTarget (the selection and the spinner models) and by
		// hasChanges (parsedValues).
		SpeedLineTool tm = (SpeedLineTool) selection;
		if (selection != null) {
			// colorOrder turns the combo position back into the stored color index, the reverse of
			// the colorIndexes lookup in bindTarget.
			tm.minIndex = ChartController.colorOrder[colorCombo.getSelectedIndex()];
			tm.maxIndex = styleCombo.getSelectedIndex();
			tm.mode = weightCombo.getSelectedIndex();
			for (int i = 0; i < dateSpinners.length; i++) {
				// Times come from the spinner models, read as LongValueSpinnerModel, not from the
				// text the spinners display.
				tm.times[i] = ((LongValueSpinnerModel)dateSpinners[i].getModel()).currentValue();
				tm.values[i] = parsedValues[i];
			}//end for
			// The lines are rebuilt only after every field has changed, so they reflect both new
			// points.
			tm.refreshLines();
		}//end if
	}//end applyChanges
	
	

	public void onClose() {
		if (defaultCheckBox.isSelected()) {
			SpeedLineTool src = (SpeedLineTool) selection;
			// Any existing default with the same key is removed first, so the default surface
			// holds only one such object.
			SpeedLineTool masterDefault = (SpeedLineTool) DrawObject.findByKey(window.objectsByStock, 11, src.index);
			if (masterDefault != null) {
				masterDefault.removeFromLayer("99", masterDefault.surface.isin);
			}//end if has master
			// src itself is left where it is. Only the object returned by copy is given
			// defaultSurface and added to layer "99" there.
			SpeedLineTool dest = (SpeedLineTool) src.copy();
			dest.surface = window.defaultSurface;
			dest.addToLayer("99", dest.surface.isin);
		}//end if default
	}//end onClose

}//end SpeedLineConfigPanel
