/*
 * Swing editor for a RegressionChannel drawing. bindTarget loads the channel's colour, weight,
 * style, its two anchor points (date spinner, value and extension flag each) and its deviation
 * multiplier into the controls. hasChanges parses the text fields into pending values, and
 * applyChanges writes everything back and recomputes the channel. hasChanges has to succeed before
 * applyChanges, because applyChanges copies the values array and gap value that only hasChanges
 * fills. When the default checkbox is ticked, onClose replaces the stored default channel of the
 * same index with the channel's copy.
 */
package app.ui;

import General.TextsManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;

public final class IndicatorConfigPanel extends ConfigPanel2 {

	/**
	 * One spinner per anchor point; index i lines up with valueFields, extensionCheckBoxes and
	 * objectPanels at the same i.
	 */
	private JSpinner[] dateSpinners;

	private JTextField[] valueFields;

	private JTextField gapField;

	private JCheckBox defaultCheckBox;

	private JCheckBox[] extensionCheckBoxes;

	/**
	 * Parsed gap value and per-point values, written by hasChanges and read by applyChanges.
	 */
	private float gapValue;

	private float[] values;

	private JPanel[] objectPanels;

	private JPanel gapPanel;

	private SelectableComboBox weight;

	private SelectableComboBox style;

	private SelectableComboBox color;

