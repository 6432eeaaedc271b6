/*
 * Builds a dialog of five titled sections (capital, commission, market commitment, position
 * handling, rounding) plus OK and Cancel buttons. On OK it parses the numeric fields and copies
 * the numbers, radio choices, check boxes and combo indices into the settings object. The
 * constructor lays everything out once. actionPerformed tells the two buttons apart by action
 * command, and itemStateChanged keeps the stop-handling radio buttons usable only while position
 * accumulation is ticked. Values reach settings only when all nine fields parse; otherwise the
 * dialog stays open and, for a field on a commission tab, switches to the tab holding it.
 */
package app.ui;

import General.TextsManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * The dialog is its own listener for both button actions and for the accumulate-positions check
 * box.
 */
public final class CapitalManagementDialog
    extends ManagedDialog
    implements ActionListener, ItemListener {

    /**
     * Reset in the constructor and written field by field only when OK succeeds, so a cancelled or
     * failed entry leaves its previous values in place.
     */
    public TradeSettings settings = new TradeSettings();
    /**
     * In this class the input fields are read only in actionPerformed, after OK is pressed.
     */
    JTextField initialCapital;
    JTextField commissionByOrder;
    JTextField minCommission;
    JTextField maxCommitment;
    JTextField onePointWorth;
    JTextField minCommitment;
    JTextField commissionByLot;
    JTextField totalMaxCommitment;
    JTextField depositByLot;
    /**
     * Exclusive pair: money starts selected and is stored as targetMode 0, percent as 1.
     */
    JRadioButton commissionInMoney;
    JRadioButton commissionInPercent;
    /**
     * Round-to-previous starts selected and is stored as settings.roundDown.
     */
    JRadioButton roundToPrevious;
    JRadioButton roundToNext;
    /**
     * Usable only while accumulatePositions is ticked; see itemStateChanged.
     */
    JRadioButton accumulateStops;
    JRadioButton independentStops;
    private JPanel capitalPanel;
    private JPanel commissionPanel;
    private JPanel marketPanel;
    private JPanel positionPanel;
    private JPanel roundnessPanel;
    JCheckBox investProfit;
    /**
     * This dialog listens to it, so its state decides whether the stop-handling buttons can be
     * changed.
     */
    JCheckBox accumulatePositions;
    /**
     * Each combo lists the same three units in this order: money, percent of capital, percent of
     * cash. The selected index is stored unchanged in settings.
     */
    SelectableComboBox maxCommitmentUnit;
    SelectableComboBox minCommitmentUnit;
    SelectableComboBox totalCommitmentUnit;
    /**
     * Page 0 holds the per-order commission fields and page 1 the per-lot ones; the OK handler
     * selects the page with the failing field.
     */
    private JTabbedPane orderTabs;
    /**
     * Read-only wrapped text under the accumulation options; setVisible enforces a minimum height
     * for it.
     */
    private JTextArea accumulateMessage;
    
    public CapitalManagementDialog(final ChartController app, final ManagedWindow parent) {

        super(app, parent, true, true);
        // Start settings from its defaults before any input is accepted.
        settings.reset();
        
        setResizable(false);
        
        setTitle(TextsManager.getString("backtest.capitalmanagementtitle"));

        capitalPanel = new JPanel();
        capitalPanel.setBorder(ChartController.getTitleBorder(TextsManager.getString("backtest.capitaltitle")));
        final JLabel initialCapitalLabel = new JLabel(TextsManager.getString("backtest.initialcapitaltitle") + " :");
        initialCapital = new ThemedTextField(8);
        capitalPanel.add(initialCapitalLabel);
        capitalPanel.add(initialCapital);
        
        commissionPanel = new JPanel(new BorderLayout());
        commissionPanel.setBorder(ChartController.getTitleBorder(TextsManager.getString("backtest.commissiontitle")));
        final JLabel commissionByOrderLabel = new JLabel(TextsManager.getString("backtest.commissionbyordertitle") + " :");
        commissionByOrder = new ThemedTextField(8);
        final ButtonGroup commissionGroup = new ButtonGroup();
        // Money is preselected so the commission group always has one choice made.
        commissionInMoney = new JRadioButton(" " + TextsManager.getString("backtest.moneysymbols"), true);
        commissionGroup.add(commissionInMoney);
        commissionInPercent = new JRadioButton(" " + TextsManager.getString("backtest.transactionpercentagetitle"));
        commissionGroup.add(commissionInPercent);
        // Two rows, so the money and percent choices stack beside the per-order commission field.
        final JPanel pcMoneyPanel = new JPanel(new GridLayout(2, 1));
        pcMoneyPanel.add(commissionInMoney);
        pcMoneyPanel.add(commissionInPercent);
        final JLabel minCommissionLabel = new JLabel(TextsManager.getString("backtest.mincommissiontitle") + " :");
        minCommission = new ThemedTextField(8);
        final JLabel minCommissionUnit = new JLabel(TextsManager.getString("backtest.moneysymbols"));
        final JPanel pc1Panel = new JPanel();
        pc1Panel.add(commissionByOrderLabel);
        pc1Panel.add(commissionByOrder);
        pc1Panel.add(pcMoneyPanel);
        final JPanel pc2Panel = new JPanel();
        pc2Panel.add(minCommissionLabel);
        pc2Panel.add(minCommission);
        pc2Panel.add(minCommissionUnit);
        // By-order page: the commission per order with its unit choice, then the minimum
        // commission below it.
        final JPanel orderPanel = new JPanel();
		orderPanel.setLayout(new BoxLayout(orderPanel, BoxLayout.Y_AXIS));
        orderPanel.add(pc1Panel);
        orderPanel.add(pc2Panel);
        final JLabel commissionByLotLabel = new JLabel(TextsManager.getString("backtest.commissionbylottitle") + " :");
        commissionByLot = new ThemedTextField(8);
        final JLabel commissionByLotUnit = new JLabel(TextsManager.getString("backtest.moneysymbols"));
        final JPanel pc3Panel = new JPanel();
        pc3Panel.add(commissionByLotLabel);
        pc3Panel.add(commissionByLot);
        pc3Panel.add(commissionByLotUnit);
        final JLabel depositByLotLabel = new JLabel(TextsManager.getString("backtest.depositbylottitle") + " :");
        depositByLot = new ThemedTextField(8);
        final JLabel depositByLotUnit = new JLabel(TextsManager.getString("backtest.moneysymbols"));
        final JPanel pc4Panel = new JPanel();
        pc4Panel.add(depositByLotLabel);
        pc4Panel.add(depositByLot);
        pc4Panel.add(depositByLotUnit);
        final JLabel onePointWorthLabel = new JLabel(TextsManager.getString("backtest.onepointworthstitle") + " :");
        onePointWorth = new ThemedTextField(8);
        final JLabel onePointWorthUnit = new JLabel(TextsManager.getString("backtest.moneysymbols"));
        final JPanel pc5Panel = new JPanel();
        pc5Panel.add(onePointWorthLabel);
        pc5Panel.add(onePointWorth);
        pc5Panel.add(onePointWorthUnit);
        // By-lot page: commission per lot, deposit per lot and the value of one point, stacked
        // vertically.
        final JPanel pcPanel = new JPanel();
		pcPanel.setLayout(new BoxLayout(pcPanel, BoxLayout.Y_AXIS));
        pcPanel.add(pc3Panel);
        pcPanel.add(pc4Panel);
		pcPanel.add(pc5Panel);
        orderTabs = new ColoredTabbedPane(mainFrame.applet.lightMode);
        // The explicit indices 0 and 1 must match the indices that actionPerformed selects when a
        // field fails.
        orderTabs.add(orderPanel, TextsManager.getString("backtest.byordertitle"), 0);
        orderTabs.add(pcPanel, TextsManager.getString("backtest.bylottitle"), 1);
        // The string form of add, which BorderLayout takes as the CENTER constraint.
        commissionPanel.add("Center", orderTabs);

        marketPanel = new JPanel();
        marketPanel.setBorder(ChartController.getTitleBorder(TextsManager.getString("backtest.marketcommitmenttitle")));
        final JLabel totalMaxCommitmentLabel = new JLabel(TextsManager.getString("backtest.totalmaxcommitmenttitle") + " :");
        totalMaxCommitment = new ThemedTextField(8);
        // Built with null and then filled with three label cells; the order of the cells fixes
        // what each stored index means.
        totalCommitmentUnit = new SelectableComboBox(null);
        totalCommitmentUnit.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("backtest.moneysymbols"))));
        totalCommitmentUnit.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("backtest.inpercentcapitaltitle"))));
        totalCommitmentUnit.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("backtest.inpercentcashtitle"))));
        final JLabel maxCommitmentLabel = new JLabel(TextsManager.getString("backtest.maxcommitmenttitle") + " :");
        maxCommitment = new ThemedTextField(8);
        maxCommitmentUnit = new SelectableComboBox(null);
        maxCommitmentUnit.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("backtest.moneysymbols"))));
        maxCommitmentUnit.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("backtest.inpercentcapitaltitle"))));
        maxCommitmentUnit.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("backtest.inpercentcashtitle"))));
        final JLabel minCommitmentLabel = new JLabel(TextsManager.getString("backtest.mincommitmenttitle") + " :");
        minCommitment = new ThemedTextField(8);
        minCommitmentUnit = new SelectableComboBox(null);
        minCommitmentUnit.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("backtest.moneysymbols"))));
        minCommitmentUnit.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("backtest.inpercentcapitaltitle"))));
        minCommitmentUnit.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("backtest.inpercentcashtitle"))));
        // GridBagLayout copies the constraints at each setConstraints call, so the one object can
        // be changed between calls. Labels and fields get width 1, and each unit combo gets
        // REMAINDER, which ends its row. The result is three rows: total, per-order maximum and
        // minimum.
        final GridBagLayout gb = new GridBagLayout();
        final GridBagConstraints gc = new GridBagConstraints();
        marketPanel.setLayout(gb);
		// Fill 0 is NONE, so components keep their preferred size inside their cells.
		gc.fill = 0;
		gc.weightx = 1.0;
		gc.weighty = 0.0;
		gc.gridwidth = 1;
        gc.insets = new Insets(1, 3, 1, 3);
        gb.setConstraints(minCommitmentLabel, gc);
        gb.setConstraints(minCommitment, gc);
        gb.setConstraints(maxCommitmentLabel, gc);
        gb.setConstraints(maxCommitment, gc);
        gc.gridwidth = GridBagConstraints.REMAINDER;
        gb.setConstraints(totalCommitmentUnit, gc);
        gb.setConstraints(maxCommitmentUnit, gc);
        gb.setConstraints(minCommitmentUnit, gc);
        // With relative placement the add order decides the grid: each label, field and combo
        // triple forms one row.
        marketPanel.add(totalMaxCommitmentLabel);
        marketPanel.add(totalMaxCommitment);
        marketPanel.add(totalCommitmentUnit);
        marketPanel.add(maxCommitmentLabel);
        marketPanel.add(maxCommitment);
        marketPanel.add(maxCommitmentUnit);
        marketPanel.add(minCommitmentLabel);
        marketPanel.add(minCommitment);
        marketPanel.add(minCommitmentUnit);
		
        positionPanel = new JPanel();
        positionPanel.setBorder(ChartController.getTitleBorder(TextsManager.getString("backtest.positionmanagementtitle")));
		positionPanel.setLayout(new BoxLayout(positionPanel, BoxLayout.Y_AXIS));
        final JPanel pmPanel = new JPanel();
        // Invest profit starts ticked.
        investProfit = new JCheckBox(" " + TextsManager.getString("backtest.investprofittitle"), true);
        pmPanel.add(investProfit);
        final ButtonGroup pmGroup = new ButtonGroup();
        accumulateStops = new JRadioButton(" " + TextsManager.getString("backtest.accumulatestoptitle"), true);
        pmGroup.add(accumulateStops);
        independentStops = new JRadioButton(" " + TextsManager.getString("backtest.independantstoptitle"), false);
        pmGroup.add(independentStops);
        final JPanel pmGroupPanel = new JPanel(new GridLayout(2, 1));
        pmGroupPanel.add(accumulateStops);
        pmGroupPanel.add(independentStops);
        final JPanel pmAccumulatePanel = new JPanel();
        // Ticked before the listener is attached, so the stop buttons start enabled without any
        // event firing.
        accumulatePositions = new JCheckBox(" " + TextsManager.getString("backtest.accumulatepositionstitle"), true);
        accumulatePositions.addItemListener(this);
        pmAccumulatePanel.add(accumulatePositions);
        pmAccumulatePanel.add(pmGroupPanel);
        accumulateMessage = new JTextArea();
        accumulateMessage.setLineWrap(true);
        accumulateMessage.setWrapStyleWord(true);
        accumulateMessage.setEditable(false);
        applyFontSize(accumulateMessage, 4);
        accumulateMessage.setText(TextsManager.getString("backtest.accumulatepositionsmessage"));
        positionPanel.add(pmPanel);
        positionPanel.add(pmAccumulatePanel);
        positionPanel.add(accumulateMessage);
        // Set after the panel is built, so the text area takes the panel's background and reads
        // like a label.
        accumulateMessage.setBackground(positionPanel.getBackground());
	
        roundnessPanel = new JPanel();
        roundnessPanel.setBorder(ChartController.getTitleBorder(TextsManager.getString("backtest.roundnessmanagementtitle")));
	    roundnessPanel.setLayout(new BoxLayout(roundnessPanel, BoxLayout.Y_AXIS));
        final ButtonGroup roundnessGroup = new ButtonGroup();
        roundToPrevious = new JRadioButton(" " + TextsManager.getString("backtest.roundtopreviousunittitle"), true);
        roundnessGroup.add(roundToPrevious);
        roundToNext = new JRadioButton(" " + TextsManager.getString("backtest.roundtonextunittitle"), false);
        roundnessGroup.add(roundToNext);
        roundnessPanel.add(roundToPrevious);
        roundnessPanel.add(roundToNext);
        
        // The buttons are told apart only by their action command strings, which actionPerformed
        // compares.
        final JButton okButton = new ImageButton(TextsManager.getString("common.oktitle"), mainFrame);
        okButton.setActionCommand("MODEACTIONOKCAPITAL");
        okButton.addActionListener(this);
        final JButton cancelButton = new ImageButton(TextsManager.getString("common.canceltitle"), mainFrame);
        cancelButton.setActionCommand("MODEACTIONCANCELCAPITAL");
        cancelButton.addActionListener(this);
        final JPanel buttonPanel = new JPanel();
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
     
        // Every section spans the full width (REMAINDER) and stretches horizontally, so the panels
        // stack in one column in add order.
        final GridBagLayout gc2 = new GridBagLayout();
        final GridBagConstraints subConstraints = new GridBagConstraints();
        getContentPane().setLayout(gc2);

        subConstraints.fill = GridBagConstraints.HORIZONTAL;
        subConstraints.weightx = 1.0;
        subConstraints.weighty = 0.0;
        subConstraints.insets = new Insets(3, 5, 3, 5);
        subConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gc2.setConstraints(capitalPanel, subConstraints);
        gc2.setConstraints(commissionPanel, subConstraints);
        gc2.setConstraints(marketPanel, subConstraints);
        gc2.setConstraints(positionPanel, subConstraints);
        gc2.setConstraints(roundnessPanel, subConstraints);
        gc2.setConstraints(buttonPanel, subConstraints);

        getContentPane().add(capitalPanel);
        getContentPane().add(commissionPanel);
        getContentPane().add(marketPanel);
        getContentPane().add(positionPanel);
        getContentPane().add(roundnessPanel);
        getContentPane().add(buttonPanel);
    }
    
    /**
     * Before showing, raises the text area's preferred height to at least 70 and keeps its width:
     * a height of 40 becomes 70, while 90 stays 90. Hiding goes straight to the superclass.
     */
    public final void setVisible(final boolean visible) {
        
        if(visible) {
            accumulateMessage.setPreferredSize(new Dimension(accumulateMessage.getPreferredSize().width, Math.max(70, accumulateMessage.getPreferredSize().height)));
        }
        super.setVisible(visible);
    }
    
	/**
	 * OK reads the fields through one short-circuit chain in a fixed order. Reading stops at the
	 * first field that fails, and the later fields are not read.
	 */
	public final void actionPerformed(final ActionEvent evt) {
		
        if(evt.getActionCommand().equals("MODEACTIONOKCAPITAL")) {
            
            // One-element arrays serve as out-parameters that readNumber fills.
            final double[] capital = new double[1];
	        final double[] commOrd = new double[1];
	        final double[] commMin = new double[1];
	        final double[] maxCap = new double[1];
	        final double[] maxOrd = new double[1];
	        final double[] minCap = new double[1];
	        final double[] commLot = new double[1];
	        final double[] mainLot = new double[1];
	        final double[] tickValue = new double[1];
            // These flags record which group failed. validFields is overwritten only by the two
            // per-order commission reads, and lotFieldsValid only by the three lot reads. A
            // failure on capital or on a commitment field leaves both true, so no tab is switched.
            boolean validFields = true;
            boolean lotFieldsValid = true;
            
            // Example: if reading the per-lot commission fails, the chain stops there.
            // lotFieldsValid becomes false while validFields is still true from the earlier reads,
            // so the second tab is shown.
            if(ChartController.readNumber(capital, mainFrame, initialCapital, false, false, TextsManager.getString("backtest.initialcapitaltitle")) && (validFields = ChartController.readNumber(commOrd, mainFrame, commissionByOrder, true, false, TextsManager.getString("backtest.commissionbyordertitle"))) && (validFields = ChartController.readNumber(commMin, mainFrame, minCommission, true, false, TextsManager.getString("backtest.mincommissiontitle"))) && ChartController.readNumber(maxCap, mainFrame, totalMaxCommitment, false, false, TextsManager.getString("backtest.totalmaxcommitmenttitle")) && ChartController.readNumber(maxOrd, mainFrame, maxCommitment, false, false, TextsManager.getString("backtest.maxcommitmenttitle")) && ChartController.readNumber(minCap, mainFrame, minCommitment, true, false, TextsManager.getString("backtest.mincommitmenttitle")) && (lotFieldsValid = ChartController.readNumber(commLot, mainFrame, commissionByLot, true, false, TextsManager.getString("backtest.commissionbylottitle"))) && (lotFieldsValid = ChartController.readNumber(mainLot, mainFrame, depositByLot, true, false, TextsManager.getString("backtest.depositbylottitle"))) && (lotFieldsValid = ChartController.readNumber(tickValue, mainFrame, onePointWorth, false, false, TextsManager.getString("backtest.onepointworthstitle")))) {
            
                // Fixed mapping: initial capital goes to quantity, and per-order commission and
                // minimum go to percentRatio and minimumValue. The three commitment values go to
                // targetPercent, stopPercent and trailPercent, with their unit indices in
                // stopMode, trailMode and amountMode. The three lot values go to unitAmount,
                // tickSize and minimumStep.
                settings.quantity = (float)capital[0];
                settings.percentRatio = (float)commOrd[0];
                settings.minimumValue = (float)commMin[0];
                // 0 for money, 1 for percent of the transaction.
                settings.targetMode = (commissionInMoney.isSelected() ? 0 : 1);
                settings.targetPercent = (float)maxCap[0];
                settings.stopPercent = (float)maxOrd[0];
                settings.trailPercent = (float)minCap[0];
                // Combo indices: 0 money, 1 percent of capital, 2 percent of cash, in the
                // constructor's add order.
                settings.stopMode = totalCommitmentUnit.getSelectedIndex();
                settings.trailMode = maxCommitmentUnit.getSelectedIndex();
                settings.amountMode = minCommitmentUnit.getSelectedIndex();
                settings.enabledOption = investProfit.isSelected();
                // Stored unchanged: true when the check box is ticked.
                settings.disabledOption = accumulatePositions.isSelected();
                // Stored even while the radio buttons are disabled; disabling keeps their
                // selection.
                settings.secondEnabledOption = accumulateStops.isSelected();
                settings.roundDown = roundToPrevious.isSelected();
                settings.unitAmount = (float)commLot[0];
                settings.tickSize = (float)mainLot[0];
                settings.minimumStep = (float)tickValue[0];
                // The dialog closes only after every value has been copied.
                setVisible(false);
            } else if(!validFields) {
                // show the tab holding the invalid commission field
                orderTabs.setSelectedIndex(0);
            } else if(!lotFieldsValid) {
                orderTabs.setSelectedIndex(1);
            }
        } else if(evt.getActionCommand().equals("MODEACTIONCANCELCAPITAL")) {
            // Cancel hides the dialog without touching settings.
            setVisible(false);
        }
    }
    
    /**
     * Fires on both select and deselect of accumulatePositions; the two stop-handling radio
     * buttons follow its current state.
     */
    public final void itemStateChanged(final ItemEvent evtChanged) {
        
        if(evtChanged.getSource() == accumulatePositions) {
            accumulateStops.setEnabled(accumulatePositions.isSelected());
            independentStops.setEnabled(accumulatePositions.isSelected());
        }
    }
}
