/*
 * Edits a backtest or screener condition made of several sub-conditions, each built from a curve,
 * an operator and a second curve, together with the action timing, amount and units. open takes
 * the caller's IndicatorState and works on a copy in condition; the copy is written back into
 * prevCondition only when the dialog is validated. The remove button resets the original, while
 * cancel and closing the window discard the copy. selectedIndex names the sub-condition whose
 * values are in the widgets, or -1 for none, and every switch first saves the shown entry with
 * readFromPanel, refusing the switch if that returns false. Every close path refreshes parentFrame
 * and shows it again.
 */
package app.ui;

import General.TextsManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class BacktestConditionDialog extends ManagedWindow
		implements ActionListener, ListSelectionListener {
	public static final String unitsTitle = TextsManager.getString("backtest.inunitstitle");
	public static final String moneySymbolsTitle = TextsManager.getString("backtest.moneysymbols");
	public static final String percentCashTitle = TextsManager.getString("backtest.inpercentcashtitle");
	public static final String percentCapitalTitle = TextsManager.getString("backtest.inpercentcapitaltitle");
	public static final String andRelationTitle = TextsManager.getString("backtest.ANDconditionsrelation");
	public static final String orRelationTitle = TextsManager.getString("backtest.ORconditionsrelation");
	public static final String xorRelationTitle = TextsManager.getString("backtest.XORconditionsrelation");
	SelectableComboBox operatorBox;
	SelectableComboBox curveBox;
	SelectableComboBox curve2Box;
	SelectableComboBox unitsBox;
	SelectableComboBox periodBox;
	SelectableComboBox relationBox;
	SelectableComboBox timingBox;
	private JButton removeConditionButton;
	JPanel conditionListPanel;
	JPanel newConditionPanel;
	JPanel editPanel;
	private JPanel timingPanel;
	private JPanel extraPanel;
	private JPanel conditionsPanel;
	private ThemedList conditionList;
	private JLabel actionLabel;
	/**
	 * The working copy the widgets edit. Its parallel lists curves, curveParams, labels,
	 * selectedIndexA, selectedIndexB, thresholds and flags hold one entry per sub-condition, and
	 * selectedIndexA.size() is used as the count.
	 */
	private IndicatorState condition;
	/**
	 * The state passed to open. It is changed only on validate, by copyFrom, or on remove, by
	 * reset.
	 */
	private IndicatorState prevCondition;
	/**
	 * Index of the sub-condition currently loaded in the edit widgets, or -1 while none is, for
	 * example after the add button is pressed.
	 */
	private int selectedIndex;
	JTextField amountField;
	JTextField thresholdField;
	/**
	 * Refreshed and made visible again whenever this dialog closes.
	 */
	private Displayable parentFrame;
	private JTextArea descriptionArea;

	public BacktestConditionDialog(ChartController context) {
		super(context, true);
		// 0 is DO_NOTHING_ON_CLOSE, so the window system does not hide or dispose the dialog by
		// itself.
		this.setDefaultCloseOperation(0);
		this.setResizable(false);
		this.setTitle(TextsManager.getString("backtest.assistedbacktestcreationtitle"));
		// Each button's role follows its action command, not its variable name: createButton
		// validates, validateButton cancels, cancelButton removes the whole condition and
		// deleteButton adds a sub-condition.
		ButtonCreation: {
			JButton createButton;
			(createButton = new ImageButton(TextsManager.getString("common.validatetitle"), this.context))
					.setActionCommand("MODEACTIONBACKTESTCLOSE");
			createButton.addActionListener(this);
			JButton validateButton;
			(validateButton = new ImageButton(TextsManager.getString("common.canceltitle"), this.context))
					.setActionCommand("MODEACTIONBACKTESTCANCEL");
			validateButton.addActionListener(this);
			JButton cancelButton;
			(cancelButton = new ImageButton(TextsManager.getString("common.deletebuttontitle"), this.context))
					.setActionCommand("MODEACTIONBACKTESTREMOVE");
			cancelButton.addActionListener(this);
			JButton deleteButton;
			(deleteButton = new ImageButton(TextsManager.getString("alerts.addconditiontitle"), this.context))
					.setActionCommand("MODEACTIONADDBACKTESTCONDITION");
			deleteButton.addActionListener(this);
			this.conditionList = new ThemedList(this.context);
			// 0 is SINGLE_SELECTION, so at most one sub-condition is selected at a time.
			this.conditionList.setSelectionMode(0);
			this.conditionList.addListSelectionListener(this);
			StringBuffer stb = new StringBuffer();
			// The prototype sizes every cell for a label with a two-digit number, so the list
			// width does not change as entries are added.
			this.conditionList.setPrototypeCellValue(stb
					.append(TextsManager.getString("alerts.conditiontitle"))
					.append(" ")
					.append(99)
					.toString());
			JScrollPane pane = new JScrollPane(this.conditionList);

			// Only AND and OR are offered, and the box is shown only when there are at least two
			// sub-conditions.
			this.relationBox = new SelectableComboBox(null);
			this.relationBox.addItemEntry(new IndicatorCell(new JLabel(andRelationTitle)));
			this.relationBox.addItemEntry(new IndicatorCell(new JLabel(orRelationTitle)));
			GridBagLayout cpLayout;
			GridBagConstraints cpConstraints;
			(cpConstraints = new GridBagConstraints())
					.fill = 0;
			cpConstraints.weightx = 1.0D;
			cpConstraints.weighty = 0.0D;
			cpConstraints.insets = new Insets(5, 5, 5, 5);
			// gridwidth 0 is REMAINDER, so the add button, the list and the relation box each take
			// a full row, stacked in the order they are added.
			cpConstraints.gridwidth = 0;
			(this.conditionsPanel = new JPanel())
					.setBorder(ChartController.getLightBorder());
			this.conditionsPanel.setLayout(cpLayout = new GridBagLayout());
			cpLayout.setConstraints(deleteButton, cpConstraints);
			cpLayout.setConstraints(this.relationBox, cpConstraints);
			// Only the list fills in both directions and takes the extra height.
			cpConstraints.fill = 1;
			cpConstraints.weighty = 1.0D;
			cpLayout.setConstraints(pane, cpConstraints);
			this.conditionsPanel.add(deleteButton);
			this.conditionsPanel.add(pane);
			this.conditionsPanel.add(this.relationBox);
			JPanel calcMode;
			(calcMode = new JPanel())
					.add(createButton);
			calcMode.add(cancelButton);
			calcMode.add(validateButton);
			GridBagLayout cl2Layout;
			GridBagConstraints cl2Constraints;
			(cl2Constraints = new GridBagConstraints())
					.fill = 0;
			cl2Constraints.weightx = 1.0D;
			cl2Constraints.weighty = 1.0D;
			cl2Constraints.insets = new Insets(2, 2, 2, 2);
			cl2Constraints.gridwidth = 1;
			this.conditionListPanel = new JPanel(cl2Layout = new GridBagLayout());
			(this.removeConditionButton = new ImageButton(TextsManager.getString("alerts.removeconditiontitle"), this.context))
					.setActionCommand("MODEACTIONBACKTESTCONDITIONREMOVE");
			this.removeConditionButton.addActionListener(this);
			this.operatorBox = new SelectableComboBox(null);
			this.operatorBox.addItemEntry(new IndicatorCell(new JLabel(" > ")));
			this.operatorBox.addItemEntry(new IndicatorCell(new JLabel(" > = ")));
			this.operatorBox.addItemEntry(new IndicatorCell(new JLabel(" = ")));
			this.operatorBox.addItemEntry(new IndicatorCell(new JLabel(" < = ")));
			this.operatorBox.addItemEntry(new IndicatorCell(new JLabel(" < ")));
			this.operatorBox.addItemEntry(new IndicatorCell(new JLabel(ChartController.CROSSOVER_TEXT)));
			this.operatorBox.addItemEntry(new IndicatorCell(new JLabel(ChartController.CROSSUNDER_TEXT)));
			this.curveBox = new SelectableComboBox("MODEITEMBACKTESTCOURBE");
			this.curveBox.addActionListener(this);
			this.curveBox.setForeground(Alert.lossColor);
			this.extraPanel = new JPanel();
			this.curve2Box = new SelectableComboBox("MODEITEMBACKTESTCOURBE2");
			this.curve2Box.setForeground(Alert.profitColor);
			this.curve2Box.addActionListener(this);
			// curve2Box keeps gridwidth 1 and extraPanel ends that row, so the threshold or period
			// widget sits beside the second curve; curveBox, operatorBox and the remove button
			// each get a row of their own.
			cl2Layout.setConstraints(this.curve2Box, cl2Constraints);
			cl2Constraints.gridwidth = 0;
			cl2Layout.setConstraints(this.removeConditionButton, cl2Constraints);
			cl2Layout.setConstraints(this.operatorBox, cl2Constraints);
			cl2Layout.setConstraints(this.curveBox, cl2Constraints);
			cl2Layout.setConstraints(this.extraPanel, cl2Constraints);
			this.conditionListPanel.add(this.curveBox);
			this.conditionListPanel.add(this.operatorBox);
			this.conditionListPanel.add(this.curve2Box);
			this.conditionListPanel.add(this.extraPanel);
			this.conditionListPanel.add(this.removeConditionButton);
			// thresholdField and periodBox are not placed here; updateExtraPanel puts one of them
			// into extraPanel, depending on the second curve.
			this.thresholdField = new ThemedTextField(8);
			this.periodBox = new SelectableComboBox(null);
			this.periodBox.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("backtest.currentperiodtitle"))));
			this.periodBox.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("backtest.previousperiodtitle"))));
			this.timingPanel = new JPanel();
			GridBagLayout ctLayout;
			GridBagConstraints ctConstraints;
			(ctConstraints = new GridBagConstraints())
					.fill = 0;
			ctConstraints.weightx = 0.0D;
			ctConstraints.weighty = 0.0D;
			ctConstraints.insets = new Insets(0, 2, 0, 2);
			ctConstraints.gridwidth = 1;
			this.timingPanel.setLayout(ctLayout = new GridBagLayout());
			this.actionLabel = new JLabel();
			this.amountField = new ThemedTextField(8);
			this.unitsBox = new SelectableComboBox(null);
			this.unitsBox.addItemEntry(new IndicatorCell(new JLabel(unitsTitle)));
			this.unitsBox.addItemEntry(new IndicatorCell(new JLabel(moneySymbolsTitle)));
			this.unitsBox.addItemEntry(new IndicatorCell(new JLabel(percentCashTitle)));
			this.unitsBox.addItemEntry(new IndicatorCell(new JLabel(percentCapitalTitle)));
			this.timingBox = new SelectableComboBox(null);
			this.timingBox.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("backtest.realtimetitle"))));
			this.timingBox.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("backtest.currentperiodclosetitle"))));
			this.timingBox.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("backtest.nextperiodopentitle"))));
			this.timingBox.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("backtest.nextperiodclosetitle"))));
			this.timingBox.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("backtest.dayclosetitle"))));
			this.timingBox.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("backtest.nextdayopentitle"))));
			this.timingBox.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("backtest.nextdayclosetitle"))));
			ctLayout.setConstraints(this.actionLabel, ctConstraints);
			ctLayout.setConstraints(this.amountField, ctConstraints);
			// actionLabel, amountField and unitsBox share the first row, and timingBox gets its
			// own row with wider vertical insets.
			ctConstraints.gridwidth = 0;
			ctLayout.setConstraints(this.unitsBox, ctConstraints);
			ctConstraints.insets = new Insets(5, 2, 5, 2);
			ctLayout.setConstraints(this.timingBox, ctConstraints);
			this.timingPanel.add(this.actionLabel);
			this.timingPanel.add(this.amountField);
			this.timingPanel.add(this.unitsBox);
			this.timingPanel.add(this.timingBox);
			this.editPanel = new JPanel();
			this.editPanel.setBorder(ChartController.getLightBorder());
			this.editPanel.setLayout(new BorderLayout());
			GridBagLayout plLayout;
			GridBagConstraints plConstraints;
			JPanel calcModePanel;
			(plConstraints = new GridBagConstraints())
					.fill = 3;
			// fill 3 is VERTICAL, so the conditions column keeps its width and stretches in
			// height, while editPanel (fill BOTH, weightx 1) takes the remaining width.
			plConstraints.weightx = 0.0D;
			plConstraints.weighty = 1.0D;
			plConstraints.insets = new Insets(5, 5, 5, 5);
			plConstraints.gridwidth = 1;
			calcModePanel = new JPanel(plLayout = new GridBagLayout());
			plLayout.setConstraints(this.conditionsPanel, plConstraints);
			plConstraints.gridwidth = 0;
			plConstraints.fill = 1;
			plConstraints.weightx = 1.0D;
			plLayout.setConstraints(this.editPanel, plConstraints);
			// Holds only the read-only hint text. It replaces the edit widgets in editPanel while
			// a new sub-condition is being added.
			this.newConditionPanel = new JPanel(new BorderLayout());
			(this.descriptionArea = new JTextArea(TextsManager.getString("alerts.newconditiontitle")))
					.setColumns(20);
			this.descriptionArea.setLineWrap(true);
			this.descriptionArea.setWrapStyleWord(true);
			this.descriptionArea.setEditable(false);
			this.newConditionPanel.add("Center", this.descriptionArea);
			this.editPanel.add("Center", this.conditionListPanel);
			calcModePanel.add(this.conditionsPanel);
			calcModePanel.add(this.editPanel);
			// plLayout already stores the constraints of calcModePanel's children, so a new layout
			// and a new set of constraints are made for the content pane.
			plConstraints = new GridBagConstraints();
			plLayout = new GridBagLayout();
			this.getContentPane().setLayout(plLayout);
			plConstraints.fill = 0;
			plConstraints.weightx = 1.0D;
			plConstraints.weighty = 0.0D;
			plConstraints.gridwidth = 0;
			plLayout.setConstraints(calcMode, plConstraints);
			plLayout.setConstraints(this.timingPanel, plConstraints);
			plConstraints.weighty = 1.0D;
			// fill 2 is HORIZONTAL. The main area takes all spare height, and the timing panel and
			// button row, set with weighty 0, keep their preferred height below it in add order.
			plConstraints.fill = 2;
			plLayout.setConstraints(calcModePanel, plConstraints);
			this.getContentPane().add(calcModePanel);
			this.getContentPane().add(this.timingPanel);
			this.getContentPane().add(calcMode);
		}

		// Setting the current background again runs the override below, so the theme reaches the
		// sub-panels, which all exist by this point.
		this.setBackground(this.getBackground());
	}

	/**
	 * editPanel swaps its content and extraPanel holds at most one of the two fields, so these
	 * four can be detached from the dialog. The font is therefore applied to them directly as well
	 * as through the window.
	 */
	@Override
	public final void setFont(Font font) {
		FontManager.INSTANCE.applyFont(this.conditionListPanel, font, this.context);
		FontManager.INSTANCE.applyFont(this.newConditionPanel, font, this.context);
		FontManager.INSTANCE.applyFont(this.thresholdField, font, this.context);
		FontManager.INSTANCE.applyFont(this.periodBox, font, this.context);
		super.setFont(font);
	}

	/**
	 * Themes the same four components as setFont, for the same reason.
	 */
	@Override
	public final void setBackground(Color theme) {
		super.setBackground(theme);
		ChartController.applyTheme(this.conditionListPanel);
		ChartController.applyTheme(this.newConditionPanel);
		ChartController.applyTheme(this.thresholdField);
		ChartController.applyTheme(this.periodBox);
	}

	/**
	 * If condition.build accepts the panel, the list is rebuilt and its last entry is selected,
	 * with selectedIndex and the widgets set to it. Otherwise mode 30 is set again and the list is
	 * unchanged. In both cases the dialog is brought to the front.
	 */
	public final void validateCondition(ChartPanel3 panel) {
		if (this.condition.build(panel)) {
			this.refreshConditionList();
			this.conditionList.selectIndexSilently(this.conditionList.getModel().getSize() - 1);
			this.selectedIndex = this.conditionList.getSelectedIndex();
			this.relationBox.setVisible(this.condition.selectedIndexA.size() > 1);
			this.condition.writeToPanel(this, this.selectedIndex);
		} else {
			this.context.setMode(30);
		}
		this.toFront();
	}

	/**
	 * Builds a fresh model with one label per sub-condition, numbered from 0, so three entries
	 * read title 0, title 1 and title 2. Callers set the selection again after it.
	 */
	private void refreshConditionList() {
		DefaultListModel model = new DefaultListModel();

		for (int i = 0; i < this.condition.selectedIndexA.size(); ++i) {
			StringBuffer stb = new StringBuffer();
			model.addElement(stb.append(TextsManager.getString("alerts.conditiontitle")).append(" ").append(i).toString());
		}

		this.conditionList.setModel(model);
	}

	public final void open(IndicatorState condition, Displayable parent) {
		this.prevCondition = condition;
		this.parentFrame = parent;
		// The dialog edits a copy so that cancel leaves the caller's state untouched.
		this.condition = new IndicatorState(this.prevCondition.type, this.context);
		this.condition.copyFrom(this.prevCondition);
		// Type 4 gets the screener title, and every other type gets the backtest title.
		if (this.condition.type == 4) {
			this.setTitle(TextsManager.getString("screener.assistedscreenercreationtitle"));
		} else {
			this.setTitle(TextsManager.getString("backtest.assistedbacktestcreationtitle"));
		}

		this.descriptionArea.setText(TextsManager.getString("alerts.newconditiontitle"));
		this.removeConditionButton.setText(TextsManager.getString("alerts.removeconditiontitle"));
		// The amount and units are shown only for types 0 and 2.
		if (this.condition.type != 0 && this.condition.type != 2) {
			this.amountField.setVisible(false);
			this.unitsBox.setVisible(false);
		} else {
			this.amountField.setVisible(true);
			this.unitsBox.setVisible(true);
		}

		// Type 4 hides the action label and timing box. Types 0 to 3 each get their own label
		// text, with types 0 and 2 followed by a colon, and any other type gets a null label.
		if (this.condition.type == 4) {
			this.actionLabel.setVisible(false);
			this.timingBox.setVisible(false);
		} else {
			this.actionLabel.setVisible(true);
			this.timingBox.setVisible(true);
			this.actionLabel.setText(this.condition.type == 0
					? new StringBuffer().append(TextsManager.getString("backtest.buyactiontitle")).append(":").toString()
					: (this.condition.type == 1
					? TextsManager.getString("backtest.exitbuyactiontitle")
					: (this.condition.type == 2
					? new StringBuffer().append(TextsManager.getString("backtest.shortactiontitle")).append(":").toString()
					: (this.condition.type == 3
					? TextsManager.getString("backtest.exitshortactiontitle")
					: null))));
		}

		// These are made visible on every open, whatever their state from an earlier use.
		this.conditionsPanel.setVisible(true);
		this.operatorBox.setVisible(true);
		this.curve2Box.setVisible(true);
		this.extraPanel.setVisible(true);
		this.refreshConditionList();
		this.relationBox.setVisible(this.condition.selectedIndexA.size() > 1);
		// With no sub-conditions, the widgets are loaded with -1 and mode 30 is set; otherwise the
		// first entry is selected and loaded.
		if (this.condition.selectedIndexA.size() == 0) {
			this.selectedIndex = -1;
			this.condition.writeToPanel(this, -1);
			this.context.setMode(30);
		} else {
			this.conditionList.selectIndexSilently(0);
			this.selectedIndex = 0;
			this.condition.writeToPanel(this, 0);
		}

		// The dialog is shown last, after the widgets hold the copy's values.
		this.setVisible(true);
	}

	/**
	 * Picks the extra widget from the count of curveParams[selectedIndex][curve2Box index]: 14
	 * shows thresholdField, 15 shows periodBox, and any other value leaves extraPanel empty. If
	 * either index is -1, the panel is cleared but the dialog is not repacked.
	 */
	public final void updateExtraPanel() {
		this.extraPanel.removeAll();
		if (this.curve2Box.getSelectedIndex() != -1 && this.selectedIndex != -1) {
			if (((IndicatorBase) ((ListStack) this.condition.curveParams.get(this.selectedIndex)).get(this.curve2Box.getSelectedIndex())).getCount() == 14) {
				this.extraPanel.add(this.thresholdField);
			} else if (((IndicatorBase) ((ListStack) this.condition.curveParams.get(this.selectedIndex)).get(this.curve2Box.getSelectedIndex())).getCount() == 15) {
				this.extraPanel.add(this.periodBox);
			}

			// Repacking resizes the dialog to fit the widget just added or removed.
			this.validate();
			this.pack();
		}
	}

	/**
	 * Ignores adjusting events and deselection, and acts only while the dialog is showing. The
	 * entry being left is saved first, unless selectedIndex is -1; if readFromPanel returns false,
	 * selectedIndex and the widgets stay on the old entry.
	 */
	public final void valueChanged(ListSelectionEvent e) {
		if (!e.getValueIsAdjusting()) {
			if (this.conditionList.getSelectedIndex() != -1) {
				if (this.isShowing() && (this.selectedIndex == -1 || this.condition.readFromPanel(this, this.selectedIndex))) {
					this.selectedIndex = this.conditionList.getSelectedIndex();
					this.condition.writeToPanel(this, this.selectedIndex);
				}

			}
		}
	}

	public final void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("MODEACTIONADDBACKTESTCONDITION")) {
			// The shown entry must save before it is left; otherwise no new sub-condition is
			// started.
			if (this.selectedIndex == -1 || this.condition.readFromPanel(this, this.selectedIndex)) {
				this.selectedIndex = -1;
				this.editPanel.removeAll();
				// The edit widgets are swapped for the hint text, and invalidate plus pack resize
				// the dialog to it.
				this.editPanel.add(this.newConditionPanel);
				this.invalidate();
				this.pack();
				this.context.setMode(30);
			}
		} else if (e.getActionCommand().equals("MODEACTIONBACKTESTCONDITIONREMOVE")) {
			// The same index is removed from all seven parallel lists so they stay aligned. For
			// example, with three entries, removing index 1 leaves two, and the code below then
			// selects entry 0.
			if (this.selectedIndex != -1) {
				this.condition.curves.remove(this.selectedIndex);
				this.condition.curveParams.remove(this.selectedIndex);
				this.condition.labels.remove(this.selectedIndex);
				this.condition.selectedIndexA.remove(this.selectedIndex);
				this.condition.selectedIndexB.remove(this.selectedIndex);
				this.condition.thresholds.remove(this.selectedIndex);
				this.condition.flags.remove(this.selectedIndex);
				this.selectedIndex = -1;
				this.refreshConditionList();
				this.relationBox.setVisible(this.condition.selectedIndexA.size() > 1);
				this.validate();
				this.pack();
			}

			// This runs even when nothing was selected: an empty condition loads -1 and sets mode
			// 30, and otherwise entry 0 is selected and loaded.
			if (this.condition.selectedIndexA.size() == 0) {
				this.selectedIndex = -1;
				this.condition.writeToPanel(this, -1);
				this.context.setMode(30);
			} else {
				this.conditionList.selectIndexSilently(0);
				this.selectedIndex = 0;
				this.condition.writeToPanel(this, 0);
			}
		} else if (e.getActionCommand().equals("MODEACTIONBACKTESTCLOSE")) {
			// The shown entry must save before the working copy replaces the caller's state.
			if (this.selectedIndex == -1 || this.condition.readFromPanel(this, this.selectedIndex)) {
				this.prevCondition.copyFrom(this.condition);
				this.setVisible(false);
				this.parentFrame.refresh();
				this.parentFrame.setVisible(true);
			}
		} else if (e.getActionCommand().equals("MODEACTIONBACKTESTREMOVE")) {
			// The caller's state is reset and the working copy is dropped.
			this.prevCondition.reset();
			this.setVisible(false);
			this.parentFrame.refresh();
			this.parentFrame.setVisible(true);
		} else if (e.getActionCommand().equals("MODEACTIONBACKTESTCANCEL")) {
			// Cancel leaves prevCondition unchanged.
			this.setVisible(false);
			this.parentFrame.refresh();
			this.parentFrame.setVisible(true);
		} else if (e.getActionCommand().equals("MODEITEMBACKTESTCOURBE")) {
			// A change of the first curve needs no update here; only the second curve decides the
			// extra widget.
			;
		} else if (e.getActionCommand().equals("MODEITEMBACKTESTCOURBE2")) {
			this.updateExtraPanel();
		}

	}

	/**
	 * Closing the window acts like cancel, and edits in the copy are discarded.
	 */
	public final void windowClosing(WindowEvent e) {
		this.setVisible(false);
		this.parentFrame.refresh();
		this.parentFrame.setVisible(true);
	}
}
