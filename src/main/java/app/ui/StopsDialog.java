/*
 * Edits four backtest stops, one tab each: stop loss, profit target, trailing stop and inactivity
 * stop. Each tab pairs an activation checkbox with a value field, a unit choice and an exit-timing
 * choice, and the inactivity tab adds a bar count. Toggling any checkbox calls updateFieldStates,
 * which enables only the controls of activated stops. OK parses the five numeric fields in tab
 * order. Only when all of them read does it copy values, choices and checkbox states into settings
 * and hide the dialog; otherwise it shows the tab holding the first field that failed, and Cancel
 * hides without copying.
 */
package app.ui;

import General.TextsManager;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

public final class StopsDialog extends ManagedDialog implements ActionListener, ItemListener
{
	/**
	 * Holds the accepted stop settings after OK. The drawing-state fields serve as storage slots
	 * mapped in actionPerformed; for example, startX holds the max loss and extendFlags the bar
	 * period count.
	 */
	public DrawState settings;
	
	/** The panel for editing stop-loss parameters */
	private JPanel stopLossPanel;
	/** The panel for editing profit target parameters */
	private JPanel profitPanel;
	/** The panel for editing trailing stop parameters */
	private JPanel trailingPanel;
	/** The panel for editing inactivity stop parameters */
	private JPanel inactivityPanel;

	/**
	 * The max loss value of the stop-loss tab, stored in settings.startX on OK in the unit picked
	 * in maxLossUnitBox.
	 */
	ThemedTextField maxLossField;

	/**
	 * The profit target value, stored in settings.startY.
	 */
	ThemedTextField profitTargetField;

	/**
	 * The max gain decrease of the trailing stop, stored in settings.endX.
	 */
	ThemedTextField maxGainDecreaseField;

	/**
	 * The min variation of the inactivity stop, stored in settings.endY; it is the only field
	 * parsed with the first readNumber flag set to true.
	 */
	ThemedTextField minVariationField;

	/**
	 * The bar period count of the inactivity stop, parsed as an int into settings.extendFlags.
	 */
	ThemedTextField nbBarPeriodsField;
	
	/**
	 * All four exit boxes offer the same seven entries, and their selected index is stored
	 * unchanged in startIndex, startPoint, anchorA and lineType.
	 */
	SelectableComboBox stopExitBox;

	SelectableComboBox profitExitBox;

	SelectableComboBox trailingExitBox;

	SelectableComboBox inactivityExitBox;

	/**
	 * The first three unit boxes list money, percent and points in that order, so the index stored
	 * in endIndex, endPoint or anchorB is 0, 1 or 2.
	 */
	SelectableComboBox maxLossUnitBox;

	SelectableComboBox profitUnitBox;

	SelectableComboBox trailingUnitBox;
	
	/**
	 * This box lists only percent and points, so its index is shifted by one when stored in
	 * colorIndex: percent is stored as 1 and points as 2, the same numbers the other unit boxes
	 * use.
	 */
	SelectableComboBox inactivityUnitBox;

	/**
	 * The tab order fixes the indices actionPerformed shows on error: 0 stop loss, 1 profit, 2
	 * trailing, 3 inactivity.
	 */
	private JTabbedPane tabbedPane;

	/**
	 * These activation flags are stored as extendLeft, extendRight, showLabel and locked, and each
	 * one notifies this dialog through itemStateChanged.
	 */
	JCheckBox stopActivateBox;
	JCheckBox profitActivateBox;
	JCheckBox trailingActivateBox;
	JCheckBox inactivityActivateBox;