	public IndicatorConfigPanel(ChartController controller) {
		this.window = controller;

		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();

		this.setLayout(layout);

		JPanel parameterPanel = new JPanel();
		parameterPanel.setBorder(ChartController.getLightBorder());

		GridBagLayout parameterLayout = new GridBagLayout();
		parameterPanel.setLayout(parameterLayout);

		JPanel objectsPanel = new JPanel();
		GridBagLayout objectsLayout = new GridBagLayout();
		objectsPanel.setLayout(objectsLayout);

		// Two anchor points, each in its own titled panel numbered 1 and 2 after the shared title
		// text.
		this.objectPanels = new JPanel[2];
		GridBagLayout[] objectLayouts = new GridBagLayout[this.objectPanels.length];
		for (int i = 0; i < this.objectPanels.length; i++) {
			this.objectPanels[i] = new JPanel();
			this.objectPanels[i].setBorder(ChartController
					.getTitleBorder(TextsManager
							.getString("common.objectpointtitle")
							+ " " + (i + 1)));
			objectLayouts[i] = new GridBagLayout();
			this.objectPanels[i].setLayout(objectLayouts[i]);
		}

		this.gapPanel = new JPanel();
		JLabel gapLabel = new JLabel(TextsManager
				.getString("common.gapnbtitle")
				+ " *");
		this.gapField = new ThemedTextField(8);
		this.gapField.setHorizontalAlignment(JTextField.RIGHT);
		this.gapField.addKeyListener(this);
		this.gapPanel.add(gapLabel);
		this.gapPanel.add(this.gapField);

		this.weight = this.buildWeightsMenu();
		JPanel weightPanel = new JPanel(new GridLayout());
		weightPanel.setBorder(ChartController.getEmptyTitleBorder(TextsManager
				.getString("common.weighttitle")));
		weightPanel.add(this.weight);

		this.style = this.buildStylesMenu();
		JPanel stylePanel = new JPanel(new GridLayout());
		stylePanel.setBorder(ChartController.getEmptyTitleBorder(TextsManager
				.getString("common.styletitle")));
		stylePanel.add(this.style);

		this.color = this.buildColorMenu();
		JPanel colorPanel = new JPanel(new GridLayout());
		colorPanel.setBorder(ChartController.getEmptyTitleBorder(TextsManager
				.getString("common.colortitle")));
		colorPanel.add(this.color);

		this.defaultCheckBox = new JCheckBox(" "
				+ TextsManager.getString("common.setasdefaultconfig"));
		JPanel[] datePanel = new JPanel[2];
		JLabel[] dateLabel = new JLabel[2];
		this.dateSpinners = new JSpinner[2];
		for (int i = 0; i < this.dateSpinners.length; i++) {
			this.dateSpinners[i] = new JSpinner();
			this.dateSpinners[i].addChangeListener(this);
			dateLabel[i] = new JLabel(TextsManager
					.getString("common.datetitle")
					+ " :");
			datePanel[i] = new JPanel();
			datePanel[i].add(dateLabel[i]);
			datePanel[i].add(this.dateSpinners[i]);
		}

		JPanel[] valuePanel = new JPanel[2];
		JLabel[] valueLabel = new JLabel[2];
		this.valueFields = new JTextField[2];
		for (int i = 0; i < this.valueFields.length; i++) {
			this.valueFields[i] = new ThemedTextField(8);
			this.valueFields[i].setHorizontalAlignment(JTextField.RIGHT);
			// Value fields start disabled, yet bindTarget still fills them with the channel's
			// values.
			this.valueFields[i].setEnabled(false);
			this.valueFields[i].addKeyListener(this);
			valueLabel[i] = new JLabel(TextsManager
					.getString("common.objectvaluetitle")
					+ " :");
			valuePanel[i] = new JPanel();
			valuePanel[i].add(valueLabel[i]);
			valuePanel[i].add(this.valueFields[i]);
		}

		this.extensionCheckBoxes = new JCheckBox[2];
		for (int i = 0; i < this.extensionCheckBoxes.length; i++) {
			this.extensionCheckBoxes[i] = new JCheckBox(" "
					+ TextsManager
							.getString("common.objectextension"));
			this.extensionCheckBoxes[i].addItemListener(this);
		}

		ImageButton closeButton = new ImageButton(TextsManager
				.getString("common.closetitle"),
				this.window);
		closeButton.setActionCommand("MODEACTIONCLOSECONFIGURE");
		closeButton.addActionListener(this);
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(closeButton);

		// With gridwidth REMAINDER each component fills a whole row, so the parameter block, the
		// point panels, the default checkbox and the button row stack vertically in the order they
		// are added below.
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 1;
		constraints.weighty = 1;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.insets = new Insets(5, 5, 5, 5);
		layout.setConstraints(buttonPanel, constraints);
		layout.setConstraints(parameterPanel, constraints);
		layout.setConstraints(objectsPanel, constraints);
		layout.setConstraints(this.defaultCheckBox, constraints);

		constraints.gridwidth = GridBagConstraints.REMAINDER;
		// Parameter rows use tighter vertical insets than the outer blocks; REMAINDER again puts
		// colour, weight, style and gap on separate rows.
		constraints.insets = new Insets(2, 5, 2, 5);
		parameterLayout.setConstraints(colorPanel, constraints);
		parameterLayout.setConstraints(weightPanel, constraints);
		parameterLayout.setConstraints(stylePanel, constraints);
		parameterLayout.setConstraints(this.gapPanel, constraints);

		constraints.insets = new Insets(5, 5, 5, 5);
		for (int i = 0; i < this.objectPanels.length; i++) {
			objectLayouts[i].setConstraints(datePanel[i], constraints);
			objectLayouts[i].setConstraints(valuePanel[i], constraints);
			objectLayouts[i].setConstraints(this.extensionCheckBoxes[i],
					constraints);
		}

		// Every object panel but the last gets gridwidth 1 and the last one ends the row, so the
		// two point panels sit side by side.
		constraints.gridwidth = 1;
		for (int i = 0; i < this.objectPanels.length - 1; i++) {
			objectsLayout.setConstraints(this.objectPanels[i], constraints);
		}
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		objectsLayout.setConstraints(this.objectPanels[this.objectPanels.length - 1],
				constraints);

		parameterPanel.add(colorPanel);
		parameterPanel.add(weightPanel);
		parameterPanel.add(stylePanel);
		parameterPanel.add(this.gapPanel);
		for (int i = 0; i < datePanel.length; i++) {
			this.objectPanels[i].add(datePanel[i]);
		}
		for (int i = 0; i < valuePanel.length; i++) {
			this.objectPanels[i].add(valuePanel[i]);
		}
		for (int i = 0; i < this.extensionCheckBoxes.length; i++) {
			this.objectPanels[i].add(this.extensionCheckBoxes[i]);
		}
		for (int i = 0; i < this.objectPanels.length; i++) {
			objectsPanel.add(this.objectPanels[i]);
		}
		this.add(parameterPanel);
		this.add(objectsPanel);
		this.add(this.defaultCheckBox);
		this.add(buttonPanel);
		this.validate();
	}

	/**
	 * Returns false at the first value field, or at the gap field, that readNumber rejects. The
	 * gap field is read with its title string, the value fields with null.
	 */
	public final boolean hasChanges() {
		// Reallocated on every call, so after a failure the entries not yet reached stay 0 rather
		// than holding an earlier edit.
		this.values = new float[this.valueFields.length];
		// One-element array that readNumber fills as an out-parameter.
		double[] numValue = new double[1];
		for (int i = 0; i < this.valueFields.length; i++) {
			if (!ChartController
					.readNumber(numValue, this.window, this.valueFields[i],
							true, true, null)) {
				return false;
			}
			this.values[i] = (float) (numValue[0]);
		}
		if (ChartController.readNumber(numValue, this.window, this.gapField,
				true, true, TextsManager
						.getString("common.gapnbtitle"))) {
			this.gapValue = (float) numValue[0];
			return true;
		}
		return false;
	}

