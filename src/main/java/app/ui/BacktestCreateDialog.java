/*
 * Builds and runs the window that creates or edits a backtest, either by picking buy, exit-buy,
 * short and exit-short conditions on the assisted tab or by writing a script on the program tab.
 * open() resets the widgets from an existing BacktestSettings, or from four fresh IndicatorState
 * objects, and loads the capital and stops dialogs held by the controller. actionPerformed routes
 * every button by its action command string. The assisted path writes script into the program
 * pane. The validate path checks the name, compiles the script through IndicatorParser, then
 * creates or updates the backtest in the controller's tables and rebuilds its indicators on the
 * charts. Parameters live in two structures that must stay in step: parameterListModel for their
 * order and parametersByName for the objects.
 */
package app.ui;

import General.TextsManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerListModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.TabSet;
import javax.swing.text.TabStop;

public final class BacktestCreateDialog extends ManagedWindow implements ActionListener, FocusListener, ItemListener, KeyListener, ListSelectionListener, Displayable {
	/**
	 * Instruction list used by the function picker; it starts empty and is replaced from the
	 * linker each time the picker is opened, and insertSelectedFunction and valueChanged search it
	 * by label.
	 */
	private ListStack functions;
	private ThemedList parameterList, functionList, categoryList;
	private JButton validateButton;
	private JPanel programTab, assistedTab;
	private JTabbedPane tabs;
	/**
	 * Parameter names in display order; the order decides the parameter index i used for the
	 * PARAMNAMEi, PARAMi and related keys written on validate.
	 */
	private final DefaultListModel parameterListModel;
	/**
	 * Maps each parameter name to its NumericParameter; add, modify, delete and open() update it
	 * together with parameterListModel so that every listed name has an entry.
	 */
	private final Hashtable parametersByName;
	private JTextPane programPane;
	private JTextArea helpArea, functionHelpArea;
	/**
	 * Null while creating; set by open() when a source backtest is given, and after a successful
	 * validate with keep-open checked it points at the saved backtest so the next validate edits
	 * that one.
	 */
	private BacktestSettings editedBacktest;
	private ThemedTextField nameField;
	private JCheckBox exportCheckBox;
	/**
	 * Read on validate to decide whether the window stays open and whether the order ticket is
	 * shown.
	 */
	public JCheckBox keepOpenCheckBox;
	private JRadioButton sinceFirstRadio, untilLastRadio, sinceDateRadio, untilDateRadio;
	/**
	 * Start and end date pickers; they are enabled only while their matching "date" radio is
	 * selected, and validate packs their values into fromDate and toDate.
	 */
	private JSpinner startDaySpinner, startMonthSpinner, startYearSpinner, endDaySpinner, endMonthSpinner, endYearSpinner;
	private ThemedTextField parameterNameField, parameterLabelField, minValueField, maxValueField, stepValueField;
	private SelectableComboBox restrictionCombo;
	/**
	 * Secondary dialogs built once in the constructor and reused; their fields are reloaded each
	 * time they are shown.
	 */
	private ManagedDialog useFunctionFrame, addParameterFrame;
	/**
	 * Chart and series captured by open(); validate adds the new indicator to currentChart or
	 * refreshes it on currentSeries.
	 */
	private GraphPanel currentChart;
	private ChartPanel3 currentSeries;
	private JLabel buyStatusLabel, exitBuyStatusLabel, shortStatusLabel, exitShortStatusLabel;
	/**
	 * One condition state per order kind, created with indexes 0 to 3 when a new backtest is
	 * opened; refresh() reads the size of each selectedIndexA to decide what is defined.
	 */
	private IndicatorState buyOrders, exitBuyOrders, shortOrders, exitShortOrders;
	private PaintablePasswordField passwordField;
	private JCheckBox readOnlyCheckBox, passwordCheckBox;
	/**
	 * Fixed cell widths applied to the parameter list in open() and to the function list when the
	 * picker is shown.
	 */
	public static int paramCellWidth, functionCellWidth;