	/** Builds the dialog for editing the backtest stops */
	public StopsDialog(ChartController controller, ManagedWindow parentWindow) {
		super(controller, parentWindow, true, true);
		// The size is set by pack in setVisible rather than by the user.
		this.setResizable(false);
		// The defaults below mean all stops are off, with 100 for the first three values, 0 min
		// variation, 1000 bar periods, exit index 1 and percent units; OK overwrites every one of
		// them.
		this.settings = new DrawState();
        settings.startX = 100.0F;
        settings.startY = 100.0F;
        settings.endX = 100.0F;
        settings.endY = 0.0F;
        settings.extendLeft = false;
        settings.extendRight = false;
        settings.showLabel = false;
        settings.locked = false;
        settings.startIndex = 1;
        settings.endIndex = 1;
        settings.startPoint = 1;
        settings.endPoint = 1;
        settings.anchorA = 1;
        settings.anchorB = 1;
        // lineType is the inactivity exit index and colorIndex the shifted inactivity unit, so
        // colorIndex 1 means percent, matching selectIndex(0) on that box.
        settings.lineType = 1;
        settings.colorIndex = 1;
        // extendFlags carries the inactivity bar count, so 1000 is the default number of bar
        // periods.
        settings.extendFlags = 1000;
		// This is an alias of this, so every thisDialog access below acts on the dialog being
		// built.
		StopsDialog thisDialog = this;

		thisDialog.setTitle(TextsManager.getString("backtest.stopstitle"));

		// Create panel for the stop loss parameters
		thisDialog.stopLossPanel = new JPanel();
		// Reused for the caption of every row on all four tabs.
		JLabel label;
		// Build giant label
		JTextArea text = new JTextArea();
		// A read-only wrapping text area serves as a multi-line explanation; its background is
		// matched to the panel after the panel is filled.
		text.setLineWrap(true);
		text.setWrapStyleWord(true);
		text.setEditable(false);
		text.setText(TextsManager.getString("backtest.stoplossmessage"));
		// Activate check box
		thisDialog.stopActivateBox = new JCheckBox(" "+TextsManager.getString("backtest.activatethisstoptitle"));
		// Registering the dialog means toggling this box reruns updateFieldStates.
		thisDialog.stopActivateBox.addItemListener(thisDialog);
		// Build the max loss field
		label = new JLabel(TextsManager.getString("backtest.maxlosstitle")+" :");
		thisDialog.maxLossField = new ThemedTextField(8);
		thisDialog.maxLossUnitBox = new SelectableComboBox(null);
		thisDialog.maxLossUnitBox.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("backtest.moneysymbols"))));
        thisDialog.maxLossUnitBox.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("backtest.percentstitle"))));
        thisDialog.maxLossUnitBox.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("backtest.pointstitle"))));
		// Index 1 preselects percent in the money, percent, points list.
		thisDialog.maxLossUnitBox.selectIndex(1);
		JPanel mixPanel = new JPanel();
		mixPanel.add(label);
		mixPanel.add(thisDialog.maxLossField);
		mixPanel.add(thisDialog.maxLossUnitBox);
		// Build the output entry
		label = new JLabel(TextsManager.getString("common.exittitle")+" :");
		// Seven exit timings run from real time to next-day close. The same list in the same order
		// is built on every tab, so one index means the same timing for all four stops.
		thisDialog.stopExitBox = new SelectableComboBox(null);
        thisDialog.stopExitBox.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("backtest.realtimetitle"))));
        thisDialog.stopExitBox.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("backtest.currentperiodclosetitle"))));
        thisDialog.stopExitBox.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("backtest.nextperiodopentitle"))));
        thisDialog.stopExitBox.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("backtest.nextperiodclosetitle"))));
        thisDialog.stopExitBox.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("backtest.dayclosetitle"))));
        thisDialog.stopExitBox.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("backtest.nextdayopentitle"))));
        thisDialog.stopExitBox.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("backtest.nextdayclosetitle"))));
		// Build configuration panel
		JPanel secondPanel = new JPanel();
		secondPanel.add(label);
		secondPanel.add(thisDialog.stopExitBox);
		// Build the panel layout
		GridBagLayout layout = new GridBagLayout();
		// gridwidth REMAINDER puts each component on its own row, and rows appear in add order:
		// text, checkbox, value row, exit row.
		GridBagConstraints constraints = new GridBagConstraints();
		thisDialog.stopLossPanel.setLayout(layout);
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 1.0;
		constraints.weighty = 0.0;
		constraints.insets = new Insets(2, 5, 2, 5);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		// setConstraints stores a copy of the current constraints for each component, so changing
		// fill afterwards affects only the text area.
		layout.setConstraints(mixPanel, constraints);
		layout.setConstraints(secondPanel, constraints);
		layout.setConstraints(thisDialog.stopActivateBox, constraints);
		// HORIZONTAL stretches the text area across the panel so its word wrap has a width to
		// follow, while the other rows keep their natural size under fill NONE.
		constraints.fill = GridBagConstraints.HORIZONTAL;
		layout.setConstraints(text, constraints);
		thisDialog.stopLossPanel.add(text);
		thisDialog.stopLossPanel.add(thisDialog.stopActivateBox);
		thisDialog.stopLossPanel.add(mixPanel);
		thisDialog.stopLossPanel.add(secondPanel);
		// Matching the panel background makes the read-only area look like a label rather than an
		// input.
		text.setBackground(thisDialog.stopLossPanel.getBackground());

		// Create panel for the profit target parameters
		thisDialog.profitPanel = new JPanel();
		// Build giant label
		text = new JTextArea();
		text.setLineWrap(true);
		text.setWrapStyleWord(true);
		text.setEditable(false);
		text.setText(TextsManager.getString("backtest.profitstopmessage"));
		// Activate check box
		thisDialog.profitActivateBox = new JCheckBox(" "+TextsManager.getString("backtest.activatethisstoptitle"));
		thisDialog.profitActivateBox.addItemListener(thisDialog);
		// Build the profit target field
		label = new JLabel(TextsManager.getString("backtest.profittargettitle")+" :");
		thisDialog.profitTargetField = new ThemedTextField(8);
		thisDialog.profitUnitBox = new SelectableComboBox(null);
		thisDialog.profitUnitBox.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("backtest.moneysymbols"))));
        thisDialog.profitUnitBox.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("backtest.percentstitle"))));
        thisDialog.profitUnitBox.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("backtest.pointstitle"))));
		// The profit unit also starts on percent.
		thisDialog.profitUnitBox.selectIndex(1);
		mixPanel = new JPanel();
		mixPanel.add(label);
		mixPanel.add(thisDialog.profitTargetField);
		mixPanel.add(thisDialog.profitUnitBox);
		// Build the output entry
		label = new JLabel(TextsManager.getString("common.exittitle")+" :");
		thisDialog.profitExitBox = new SelectableComboBox(null);
        thisDialog.profitExitBox.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("backtest.realtimetitle"))));
        thisDialog.profitExitBox.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("backtest.currentperiodclosetitle"))));
        thisDialog.profitExitBox.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("backtest.nextperiodopentitle"))));
        thisDialog.profitExitBox.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("backtest.nextperiodclosetitle"))));
        thisDialog.profitExitBox.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("backtest.dayclosetitle"))));
        thisDialog.profitExitBox.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("backtest.nextdayopentitle"))));
        thisDialog.profitExitBox.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("backtest.nextdayclosetitle"))));
		// Build configuration panel
		secondPanel = new JPanel();
		secondPanel.add(label);
		secondPanel.add(thisDialog.profitExitBox);
		// Build the panel layout
		layout = new GridBagLayout();
		constraints = new GridBagConstraints();
		thisDialog.profitPanel.setLayout(layout);
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 1.0;
		constraints.weighty = 0.0;
		constraints.insets = new Insets(2, 5, 2, 5);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		layout.setConstraints(mixPanel, constraints);
		layout.setConstraints(secondPanel, constraints);
		layout.setConstraints(thisDialog.profitActivateBox, constraints);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		layout.setConstraints(text, constraints);
		thisDialog.profitPanel.add(text);
		thisDialog.profitPanel.add(thisDialog.profitActivateBox);
		thisDialog.profitPanel.add(mixPanel);
		thisDialog.profitPanel.add(secondPanel);
		text.setBackground(thisDialog.profitPanel.getBackground());

		// Create panel for the trailing stop parameters
		thisDialog.trailingPanel = new JPanel();
		// Build giant label
		text = new JTextArea();
		text.setLineWrap(true);
		text.setWrapStyleWord(true);
		text.setEditable(false);
		text.setText(TextsManager.getString("backtest.trailingstopmessage"));
		// Activate check box
		thisDialog.trailingActivateBox = new JCheckBox(" "+TextsManager.getString("backtest.activatethisstoptitle"));
		thisDialog.trailingActivateBox.addItemListener(thisDialog);
		// Build the max gain decrease field
		label = new JLabel(TextsManager.getString("backtest.maxgaindecreasetitle")+" :");
		thisDialog.maxGainDecreaseField = new ThemedTextField(8);
		thisDialog.trailingUnitBox = new SelectableComboBox(null);
		thisDialog.trailingUnitBox.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("backtest.moneysymbols"))));
        thisDialog.trailingUnitBox.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("backtest.percentstitle"))));
        thisDialog.trailingUnitBox.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("backtest.pointstitle"))));
		// The trailing unit also starts on percent.
		thisDialog.trailingUnitBox.selectIndex(1);
		mixPanel = new JPanel();
		mixPanel.add(label);
		mixPanel.add(thisDialog.maxGainDecreaseField);
		mixPanel.add(thisDialog.trailingUnitBox);
		// Build the output entry
		label = new JLabel(TextsManager.getString("common.exittitle")+" :");
		thisDialog.trailingExitBox = new SelectableComboBox(null);
        thisDialog.trailingExitBox.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("backtest.realtimetitle"))));
        thisDialog.trailingExitBox.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("backtest.currentperiodclosetitle"))));
        thisDialog.trailingExitBox.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("backtest.nextperiodopentitle"))));
        thisDialog.trailingExitBox.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("backtest.nextperiodclosetitle"))));
        thisDialog.trailingExitBox.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("backtest.dayclosetitle"))));
        thisDialog.trailingExitBox.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("backtest.nextdayopentitle"))));
        thisDialog.trailingExitBox.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("backtest.nextdayclosetitle"))));
		// Build configuration panel
		secondPanel = new JPanel();
		secondPanel.add(label);
		secondPanel.add(thisDialog.trailingExitBox);
		// Build the panel layout
		layout = new GridBagLayout();
		constraints = new GridBagConstraints();
		thisDialog.trailingPanel.setLayout(layout);
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 1.0;
		constraints.weighty = 0.0;
		constraints.insets = new Insets(2, 5, 2, 5);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		layout.setConstraints(mixPanel, constraints);
		layout.setConstraints(secondPanel, constraints);
		layout.setConstraints(thisDialog.trailingActivateBox, constraints);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		layout.setConstraints(text, constraints);
		thisDialog.trailingPanel.add(text);
		thisDialog.trailingPanel.add(thisDialog.trailingActivateBox);
		thisDialog.trailingPanel.add(mixPanel);
		thisDialog.trailingPanel.add(secondPanel);
		text.setBackground(thisDialog.trailingPanel.getBackground());

		// Create panel for the inactivity stop parameters
		thisDialog.inactivityPanel = new JPanel();
		// Build giant label
		text = new JTextArea();
		text.setLineWrap(true);
		text.setWrapStyleWord(true);
		text.setEditable(false);
		text.setText(TextsManager.getString("backtest.inactivitystopmessage"));
		// Activate check box
		thisDialog.inactivityActivateBox = new JCheckBox(" "+TextsManager.getString("backtest.activatethisstoptitle"));
		thisDialog.inactivityActivateBox.addItemListener(thisDialog);
		// Build the min variation field
		label = new JLabel(TextsManager.getString("backtest.minvariationtitle")+" :");
		thisDialog.minVariationField = new ThemedTextField(8);
		// Unlike the other unit boxes this one has no money entry, so index 0 here is percent.
		thisDialog.inactivityUnitBox = new SelectableComboBox(null);
        thisDialog.inactivityUnitBox.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("backtest.percentstitle"))));
        thisDialog.inactivityUnitBox.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("backtest.pointstitle"))));
		thisDialog.inactivityUnitBox.selectIndex(0);
		mixPanel = new JPanel();
		mixPanel.add(label);
		mixPanel.add(thisDialog.minVariationField);
		mixPanel.add(thisDialog.inactivityUnitBox);
		// Build the output entry
		label = new JLabel(TextsManager.getString("common.exittitle")+" :");
		thisDialog.inactivityExitBox = new SelectableComboBox(null);
        thisDialog.inactivityExitBox.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("backtest.realtimetitle"))));
        thisDialog.inactivityExitBox.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("backtest.currentperiodclosetitle"))));
        thisDialog.inactivityExitBox.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("backtest.nextperiodopentitle"))));
        thisDialog.inactivityExitBox.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("backtest.nextperiodclosetitle"))));
        thisDialog.inactivityExitBox.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("backtest.dayclosetitle"))));
        thisDialog.inactivityExitBox.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("backtest.nextdayopentitle"))));
        thisDialog.inactivityExitBox.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("backtest.nextdayclosetitle"))));
		// Build configuration panel
		secondPanel = new JPanel();
		secondPanel.add(label);
		secondPanel.add(thisDialog.inactivityExitBox);
		// Build the nb bar periods
		label = new JLabel(TextsManager.getString("backtest.nbbarperiodstitle")+" :");
		// This field sits in an extra row that only the inactivity tab has.
		thisDialog.nbBarPeriodsField = new ThemedTextField(8);
		JPanel thirdPanel = new JPanel();
		thirdPanel.add(label);
		thirdPanel.add(thisDialog.nbBarPeriodsField);
		// Build the panel layout
		layout = new GridBagLayout();
		constraints = new GridBagConstraints();
		thisDialog.inactivityPanel.setLayout(layout);
		constraints.fill = GridBagConstraints.NONE;
		constraints.weightx = 1.0;
		constraints.weighty = 0.0;
		constraints.insets = new Insets(2, 5, 2, 5);
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		layout.setConstraints(mixPanel, constraints);
		layout.setConstraints(secondPanel, constraints);
		layout.setConstraints(thirdPanel, constraints);
		layout.setConstraints(thisDialog.inactivityActivateBox, constraints);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		layout.setConstraints(text, constraints);
		thisDialog.inactivityPanel.add(text);
		thisDialog.inactivityPanel.add(thisDialog.inactivityActivateBox);
		thisDialog.inactivityPanel.add(mixPanel);
		// The bar count row is added before the exit row, so on this tab it sits directly under
		// the value row.
		thisDialog.inactivityPanel.add(thirdPanel);
		thisDialog.inactivityPanel.add(secondPanel);
		text.setBackground(thisDialog.inactivityPanel.getBackground());

		// Assemble all stop configuration panels
		thisDialog.tabbedPane = new ColoredTabbedPane(thisDialog.mainFrame.applet.lightMode);
		thisDialog.tabbedPane.addTab(TextsManager.getString("backtest.stoplosstitle"), thisDialog.stopLossPanel);
		thisDialog.tabbedPane.addTab(TextsManager.getString("backtest.profitstoptitle"), thisDialog.profitPanel);
		thisDialog.tabbedPane.addTab(TextsManager.getString("backtest.trailingstoptitle"), thisDialog.trailingPanel);
		thisDialog.tabbedPane.addTab(TextsManager.getString("backtest.inactivitystoptitle"), thisDialog.inactivityPanel);

		// Build the cancel button
		JButton cancelButton = new ImageButton(TextsManager.getString("common.canceltitle"), thisDialog.mainFrame);
		// Set this as the action listener
		cancelButton.setActionCommand("MODEACTIONCANCELSTOPS");
		// Both buttons route to actionPerformed, which tells them apart by their action command
		// string.
		cancelButton.addActionListener(this);
		// Build the ok button
		JButton okButton = new ImageButton(TextsManager.getString("common.oktitle"), thisDialog.mainFrame);
		// Set this as the action listener
		okButton.setActionCommand("MODEACTIONOKSTOPS");
		okButton.addActionListener(this);
		// Build the buttons panel
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);

		// Assemble everything
		thisDialog.getContentPane().setLayout(new BorderLayout());
		// The tabs fill the centre and the buttons stay along the bottom edge.
		thisDialog.getContentPane().add(BorderLayout.CENTER, thisDialog.tabbedPane);
		thisDialog.getContentPane().add(BorderLayout.SOUTH, buttonPanel);
		// Adjust the layout
		thisDialog.validate();
	}

	/** Packs this box before showing it */
	public final void setVisible(boolean flag)
	{
		// Packing on each show sizes the non-resizable window to its content; hiding skips the
		// pack.
		if (flag)
			this.pack();
		super.setVisible(flag);
	}

	/** Enables the fields of each stop only when that stop is activated */
	public final void updateFieldStates()
	{
		// Each group follows its own checkbox. Fields of an inactive stop are disabled but keep
		// their text, and actionPerformed still parses them.
		this.stopExitBox.setEnabled(this.stopActivateBox.isSelected());
		this.maxLossUnitBox.setEnabled(this.stopActivateBox.isSelected());
		this.maxLossField.setEnabled(this.stopActivateBox.isSelected());
		this.profitExitBox.setEnabled(this.profitActivateBox.isSelected());
		this.profitUnitBox.setEnabled(this.profitActivateBox.isSelected());
		this.profitTargetField.setEnabled(this.profitActivateBox.isSelected());
		this.trailingExitBox.setEnabled(this.trailingActivateBox.isSelected());
		this.trailingUnitBox.setEnabled(this.trailingActivateBox.isSelected());
		this.maxGainDecreaseField.setEnabled(this.trailingActivateBox.isSelected());
		// The inactivity group has four controls, including the bar period count.
		this.inactivityUnitBox.setEnabled(this.inactivityActivateBox.isSelected());
		this.inactivityExitBox.setEnabled(this.inactivityActivateBox.isSelected());
		this.minVariationField.setEnabled(this.inactivityActivateBox.isSelected());
		this.nbBarPeriodsField.setEnabled(this.inactivityActivateBox.isSelected());
	}

	/** Called when one of the stop activation buttons is clicked */
	public final void itemStateChanged(ItemEvent event)
	{
		// Any of the four checkboxes lands here, and rechecking every group avoids tracking which
		// box changed.
		updateFieldStates();
	}

	/** Called when an action is performed */
	public final void actionPerformed(ActionEvent event)
	{
		// If this is the ok button, accept the entered parameters and close this window
		if (event.getActionCommand().equals("MODEACTIONOKSTOPS"))
		{
			// One-element arrays act as out-parameters that readNumber fills when it reports
			// success.
			double[] maxLossValue = new double[1];
			double[] profitTargetValue = new double[1];
			double[] maxGainDecreaseValue = new double[1];
			double[] minVariationValue = new double[1];
			int[] nbBarPeriodsValue = new int[1];
			boolean maxLossOk;
			// These flags are initialised because the && chain may skip their assignments. The
			// error branch reads a flag only after every earlier flag is true, so it sees either a
			// real result or this false.
			boolean profitTargetOk = false;
			boolean maxGainDecreaseOk = false;
			// The dialog box is not closed until all entered parameters are valid
			int errorTabIdx = 0;
			// Short-circuit && stops at the first field that does not read and leaves later fields
			// unparsed, and all five must read even for deactivated stops. For example, if the
			// profit target fails, the trailing and inactivity fields are never parsed and tab 1
			// is shown.
			if ((maxLossOk = ChartController.readNumber(maxLossValue, this.mainFrame, this.maxLossField, false, false, TextsManager.getString("backtest.maxlosstitle"))) == true &&
					(profitTargetOk = ChartController.readNumber(profitTargetValue, this.mainFrame, this.profitTargetField, false, false, TextsManager.getString("backtest.profittargettitle"))) == true &&
					(maxGainDecreaseOk = ChartController.readNumber(maxGainDecreaseValue, this.mainFrame, this.maxGainDecreaseField, false, false, TextsManager.getString("backtest.maxgaindecreasetitle"))) == true &&
					ChartController.readNumber(minVariationValue, this.mainFrame, this.minVariationField, true, false, TextsManager.getString("backtest.minvariationtitle")) == true &&
					ChartController.readNumber(nbBarPeriodsValue, this.mainFrame, this.nbBarPeriodsField, false, false, TextsManager.getString("backtest.nbbarperiodstitle")) == true)
				{
					// The dialog box can be closed
					this.settings.startX = (float)(maxLossValue[0]);
					this.settings.startY = (float)(profitTargetValue[0]);
					this.settings.endX = (float)(maxGainDecreaseValue[0]);
					this.settings.endY = (float)(minVariationValue[0]);
					// extendFlags holds the bar period count as an int.
					this.settings.extendFlags = nbBarPeriodsValue[0];
					// Exit choices are stored as raw indices into the seven-entry list.
					this.settings.startIndex = this.stopExitBox.getSelectedIndex();
					this.settings.startPoint = this.profitExitBox.getSelectedIndex();
					this.settings.anchorA = this.trailingExitBox.getSelectedIndex();
					this.settings.lineType = this.inactivityExitBox.getSelectedIndex();
					// Unit indices of the three-entry boxes are stored without change.
					this.settings.endIndex = this.maxLossUnitBox.getSelectedIndex();
					this.settings.endPoint = this.profitUnitBox.getSelectedIndex();
					this.settings.anchorB = this.trailingUnitBox.getSelectedIndex();
					// Adding 1 maps percent (0) to 1 and points (1) to 2, the numbers the other
					// unit boxes use.
					this.settings.colorIndex = this.inactivityUnitBox.getSelectedIndex()+1;
					// Activation states fill the boolean slots in order: stop loss, profit,
					// trailing, inactivity.
					this.settings.extendLeft = this.stopActivateBox.isSelected();
					this.settings.extendRight = this.profitActivateBox.isSelected();
					this.settings.showLabel = this.trailingActivateBox.isSelected();
					this.settings.locked = this.inactivityActivateBox.isSelected();
					// Close dialog box
					this.setVisible(false);
				}
			else
			{
				// Find tab containing faulty entry box
				if (!maxLossOk)
					errorTabIdx = 0;
				else if (!profitTargetOk)
					errorTabIdx = 1;
				else if (!maxGainDecreaseOk)
					errorTabIdx = 2;
				else
					errorTabIdx = 3;
				// Show this tab
				this.tabbedPane.setSelectedIndex(errorTabIdx);
			}
		}
		// If this is the cancel button, close this window without accepting the entered parameters
		else if (event.getActionCommand().equals("MODEACTIONCANCELSTOPS"))
			this.setVisible(false);
	}
}