	/**
	 * obj must be a RegressionChannel or the cast throws ClassCastException. The channel's fields
	 * map to the menus as they stand: mode to weight, maxIndex to style, and minIndex through
	 * colorIndexes to colour.
	 */
	public final void bindTarget(DrawObject obj, ChartPanel3 panel) {
		this.target = panel;
		this.selection = obj;
		RegressionChannel channel = (RegressionChannel) obj;

		this.weight.selectIndex(channel.mode);
		this.style.selectIndex(channel.maxIndex);

		// The channel's colorIndex is shown through colorIndexes. applyChanges maps the selection
		// back through colorOrder.
		this.color.selectIndex(ChartController.colorIndexes[channel.minIndex]);

		this.defaultCheckBox.setSelected(false);
		this.defaultCheckBox.setText(obj.getName2()
				+ ": "
				+ TextsManager.getString("common.setasdefaultconfig"));

		// For each anchor time, the scan finds the last entry of allTimes not after it. With
		// allTimes {10, 20, 30}, a time of 25 stops the scan at 30 (index 2) and the decrement
		// gives 1; a time of 40 runs the scan to 3, giving 2.
		for (int i = 0; i < channel.times.length; i++) {
			int startTimeIndex;
			for (startTimeIndex = 0; startTimeIndex < panel.controller.allTimes.length; startTimeIndex++) {
				if (panel.controller.allTimes[startTimeIndex] > channel.times[i]) {
					break;
				}
			}
			startTimeIndex--;

			if (startTimeIndex == panel.controller.allTimes.length) {
				startTimeIndex = panel.controller.allTimes.length - 1;
			}
			// A time before the first entry breaks at index 0 and decrements to -1, so it is
			// clamped to the first bar.
			if (startTimeIndex < 0) {
				startTimeIndex = 0;
			}
			configureSpinner(this.dateSpinners[i], startTimeIndex);
		}

		for (int i = 0; i < channel.values.length; i++) {
			this.valueFields[i].setText(formatNumber(channel.values[i], false));
		}
		// The item listener is removed while the box is set, so loading the channel does not pass
		// through this panel's item handling; it is added back right after.
		for (int i = 0; i < channel.values.length; i++) {
			this.extensionCheckBoxes[i].removeItemListener(this);
			this.extensionCheckBoxes[i].setSelected(channel.flags[i]);
			this.extensionCheckBoxes[i].addItemListener(this);
		}
		this.gapField.setText(formatNumber(channel.deviationMultiplier, false));
		// The gap row is hidden for channel index 0 or 1, and applyChanges writes the multiplier
		// only for index 2 or 3.
		if (channel.index == 0
				|| channel.index == 1) {
			this.gapPanel.setVisible(false);
		} else {
			this.gapPanel.setVisible(true);
		}
	}

	/**
	 * Writes the pending edits into the bound channel and recomputes it against the target panel;
	 * with no selection it does nothing. values must already have been filled by hasChanges.
	 */
	public final void applyChanges() {
		RegressionChannel channel = (RegressionChannel) this.selection;
		if (this.selection != null) {
			// The menu position is mapped back through colorOrder, the reverse of the colorIndexes
			// lookup used in bindTarget.
			channel.minIndex = ChartController.colorOrder[this.color
					.getSelectedIndex()];
			channel.maxIndex = this.style.getSelectedIndex();
			channel.mode = this.weight.getSelectedIndex();
			if (channel.index == 2
					|| channel.index == 3) {
				channel.deviationMultiplier = this.gapValue;
			}
			for (int i = 0; i < this.dateSpinners.length; i++) {
				// The cast requires each spinner's model to be a LongValueSpinnerModel; its
				// current value becomes the anchor time.
				channel.times[i] = ((LongValueSpinnerModel) this.dateSpinners[i]
						.getModel()).currentValue();
				channel.values[i] = this.values[i];
				channel.flags[i] = this.extensionCheckBoxes[i]
						.isSelected();
			}
			// The channel is recomputed from the new times, values and flags against the target
			// panel, and only then is updateChannels called.
			channel.computeChannel(this.target);
			channel.updateChannels();
		}
	}

	/**
	 * Acts only when the default checkbox is ticked. Any default channel found under key 8 with
	 * the same index is first removed from layer "99" of its own surface.
	 */
	public final void onClose() {
		if (this.defaultCheckBox.isSelected()) {
			// store a copy of the channel as the new default one
			RegressionChannel channel = (RegressionChannel) this.selection;
			RegressionChannel previousDefaultChannel;
			previousDefaultChannel = (RegressionChannel) DrawObject
					.findByKey(this.window.objectsByStock, 8, channel.index);
			if (previousDefaultChannel != null) {
				previousDefaultChannel.removeFromLayer("99",
						previousDefaultChannel.surface.isin);
			}
			// From here on, channel refers to the object returned by copy, and it is that object
			// that gets the window's default surface and joins layer "99".
			channel = (RegressionChannel) channel.copy();
			channel.surface = this.window.defaultSurface;
			channel.addToLayer("99", channel.surface.isin);
		}
	}
}