	/**
	 * Builds every widget once; open() fills them for each use. buildProgramPanel must run before
	 * the frame layout, because it assigns programTab, which is then added as the second tab.
	 */
	public BacktestCreateDialog(ChartController context) {
		super(context, true);
		setTitle(TextsManager.getString("backtest.createbacktestframetitle"));

		parameterListModel = new DefaultListModel();
		functions = new ListStack();
		parametersByName = new Hashtable();

		// build the program panel
		{
			// Also creates exportCheckBox, keepOpenCheckBox and the password widgets that open()
			// and validate rely on.
			buildProgramPanel();
		}

		{
			JPanel orderPanel, moneyPanel, codePanel;
			JButton button, button1, button2, button3;
			JTextArea text, text1, text2, text3;

			// Assisted tab: numbered panels for order conditions, money management and code
			// generation, stacked top to bottom.
			assistedTab = new JPanel();

			orderPanel = new JPanel();
			// Each of the four order buttons hides this window and opens the condition dialog on
			// its own IndicatorState.
			orderPanel.setBorder(ChartController.getTitleBorder("1 - " + TextsManager.getString("backtest.ordersdefinitiontitle")));
			button = new ImageButton(TextsManager.getString("common.buytitle"), this.context);
			button.setActionCommand("MODEACTIONBUYORDER");
			button.addActionListener(this);

			button1 = new ImageButton(TextsManager.getString("common.selltitle"), this.context);
			button1.setActionCommand("MODEACTIONEXITBUYORDER");
			button1.addActionListener(this);

			button2 = new ImageButton(TextsManager.getString("backtest.shorttitle"), this.context);
			button2.setActionCommand("MODEACTIONSHORTORDER");
			button2.addActionListener(this);

			button3 = new ImageButton(TextsManager.getString("backtest.exitshorttitle"), this.context);
			button3.setActionCommand("MODEACTIONEXITSHORTORDER");
			button3.addActionListener(this);

			// Status labels start as "to be defined"; refresh() switches text and colour once a
			// condition exists.
			buyStatusLabel = new JLabel(TextsManager.getString("backtest.tobedefinedtitle"));
			exitBuyStatusLabel = new JLabel(TextsManager.getString("backtest.tobedefinedtitle"));
			shortStatusLabel = new JLabel(TextsManager.getString("backtest.tobedefinedtitle"));
			exitShortStatusLabel = new JLabel(TextsManager.getString("backtest.tobedefinedtitle"));

			// Read-only wrapped text areas used as multi-line explanations next to each order
			// button.
			text = new JTextArea();
			text.setLineWrap(true);
			text.setWrapStyleWord(true);
			text.setEditable(false);
			text.setText(TextsManager.getString("backtest.buymessage"));

			text1 = new JTextArea();
			text1.setLineWrap(true);
			text1.setWrapStyleWord(true);
			text1.setEditable(false);
			text1.setText(TextsManager.getString("backtest.exitbuymessage"));

			text2 = new JTextArea();
			text2.setLineWrap(true);
			text2.setWrapStyleWord(true);
			text2.setEditable(false);
			text2.setText(TextsManager.getString("backtest.shortmessage"));

			text3 = new JTextArea();
			text3.setLineWrap(true);
			text3.setWrapStyleWord(true);
			text3.setEditable(false);
			text3.setText(TextsManager.getString("backtest.exitshortmessage"));

			// layout the order panel
			{
				// Each row is button, status label, then explanation; the explanation takes
				// REMAINDER, which ends the row.
				GridBagLayout layout;
				GridBagConstraints constraints;

				layout = new GridBagLayout();
				constraints = new GridBagConstraints();
				orderPanel.setLayout(layout);
				constraints.fill = GridBagConstraints.NONE;
				constraints.weightx = 0.0;
				constraints.weighty = 0.0;
				// The bottom inset of 10 separates the four order rows.
				constraints.insets = new Insets(3, 3, 10, 15);
				constraints.gridwidth = 1;
				constraints.anchor = GridBagConstraints.CENTER;
				layout.setConstraints(button, constraints);
				layout.setConstraints(button1, constraints);
				layout.setConstraints(button2, constraints);
				layout.setConstraints(button3, constraints);

				// One constraints object is reused for all rows; GridBagLayout.setConstraints
				// stores a copy, so changing it afterwards does not affect components already set.
				constraints.anchor = GridBagConstraints.WEST;
				layout.setConstraints(buyStatusLabel, constraints);
				layout.setConstraints(exitBuyStatusLabel, constraints);
				layout.setConstraints(shortStatusLabel, constraints);
				layout.setConstraints(exitShortStatusLabel, constraints);

				// The explanation is the only stretching cell, so extra width goes to the text and
				// not to the buttons.
				constraints.gridwidth = GridBagConstraints.REMAINDER;
				constraints.fill = GridBagConstraints.HORIZONTAL;
				constraints.weightx = 1.0;
				layout.setConstraints(text, constraints);
				layout.setConstraints(text1, constraints);
				layout.setConstraints(text2, constraints);
				layout.setConstraints(text3, constraints);

				// Add order must match the grid: three components per row for the four order
				// kinds.
				orderPanel.add(button);
				orderPanel.add(buyStatusLabel);
				orderPanel.add(text);
				orderPanel.add(button1);
				orderPanel.add(exitBuyStatusLabel);
				orderPanel.add(text1);
				orderPanel.add(button2);
				orderPanel.add(shortStatusLabel);
				orderPanel.add(text2);
				orderPanel.add(button3);
				orderPanel.add(exitShortStatusLabel);
				orderPanel.add(text3);

				// The explanations take the panel background so they read as labels and not as
				// input fields.
				text.setBackground(orderPanel.getBackground());
				text1.setBackground(orderPanel.getBackground());
				text2.setBackground(orderPanel.getBackground());
				text3.setBackground(orderPanel.getBackground());
			}

			// build the money management panel
			{
				moneyPanel = new JPanel();
				moneyPanel.setBorder(ChartController.getTitleBorder("2 - " + TextsManager.getString("backtest.moneymanagementtitle")));

				// The button variables are reused; these commands are the same ones the program
				// tab sends, so both tabs open the same shared dialogs.
				button = new ImageButton(TextsManager.getString("backtest.capitalmanagementtitle"), this.context);
				button.setActionCommand("MODEACTIONCAPITALMANAGEMENT");
				button.addActionListener(this);

				button1 = new ImageButton(TextsManager.getString("backtest.stopstitle"), this.context);
				button1.setActionCommand("MODEACTIONSTOPSDEFINITION");
				button1.addActionListener(this);

				moneyPanel.add(button);
				moneyPanel.add(button1);
			}

			// build the code panel
			{
				codePanel = new JPanel();
				codePanel.setBorder(ChartController.getTitleBorder("3 - " + TextsManager.getString("backtest.codegenerationtitle")));

				// Stays disabled until refresh() sees at least one defined condition.
				validateButton = new ImageButton(TextsManager.getString("common.validatetitle"), this.context);
				validateButton.setActionCommand("MODEACTIONGENERATE");
				validateButton.addActionListener(this);
				validateButton.setEnabled(false);

				// Cancel only hides the window; nothing entered is discarded until the next
				// open().
				button3 = new ImageButton(TextsManager.getString("common.canceltitle"), this.context);
				button3.setActionCommand("MODEACTIONCREATEBACKTESTCANCEL");
				button3.addActionListener(this);

				codePanel.add(validateButton);
				codePanel.add(button3);
			}

			// layout the assisted creation panel
			{
				GridBagLayout layout;
				GridBagConstraints constraints;
				JLabel glue;

				layout = new GridBagLayout();
				constraints = new GridBagConstraints();
				assistedTab.setLayout(layout);

				// Empty label with weighty 1 that absorbs spare height so the three panels stay at
				// the top.
				glue = new JLabel();
				constraints.fill = GridBagConstraints.HORIZONTAL;
				constraints.weightx = 1.0;
				constraints.weighty = 0.0;
				constraints.gridwidth = GridBagConstraints.REMAINDER;
				constraints.insets = new Insets(20, 0, 0, 0);
				layout.setConstraints(orderPanel, constraints);
				layout.setConstraints(moneyPanel, constraints);
				layout.setConstraints(codePanel, constraints);
				constraints.weighty = 1.0;
				layout.setConstraints(glue, constraints);

				assistedTab.add(orderPanel);
				assistedTab.add(moneyPanel);
				assistedTab.add(codePanel);
				assistedTab.add(glue);
			}
		}

		// layout the frame
		{
			JLabel nameLabel;
			JPanel namePanel;

			// Tab index 0 is the assisted tab and index 1 the program tab; open(), refresh() and
			// the generate command enable and select tabs by these indexes.
			getContentPane().setLayout(new BorderLayout());
			nameField = new ThemedTextField(20);
			nameLabel = new JLabel(TextsManager.getString("backtest.backtestnametitle") + " : ");
			namePanel = new JPanel();
			namePanel.add(nameLabel);
			namePanel.add(nameField);

			// ColoredTabbedPane is given the applet's lightMode flag.
			tabs = new ColoredTabbedPane(this.context.applet.lightMode);
			tabs.addTab(TextsManager.getString("backtest.assistedcreationtitle"), assistedTab);
			tabs.addTab(TextsManager.getString("backtest.creationbyprogrammingtitle"), programTab);
			// Name field on top, common to both tabs; validate reads it whichever tab was used.
			getContentPane().add("North", namePanel);
			getContentPane().add("Center", tabs);
		}

		// build and layout the add parameter frame
		{
			JButton cancelButton, okButton;
			JPanel buttonsPanel1, panel1;
			JLabel parameterNameLabel, parameterLabelLabel, minValueLabel, maxValueLabel, stepValueLabel, restrictionLabel;

			// Add or modify parameter dialog; OK and Cancel are handled in actionPerformed like
			// every other button.
			cancelButton = new ImageButton(TextsManager.getString("common.canceltitle"), this.context);
			cancelButton.setActionCommand("MODEACTIONCREATEPARAMETERCANCEL");
			cancelButton.addActionListener(this);

			okButton = new ImageButton(TextsManager.getString("common.oktitle"), this.context);
			okButton.setActionCommand("MODEACTIONCREATEPARAMETEROK");
			okButton.addActionListener(this);

			buttonsPanel1 = new JPanel();
			buttonsPanel1.add(okButton);
			buttonsPanel1.add(cancelButton);

			parameterNameLabel = new JLabel(TextsManager.getString("indicatorcreation.parameternametitle"));
			// Disabled by showParameterFrame when an existing parameter is edited, so OK stores it
			// back under the same name.
			parameterNameField = new ThemedTextField(10);

			parameterLabelLabel = new JLabel(TextsManager.getString("indicatorcreation.parameterlabeltitle"));
			parameterLabelField = new ThemedTextField(15);

			restrictionLabel = new JLabel(TextsManager.getString("indicatorcreation.parameterrestrictiontitle"));
			// Restriction entries in index order: 0 is "> 0", 1 is ">= 0", 2 is no restriction;
			// that index is passed to readNumber's flags and to the NumericParameter constructor.
			restrictionCombo = new SelectableComboBox(null);
			restrictionCombo.addItemEntry(new IndicatorCell(new JLabel(" > 0")));
			restrictionCombo.addItemEntry(new IndicatorCell(new JLabel(">= 0")));
			restrictionCombo.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("indicatorcreation.norestrictiontitle"))));

			maxValueLabel = new JLabel(TextsManager.getString("backtest.maxvaluetitle"));
			maxValueField = new ThemedTextField(10);

			minValueLabel = new JLabel(TextsManager.getString("backtest.minvaluetitle"));
			minValueField = new ThemedTextField(10);

			stepValueLabel = new JLabel(TextsManager.getString("backtest.stepvaluetitle"));
			stepValueField = new ThemedTextField(10);

			// Zero rows means any number of rows with two columns, so components pair as label
			// then field.
			panel1 = new JPanel(new GridLayout(0, 2, 2, 2));
			panel1.add(parameterNameLabel);
			panel1.add(parameterNameField);
			panel1.add(parameterLabelLabel);
			panel1.add(parameterLabelField);
			panel1.add(restrictionLabel);
			panel1.add(restrictionCombo);

			// range panel
			{
				JPanel rangePanel;

				// Min, max and step are grouped in their own titled box under the identity fields.
				rangePanel = new JPanel(new GridLayout(0, 2, 2, 2));
				rangePanel.setBorder(ChartController.getTitleBorder(TextsManager.getString("backtest.backtestoptimizepaneltitle")));
				rangePanel.add(minValueLabel);
				rangePanel.add(minValueField);
				rangePanel.add(maxValueLabel);
				rangePanel.add(maxValueField);
				rangePanel.add(stepValueLabel);
				rangePanel.add(stepValueField);

				{
					// Wraps the identity fields and the range box in a vertical stack; panel1 is
					// reassigned so the dialog below receives the whole stack.
					JPanel main = new JPanel();
					main.setLayout(new BoxLayout(main, BoxLayout.Y_AXIS));
					main.add(panel1);
					main.add(rangePanel);
					panel1 = main;
				}
			}

			// ManagedDialog is created with the controller and its frame; the same instance is
			// reused for adding and for modifying.
			addParameterFrame = new ManagedDialog(this.context, this.context.frame, true, true);
			addParameterFrame.setResizable(false);
			addParameterFrame.setTitle(TextsManager.getString("indicatorcreation.addparameterframetitle"));
			addParameterFrame.getContentPane().setLayout(new BorderLayout());
			addParameterFrame.getContentPane().add("Center", panel1);
			addParameterFrame.getContentPane().add("South", buttonsPanel1);
		}

		// build and layout the use function frame
		{
			// Builds the function picker, which also fills the category list once.
			buildUseFunction();
		}

		// Default window size kept in the inherited savedSize field.
		savedSize = new Dimension(700, 650);
	}

	/**
	 * Builds the program tab: script editor in the centre, a column of settings on the right, and
	 * the validate and export rows at the bottom. Among the fields it assigns are programTab,
	 * programPane, helpArea, parameterList, the export and keep-open boxes, the date radios and
	 * spinners, and the password widgets used by open() and validate.
	 */
	private void buildProgramPanel() {
		JButton button, button1, button2, button3, button4, button5, button6, button7, button8;
		JScrollPane scroller;
		JPanel panel, panel1, panel2, parametersPanel, panel4, panel5, panel6;
		JPanel panel8, panel9, panel10, panel11, panel12, panel13;
		TabSet tabSet;
		TabStop[] tabs1;
		int i, charWidth, limit;
		FontMetrics fontMetrics;
		GridBagLayout layout, layout2, layout3;
		GridBagConstraints constraints, constraints2, constraints3;
		SimpleAttributeSet documentAttributes;

		// BorderLayout with the editor in the centre, the settings column east and the action rows
		// south.
		programTab = new JPanel();
		programTab.setLayout(new BorderLayout());

		// Cancel and validate on this tab send the same commands as on the assisted tab, except
		// validate, which checks and saves the script.
		button = new ImageButton(TextsManager.getString("common.canceltitle"), context);
		button.setActionCommand("MODEACTIONCREATEBACKTESTCANCEL");
		button.addActionListener(this);
		button1 = new ImageButton(TextsManager.getString("indicatorcreation.validateprogramtitle"), context);
		button1.setActionCommand("MODEACTIONCREATEBACKTESTOK");
		button1.addActionListener(this);
		// Export starts unchecked; the item listener lets the read-only and password boxes force
		// it on but not off.
		exportCheckBox = new JCheckBox(TextsManager.getString("backtest.exportbacktesttitle"), false);
		keepOpenCheckBox = new JCheckBox(TextsManager.getString("indicatorcreation.keepwindowopentitle"), false);
		exportCheckBox.addItemListener(this);
		programPane = new JTextPane();
		// Styles are set from the category names and the linker's instruction list before the
		// editor kit is installed on the pane.
		TextStyles.initStyles(ProBuilderItem.CATEGORY_NAMES, ((FunctionLinker) context.linker).buildInstructions());
		programPane.setEditorKit(new MonoDocumentEditorKit(FontManager.INSTANCE.getFont(3, 0), programPane));
		scroller = new JScrollPane(programPane);
		// Tab width is three widths of the character 'O' in the editor font; with an 'O' of 8
		// pixels the ten stops fall at 24, 48, up to 240.
		fontMetrics = programPane.getFontMetrics(programPane.getFont());
		charWidth = fontMetrics.charWidth('O');
		charWidth *= 3;
		tabs1 = new TabStop[10];

		for (i = 0; i < tabs1.length; i++)
			tabs1[i] = new TabStop(charWidth * (i + 1));

		// The tab set is applied as a paragraph attribute of the styled document.
		tabSet = new TabSet(tabs1);
		documentAttributes = new SimpleAttributeSet();
		StyleConstants.setTabSet(documentAttributes, tabSet);
		// Covers the current document length, which can be zero while the pane is still empty.
		limit = programPane.getDocument().getLength();
		programPane.getStyledDocument().setParagraphAttributes(0, limit, documentAttributes, true);

		button2 = new ImageButton(TextsManager.getString("indicatorcreation.usefunctiontitle"), context);
		button2.setActionCommand("MODEACTIONUSEFUNCTION");
		button2.addActionListener(this);
		button3 = new ImageButton(TextsManager.getString("backtest.probacktesthelptitle"), context);
		button3.setActionCommand("MODEACTIONBACKTESTHELP");
		button3.addActionListener(this);
		panel1 = new JPanel();
		panel1.add(button2);
		panel1.add(button3);

		panel = new JPanel(new BorderLayout());
		panel.setBorder(ChartController.getTitleBorder("1 - " + TextsManager.getString("backtest.backtestprogramtitle")));
		panel.add("North", panel1);
		panel.add("Center", scroller);

		// Editable description of the backtest; focusGained clears the default message, and
		// validate treats the default message as no description.
		helpArea = new JTextArea("");
		helpArea.setLineWrap(true);
		helpArea.setWrapStyleWord(true);
		// The focus listener is only acted on for this area; focusGained ignores other components.
		helpArea.addFocusListener(this);
		scroller = new JScrollPane(helpArea);
		panel1 = new JPanel(new BorderLayout());
		panel1.setBorder(ChartController.getTitleBorder(TextsManager.getString("backtest.backtesthelptitle")));
		panel1.add("Center", scroller);

		// Lists parameter names only; the objects themselves are looked up in parametersByName.
		parameterList = new ThemedList(context);
		parameterList.setVisibleRowCount(5);
		// Mode 0 is ListSelectionModel.SINGLE_SELECTION, so modify and delete act on at most one
		// name.
		parameterList.setSelectionMode(0);
		scroller = new JScrollPane(parameterList);
		button4 = new ImageButton(TextsManager.getString("indicatorcreation.addparametertitle"), context);
		button4.setActionCommand("MODEACTIONADDPARAMETER");
		button4.addActionListener(this);
		button5 = new ImageButton(TextsManager.getString("indicatorcreation.modifyparametertitle"), context);
		button5.setActionCommand("MODEACTIONMODIFYPARAMETER");
		button5.addActionListener(this);
		button6 = new ImageButton(TextsManager.getString("indicatorcreation.deleteparametertitle"), context);
		button6.setActionCommand("MODEACTIONDELETEPARAMETER");
		button6.addActionListener(this);
		// Money management panel, numbered 2, with the same commands as on the assisted tab.
		panel5 = new JPanel();
		panel5.setBorder(ChartController.getTitleBorder("2 - " + TextsManager.getString("backtest.moneymanagementtitle")));
		button7 = new ImageButton(TextsManager.getString("backtest.capitalmanagementtitle"), context);
		button7.setActionCommand("MODEACTIONCAPITALMANAGEMENT");
		button7.addActionListener(this);
		button8 = new ImageButton(TextsManager.getString("backtest.stopstitle"), context);
		button8.setActionCommand("MODEACTIONSTOPSDEFINITION");
		button8.addActionListener(this);
		panel5.add(button7);
		panel5.add(button8);

		// Bottom-left block: keep-open box on its own row, then validate and cancel side by side.
		panel8 = new JPanel();
		layout3 = new GridBagLayout();
		constraints3 = new GridBagConstraints();
		panel8.setLayout(layout3);
		panel8.setBorder(ChartController.getTitleBorder(
				"5 - " + TextsManager.getString("backtest.backtestdisplaytitle")));
		constraints3.fill = GridBagConstraints.NONE;
		constraints3.weightx = 0.0;
		constraints3.weighty = 0.0;
		constraints3.insets = new Insets(0, 3, 3, 3);
		// REMAINDER ends a row, so keep-open and cancel each close their row.
		constraints3.gridwidth = GridBagConstraints.REMAINDER;
		layout3.setConstraints(exportCheckBox, constraints3);
		layout3.setConstraints(keepOpenCheckBox, constraints3);
		layout3.setConstraints(button, constraints3);

		// Validate takes one cell, so cancel, which ends the row, sits beside it.
		constraints3.gridwidth = 1;
		layout3.setConstraints(button1, constraints3);
		panel8.add(keepOpenCheckBox);
		panel8.add(button1);
		panel8.add(button);

		// Vertical column of add, modify and delete buttons, each on its own row.
		panel2 = new JPanel();
		layout2 = new GridBagLayout();
		constraints2 = new GridBagConstraints();
		panel2.setLayout(layout2);
		constraints2.fill = GridBagConstraints.NONE;
		constraints2.weightx = 1.0;
		constraints2.weighty = 0.0;
		constraints2.insets = new Insets(3, 3, 3, 3);
		constraints2.gridwidth = GridBagConstraints.REMAINDER;
		layout2.setConstraints(button4, constraints2);
		layout2.setConstraints(button5, constraints2);
		layout2.setConstraints(button6, constraints2);
		panel2.add(button4);
		panel2.add(button5);
		panel2.add(button6);
		// List and button column side by side in a horizontal box.
		parametersPanel = new JPanel();
		parametersPanel.setBorder(ChartController.getTitleBorder(TextsManager.getString("backtest.backtestparameterstitle")));
		parametersPanel.setLayout(new BoxLayout(parametersPanel, BoxLayout.X_AXIS));
		parametersPanel.add(scroller);
		parametersPanel.add(panel2);

		// Start date box (3) and end date box (4), each a vertical stack of an "all data" radio
		// over a "date" radio with spinners.
		panel9 = new JPanel();
		panel9.setLayout(new BoxLayout(panel9, BoxLayout.Y_AXIS));
		panel9.setBorder(ChartController.getTitleBorder("3 - " + TextsManager.getString("backtest.startdatetitle")));

		panel6 = new JPanel();
		panel6.setLayout(new BoxLayout(panel6, BoxLayout.Y_AXIS));
		panel6.setBorder(ChartController.getTitleBorder("4 - " + TextsManager.getString("backtest.enddatetitle")));

		// Days run from 1 to 31 for every month; validate clamps the day to the chosen month
		// before packing.
		startDaySpinner = new JSpinner(new SpinnerNumberModel(DateUtils.day, 1, 31, 1));
		JSpinner.NumberEditor startDayEditor = (JSpinner.NumberEditor) startDaySpinner.getEditor();
		// The editor height is the first font height plus 4 pixels, and the same sizing is
		// repeated for every spinner.
		Dimension dimension = startDayEditor.getTextField().getPreferredSize();
		startDayEditor.getTextField().setPreferredSize(
				new Dimension(dimension.width, FontManager.heights[0] + 4));
		// Month spinners hold names and not numbers; validate turns a name back into a 1-based
		// month by searching DateUtils.monthNames.
		startMonthSpinner = new JSpinner(new SpinnerListModel(DateUtils.monthNames));
		// monthNames is 0-based while DateUtils.month is 1-based.
		startMonthSpinner.setValue(DateUtils.monthNames[DateUtils.month - 1]);
		JSpinner.ListEditor startMonthEditor = (JSpinner.ListEditor) startMonthSpinner.getEditor();
		startMonthEditor.getTextField().setHorizontalAlignment(SwingConstants.CENTER);
		dimension = startMonthEditor.getTextField().getPreferredSize();
		startMonthEditor.getTextField().setPreferredSize(
				new Dimension(dimension.width + 10, FontManager.heights[0] + 4));
		// Years range from 1950 up to five years after DateUtils.year; the model starts at 1950
		// and is moved to the current year only after the editor is configured.
		startYearSpinner = new JSpinner(new SpinnerNumberModel(1950, 1950, DateUtils.year + 5, 1));
		JSpinner.NumberEditor startYearEditor = (JSpinner.NumberEditor) startYearSpinner.getEditor();
		dimension = startYearEditor.getTextField().getPreferredSize();
		startYearEditor.getTextField().setPreferredSize(
				new Dimension(dimension.width, FontManager.heights[0] + 4));
		// Grouping is turned off so a year shows as plain digits, without a thousands separator.
		startYearEditor.getFormat().setGroupingUsed(false);
		startYearSpinner.setValue(new Integer(DateUtils.year));
		endDaySpinner = new JSpinner(new SpinnerNumberModel(DateUtils.day, 1, 31, 1));
		JSpinner.NumberEditor endDayEditor = (JSpinner.NumberEditor) endDaySpinner.getEditor();
		dimension = endDayEditor.getTextField().getPreferredSize();
		endDayEditor.getTextField().setPreferredSize(
				new Dimension(dimension.width, FontManager.heights[0] + 4));
		endMonthSpinner = new JSpinner(new SpinnerListModel(DateUtils.monthNames));
		endMonthSpinner.setValue(DateUtils.monthNames[DateUtils.month - 1]);
		JSpinner.ListEditor endMonthEditor = (JSpinner.ListEditor) endMonthSpinner.getEditor();
		endMonthEditor.getTextField().setHorizontalAlignment(SwingConstants.CENTER);
		dimension = endMonthEditor.getTextField().getPreferredSize();
		endMonthEditor.getTextField().setPreferredSize(
				new Dimension(dimension.width + 10, FontManager.heights[0] + 4));
		endYearSpinner = new JSpinner(new SpinnerNumberModel(1950, 1950, DateUtils.year + 5, 1));
		JSpinner.NumberEditor endYearEditor = (JSpinner.NumberEditor) endYearSpinner.getEditor();
		dimension = endYearEditor.getTextField().getPreferredSize();
		endYearEditor.getTextField().setPreferredSize(
				new Dimension(dimension.width, FontManager.heights[0] + 4));
		endYearEditor.getFormat().setGroupingUsed(false);
		endYearSpinner.setValue(new Integer(DateUtils.year));
		// Each start or end pair of radios has its own ButtonGroup, so choosing a date on one side
		// does not affect the other.
		ButtonGroup buttonGroup = new ButtonGroup();
		sinceFirstRadio = new JRadioButton(TextsManager.getString("backtest.sincefirstdatetitle"), true);
		sinceFirstRadio.setAlignmentX(JRadioButton.LEFT_ALIGNMENT);
		buttonGroup.add(sinceFirstRadio);
		sinceDateRadio = new JRadioButton();
		buttonGroup.add(sinceDateRadio);
		sinceDateRadio.addItemListener(this);
		panel4 = new JPanel();
		sinceDateRadio.setAlignmentX(JRadioButton.LEFT_ALIGNMENT);
		panel4.setLayout(new BoxLayout(panel4, BoxLayout.X_AXIS));
		panel4.add(sinceDateRadio);
		panel4.add(startDaySpinner);
		panel4.add(startMonthSpinner);
		panel4.add(startYearSpinner);
		// The spinners start disabled because the "since first date" radio starts selected;
		// itemStateChanged keeps them in step afterwards.
		startDaySpinner.setEnabled(sinceDateRadio.isSelected());
		startMonthSpinner.setEnabled(sinceDateRadio.isSelected());
		startYearSpinner.setEnabled(sinceDateRadio.isSelected());
		// A fresh group for the end radios; reusing the first group would make all four radios
		// mutually exclusive.
		buttonGroup = new ButtonGroup();
		untilLastRadio = new JRadioButton(TextsManager.getString("backtest.untillastdatetitle"), true);
		buttonGroup.add(untilLastRadio);
		untilLastRadio.setAlignmentX(JRadioButton.LEFT_ALIGNMENT);
		untilDateRadio = new JRadioButton();
		untilDateRadio.addItemListener(this);
		buttonGroup.add(untilDateRadio);
		panel10 = new JPanel();
		untilDateRadio.setAlignmentX(JRadioButton.LEFT_ALIGNMENT);
		panel10.setLayout(new BoxLayout(panel10, BoxLayout.X_AXIS));
		panel10.add(untilDateRadio);
		panel10.add(endDaySpinner);
		panel10.add(endMonthSpinner);
		panel10.add(endYearSpinner);
		// The end spinners also start disabled because "until last date" starts selected.
		endDaySpinner.setEnabled(untilDateRadio.isSelected());
		endMonthSpinner.setEnabled(untilDateRadio.isSelected());
		endYearSpinner.setEnabled(untilDateRadio.isSelected());
		panel9.setLayout(new BoxLayout(panel9, BoxLayout.Y_AXIS));
		panel11 = new JPanel();
		panel11.setLayout(new BoxLayout(panel11, BoxLayout.X_AXIS));
		panel11.add(sinceFirstRadio);
		panel11.setAlignmentX(JPanel.LEFT_ALIGNMENT);
		panel4.setAlignmentX(JPanel.LEFT_ALIGNMENT);
		panel9.add(panel11);
		panel9.add(panel4);
		panel6.setLayout(new BoxLayout(panel6, BoxLayout.Y_AXIS));
		panel12 = new JPanel();
		panel12.setLayout(new BoxLayout(panel12, BoxLayout.X_AXIS));
		panel12.add(untilLastRadio);
		panel12.setAlignmentX(JPanel.LEFT_ALIGNMENT);
		panel10.setAlignmentX(JPanel.LEFT_ALIGNMENT);
		panel6.add(panel12);
		panel6.add(panel10);

		// Right-hand column in order: money, parameters, start date, end date, help.
		panel13 = new JPanel();
		layout = new GridBagLayout();
		constraints = new GridBagConstraints();
		panel13.setLayout(layout);
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		// Every entry takes the full width; only the help box keeps weighty 1, so it receives any
		// spare height.
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		layout.setConstraints(panel1, constraints);
		// Later entries get weighty 0 and keep their preferred height.
		constraints.weighty = 0.0;
		layout.setConstraints(parametersPanel, constraints);
		layout.setConstraints(panel9, constraints);
		layout.setConstraints(panel6, constraints);
		layout.setConstraints(panel5, constraints);
		panel13.add(panel5);
		panel13.add(parametersPanel);
		panel13.add(panel9);
		panel13.add(panel6);
		panel13.add(panel1);

		// panel6 is reused for the export options box: export, read-only, and password with its
		// field.
		panel6 = new JPanel();
		panel6.setBorder(ChartController.getTitleBorder(TextsManager.getString("common.exportbacktestbordertitle")));
		layout = new GridBagLayout();
		constraints = new GridBagConstraints();
		panel6.setLayout(layout);
		// Checking read-only or password forces export on, through itemStateChanged.
		readOnlyCheckBox = new JCheckBox(TextsManager.getString("common.readonlyexporttitle"));
		readOnlyCheckBox.addItemListener(this);
		passwordCheckBox = new JCheckBox(TextsManager.getString("common.usepasswordforexporttitle") + " :");
		passwordCheckBox.addItemListener(this);
		// Typing in this field checks both the password and export boxes, through keyTyped.
		passwordField = new PaintablePasswordField(10);
		passwordField.addKeyListener(this);
		panel9 = new JPanel();
		panel9.setLayout(new BoxLayout(panel9, BoxLayout.X_AXIS));
		panel9.add(passwordCheckBox);
		panel9.add(passwordField);
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.insets = new Insets(2, 2, 2, 2);
		layout.setConstraints(exportCheckBox, constraints);
		layout.setConstraints(readOnlyCheckBox, constraints);
		layout.setConstraints(panel9, constraints);
		panel6.add(exportCheckBox);
		panel6.add(readOnlyCheckBox);
		panel6.add(panel9);

		// panel9 is reused as the bottom row, with the action block on the left and the export box
		// on the right.
		panel9 = new JPanel();
		layout = new GridBagLayout();
		constraints = new GridBagConstraints();
		panel9.setLayout(layout);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		constraints.insets = new Insets(2, 2, 2, 2);
		constraints.gridwidth = 1;
		// The action block gets all the extra width; the export box, with weightx 0, keeps its
		// preferred width.
		layout.setConstraints(panel8, constraints);

		constraints.weightx = 0.0;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		layout.setConstraints(panel6, constraints);
		panel9.add(panel8);
		panel9.add(panel6);
		// Editor in the centre, settings column east, action row south.
		programTab.add("Center", panel);
		programTab.add("East", panel13);
		programTab.add("South", panel9);
	}

	/**
	 * Builds the function picker: categories on the left, the functions of the selected category
	 * on the right, and help text below. Selection changes arrive in valueChanged, which rebuilds
	 * the function list and the help text; Add inserts the chosen function into the script.
	 */
	private void buildUseFunction() {
		JButton addButton, closeButton;
		JPanel listsPanel, panel1, functionsPanel, helpPanel, dialogPanel, buttonsPanel;
		JScrollPane scroller, scroller1;

		// Selecting a category makes valueChanged refill the function list.
		categoryList = new ThemedList(context);
		categoryList.setVisibleRowCount(10);
		categoryList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		categoryList.addListSelectionListener(this);
		scroller = new JScrollPane(categoryList);
		panel1 = new JPanel();
		panel1.setBorder(ChartController.getTitleBorder(TextsManager.getString("indicatorcreation.categoriestitle")));
		panel1.add(scroller);

		// fill in the category list
		{
			DefaultListModel m;

			// The category model is built once here; the names come from
			// ProBuilderItem.CATEGORY_NAMES.
			m = new DefaultListModel();

			for (int i = 0; i < ProBuilderItem.CATEGORY_NAMES.length; i++) {
				// Screener categories are skipped, so list positions do not line up with
				// CATEGORY_NAMES indexes; updateFunctionList therefore matches categories by name
				// and not by index.
				if (ProBuilderItem.isScreenerCategory(i))
					continue;

				m.addElement(ProBuilderItem.CATEGORY_NAMES[i]);
			}

			// The new model replaces the list's model in one step.
			categoryList.setModel(m);
		}

		// Shows labels only; insertSelectedFunction and valueChanged find the matching
		// ProBuilderItem by comparing labels.
		functionList = new ThemedList(context);
		functionList.addListSelectionListener(this);
		functionList.setVisibleRowCount(10);
		functionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		scroller1 = new JScrollPane(functionList);
		// Horizontal scrolling is never shown because the cell width is fixed when the picker
		// opens.
		scroller1.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		scroller1.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		functionsPanel = new JPanel();
		functionsPanel.setBorder(ChartController.getTitleBorder(TextsManager.getString("indicatorcreation.availablefunctionstitle")));
		functionsPanel.add(scroller1);
		// DoubleClickAdapter receives this dialog.
		functionList.addMouseListener(new DoubleClickAdapter(this));
		// Eight rows by ten columns, read-only, filled by valueChanged with the selected
		// function's description.
		functionHelpArea = new JTextArea("", 8, 10);
		functionHelpArea.setEditable(false);
		functionHelpArea.setLineWrap(true);
		functionHelpArea.setWrapStyleWord(true);
		functionHelpArea.addFocusListener(this);
		JScrollPane helpAreaScroller = new JScrollPane(functionHelpArea);
		helpPanel = new JPanel(new BorderLayout());
		helpPanel.setBorder(ChartController.getTitleBorder(TextsManager.getString("indicatorcreation.functionhelptitle")));
		helpPanel.add("Center", helpAreaScroller);

		addButton = new ImageButton(TextsManager.getString("common.addtitle"), context);
		addButton.setActionCommand("MODEACTIONADDFUNCTION");
		addButton.addActionListener(this);

		closeButton = new ImageButton(TextsManager.getString("common.canceltitle"), context);
		closeButton.setActionCommand("MODEACTIONCANCELFUNCTION");
		closeButton.addActionListener(this);

		listsPanel = new JPanel();
		listsPanel.setLayout(new BoxLayout(listsPanel, BoxLayout.X_AXIS));
		listsPanel.add(panel1);
		listsPanel.add(functionsPanel);

		dialogPanel = new JPanel();
		dialogPanel.setLayout(new BoxLayout(dialogPanel, BoxLayout.Y_AXIS));
		dialogPanel.add(listsPanel);
		dialogPanel.add(helpPanel);

		buttonsPanel = new JPanel();
		buttonsPanel.add(addButton);
		buttonsPanel.add(closeButton);

		// Built once and reused; actionPerformed only shows or hides it.
		useFunctionFrame = new ManagedDialog(context, context.frame, true, true);
		useFunctionFrame.setResizable(false);
		useFunctionFrame.setTitle(TextsManager.getString("indicatorcreation.usefunctionframetitle"));
		useFunctionFrame.getContentPane().setLayout(new BorderLayout());
		useFunctionFrame.getContentPane().add("Center", dialogPanel);
		useFunctionFrame.getContentPane().add("South", buttonsPanel);
	}

	// open create backtest frame
	public final void open(GraphPanel selectedChart, ChartPanel3 selectedSeries, String sourceBacktest) {
		// Each open() starts from scratch: a null or unknown source name leaves editedBacktest
		// null, and the create path is taken.
		editedBacktest = null;

		if (sourceBacktest != null)
			editedBacktest = (BacktestSettings) context.backtests.get(sourceBacktest);

		currentChart = selectedChart;
		currentSeries = selectedSeries;

		// Parameters, password state and the export box are reset on every open; the password
		// fields take the controller's stored values.
		parametersByName.clear();
		passwordField.setText(context.password);
		passwordCheckBox.setSelected(context.hasPassword);
		readOnlyCheckBox.setSelected(context.readOnly);
		exportCheckBox.setSelected(false);
		parameterListModel.removeAllElements();
		// The parameter list model is refilled below and only then reattached to the list.
		parameterList.setFixedCellWidth(paramCellWidth);

		// Editing: parameters are rebuilt in their stored order, and capital and stops settings
		// are copied into the shared dialogs.
		if (editedBacktest != null) {
			NumericParameter[] parameters;

			// The assisted tab is disabled because conditions are not rebuilt from an existing
			// backtest; only its script can be edited.
			tabs.setEnabledAt(0, false);
			parameters = editedBacktest.getParameters();

			for (int i = 0; i < parameters.length; i++) {
				parametersByName.put(parameters[i].getName4(), parameters[i]);
				parameterListModel.addElement(parameters[i].getName4());
			}

			((CapitalManagementDialog) context.capitalDialog).settings.copyFrom(editedBacktest.capital);
			((StopsDialog) context.stopsDialog).settings.copyFrom(editedBacktest.stops);
		} else {
			// Creating: four empty condition states, one per order kind; refresh() then enables
			// the tabs, disables validate and packs the window.
			tabs.setEnabledAt(0, true);
			buyOrders = new IndicatorState(0, context);
			exitBuyOrders = new IndicatorState(1, context);
			shortOrders = new IndicatorState(2, context);
			exitShortOrders = new IndicatorState(3, context);
			refresh();
		}

		// Attaches the model only after it has been filled.
		parameterList.setModel(parameterListModel);

		// An empty stored description falls back to the default message, which focusGained clears
		// and validate stores as empty.
		if (editedBacktest != null && editedBacktest.options.length() > 0)
			helpArea.setText(editedBacktest.options);
		else
			helpArea.setText(TextsManager.getString("backtest.backtesthelpdefaultmessage"));

		// Shows the start of the description, not its end.
		helpArea.setCaretPosition(0);
		// An empty script is used when creating; autoIndent runs at the caret after the text is
		// replaced.
		programPane.setText(editedBacktest != null ? editedBacktest.script : "");
		((ScriptDocument) programPane.getStyledDocument()).autoIndent(programPane.getCaretPosition());

		// An empty name is rejected later by validate with an error message.
		nameField.setText(editedBacktest != null ? editedBacktest.name : "");
		if (editedBacktest != null) {
			// A stored date of 0 means from the first available bar or until the last one; this
			// matches what validate writes when those radios are chosen.
			if (editedBacktest.fromDate == 0)
				sinceFirstRadio.setSelected(true);
			else {
				sinceDateRadio.setSelected(true);
				// The year is the packed date divided by 10^10, so it sits above the lowest ten
				// decimal digits. Month and day come from DateUtils.
				startYearSpinner.setValue(new Integer((int) (editedBacktest.fromDate / 10000000000L)));
				// getMonth returns a 1-based month, hence the minus 1 into the 0-based names
				// array.
				startMonthSpinner.setValue(DateUtils.monthNames[DateUtils.getMonth(editedBacktest.fromDate) - 1]);
				startDaySpinner.setValue(new Integer(DateUtils.getDay(editedBacktest.fromDate)));
			}

			// The end date is restored the same way as the start date.
			if (editedBacktest.toDate == 0)
				untilLastRadio.setSelected(true);
			else {
				untilDateRadio.setSelected(true);
				endYearSpinner.setValue(new Integer((int) (editedBacktest.toDate / 10000000000L)));
				endMonthSpinner.setValue(DateUtils.monthNames[DateUtils.getMonth(editedBacktest.toDate) - 1]);
				endDaySpinner.setValue(new Integer(DateUtils.getDay(editedBacktest.toDate)));
			}
		}

		// capital dialog
		{
			// Loads the shared capital dialog from its settings, copying the edited backtest's
			// capital first when editing; when creating, the dialog keeps its current settings.
			CapitalManagementDialog capitalDialog;
			TradeSettings s;

			// The capital dialog belongs to the controller, so it carries settings from one use of
			// this window to the next.
			capitalDialog = (CapitalManagementDialog) context.capitalDialog;
			s = editedBacktest != null ? editedBacktest.capital : null;

			// The settings are copied into the dialog's own object; validate later copies them
			// back from capitalDialog.settings.
			if (s != null)
				capitalDialog.settings.copyFrom(s);

			// Each text field is loaded from one settings field with the same NumberFormatter
			// call, so the displayed text matches the stored value.
			capitalDialog.initialCapital.setText(NumberFormatter.formatValue(capitalDialog.settings.quantity, -1, true, false, true));
			capitalDialog.maxCommitment.setText(NumberFormatter.formatValue(capitalDialog.settings.stopPercent, -1, true, false, true));
			capitalDialog.minCommitment.setText(NumberFormatter.formatValue(capitalDialog.settings.trailPercent, -1, true, false, true));
			// targetMode 0 selects the money option and 1 the percent option; any other value
			// leaves both unselected.
			capitalDialog.commissionInMoney.setSelected(capitalDialog.settings.targetMode == 0);
			capitalDialog.commissionInPercent.setSelected(capitalDialog.settings.targetMode == 1);
			capitalDialog.totalMaxCommitment.setText(NumberFormatter.formatValue(capitalDialog.settings.targetPercent, -1, true, false, true));
			capitalDialog.commissionByOrder.setText(NumberFormatter.formatValue(capitalDialog.settings.percentRatio, -1, true, false, true));
			capitalDialog.minCommission.setText(NumberFormatter.formatValue(capitalDialog.settings.minimumValue, -1, true, false, true));
			// Unit combos are selected directly by the stored indexes.
			capitalDialog.totalCommitmentUnit.selectIndex(capitalDialog.settings.stopMode);
			capitalDialog.maxCommitmentUnit.selectIndex(capitalDialog.settings.trailMode);
			capitalDialog.minCommitmentUnit.selectIndex(capitalDialog.settings.amountMode);
			capitalDialog.investProfit.setSelected(capitalDialog.settings.enabledOption);
			capitalDialog.accumulatePositions.setSelected(capitalDialog.settings.disabledOption);
			capitalDialog.accumulateStops.setSelected(capitalDialog.settings.secondEnabledOption);
			// The two stop options mirror one flag, so exactly one of them is selected.
			capitalDialog.independentStops.setSelected(!capitalDialog.settings.secondEnabledOption);
			capitalDialog.roundToPrevious.setSelected(capitalDialog.settings.roundDown);
			capitalDialog.roundToNext.setSelected(!capitalDialog.settings.roundDown);
			capitalDialog.commissionByLot.setText(NumberFormatter.formatValue(capitalDialog.settings.unitAmount, -1, true, false, true));
			capitalDialog.depositByLot.setText(NumberFormatter.formatValue(capitalDialog.settings.tickSize, -1, true, false, true));
			capitalDialog.onePointWorth.setText(NumberFormatter.formatValue(capitalDialog.settings.minimumStep, -1, true, false, true));
			// The two stop options are usable only while accumulate positions is checked.
			capitalDialog.accumulateStops.setEnabled(capitalDialog.accumulatePositions.isSelected());
			capitalDialog.independentStops.setEnabled(capitalDialog.accumulatePositions.isSelected());
		}

		// stops dialog
		{
			// Loads the shared stops dialog the same way: it is copied from the edited backtest
			// when editing, then every widget is reloaded from its settings.
			StopsDialog stopsDialog;
			DrawState s;

			stopsDialog = (StopsDialog) context.stopsDialog;
			s = editedBacktest != null ? editedBacktest.stops : null;

			// When creating, the stops dialog keeps whatever settings it already held.
			if (s != null)
				stopsDialog.settings.copyFrom(s);

			// Each value field is formatted with the same NumberFormatter call used for the
			// capital fields.
			stopsDialog.maxLossField.setText(
					NumberFormatter.formatValue(stopsDialog.settings.startX, -1, true, false, true));
			stopsDialog.profitTargetField.setText(
					NumberFormatter.formatValue(stopsDialog.settings.startY, -1, true, false, true));
			stopsDialog.maxGainDecreaseField.setText(
					NumberFormatter.formatValue(stopsDialog.settings.endX, -1, true, false, true));
			stopsDialog.minVariationField.setText(
					NumberFormatter.formatValue(stopsDialog.settings.endY, -1, true, false, true));
			stopsDialog.nbBarPeriodsField.setText(
					NumberFormatter.formatValue(stopsDialog.settings.extendFlags, -1, true, false, true));
			// Exit and unit combos take their indexes straight from the settings.
			stopsDialog.stopExitBox.selectIndex(stopsDialog.settings.startIndex);
			stopsDialog.profitExitBox.selectIndex(stopsDialog.settings.startPoint);
			stopsDialog.trailingExitBox.selectIndex(stopsDialog.settings.anchorA);
			stopsDialog.inactivityExitBox.selectIndex(stopsDialog.settings.lineType);
			stopsDialog.maxLossUnitBox.selectIndex(stopsDialog.settings.endIndex);
			stopsDialog.profitUnitBox.selectIndex(stopsDialog.settings.endPoint);
			stopsDialog.trailingUnitBox.selectIndex(stopsDialog.settings.anchorB);
			// The stored colorIndex is one more than the combo index, so a stored 1 selects the
			// first entry.
			stopsDialog.inactivityUnitBox.selectIndex(stopsDialog.settings.colorIndex - 1);
			stopsDialog.stopActivateBox.setSelected(stopsDialog.settings.extendLeft);
			stopsDialog.profitActivateBox.setSelected(stopsDialog.settings.extendRight);
			stopsDialog.trailingActivateBox.setSelected(stopsDialog.settings.showLabel);
			stopsDialog.inactivityActivateBox.setSelected(stopsDialog.settings.locked);
			// Called after every widget is set, so that field states reflect the loaded values.
			stopsDialog.updateFieldStates();
		}

		// Shown before choosing the tab; the program tab is selected when editing, since the
		// assisted tab is disabled then.
		setVisible(true);

		if (editedBacktest != null)
			tabs.setSelectedIndex(1);

		// Brings this window in front of the chart windows.
		WindowUtils.bringToFront(this);
	}

	/**
	 * Fills the parameter dialog: null gives a blank form for a new parameter with restriction 0;
	 * otherwise the form shows the parameter, and the disabled name field makes OK replace the
	 * same entry. The first value is shown as max, the second as min and the third as step, the
	 * same mapping the OK handler uses when storing.
	 */
	private void showParameterFrame(NumericParameter parameter) {
		parameterNameField.setText(parameter == null ? "" : parameter.getName4());
		parameterNameField.setEnabled(parameter == null);
		parameterLabelField.setText(parameter == null ? "" : parameter.getDisplayText());
		restrictionCombo.selectIndex(parameter == null ? 0 : parameter.getRestriction());

		if (parameter != null) {
			maxValueField.setText(parameter.formatFirstValue(false));
			minValueField.setText(parameter.formatSecondValue(false));
			stepValueField.setText(parameter.formatThirdValue(false));
		} else {
			maxValueField.setText("");
			minValueField.setText("");
			stepValueField.setText("");
		}

		addParameterFrame.setVisible(true);
	}

	/**
	 * Inserts the selected function's tooltip text at the caret, replacing any selected text, and
	 * stops at the first item whose label matches; the picker closes even when nothing is
	 * selected.
	 */
	public final void insertSelectedFunction() {
		if (functionList.getSelectedIndex() != -1) {
			String name = (String) functionList.getSelectedValue();

			for (int i = 0; i < functions.size(); i++) {
				ProBuilderItem item = (ProBuilderItem) functions.get(i);

				if (item.label.equals(name)) {
					programPane.replaceSelection(item.tooltip);
					break;
				}
			}
		}

		useFunctionFrame.setVisible(false);
	}

	/**
	 * Public so the condition dialog, which receives this window when it opens, can update the
	 * status. With at least one condition defined, the program tab is disabled and validate
	 * enabled, and with none the reverse. Each order kind's label shows "defined" or "to be
	 * defined" in its colour. pack() then resizes the window to the new label texts.
	 */
	public final void refresh() {
		if (buyOrders.selectedIndexA.size() + exitBuyOrders.selectedIndexA.size() + shortOrders.selectedIndexA.size() + exitShortOrders.selectedIndexA.size() > 0) {
			tabs.setEnabledAt(1, false);
			validateButton.setEnabled(true);
		} else {
			tabs.setEnabledAt(1, true);
			validateButton.setEnabled(false);
		}

		if (buyOrders.selectedIndexA.size() > 0) {
			buyStatusLabel.setForeground(GridTable.BORDER_COLOR);
			buyStatusLabel.setText(TextsManager.getString("backtest.definedtitle"));
		} else {
			buyStatusLabel.setForeground(GridTable.GRID_LINE_COLOR);
			buyStatusLabel.setText(TextsManager.getString("backtest.tobedefinedtitle"));
		}

		if (exitBuyOrders.selectedIndexA.size() > 0) {
			exitBuyStatusLabel.setForeground(GridTable.BORDER_COLOR);
			exitBuyStatusLabel.setText(TextsManager.getString("backtest.definedtitle"));
		} else {
			exitBuyStatusLabel.setForeground(GridTable.GRID_LINE_COLOR);
			exitBuyStatusLabel.setText(TextsManager.getString("backtest.tobedefinedtitle"));
		}

		if (shortOrders.selectedIndexA.size() > 0) {
			shortStatusLabel.setForeground(GridTable.BORDER_COLOR);
			shortStatusLabel.setText(TextsManager.getString("backtest.definedtitle"));
		} else {
			shortStatusLabel.setForeground(GridTable.GRID_LINE_COLOR);
			shortStatusLabel.setText(TextsManager.getString("backtest.tobedefinedtitle"));
		}

		if (exitShortOrders.selectedIndexA.size() > 0) {
			exitShortStatusLabel.setForeground(GridTable.BORDER_COLOR);
			exitShortStatusLabel.setText(TextsManager.getString("backtest.definedtitle"));
		} else {
			exitShortStatusLabel.setForeground(GridTable.GRID_LINE_COLOR);
			exitShortStatusLabel.setText(TextsManager.getString("backtest.tobedefinedtitle"));
		}

		pack();
	}

	/**
	 * Checking read-only or password forces export on, but unchecking them leaves export as it is.
	 * A date radio that loses its selection through its ButtonGroup also fires an event, so its
	 * spinners are disabled again when the matching "first" or "last" radio is chosen.
	 */
	@Override
	public final void itemStateChanged(ItemEvent e) {
		if (e.getSource() == readOnlyCheckBox)
			if (readOnlyCheckBox.isSelected())
				exportCheckBox.setSelected(true);

		if (e.getSource() == passwordCheckBox)
			if (passwordCheckBox.isSelected())
				exportCheckBox.setSelected(true);

		if (e.getSource() == sinceDateRadio) {
			startDaySpinner.setEnabled(sinceDateRadio.isSelected());
			startMonthSpinner.setEnabled(sinceDateRadio.isSelected());
			startYearSpinner.setEnabled(sinceDateRadio.isSelected());
		}

		if (e.getSource() == untilDateRadio) {
			endDaySpinner.setEnabled(untilDateRadio.isSelected());
			endMonthSpinner.setEnabled(untilDateRadio.isSelected());
			endYearSpinner.setEnabled(untilDateRadio.isSelected());
		}
	}

	/**
	 * Any typed key in the password field, even a deletion, checks both the export and password
	 * boxes.
	 */
	@Override
	public final void keyTyped(KeyEvent e) {
		if (e.getSource() == this.passwordField) {
			exportCheckBox.setSelected(true);
			passwordCheckBox.setSelected(true);
		}
	}

	@Override
	public final void keyPressed(KeyEvent e) {
	}

	@Override
	public final void keyReleased(KeyEvent e) {
	}

	/**
	 * Routes every button of this window and of its two dialogs by action command; an unknown
	 * command does nothing. The four order commands hide this window while the condition dialog
	 * edits the matching shared IndicatorState.
	 */
	@Override
	public final void actionPerformed(ActionEvent ae) {
		if (ae.getActionCommand().equals("MODEACTIONBUYORDER")) {
			setVisible(false);
			((BacktestConditionDialog) context.conditionDialog).open(buyOrders, this);
		} else if (ae.getActionCommand().equals("MODEACTIONEXITBUYORDER")) {
			setVisible(false);
			((BacktestConditionDialog) context.conditionDialog).open(exitBuyOrders, this);
		} else if (ae.getActionCommand().equals("MODEACTIONSHORTORDER")) {
			setVisible(false);
			((BacktestConditionDialog) context.conditionDialog).open(shortOrders, this);
		} else if (ae.getActionCommand().equals("MODEACTIONEXITSHORTORDER")) {
			setVisible(false);
			((BacktestConditionDialog) context.conditionDialog).open(exitShortOrders, this);
		} else if (ae.getActionCommand().equals("MODEACTIONCREATEBACKTESTCANCEL")) {
			setVisible(false);
		} else if (ae.getActionCommand().equals("MODEACTIONCAPITALMANAGEMENT"))
			((CapitalManagementDialog) context.capitalDialog).setVisible(true);
		else if (ae.getActionCommand().equals("MODEACTIONSTOPSDEFINITION"))
			((StopsDialog) context.stopsDialog).setVisible(true);
		else if (ae.getActionCommand().equals("MODEACTIONGENERATE")) {
			// Inside this branch the local named context is the script writer and shadows the
			// field, so the field is reached as this.context.
			IndicatorScriptWriter context;
			String text;

			context = new IndicatorScriptWriter((FunctionLinker) this.context.linker);
			// The script is built in a fixed order, buy, exit buy, short, exit short, and it
			// replaces any text already in the pane.
			text = buyOrders.buildValue(context);
			text += exitBuyOrders.buildValue(context);
			text += shortOrders.buildValue(context);
			text += exitShortOrders.buildValue(context);
			programPane.setText(text);
			((ScriptDocument) programPane.getStyledDocument()).autoIndent(programPane.getCaretPosition());
			// After generating, only the program tab is usable, so any further change is made in
			// the script itself.
			tabs.setEnabledAt(1, true);
			tabs.setEnabledAt(0, false);
			tabs.setSelectedIndex(1);
		} else if (ae.getActionCommand().equals("MODEACTIONCREATEBACKTESTOK")) {
			BacktestSettings generatedBacktest;
			String script, name;

			// check the entries
			script = programPane.getText();

			// The name is read through WindowUtils.getFieldValue with a limit of 30; an empty
			// result shows an error and leaves the window open.
			if ((name = WindowUtils.getFieldValue(nameField, 30)).length() == 0) {
				context.messageDialogs.showMessageDetailed(
						TextsManager.getString("backtest.backtestnameempty"),
						TextsManager.getString("common.errortitle"),
						false,
						2,
						null);
				return;
			}

			// Exporting needs a real description: the default message or an empty area is refused.
			if (exportCheckBox.isSelected())
				if (helpArea.getText().equals(TextsManager.getString("backtest.backtesthelpdefaultmessage")) || helpArea.getText().length() == 0) {
					context.messageDialogs.showMessageDetailed(
							TextsManager.getString("backtest.backtesthelpempty"),
							TextsManager.getString("common.errortitle"),
							false,
							2,
							null);
					return;
				}

			// Since && binds tighter than ||, the name is accepted when it matches the edited
			// backtest's name ignoring case, or when the linker has no function of that name;
			// renaming "Trend" to "trend" passes the first test, and a new name that is not yet
			// taken passes the second.
			if (editedBacktest != null && editedBacktest.name.toLowerCase().equals(name.toLowerCase())
					|| !((FunctionLinker) context.linker).hasFunction(name)) {
				ModelPanel p;
				String[] paramNames;
				float[] paramValues;
				NumericParameter[] parameters;

				// save parameter values
				parameters = new NumericParameter[parametersByName.size()];

				for (int i = 0; i < parameterListModel.size(); i++)
					parameters[i] = (NumericParameter) parametersByName.get(parameterListModel.elementAt(i));

				paramNames = new String[parameters.length];
				paramValues = new float[parameters.length];

				// Names and values are passed in parallel to the parser in the same order.
				for (int i = 0; i < paramNames.length; i++) {
					paramNames[i] = parameters[i].getName4();
					if (parameters[i].getKind() == 1)
						paramValues[i] = parameters[i].getFloatValue();
					else
						paramValues[i] = parameters[i].getFloatValue();
				}

				generatedBacktest = new BacktestSettings(context);
				generatedBacktest.script = script;

				// A trailing newline is added when it is missing.
				if (!generatedBacktest.script.endsWith("\n"))
					generatedBacktest.script += "\n";

				generatedBacktest.name = name;

				// The default help message is stored as an empty description, matching what open()
				// expects.
				if (helpArea.getText().equals(TextsManager.getString("backtest.backtesthelpdefaultmessage")))
					generatedBacktest.options = "";
				else
					generatedBacktest.options = helpArea.getText();

				generatedBacktest.params = new Hashtable();

				// Name and label are URL-encoded; max, min and step are formatted with
				// formatXValue(true), together with the restriction index.
				for (int i = 0; i < parameters.length; i++) {
					generatedBacktest.params.put("PARAMNAME" + i, WorkspaceSync.urlEncode(parameters[i].getName4()));
					generatedBacktest.params.put("PARAMLABEL" + i, WorkspaceSync.urlEncode(parameters[i].getDisplayText()));
					generatedBacktest.params.put("PARAMMAX" + i, parameters[i].formatFirstValue(true));
					generatedBacktest.params.put("PARAMMIN" + i, parameters[i].formatSecondValue(true));
					generatedBacktest.params.put("PARAMSTEP" + i, parameters[i].formatThirdValue(true));
					generatedBacktest.params.put("PARAMRESTRICTION" + i, String.valueOf(parameters[i].getRestriction()));
				}

				// from and to dates

				if (sinceFirstRadio.isSelected())
					generatedBacktest.fromDate = 0;
				else {
					// Reached only when the since-date radio is chosen; otherwise fromDate stays
					// 0, which open() reads back as "since first date".
					int day, month, year;
					String s;

					// The month is found by name in DateUtils.monthNames and made 1-based by the
					// increment. The day spinner accepts 1 to 31 for every month, so the day goes
					// through clampDayOfMonth with that year and month before packing.
					day = ((Integer) startDaySpinner.getValue()).intValue();
					s = (String) startMonthSpinner.getValue();

					// Example: if the spinner shows the third name of monthNames, the loop stops
					// at 2 and the increment below makes the month 3.
					for (month = 0; month < DateUtils.monthNames.length; month++)
						if (DateUtils.monthNames[month].equals(s))
							break;

					month++;
					year = ((Integer) startYearSpinner.getValue()).intValue();
					day = DateUtils.clampDayOfMonth(year, month, day);
					generatedBacktest.fromDate = DateUtils.pack(year, month, day, 0, 0, 0);
				}

				// toDate is 0 for "until last date" and is otherwise packed the same way as the
				// start date.
				if (untilLastRadio.isSelected())
					generatedBacktest.toDate = 0;
				else {
					int day, month, year;
					String s;

					day = ((Integer) endDaySpinner.getValue()).intValue();
					s = (String) endMonthSpinner.getValue();

					for (month = 0; month < DateUtils.monthNames.length; month++)
						if (DateUtils.monthNames[month].equals(s))
							break;

					month++;
					year = ((Integer) endYearSpinner.getValue()).intValue();
					day = DateUtils.clampDayOfMonth(year, month, day);
					generatedBacktest.toDate = DateUtils.pack(year, month, day, 0, 0, 0);
				}

				// check the program
				{
					IndicatorParser parser;
					boolean compiled;

					// parser stays null if its constructor throws, and then no error position or
					// message is shown. Any exception from parsing leaves compiled false and goes
					// down the failure path. On success, the compiled function is looked up by
					// name and given the packed date range, with 0 for an open end.
					parser = null;
					compiled = false;

					try {
						parser = new IndicatorParser(new StringReader(generatedBacktest.script));
						// The linker, the backtest name, the constant 102 and the parallel
						// parameter names and values are passed to parse.
						compiled = parser.parse((FunctionLinker) this.context.linker, generatedBacktest.name, 102,
								paramNames, paramValues, true);
					} catch (Exception ex1) {
					}

					if (!compiled) {
						// On failure the pending count is decreased, and the function registered
						// under the new name is removed unless it carries the edited backtest's
						// own name.
						this.context.pendingCount--;

						if (editedBacktest == null || !editedBacktest.name.equals(generatedBacktest.name))
							((FunctionLinker) this.context.linker).removeFunction(generatedBacktest.name);

						// The error position is highlighted in the editor and the parser's message
						// is shown; the window stays open for correction.
						if (parser != null) {
							((ScriptDocument) programPane.getStyledDocument()).highlight(parser.errorPosition);
							this.context.messageDialogs.showMessageDetailed(
									parser.errorMessage,
									TextsManager.getString("backtest.backtestprogramerrortitle"),
									false,
									2,
									null);
						}

						return;
					}

					((FunctionLinker) this.context.linker).getFunction(generatedBacktest.name).setTimeRange(generatedBacktest.fromDate, generatedBacktest.toDate);
				}

				// Capital and stops are copied from the shared dialogs, so changes made there
				// since open() are saved.
				generatedBacktest.capital.copyFrom(((CapitalManagementDialog) this.context.capitalDialog).settings);
				generatedBacktest.stops.copyFrom(((StopsDialog) this.context.stopsDialog).settings);
				generatedBacktest.values = new Hashtable();

				// Current parameter values are stored as PARAM0, PARAM1 and so on, in list order.
				for (int i = 0; i < parameters.length; i++)
					generatedBacktest.values.put("PARAM" + i, parameters[i].getValueString(true));

				// HLINE0 holds the capital quantity as text.
				generatedBacktest.values.put("HLINE0", String.valueOf(generatedBacktest.capital.quantity));

				// When editing a backtest whose values already have EXTRAPARAM0, its display keys
				// are carried over, and EXTRAPARAM9 falls back to "0.5" when missing; otherwise
				// every key gets the fixed defaults below.
				if (editedBacktest != null && editedBacktest.values.containsKey("EXTRAPARAM0")) {
					generatedBacktest.values.put("EXTRAPARAM0", editedBacktest.values.get("EXTRAPARAM0"));
					generatedBacktest.values.put("EXTRAPARAM1", editedBacktest.values.get("EXTRAPARAM1"));
					generatedBacktest.values.put("EXTRAPARAM2", editedBacktest.values.get("EXTRAPARAM2"));
					generatedBacktest.values.put("COLOR0", editedBacktest.values.get("COLOR0"));
					generatedBacktest.values.put("WIDTH0", editedBacktest.values.get("WIDTH0"));
					generatedBacktest.values.put("STYLE0", editedBacktest.values.get("STYLE0"));
					generatedBacktest.values.put("EXTRAPARAM3", editedBacktest.values.get("EXTRAPARAM3"));
					generatedBacktest.values.put("EXTRAPARAM4", editedBacktest.values.get("EXTRAPARAM4"));
					generatedBacktest.values.put("EXTRAPARAM5", editedBacktest.values.get("EXTRAPARAM5"));
					generatedBacktest.values.put("EXTRAPARAM6", editedBacktest.values.get("EXTRAPARAM6"));
					generatedBacktest.values.put("EXTRAPARAM7", editedBacktest.values.get("EXTRAPARAM7"));
					generatedBacktest.values.put("EXTRAPARAM8", editedBacktest.values.get("EXTRAPARAM8"));

					if (editedBacktest.values.containsKey("EXTRAPARAM9"))
						generatedBacktest.values.put("EXTRAPARAM9", editedBacktest.values.get("EXTRAPARAM9"));
					else
						generatedBacktest.values.put("EXTRAPARAM9", "0.5");
				} else {
					generatedBacktest.values.put("EXTRAPARAM0", "t");
					generatedBacktest.values.put("EXTRAPARAM1", "t");
					generatedBacktest.values.put("EXTRAPARAM2", "t");
					generatedBacktest.values.put("COLOR0", "0.0.0");
					generatedBacktest.values.put("WIDTH0", "1");
					generatedBacktest.values.put("STYLE0", "0");
					generatedBacktest.values.put("EXTRAPARAM3", String.valueOf(0));
					generatedBacktest.values.put("EXTRAPARAM4", String.valueOf(3));
					generatedBacktest.values.put("EXTRAPARAM5", String.valueOf(5));
					generatedBacktest.values.put("EXTRAPARAM6", String.valueOf(7));
					generatedBacktest.values.put("EXTRAPARAM7", String.valueOf(4));
					generatedBacktest.values.put("EXTRAPARAM8", String.valueOf(6));
					generatedBacktest.values.put("EXTRAPARAM9", "0.5");
				}

				// create or update it
				{
					boolean edit;

					// Update in place only when the name is exactly the same; a case-only rename
					// passes the check above but takes the create branch here.
					edit = editedBacktest != null && editedBacktest.name.equals(generatedBacktest.name);

					if (edit) {
						// Edit path: the pending count is decreased and the old settings are
						// placed on the pending list before the new values are copied into them.
						this.context.pendingCount--;
						editedBacktest.addToPendingList();
						editedBacktest.copyFrom(generatedBacktest);
						// From here generatedBacktest refers to the existing object, so its id is
						// kept for every table update below.
						generatedBacktest = editedBacktest;
					} else {
						// Create path: the backtest is stored under its id, added to the active
						// list, and its id is mapped to itself in indicatorIdsByNumber.
						this.context.backtests.put(generatedBacktest.id, generatedBacktest);
						generatedBacktest.addToActiveList();
						this.context.indicatorIdsByNumber.put(generatedBacktest.id, generatedBacktest.id);
					}

					// Display values are stored under the id and default styles under the id plus
					// "Q".
					this.context.indicatorSettings.put(generatedBacktest.id, generatedBacktest.values);
					this.context.indicatorSettings.put(generatedBacktest.id + "Q", BacktestSettings.defaultStyles());
					this.context.namesById.put(generatedBacktest.id, generatedBacktest.name);
					this.context.optionStore.put(generatedBacktest.id, generatedBacktest.options);
					// Password and export flags are saved on the controller, and open() restores
					// them next time.
					this.context.password = WindowUtils.getFieldValue(passwordField, 20);
					this.context.readOnly = readOnlyCheckBox.isSelected();
					this.context.hasPassword = passwordCheckBox.isSelected();

					// Export starts only after every table has been updated.
					if (exportCheckBox.isSelected())
						this.context.startCommand(1, generatedBacktest);

					// refresh the UI
					p = this.context.modelPanel;
					// The backtest tab lists the new or changed backtest.
					p.backtestTab.refreshBacktests();

					// With keep-open unchecked the window hides; the order ticket is shown only
					// when it stays open.
					if (!keepOpenCheckBox.isSelected())
						setVisible(false);

					this.context.setOrderTicketVisible(keepOpenCheckBox.isSelected());

					if (edit) {
						boolean loaded[];
						BacktestPanel panel;

						loaded = new boolean[1];
						// Rebuilds the backtest's indicators on all charts; loaded[0] is true only
						// when one was replaced on currentChart, and panel is the replacement on
						// currentSeries, or null.
						panel = (BacktestPanel) updateIndicatorSeries(editedBacktest, currentSeries, loaded);

						// Nothing on the current chart used it, so a new indicator is added by the
						// id found in indicatorIdsByNumber and then optimised.
						if (!loaded[0]) { // instantiate the indicator
							panel = (BacktestPanel) currentChart.addIndicatorNamed((String) this.context.indicatorIdsByNumber.get(editedBacktest.id), true, 0);
							panel.optimize(true);
						} else if (currentSeries != null && panel != null) {
							// The replaced indicator on the chosen series is opened in the chart's
							// drawing layer and then optimised.
							currentChart.drawingLayer.open(currentSeries, panel, 0, true);
							panel.optimize(true);
						}
					} else {
						// A new backtest is always added to currentChart, so open() must have been
						// given a chart.
						BacktestPanel indicator = (BacktestPanel) currentChart.addIndicatorNamed(generatedBacktest.id, true, 0);
						indicator.optimize(true);
					}

					// Keeping the window open makes the next validate an edit of the backtest just
					// saved.
					if (keepOpenCheckBox.isSelected())
						editedBacktest = generatedBacktest;
					else
						editedBacktest = null;

					return;
				}
			} else {
				context.messageDialogs.showMessageDetailed(
						TextsManager.getString("backtest.backtestnameexist"),
						TextsManager.getString("common.errortitle"),
						false,
						2,
						null);
				return;
			}
		} else if (ae.getActionCommand().equals("MODEACTIONBACKTESTHELP")) {
			this.context.applet.openHelpLink(8);
		} else if (ae.getActionCommand().equals("MODEACTIONADDPARAMETER")) {
			showParameterFrame(null);
		} else if (ae.getActionCommand().equals("MODEACTIONDELETEPARAMETER")) {
			// Delete needs a selection; the name is removed from both the lookup table and the
			// list model so they stay in step.
			if (parameterList.getSelectedIndex() == -1) {
				context.messageDialogs.showMessageDetailed(
						TextsManager.getString("indicatorcreation.noparameterselectedmessage"),
						TextsManager.getString("common.errortitle"),
						false,
						2,
						null);
				return;
			}

			String name = (String) parameterListModel.elementAt(parameterList.getSelectedIndex());
			parametersByName.remove(name);
			parameterListModel.removeElementAt(parameterList.getSelectedIndex());
			parameterList.setModel(parameterListModel);
		} else if (ae.getActionCommand().equals("MODEACTIONMODIFYPARAMETER")) {
			// Modify needs a selection; the dialog opens on the stored object with its name field
			// locked.
			if (parameterList.getSelectedIndex() == -1) {
				context.messageDialogs.showMessageDetailed(
						TextsManager.getString("indicatorcreation.noparameterselectedmessage"),
						TextsManager.getString("common.errortitle"),
						false,
						2,
						null);
				return;
			}

			String name = (String) parameterListModel.elementAt(parameterList.getSelectedIndex());
			showParameterFrame((NumericParameter) parametersByName.get(name));
		} else if (ae.getActionCommand().equals("MODEACTIONCREATEPARAMETERCANCEL")) {
			// Cancel only hides the dialog; parameters already saved are untouched.
			addParameterFrame.setVisible(false);
		} else if (ae.getActionCommand().equals("MODEACTIONCREATEPARAMETEROK")) {
			// A blank name or label is ignored without a message, and the dialog stays open.
			if (parameterNameField.getText().trim().length() == 0 || parameterLabelField.getText().trim().length() == 0)
				return;

			String name;
			double maxValue, minValue, step;
			double[] temp = new double[1];
			NumericParameter p;

			// readNumber writes into temp[0] and returns false on invalid input, which stops here
			// with nothing saved. Its two flags come from the restriction index: 0 gives false and
			// false, 1 gives true and false, 2 gives true and true.
			maxValue = minValue = step = 0.0;

			// min
			if (!ChartController.readNumber(
					temp,
					context,
					minValueField,
					restrictionCombo.getSelectedIndex() != 0,
					restrictionCombo.getSelectedIndex() == 2,
					TextsManager.getString("backtest.minvaluetitle")))
				return;

			// The min is read first so that the max can be bounded by it.
			minValue = temp[0];

			// max
			if (!ChartController.readNumber(
					temp,
					context,
					maxValueField,
					restrictionCombo.getSelectedIndex() != 0,
					restrictionCombo.getSelectedIndex() == 2,
					TextsManager.getString("backtest.maxvaluetitle")))
				return;

			maxValue = temp[0];
			// A max below the min is raised to the min: min 10 and max 5 store 10 for both.
			maxValue = Math.max(minValue, maxValue);

			// step
			if (!ChartController.readNumber(
					temp,
					context,
					stepValueField,
					false,
					false,
					TextsManager.getString("backtest.stepvaluetitle")))
				return;

			// The step is read with both readNumber flags false, whatever restriction is chosen.
			step = temp[0];
			name = parameterNameField.getText();

			// A new name is appended to the list, while an existing name keeps its position and
			// only its object is replaced below.
			if (!parametersByName.containsKey(name)) {
				parameterListModel.addElement(name);
				parameterList.setModel(parameterListModel);
			}

			// The restriction index is stored in the parameter and later written as
			// PARAMRESTRICTIONi.
			p = new NumericParameter(name, restrictionCombo.getSelectedIndex());
			p.setDisplayText(parameterLabelField.getText());
			p.setSecondValue(minValue);
			p.setFirstValue(maxValue);
			p.setThirdValue(step);
			// The min is also stored through setValue2.
			p.setValue2(minValue);
			parametersByName.put(name, p);
			addParameterFrame.setVisible(false);
		} else if (ae.getActionCommand().equals("MODEACTIONUSEFUNCTION")) {
			// The instruction list is reloaded from the linker each time, so functions registered
			// since the last opening are shown.
			functions = ((FunctionLinker) context.linker).buildInstructions();
			functionList.setFixedCellWidth(functionCellWidth);
			// At least the first category is selected; the function list is then rebuilt
			// explicitly by the next call.
			categoryList.selectIndexSilently(Math.max(0, categoryList.getSelectedIndex()));
			updateFunctionList();
			useFunctionFrame.setVisible(true);
		} else if (ae.getActionCommand().equals("MODEACTIONADDFUNCTION")) {
			insertSelectedFunction();
		} else if (ae.getActionCommand().equals("MODEACTIONCANCELFUNCTION")) {
			useFunctionFrame.setVisible(false);
		}
	}

	/**
	 * Rebuilds the function list for the selected category, comparing category names because the
	 * list omits screener categories and its indexes differ from categoryId; with no category
	 * selected, the function list is emptied.
	 */
	private void updateFunctionList() {
		if (categoryList.getSelectedIndex() == -1) {
			functionList.setModel(new DefaultListModel());
			return;
		}

		String selectedCategory = (String) categoryList.getSelectedValue();
		DefaultListModel model = new DefaultListModel();
		ProBuilderItem item;

		for (int i = 0; i < functions.size(); i++) {
			item = (ProBuilderItem) functions.get(i);

			if (selectedCategory.equals(ProBuilderItem.CATEGORY_NAMES[item.categoryId]))
				model.addElement(item.label);
		}

		functionList.setModel(model);
	}

	public final void valueChanged(ListSelectionEvent e) {
		// Intermediate events during a drag are ignored, so the lists are rebuilt once per final
		// selection.
		if (e.getValueIsAdjusting())
			return;

		// A new category replaces the function model, which clears any function selection, so the
		// help text below is emptied.
		if (e.getSource() == categoryList)
			updateFunctionList();

		if (functionList.getSelectedIndex() != -1) {
			String name = (String) functionList.getSelectedValue();

			// The first item with the selected label decides the help text.
			outer: for (int i = 0; i < functions.size(); i++) {
				ProBuilderItem item = (ProBuilderItem) functions.get(i);

				if (item.label.equals(name)) {
					// Items in category 6 take their text from the user indicator of the same
					// name; when none matches, the help text keeps its previous content.
					if (item.categoryId == 6) {
						Enumeration en = context.userIndicators.elements();
						while (en.hasMoreElements()) {
							UserIndicator f = (UserIndicator) en.nextElement();
							if (f.name.equals(item.label)) {
								functionHelpArea.setText(f.description);
								break outer;
							}
						}
					} else
						functionHelpArea.setText(item.description);

					// Stops after the first matching label.
					break;
				}
			}
		} else
			functionHelpArea.setText("");

		functionHelpArea.setCaretPosition(0);
	}

	public final void focusGained(FocusEvent e) {
		if (e.getComponent() == helpArea) {
			// Clears the default message on focus so the user starts with an empty area; nothing
			// puts it back on focus loss.
			if (helpArea.getText().equals(TextsManager.getString("backtest.backtesthelpdefaultmessage")))
				helpArea.setText("");
		}
	}

	public final void focusLost(FocusEvent e) {
	}

	// recreates the backtest's indicators on every chart, returns the one on the given series
	private Indicator updateIndicatorSeries(BacktestSettings backtest, ChartPanel3 selectedSeries, boolean[] selectedPanelChanged) {
		// Replaces every indicator of this backtest on the series whose selected indicator has the
		// backtest's id. Each replacement is made by id, attached, initialised and added, and the
		// old one is removed; if the old one was the series' main indicator, the replacement
		// becomes main. Returns the replacement made on selectedSeries, or null, and sets
		// selectedPanelChanged[0] when anything on currentChart was replaced.
		Indicator indicator, indicatorClone, result;
		GraphPanel chart;
		ChartPanel3 series;
		ModelPanel backtestPanel;
		ListStack chartBacktestClones, panelBacktestClones;
		boolean selected, selectedPanel, symbolChanged;

		result = null;
		selectedPanel = false;
		// The flag is cleared first so callers see false if no chart holds the backtest.
		selectedPanelChanged[0] = false;

		// refresh the UI
		backtestPanel = context.modelPanel;
		// The backtest tab is refreshed before any chart is touched.
		backtestPanel.backtestTab.refreshBacktests();

		// replace the indicators of the backtest
		chartBacktestClones = (ListStack) context.chartFrames.clone();

		// Iterates over clones of the chart, series and indicator lists, because removing and
		// adding indicators changes the originals during the loops.
		for (int i = 0; i < chartBacktestClones.size(); i++) {
			chart = (GraphPanel) chartBacktestClones.get(i);
			panelBacktestClones = (ListStack) chart.chartList.clone();

			for (int j = 0; j < panelBacktestClones.size(); j++) {
				symbolChanged = false;
				series = (ChartPanel3) panelBacktestClones.get(j);

				// Only series whose selected indicator is this backtest are rebuilt; other series
				// keep theirs.
				if (series.selectedIndicator.type.equals(backtest.id)) {
					ListStack indicators = (ListStack) series.indicators.clone();

					for (int k = 0; k < indicators.size(); k++) {
						indicator = (Indicator) indicators.get(k);

						if (indicator.type.equals(backtest.id)) {
							selected = series.selectedIndicator == indicator;
							// The replacement is created from the id, so it picks up the settings
							// just stored in the controller tables.
							indicatorClone = Indicator.createIndicator(context, backtest.id);
							indicatorClone.setGraph(series, selected);
							indicatorClone.init(series.controller, null);
							indicatorClone.addToGraph(selected);

							// With several matches on the selected series, the last replacement is
							// returned.
							if (series == selectedSeries)
								result = indicatorClone;

							// The old indicator is removed only after its replacement is on the
							// graph.
							indicator.removeFromChart();

							if (selected)
								series.setMainIndicator(indicatorClone);

							symbolChanged = true;

							// Marks that the current chart was affected, which tells the caller
							// that no new indicator needs adding there.
							if (chart == currentChart)
								selectedPanel = true;
						} else if (indicator.type.equals("24"))
							indicator.removeFromChart();
					}

					indicators = (ListStack) series.indicators.clone();

					for (int j1 = 0; j1 < indicators.size(); j1++) {
						indicators.get(j1);
					}
				}

				// Each changed series gets one refresh request, made after all of its indicators
				// have been replaced.
				if (symbolChanged)
					series.requestRefresh(2);
			}
		}

		// Passed back through the array, because the method already returns the replaced
		// indicator.
		selectedPanelChanged[0] = selectedPanel;
		return result;
	}
}
