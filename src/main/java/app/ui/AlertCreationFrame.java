/*
 * A Swing dialog for building or editing an alert made of one or more conditions: how it triggers,
 * whether it is active, its SMS options and an optional broker order. addCondition and editAlert
 * both end in showAlert, which rebuilds the condition list, time-zone panel, selectors, order
 * section and chart area from the given alert, then packs and shows the window. Buttons and combo
 * boxes are dispatched by action-command string in actionPerformed, checkboxes by source in
 * itemStateChanged, and list clicks in valueChanged save the editor before switching condition.
 * currentAlert is the shared state: showAlert sets it, and setVisible(false) releases it if it is
 * not in context.alerts and then clears it.
 */
package app.ui;

import General.TextsManager;
import General.orders.Order;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class AlertCreationFrame extends ManagedWindow implements ActionListener, ItemListener,
                                                                      ListSelectionListener, SelectionHandler
{
    private JTextField   countryCodeField, phoneNumberField;
    private JLabel       phoneNumberLabel, smsCreditsLabel, smsCreditsValueLabel, smsAlertLabel;
    SelectableComboBox   trendComboBox, triggerComboBox;
    JCheckBox            smsAlertCheckBox;
    private JCheckBox    onlineAlertCheckBox;
    private JRadioButton useOrderRadio, endPositionsRadio, activatedRadio;
    JRadioButton         disabledRadio;
    private JCheckBox    smsSendCheckBox;
    JCheckBox            associateOrderCheckBox;
    private JButton      removeButton, cancelButton;
    /**
     * The alert being edited. It is null while the dialog is hidden; showAlert sets it and
     * setVisible(false) resets it.
     */
    Alert                currentAlert    = null;
    private JPanel       newConditionPanel, orderPanel, triggerPanel;
    public AlertConditionPanel    conditionEditor;
    private ThemedList conditionList;
    private JPanel       conditionEditorHolder, chartPanel, contentPanel;
    TimeZonePanel        timeModePanel;
    private ImageButton  createButton;
    private ImageButton  realtimeSiteButton;
    /**
     * True when context.alerts holds an alert with the same id as currentAlert. It chooses Remove
     * over Cancel and the "modify" over the "create" button texts.
     */
    private boolean      alreadyExists;
    private LargeFontAppletPanel buySmsCreditsLink;
    /**
     * These two field selectors are created near the end of the constructor with modes 43 and 44,
     * the values searchIfNotEmpty switches on. smsStateSelector mirrors the SMS repeating state
     * through setActive.
     */
    private ToolbarButton realtimeModeSelector, smsStateSelector;
    private JTextArea    smsWarningArea;
    private AlertOrderPanel         orderAlertPanel;
    /**
     * Set by the add-condition action to a fresh AlertSeries whose chart is currentAlert, after
     * the editor has been saved and the context switched to mode 12.
     */
    public AlertSeries           pendingCondition;
    
    /**
     * Builds every component once. The content pane is left empty here, because showAlert fills it
     * each time an alert is shown. Top row: the add-condition button and condition list on the
     * left, the condition editor holder on the right. Below it, one centered column holds the
     * time-zone panel, trigger, trend selector, activation radios, associate-order checkbox,
     * hidden order panel and the create, remove and cancel buttons.
     */
    public AlertCreationFrame(ChartController parent)
    {
        super(parent, true);
        setResizable(false);
        
        orderAlertPanel = new AlertOrderPanel(context, this);
        final JPanel parentComponent;

        getContentPane().setLayout(new BorderLayout());
        setTitle(TextsManager.getString("alerts.alertcreationframetitle"));
        
        createButton = new ImageButton(TextsManager.getString("alerts.createalerttitle"), context);
        // Action commands are matched as exact strings in actionPerformed, so both sides must
        // change together.
        createButton.setActionCommand("MODEACTIONALERTVALIDATE");
        createButton.addActionListener(this);
        context.registerComponentTitle(createButton, "addalert");
        
        removeButton = new ImageButton(TextsManager.getString("alerts.removealerttitle"), context);
        removeButton.setActionCommand("MODEACTIONALERTREMOVE");
        removeButton.addActionListener(this);

        cancelButton = new ImageButton(TextsManager.getString("common.canceltitle"), context);
        cancelButton.setActionCommand("MODEACTIONALERTCANCEL");
        cancelButton.addActionListener(this);

        JButton   addConditionButton = new ImageButton(TextsManager.getString("alerts.addconditiontitle"), context);
        addConditionButton.setActionCommand("MODEACTIONADDALERTCONDITION");
        addConditionButton.addActionListener(this);
        context.registerComponentTitle(addConditionButton, "addalertcondition");
        
        conditionList = new ThemedList(context);
        // Single selection lets valueChanged map exactly one list index back to one condition.
        conditionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        conditionList.addListSelectionListener(this);
        
        JScrollPane      conditionListPane = new JScrollPane(conditionList);
        GridBagLayout    layout = new GridBagLayout();
        GridBagConstraints  constraints = new GridBagConstraints();
        JPanel mainPanel, panel1;
        
        panel1 = new JPanel();
        panel1.setBorder(ChartController.getLightBorder());
        panel1.setLayout(layout);
        
        // GridBagLayout.setConstraints stores a copy, so one constraints object is reused and
        // changed between calls. The button keeps its size on its own row, while the list below
        // gets BOTH fill and weighty 1 and takes the spare height.
        constraints.fill = GridBagConstraints.NONE;
        constraints.weightx = 1;
        constraints.weighty = 0;
        constraints.insets = new Insets(5, 5, 5, 5);
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        
        layout.setConstraints(addConditionButton, constraints);
        
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weighty = 1;
        
        layout.setConstraints(conditionListPane, constraints);
        
        panel1.add(addConditionButton);
        panel1.add(conditionListPane);
        
        associateOrderCheckBox = new JCheckBox(
            " " + TextsManager.getString("order.associatetoanordertitle"));
        associateOrderCheckBox.addItemListener(this);

        parentComponent = new JPanel();
        parentComponent.add(createButton);
        parentComponent.add(removeButton);
        parentComponent.add(cancelButton);
        
        conditionEditor = new AlertConditionPanel(context, this);
        conditionEditorHolder = new JPanel();
        conditionEditorHolder.setBorder(ChartController.getLightBorder());
        
        GridBagLayout     mainLayout = new GridBagLayout();
        GridBagConstraints mainConstraints = new GridBagConstraints();
        mainPanel = new JPanel(mainLayout);
        
        // The list column keeps its width and stretches vertically; the editor holder ends the row
        // and takes the horizontal weight.
        mainConstraints.fill = GridBagConstraints.VERTICAL;
        mainConstraints.weightx = 0;
        mainConstraints.weighty = 1;
        mainConstraints.insets = new Insets(5, 5, 5, 5);
        mainConstraints.gridwidth = 1;
        
        mainLayout.setConstraints(panel1, mainConstraints);
        
        mainConstraints.gridwidth = GridBagConstraints.REMAINDER;
        mainConstraints.fill = GridBagConstraints.NONE;
        mainConstraints.weightx = 1;
        
        mainLayout.setConstraints(conditionEditorHolder, mainConstraints);
        
        // Instruction panel swapped into the editor holder after "add condition" is pressed;
        // showAlert swaps the editor back.
        newConditionPanel = new JPanel(new BorderLayout());
        JTextArea      infoText = new JTextArea(TextsManager.getString("alerts.newconditiontitle"));
    
        infoText.setColumns(20);
        infoText.setLineWrap(true);
        infoText.setWrapStyleWord(true);
        infoText.setEditable(false);
        
        newConditionPanel.add("Center", infoText);
        conditionEditorHolder.add("Center", conditionEditor);
        
        mainPanel.add(panel1);
        mainPanel.add(conditionEditorHolder);
        
        // Item 0 is real-time and item 1 is current-period close. actionPerformed and showAlert
        // both pick the entry by comparing the translated text, not the index.
        triggerComboBox = new SelectableComboBox("MODEITEMALERTENDOFPERIOD");
        triggerComboBox.addActionListener(this);
        
        triggerComboBox.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("backtest.realtimetitle"))));
        triggerComboBox.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("backtest.currentperiodclosetitle"))));

        JLabel triggerLabel = new JLabel(TextsManager.getString("alerts.alerttrigger")+" :");
        triggerPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 2));
        triggerPanel.add(triggerLabel);
        triggerPanel.add(triggerComboBox);
        
        timeModePanel = new TimeZonePanel();

        // Local selector tagged 30, the value searchIfNotEmpty handles by showing
        // context.alertFrame. It is separate from the field of the same name set later.
        final ToolbarButton realtimeModeSelector = new ToolbarButton(context, this, 30, null); 
        JPanel    selectorPanel;

        JLabel trendLabel = new JLabel(TextsManager.getString("alerts.alerttrend")+" :");
        // showAlert selects an entry by matching alert.getLabel() against these texts, so the
        // labels must agree with what alerts return.
        trendComboBox = new SelectableComboBox(null);
        trendComboBox.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("alerts.enterlongalert"))));
        trendComboBox.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("alerts.entershortalert"))));
        trendComboBox.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("alerts.exitwithgainsalert"))));
        trendComboBox.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("alerts.exitwithlossesalert"))));
        trendComboBox.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("alerts.neutralalert"))));
        selectorPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 3, 2));
        selectorPanel.add(trendLabel);
        selectorPanel.add(trendComboBox);
        selectorPanel.add(realtimeModeSelector);
        
        onlineAlertCheckBox = new JCheckBox("", true);
        new JLabel(" "+TextsManager.getString("alerts.onlinealerttitle"));

        onlineAlertCheckBox.setEnabled(false);
        
        // Starts unchecked and disabled. refreshControls also disables it and clears it on every
        // call.
        smsAlertCheckBox = new JCheckBox("", false);
        smsAlertLabel = new JLabel(" "+TextsManager.getString("alerts.smsalerttitle"));
        
        smsAlertLabel.addMouseListener(new ToggleOnPressAdapter(this));
        smsAlertCheckBox.addItemListener(this);
        smsAlertCheckBox.setEnabled(false);

        smsSendCheckBox = new JCheckBox(" "+TextsManager.getString("alerts.smstitle"));
        smsSendCheckBox.addItemListener(this);
        
        // The first group makes "use order" and "end positions" mutually exclusive; "use order"
        // starts selected.
        ButtonGroup group = new ButtonGroup();
        useOrderRadio = new JRadioButton(" "+TextsManager.getString("order.useordertitle") + " :", true);
        
        group.add(useOrderRadio);
        
        endPositionsRadio = new JRadioButton(" "+TextsManager.getString("order.endpositionstitle"));
        
        group.add(endPositionsRadio);
        
        // The second group holds activated and disabled. Both send MODEENABLEORDISABLEALERT, which
        // reruns refreshControls.
        group = new ButtonGroup();
        activatedRadio = new JRadioButton(" "+TextsManager.getString("common.activatedalerttitle"), true);
        activatedRadio.setActionCommand("MODEENABLEORDISABLEALERT");
        activatedRadio.addActionListener(this);
        group.add(activatedRadio);
        disabledRadio = new JRadioButton(" "+TextsManager.getString("common.disabledalerttitle"));
        disabledRadio.setActionCommand("MODEENABLEORDISABLEALERT");
        disabledRadio.addActionListener(this);
        group.add(disabledRadio);
        
        JPanel    radioPanel = new JPanel();

        radioPanel.add(activatedRadio);
        radioPanel.add(disabledRadio);

        phoneNumberLabel = new JLabel(TextsManager.getString("alerts.phonenumber")+" : +");

        smsCreditsLabel = new JLabel(TextsManager.getString("alerts.SMScredits")+" :");
        smsCreditsValueLabel = new JLabel("   ");

        countryCodeField = new ThemedTextField(4);
        phoneNumberField = new ThemedTextField(10);
        
        smsWarningArea = new JTextArea(TextsManager.getString("alerts.eodsmswarningmessage"));
        smsWarningArea.setColumns(20);
        smsWarningArea.setLineWrap(true);
        smsWarningArea.setWrapStyleWord(true);
        smsWarningArea.setEditable(false);
        applyFontSize(smsWarningArea, 2);
        
        realtimeSiteButton = new ImageButton(TextsManager.getString("common.eodbuttonmodetitle"), context);
        realtimeSiteButton.setActionCommand("MODEACTIONREALTIMESITE");
        realtimeSiteButton.addActionListener(this);

        buySmsCreditsLink = new LargeFontAppletPanel(TextsManager.getString("alerts.buySMScredits"), context.applet, null);
        
        JPanel     tmpPanel = new JPanel(new BorderLayout());
        
        // The order panel sits on the east of tmpPanel inside a vertical box. It stays hidden
        // until the associate checkbox is ticked and updateOrderPanel shows it.
        tmpPanel.add("East", orderAlertPanel);
        
        orderPanel = new JPanel();
        tmpPanel.setAlignmentX(0);
        endPositionsRadio.setAlignmentX(0);
        orderPanel.setLayout(new BoxLayout(orderPanel, BoxLayout.Y_AXIS));
        orderPanel.add(tmpPanel);

        // Fresh layout for the lower column. REMAINDER puts each component on its own row,
        // centered, with no fill.
        layout = new GridBagLayout();
        constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.NONE;
        constraints.weightx = 1;
        constraints.weighty = 0;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        
        layout.setConstraints(selectorPanel, constraints);
        layout.setConstraints(smsSendCheckBox, constraints);
        layout.setConstraints(timeModePanel, constraints);
        layout.setConstraints(triggerPanel, constraints);
        
        layout.setConstraints(parentComponent, constraints);
        layout.setConstraints(associateOrderCheckBox, constraints);
        layout.setConstraints(orderPanel, constraints);
        layout.setConstraints(radioPanel, constraints);
        
        
        panel1 = new JPanel(layout);
        panel1.add(timeModePanel);
        panel1.add(triggerPanel);
        panel1.add(selectorPanel);
        panel1.add(radioPanel);
        panel1.add(associateOrderCheckBox);
        panel1.add(orderPanel);
        panel1.add(parentComponent);

        // The dialog starts with no order association and a hidden order section. showAlert and
        // updateOrderPanel later set both from the alert.
        associateOrderCheckBox.setSelected(false);
        orderPanel.setVisible(false);
        
        JPanel     panel2 = new JPanel();
        GridBagLayout     layout2 = new GridBagLayout();
        GridBagConstraints constraints2 = new GridBagConstraints();

        // contentPanel stacks mainPanel above the option column, both filling in each direction.
        // showAlert puts it in the NORTH of the content pane.
        contentPanel = new JPanel(layout2);
        
        constraints2.fill = GridBagConstraints.BOTH;
        constraints2.weightx = 1;
        constraints2.weighty = 1;
        constraints2.gridwidth = GridBagConstraints.REMAINDER;
        
        constraints2.insets = new Insets(5, 5, 0, 5);
        layout2.setConstraints(panel2, constraints2);
        
        constraints2.insets = new Insets(0, 0, 0, 0);
        layout2.setConstraints(mainPanel, constraints2);
        layout2.setConstraints(panel1, constraints2);

        // Mode 43 starts disabled, and searchIfNotEmpty ignores it. Mode 44 toggles the SMS
        // option.
        this.realtimeModeSelector = new ToolbarButton(context, this, 43, null, false, true);
        this.realtimeModeSelector.setEnabled(false); 
        this.smsStateSelector = new ToolbarButton(context, this, 44, null, false, true);

        contentPanel.add(mainPanel);
        contentPanel.add(panel1);
        
        // Goes through the overriding setBackground so the theme is applied to the editor and
        // panels that now exist.
        setBackground(getBackground());
    }
    
    /**
     * Pushes the font through FontManager into the editor, the content panel and the instruction
     * panel, including whichever of the last two is detached. Only then does it set the window's
     * own font.
     */
    public final void setFont(Font font)
    {
        FontManager.INSTANCE.applyFont(conditionEditor, font, context);
        FontManager.INSTANCE.applyFont(contentPanel, font, context);
        FontManager.INSTANCE.applyFont(newConditionPanel, font, context);
        super.setFont(font);
    }

    /**
     * The window background is set first, then the theme is reapplied to the three subtrees that
     * can be swapped in and out of the window.
     */
    public final void setBackground(Color color)
    {
        super.setBackground(color);
        ChartController.applyTheme(conditionEditor);
        ChartController.applyTheme(contentPanel);
        ChartController.applyTheme(newConditionPanel);
    }

    /**
     * With active fixed at false, each call disables the SMS checkbox, its label and the phone
     * fields, unchecks the checkbox, and gives the buy-credits link font (3, 0).
     */
    private void refreshControls()
    {   
        boolean   active = false;

        smsAlertCheckBox.setEnabled(active);
        smsAlertCheckBox.setSelected(false);
        smsAlertLabel.setEnabled(active);
        phoneNumberLabel.setEnabled(active);
        countryCodeField.setEnabled(active);
        phoneNumberField.setEnabled(active);
        
        if (active)
        {
            buySmsCreditsLink.setFont(FontManager.INSTANCE.getFont(6, 0));
        }
        else
        {
            buySmsCreditsLink.setFont(FontManager.INSTANCE.getFont(3, 0));
        }
    }
    
    /**
     * Adds a condition and shows it. If condition already belongs to an alert, that pair is
     * reused; otherwise a new Alert and a new AlertSeries linked to it are made. sourceChart must
     * be non-null, since its controller is read at once.
     */
    public final void addCondition(AlertSeries condition, ChartPanel3 sourceChart, float threshold, LineDrawing line)
    {
        Alert       alert;
        AlertSeries item;
        
        if ((condition != null) && (condition.chart != null))
        {
            alert = condition.chart;
            item = condition;
        }
        else
        {
            alert = new Alert(context);
            item = new AlertSeries(context);
            item.chart = alert;
        }

        // If attaching to the source chart fails, nothing is added and the dialog is not shown.
        if (!item.attach(
                sourceChart.controller, sourceChart, context))
            return;

        
        alert.items.add(item);
        item.primary = sourceChart.selectedIndicator;
        // A new condition compares one primary indicator against a fixed threshold: secondary is
        // null with index -1.
        item.primaryIndex = 0;
        item.secondary = null;
        item.secondaryIndex = -1;
        item.threshold = threshold;
        item.symbol = line;
        
        // The primary is first taken from the source chart and then replaced by the selected
        // indicator of the first chart in the attached study, once refreshValues has run.
        item.refreshValues();

        item.primary = ((ChartPanel3)item.study.chartList.get(0)).selectedIndicator;
        
        item.changed = false;
        // Records which side the primary starts on, e.g. primaryValue 10 and secondaryValue 12
        // give visible true.
        item.visible = (item.primaryValue < 
            item.secondaryValue);
            
        showAlert(alert, item);
    }
    
    /**
     * Clears the original's triggered flag and refreshes the alerts dialog, then edits a copy with
     * state 0 whose items are reloaded. selectedItem must be one of alert.items, compared by
     * identity; otherwise a null selectedCopy reaches showAlert, which calls getLegend on it.
     */
    public final void editAlert(Alert alert, Instrument selectedItem)
    {
        Alert     copy;

        alert.triggered = false;
        ((AlertsDialog)context.alertsDialog).updateVisibility();

        copy = alert.copy();
        copy.state = 0;
        
        for (int i = 0 ; i<copy.items.size() ; i++)
        {
            Instrument item = (Instrument)copy.items.get(i);
            item.reload();
        }
        
        Instrument selectedCopy = null;
        
        // The copy's item is picked by the original's index, which relies on copy() keeping item
        // order and count.
        for (int i = 0 ; i<alert.items.size() ; i++)
        {
            if (alert.items.get(i) == selectedItem)
            {
                selectedCopy = (Instrument)copy.items.get(i);
                break;
            }
        }

        showAlert(copy, selectedCopy);
    }
    
    /**
     * Shows alert with previousAlert as the condition in the editor. previousAlert must be an
     * AlertSeries, because its study is cast out below. Calls from valueChanged pass the same
     * alert, so separateCurrentInfo is false and the order section is left as the user set it.
     */
    void showAlert(Alert alert, Instrument previousAlert)
    {
        DefaultListModel conditionModel = new DefaultListModel();
        int              selectedIndex = 0;
        boolean          separateCurrentInfo = false;
        Instrument       item;
        int         itemCounter = 0;
        
        // An alert being replaced is released only if it is not in context.alerts, so registered
        // alerts keep their resources.
        if ((alert != currentAlert) && (currentAlert != null))
        {
            if (!context.alerts.contains(currentAlert))
                currentAlert.release();
        }
        
        separateCurrentInfo = (currentAlert != alert);
        currentAlert = alert;
        
        alreadyExists = false;
        
        // Existence is decided by id, not by identity, because editAlert shows a copy of a
        // registered alert.
        for (int i = 0 ; i<context.alerts.size() ; i++)
        {
            if (((Alert)context.alerts.get(i)).id == currentAlert.id)
            {
                alreadyExists = true;
                break;
            }
        }
        
        // Running conditions are left out of the list and numbering starts at 1. E.g. items [A
        // running, B, C] with previousAlert C list "1" and "2", and selectedIndex becomes 1.
        for (int i = 0 ; i<alert.items.size() ; i++)
        {
            item = (Instrument)alert.items.get(i);
            
            if (item.isRunning())
                continue;
            
            conditionModel.addElement(TextsManager.getString("alerts.conditiontitle")+" "+(itemCounter+1));
            
            if (item == previousAlert)
            {
                selectedIndex = itemCounter;
            }
            
            itemCounter++;
        }
        
        // The second argument is true only when more than one condition is listed.
        conditionEditor.setAlert(previousAlert, itemCounter > 1);

        // The holder may still contain the instruction panel from "add condition", so the editor
        // is put back explicitly.
        conditionEditorHolder.removeAll();
        conditionEditorHolder.add(conditionEditor);

        TimeZonePanel  timePanel = timeModePanel;
        Market       contract = previousAlert.getLegend().contract;
        int            timeMode = currentAlert.timeMode;
        
        // Shows the negated DateUtils.version with a sign. E.g. a version of -2 reads "GMT +2",
        // and 0 reads "GMT +0".
        timePanel.computerTimeButton.setText(" "+TextsManager.getString("common.computertimetitle")+
            " ("+TextsManager.getString("common.GMTtitle")+" "+
            (-DateUtils.version >= 0 ? "+" : "")+(-DateUtils.version)+")");
        timePanel.marketTimeButton.setText(" "+TextsManager.getString("common.markettimetitle")+
            " ("+TextsManager.getString("common.GMTtitle")+" "+
            (contract.timeScale >= 0 ? "+" : "")+contract.timeScale+")");
        
        // 30: market time, 31: computer time, any other value is a custom setting
        if (timeMode == 30)
        {
            timePanel.marketTimeButton.setSelected(true);
            timePanel.gmtOffsetSpinner.setEnabled(false);
            timePanel.gmtOffsetSpinner.setValue(new Integer(0));
        }
        else if (timeMode == 31)
        {
            timePanel.computerTimeButton.setSelected(true);
            timePanel.gmtOffsetSpinner.setEnabled(false);
            timePanel.gmtOffsetSpinner.setValue(new Integer(0));
        }
        else
        {
            // Any custom mode is used directly as the spinner value, e.g. timeMode 5 selects the
            // offset button and sets the spinner to 5.
            timePanel.gmtOffsetButton.setSelected(true);
            timePanel.gmtOffsetSpinner.setEnabled(true);
            timePanel.gmtOffsetSpinner.setValue(new Integer(timeMode));
        }
        
        updateTimeModeVisibility();
        
        conditionList.setModel(conditionModel);
        conditionList.selectIndexSilently(selectedIndex);
        
        trendComboBox.selectByText(alert.getLabel());
        disabledRadio.setSelected(alert.disabled);
        activatedRadio.setSelected(!alert.disabled);
        triggerComboBox.selectByText(alert.endOfPeriod ? 
          TextsManager.getString("backtest.currentperiodclosetitle") : 
          TextsManager.getString("backtest.realtimetitle"));
        
        smsAlertCheckBox.setSelected(alert.repeating);
        
        refreshControls();
        
        // Active only when every condition's contract exists, has volume and is active, and no
        // condition's legend is a placeholder. The warning and the site button show only when
        // validity fails and there is still no placeholder.
        boolean   active = allConditionsValid() && (!hasActiveCondition());
        
        smsCreditsLabel.setEnabled(active);
        smsCreditsValueLabel.setEnabled(active);
        buySmsCreditsLink.setVisible(active);
        smsWarningArea.setVisible(!active && (hasActiveCondition() == false));
        realtimeSiteButton.setVisible(!active && (hasActiveCondition() == false));
        smsStateSelector.setActive(alert.repeating);
        
        smsSendCheckBox.setSelected(alert.enabled);
        
        // The content pane is rebuilt on every call. The chart area is a new panel holding the
        // condition's study in the center, with its container and top panels stacked below.
        getContentPane().removeAll();
        getContentPane().add("North", contentPanel);
        
        GraphPanel panel = ((AlertSeries)previousAlert).study;
        JPanel     realPanel = new JPanel();
        
        this.chartPanel = new JPanel(new BorderLayout());

        GridBagLayout     layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints(); 
        
        realPanel.setLayout(layout);

        constraints.weightx = 1;
        constraints.weighty = 1;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        
        layout.setConstraints(panel.containerPanel, constraints);
        layout.setConstraints(panel.topPanel, constraints);
        
        realPanel.add(panel.containerPanel);
        realPanel.add(panel.topPanel);
        
        chartPanel.add("Center", panel);
        chartPanel.add("South", realPanel);
        
        // resize
        chartPanel.setMinimumSize(new Dimension(10, 300));
        chartPanel.setPreferredSize(new Dimension(10, 300));
        
        getContentPane().add("Center", chartPanel);
        
        // The order section is reset only when a different alert is shown. The checkbox appears
        // only when the broker is enabled and allows alerts with orders, and is disabled while the
        // editor has a cross selected.
        if (separateCurrentInfo)
        {
            associateOrderCheckBox.setVisible(context.brokerEnabled && context.broker.usealertswithorder);
            associateOrderCheckBox.setSelected(currentAlert.order != null);
            associateOrderCheckBox.setEnabled(conditionEditor.isCrossSelected() == false);
            
            updateOrderPanel();
        }

        updateSubmitButton();
        
        removeButton.setVisible(alreadyExists);
        cancelButton.setVisible(!alreadyExists);

        // Components were swapped, so the window is re-laid out and resized before it is shown.
        invalidate();
        pack();
        
        setVisible(true);
    }
    
    /**
     * Shows exactly one of the time-zone panel and the trigger panel. The time-zone panel is shown
     * when currentAlert.isAnyActive(); currentAlert must be non-null.
     */
    public final void updateTimeModeVisibility()
    {
        if (currentAlert.isAnyActive())
        {
            timeModePanel.setVisible(true);
            triggerPanel.setVisible(false);
        }
        else
        {
            timeModePanel.setVisible(false);
            triggerPanel.setVisible(true);
        }
    }
    
    /**
     * Returns true when there is no alert or it has no items. The && chain checks the contract for
     * null before reading its flags, while &= still visits every item.
     */
    private boolean allConditionsValid()
    {
        boolean valid = true;
        
        if (currentAlert != null)
        {
            for (int i = 0 ; i<currentAlert.items.size() ; i++)
            {
                Instrument condition = (Instrument)currentAlert.items.get(i);
                valid &= (condition.getLegend().contract != null) && 
                         (condition.getLegend().contract.hasVolume) && 
                         (condition.getLegend().contract.isActive);
            }
        }
        
        return valid;
    }
    
    /**
     * Returns true as soon as any condition's legend reports a placeholder; false when there is no
     * alert or no item.
     */
    private boolean hasActiveCondition()
    {
        boolean hasActive = false;
        
        if (currentAlert != null)
        {
            for (int i = 0 ; i<currentAlert.items.size() ; i++)
            {
                Instrument condition = (Instrument)currentAlert.items.get(i);
                hasActive |= condition.getLegend().isPlaceholder();
            }
        }
        
        return hasActive;
    }
    
    /**
     * Forwards the pair to the editor only when each series is null or of kind 0, casting both to
     * LineDrawing. E.g. kind 0 with null is forwarded, while any kind-1 series makes the call do
     * nothing.
     */
    public final void setChartData(DrawObject series1, DrawObject series2)
    {
        if (((series1 == null) || (series1.getKind() == 0))
         && ((series2 == null) || (series2.getKind() == 0)))
            conditionEditor.replaceSeries(
                (LineDrawing)series1,
                (LineDrawing)series2);
    }
    
    /**
     * Hiding clears the editor and drops currentAlert, releasing it first if unregistered. After
     * this, methods that read currentAlert need a new showAlert.
     */
    public final void setVisible(boolean b)
    {
        super.setVisible(b);

        if (!b)
        {
            conditionEditor.clearAlert();
            if ((currentAlert != null) && (!context.alerts.contains(currentAlert)))
                currentAlert.release();
            currentAlert = null;
        }
    }
    
    public final void actionPerformed(ActionEvent e)
    {
        if (e.getActionCommand().equals("MODEACTIONADDALERTCONDITION"))
        {
            // A new condition is started only within the alert limit and after the current editor
            // content saves. The instruction panel then replaces the editor and the context moves
            // to mode 12.
            if (Alert.checkLimit(context))
            {
                if (conditionEditor.saveAlert())
                {
                    conditionEditor.clearAlert();
                    
                    conditionEditorHolder.removeAll();
                    conditionEditorHolder.add(newConditionPanel);
                    
                    invalidate();
                    pack();
            
                    context.setMode(12);
                    
                    pendingCondition = new AlertSeries(context);
                    pendingCondition.chart = currentAlert;
                }
            }
        }
        else if (e.getActionCommand().equals("MODEACTIONALERTVALIDATE"))
        {
            // Validation stops if the editor content does not save.
            if (conditionEditor.saveAlert())
            {
                // The order is built from the first condition's legend and the selected account. A
                // null order aborts, leaving the alert untriggered; otherwise the order and alert
                // point at each other.
                if (associateOrderCheckBox.isSelected() && (currentAlert.items.size() > 0))
                {
                    Order     order = null;
                    Instrument        condition = (Instrument)currentAlert.items.get(0);
                    Instrument2 useStudy = condition.getLegend();
                    
                    order = orderAlertPanel.buildOrder(useStudy, context.broker, context.broker.getManager().getSelectedAccount());
                    
                    if (order == null)
                        return;
                    
                    currentAlert.order = order;
                    
                    order.setData("alert", currentAlert);
                }
                else if (currentAlert.order != null)
                {
                    currentAlert.order.removeData("alert");
                    currentAlert.order = null;
                }
                
                // For an enabled alert with an order, the real-order warning is asked only when
                // every condition reports isEmpty, which is also true with no conditions. A
                // refused confirmation aborts.
                if ((currentAlert.order != null) && (!currentAlert.disabled))
                {
                    boolean   warningDisplayed = true;
                    
                    for (int i = 0 ; i < currentAlert.items.size() ; i++)
                        warningDisplayed = warningDisplayed && 
                            ((Instrument)currentAlert.items.get(i)).isEmpty();
                        
                    if ((warningDisplayed) &&
                        (!context.broker.getGuiManager().createRealOrderWarningFrame(
                            TextsManager.getString("order.alertwillbetriggeredmessage"),
                            TextsManager.getString("common.oktitle")).confirm()))
                        return;

                }
                
                currentAlert.trigger(true, false);
            }
        }
        else if (e.getActionCommand().equals("MODEACTIONALERTCANCEL"))
        {
            setVisible(false);
        }
        else if (e.getActionCommand().equals("MODEACTIONALERTREMOVE"))
        {
            // Removal forces the alert with true, then hides the dialog, which releases it only if
            // it is no longer registered.
            currentAlert.fireForced(true);
            setVisible(false);
        }
        else if (e.getActionCommand().equals("MODEITEMALERTENDOFPERIOD"))
        {
            // endOfPeriod is true only when the selected text equals the period-close label. Any
            // editor handler is then reset and updated to reflect the new mode.
            currentAlert.endOfPeriod = (triggerComboBox.selectedText().equals(
              TextsManager.getString("backtest.currentperiodclosetitle")));
               
            if (conditionEditor.handler != null)
            {
                conditionEditor.handler.resetState();
                conditionEditor.handler.update();
            }
        }
        else if (e.getActionCommand().equals("MODEACTIONREALTIMESITE"))
        {
            // Opens a new window with the locale and applet key appended as query parameters.
            context.applet.openUrl("&language="+TextsManager.getLocaleString()+
                "&appletkey="+context.applet.key, "_blank");
        }
        else if (e.getActionCommand().equals("MODEENABLEORDISABLEALERT"))
        {
            refreshControls();
        }
    }
    
    /**
     * Returns early when createButton is not yet set. With an order, the icon index is 1 for a buy
     * and 4 otherwise; without one it is -1. The text varies by alreadyExists and the order
     * choice.
     */
    public final void updateSubmitButton()
    {
        if (createButton == null)
            return;
        
        if (this.associateOrderCheckBox.isSelected())
        {
            boolean   buyOrder = orderAlertPanel.buyButton.isSelected();
            
            createButton.setIconIndex(buyOrder ? 1 : 4);
            createButton.setText(alreadyExists ? TextsManager.getString("alerts.modifyalertandorderbutton") :
                TextsManager.getString("alerts.createalertandorderbutton"));
        }
        else
        {
            createButton.setIconIndex(-1);
            createButton.setText(alreadyExists ? TextsManager.getString("alerts.modifyalertbutton") :
                TextsManager.getString("alerts.createalertbutton"));
        }
        
        createButton.repaint();
    }
    
    private void updateOrderPanel()
    {
        // Without an open push connection or a selected account the box is unticked. That change
        // fires itemStateChanged, which runs this method again in the unticked state, hiding the
        // panel.
        if (associateOrderCheckBox.isSelected() && 
            ((context.broker.isPushOpened() == false) || 
             (context.broker.getManager().getSelectedAccount() == null)))
        {
            associateOrderCheckBox.setSelected(false);
            return;
        }

        if (associateOrderCheckBox.isSelected())
        {
         
             // Loads the order from the first condition, so currentAlert needs at least one item
             // here. Button styles are updated around validate().
             Instrument      condition = (Instrument)currentAlert.items.get(0);
             Instrument2 useStudy = condition.getLegend();
             
             orderAlertPanel.loadOrder(
                 currentAlert.order, useStudy, context.broker, context.broker.getManager().getSelectedAccount());
             orderAlertPanel.updateButtonStyles(true);
             validate();
             orderAlertPanel.updateButtonStyles(false);
        }

        orderPanel.setVisible(associateOrderCheckBox.isSelected());
        pack();
    }
    
    /**
     * Every source path ends in updateSubmitButton. Ticking SMS also disables the disabled radio
     * and tries to deselect it; unticking re-enables it.
     */
    public final void itemStateChanged(ItemEvent e)
    {
        if (e.getSource() == associateOrderCheckBox)
        {
            updateOrderPanel();
            updateSubmitButton();
        }
        else if (e.getSource() == smsSendCheckBox)
        {
            updateSubmitButton();
        }
        else if (e.getSource() == smsAlertCheckBox)
        {
            smsStateSelector.setActive(smsAlertCheckBox.isSelected());
            updateSubmitButton();
            
            if (smsAlertCheckBox.isSelected())
            {
                disabledRadio.setEnabled(false);
                disabledRadio.setSelected(false);
            }
            else
            {
                disabledRadio.setEnabled(true);
            }
        }
    }

    /**
     * Skips adjusting events and an empty selection. It switches condition only while the dialog
     * is showing and the current editor content saves; otherwise the list keeps its new selection
     * without changing the editor.
     */
    public final void valueChanged(ListSelectionEvent evt)
    {
        if (evt.getValueIsAdjusting())
            return;
        
        if (conditionList.getSelectedIndex() == -1)
            return;
        
        if ((this.isShowing()) && (conditionEditor.saveAlert()))
        {
            Instrument       selectedCondition;
            int              selectedIndex = 0;
            int              itemCounter = 0;
            Instrument       condition;
            
            // the list only shows conditions that are not running
            for (int i = 0 ; i<currentAlert.items.size() ; i++)
            {
                condition = (Instrument)currentAlert.items.get(i);
                
                if (condition.isRunning())
                    continue;
                
                if (itemCounter == conditionList.getSelectedIndex())
                {
                    selectedIndex = i;
                    break;
                }
                
                itemCounter++;
            }

            selectedCondition = (Instrument)currentAlert.items.get(selectedIndex);
            
            showAlert(currentAlert, selectedCondition);
        }
        else
        {
            return;
        }
    }
    
    /**
     * Handles selector modes: 30 shows context.alertFrame, and 43 does nothing.
     */
    public final void searchIfNotEmpty(int mode, boolean selected)
    {
        switch (mode)
        {
        case 30:
            context.alertFrame.setVisible(true);
            break;
            
        case 43:
            break;
        
        // While refreshControls keeps the SMS checkbox disabled, a selected press on this selector
        // is turned back off instead of being mirrored into the checkbox.
        case 44:
            if (smsAlertCheckBox.isEnabled())
            {
                smsAlertCheckBox.setSelected(selected);
            }
            else
            {
                if (selected)
                    smsStateSelector.setActive(false);
            }
            
            updateSubmitButton();
        }
    }
}
