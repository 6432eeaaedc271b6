/*
 * A dialog for setting each market's trading hours and time zone, with a list of markets on the
 * left and the chosen market's settings on the right. Choosing an entry calls updateDisplay, which
 * stores the market in selected and loads its saved values from mainFrame.marketTimeRanges and
 * mainFrame.marketTimeOffsets, both keyed by market name, into the radio buttons and spinners.
 * itemStateChanged enables or disables the spinners to match the radio buttons. Validate writes
 * the controls back into the two maps and redraws all charts, Cancel reloads the saved values, and
 * Close only hides the dialog. The list shows nothing until refreshList fills it.
 */
package app.ui;

import General.TextsManager;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class MarketTimeDialog extends ManagedDialog
        implements ActionListener, ItemListener, ListSelectionListener {
    /**
     * Row i of this list shows the market stored under mainFrame.marketKeys entry i + 1, because
     * key 0 is never listed.
     */
    public ThemedList list;
    public JCheckBox weekendCheckBox;
    private JLabel nameLabel;
    private JLabel summaryLabel;
    JLabel statusLabel;

    /**
     * Set only by updateDisplay; actionPerformed reads it to know which market's entries Validate
     * writes.
     */
    private Market selected;
    /**
     * defaultRadio and customRadio form one group for the time range, and the next three buttons
     * form a second group for the time zone.
     */
    private JRadioButton defaultRadio;
    private JRadioButton customRadio;
    private JRadioButton marketRadio;
    private JRadioButton computerRadio;
    private JRadioButton timezoneRadio;
    private JSpinner fromHour;
    private JSpinner fromMinute;
    private JSpinner toHour;
    private JSpinner toMinute;
    /**
     * Holds a whole GMT hour offset from -12 to +13 and is enabled only while timezoneRadio is
     * chosen.
     */
    private JSpinner offsetSpinner;
    private ImageButton validateButton;
    private ImageButton cancelButton;
    private ImageButton closeButton;

    public MarketTimeDialog(final ChartController controller) {
        super(controller, controller.frame, true, true);
        setResizable(false);
        statusLabel = new JLabel();
        statusLabel.setOpaque(true);
        statusLabel.setBorder(BorderFactory.createEmptyBorder(1, 3, 1, 3));
        setTitle(TextsManager.getString("common.marketstimeframetitle"));

        list = new ThemedList(mainFrame);
        list.setCellRenderer(new PriceCellRenderer(this));
        // One market is edited at a time, so updateDisplay only needs the single selected index.
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.addListSelectionListener(this);
        final JScrollPane listScrollPane = new JScrollPane(list);

        nameLabel = new JLabel();
        applyFontSize(nameLabel, 8);
        final JLabel timeTableLabel = new JLabel(TextsManager.getString("common.timetabletitle"));
        applyFontSize(timeTableLabel, 8);
        final JLabel timeZoneLabel = new JLabel(TextsManager.getString("common.timezonetitle"));
        applyFontSize(timeZoneLabel, 8);

        final ButtonGroup group = new ButtonGroup();
        defaultRadio = new JRadioButton(" " + TextsManager.getString("common.defaultmarkettimetitle"), true);
        defaultRadio.addItemListener(this);
        group.add(defaultRadio);
        customRadio = new JRadioButton(" " + TextsManager.getString("common.custommarkettimetitle"), false);
        customRadio.addItemListener(this);
        group.add(customRadio);
        // Minute spinners run from 0 to 59 and their arrows step by 5. The "00" pattern pads
        // single digits, so 5 shows as "05".
        fromMinute = new JSpinner(new SpinnerNumberModel(0, 0, 59, 5));
        JSpinner.NumberEditor jspinnerEditor =
                (JSpinner.NumberEditor) fromMinute.getEditor();
        Dimension spinnerSize = jspinnerEditor.getTextField().getPreferredSize();
        jspinnerEditor.getTextField().setPreferredSize(new Dimension(spinnerSize.width,
                FontManager.heights[0] + 4));
        jspinnerEditor.getFormat().applyPattern("00");
        // The starting value of 9 is a placeholder, because updateDisplay overwrites every hour
        // spinner once a market is chosen.
        fromHour = new JSpinner(new SpinnerNumberModel(9, 0, 23, 1));
        jspinnerEditor =
                (JSpinner.NumberEditor) fromHour.getEditor();
        spinnerSize = jspinnerEditor.getTextField().getPreferredSize();
        jspinnerEditor.getTextField().setPreferredSize(new Dimension(spinnerSize.width,
                FontManager.heights[0] + 4));
        toMinute = new JSpinner(new SpinnerNumberModel(0, 0, 59, 5));
        jspinnerEditor =
                (JSpinner.NumberEditor) toMinute.getEditor();
        spinnerSize = jspinnerEditor.getTextField().getPreferredSize();
        jspinnerEditor.getTextField().setPreferredSize(new Dimension(spinnerSize.width,
                FontManager.heights[0] + 4));
        jspinnerEditor.getFormat().applyPattern("00");
        toHour = new JSpinner(new SpinnerNumberModel(9, 0, 23, 1));
        jspinnerEditor =
                (JSpinner.NumberEditor) toHour.getEditor();
        spinnerSize = jspinnerEditor.getTextField().getPreferredSize();
        jspinnerEditor.getTextField().setPreferredSize(new Dimension(spinnerSize.width,
                FontManager.heights[0] + 4));

        final ButtonGroup group2 = new ButtonGroup();
        marketRadio = new JRadioButton(" " + TextsManager.getString("common.markettimetitle"), true);
        marketRadio.addItemListener(this);
        group2.add(marketRadio);
        computerRadio = new JRadioButton(" " + TextsManager.getString("common.computertimetitle"), false);
        computerRadio.addItemListener(this);
        group2.add(computerRadio);
        timezoneRadio = new JRadioButton(" " + TextsManager.getString("common.setatimezonetitle")
                + ": " + TextsManager.getString("common.GMTtitle"), false);
        timezoneRadio.addItemListener(this);
        group2.add(timezoneRadio);
        // The range -12..13 cannot reach 31, the value updateDisplay treats as the computer-time
        // marker, so a chosen offset never looks like that marker.
        offsetSpinner = new JSpinner(new SpinnerNumberModel(0, -12, 13, 1));
        jspinnerEditor =
                (JSpinner.NumberEditor) offsetSpinner.getEditor();
        spinnerSize = jspinnerEditor.getTextField().getPreferredSize();
        jspinnerEditor.getTextField().setPreferredSize(new Dimension(spinnerSize.width,
                FontManager.heights[0] + 4));
        // Positive offsets show a sign, so 3 reads "+3" next to the "GMT" label of timezoneRadio.
        jspinnerEditor.getFormat().setPositivePrefix("+");

        validateButton = new ImageButton(TextsManager.getString("common.validatetitle"), mainFrame);
        // actionPerformed tells the buttons apart by these command strings, so each string must
        // match its branch there.
        validateButton.setActionCommand("MODEACTIONVALIDATEMARKETTIME");
        validateButton.addActionListener(this);
        cancelButton = new ImageButton(TextsManager.getString("common.canceltitle"), mainFrame);
        cancelButton.setActionCommand("MODEACTIONCANCELMARKETTIME");
        cancelButton.addActionListener(this);
        closeButton = new ImageButton(TextsManager.getString("common.closetitle"), mainFrame);
        closeButton.setActionCommand("MODEACTIONCLOSEMARKETTIME");
        closeButton.addActionListener(this);
        // Starts in the inverse of hideWeekendData, matching the handler in itemStateChanged.
        weekendCheckBox = new JCheckBox(" " + TextsManager.getString("common.displayweekenddata"), !mainFrame.hideWeekendData);
        // The listener is added after the starting state is set, so building the dialog neither
        // changes hideWeekendData nor redraws charts.
        weekendCheckBox.addItemListener(this);
        summaryLabel = new JLabel();

        final JPanel panel = new JPanel();
        panel.add(new JLabel(TextsManager.getString("common.fromtimetitle")));
        panel.add(fromHour);
        panel.add(fromMinute);
        panel.add(new JLabel(TextsManager.getString("common.totimetitle")));
        panel.add(toHour);
        panel.add(toMinute);
        final JPanel panel2 = new JPanel();
        panel2.add(validateButton);
        panel2.add(cancelButton);
        final JPanel panel3 = new JPanel();
        final GridBagLayout layout2 = new GridBagLayout();
        final GridBagConstraints constraints2 = new GridBagConstraints();
        panel3.setLayout(layout2);
        panel3.setBorder(ChartController.getLightBorder());
        final JPanel panel4 = new JPanel();
        final GridBagLayout layout3 = new GridBagLayout();
        panel4.setLayout(layout3);
        panel4.setBorder(ChartController.getLightBorder());
        final JPanel panel5 = new JPanel();
        final GridBagLayout layout4 = new GridBagLayout();
        final GridBagConstraints constraints3 = new GridBagConstraints();
        panel5.setLayout(layout4);
        panel5.setBorder(ChartController.getLightBorder());
        final JPanel panel6 = new JPanel();
        // One constraints object is changed and reused for many components. This works because
        // GridBagLayout.setConstraints keeps its own copy, so later changes don't affect
        // components that were already set.
        constraints2.fill = GridBagConstraints.NONE;
        constraints2.weightx = 1;
        constraints2.weighty = 0;
        // REMAINDER makes each component end its row, so unless the width is changed below, every
        // component gets a row to itself.
        constraints2.gridwidth = GridBagConstraints.REMAINDER;
        constraints2.insets = new Insets(10, 5, 10, 5);
        layout2.setConstraints(timeTableLabel, constraints2);
        layout3.setConstraints(timeZoneLabel, constraints2);
        constraints2.insets = new Insets(0, 5, 15, 5);
        layout2.setConstraints(panel, constraints2);
        constraints2.insets = new Insets(0, 5, 0, 5);
        layout2.setConstraints(summaryLabel, constraints2);
        constraints2.insets = new Insets(0, 5, 10, 5);
        layout2.setConstraints(panel2, constraints2);
        constraints2.fill = GridBagConstraints.HORIZONTAL;
        constraints2.insets = new Insets(5, 5, 0, 5);
        layout2.setConstraints(defaultRadio, constraints2);
        layout2.setConstraints(customRadio, constraints2);
        constraints2.fill = GridBagConstraints.NONE;
        constraints2.anchor = GridBagConstraints.WEST;
        layout3.setConstraints(marketRadio, constraints2);
        layout3.setConstraints(computerRadio, constraints2);
        constraints2.fill = GridBagConstraints.HORIZONTAL;
        constraints2.insets = new Insets(5, 5, 15, 5);
        layout3.setConstraints(panel6, constraints2);
        constraints2.fill = GridBagConstraints.NONE;
        // timezoneRadio and offsetSpinner get width 1 and are added in that order, so they share
        // one row, and panel6 (REMAINDER) then closes that row.
        constraints2.gridwidth = 1;
        constraints2.weightx = 0;
        layout3.setConstraints(offsetSpinner, constraints2);
        layout3.setConstraints(timezoneRadio, constraints2);
        // Components are placed in the order they are added, so the summary of default hours sits
        // under defaultRadio and the from/to spinners sit under customRadio.
        panel3.add(timeTableLabel);
        panel3.add(defaultRadio);
        panel3.add(summaryLabel);
        panel3.add(customRadio);
        panel3.add(panel);
        panel4.add(timeZoneLabel);
        panel4.add(marketRadio);
        panel4.add(computerRadio);
        panel4.add(timezoneRadio);
        panel4.add(offsetSpinner);
        panel4.add(panel6);
        constraints3.fill = GridBagConstraints.BOTH;
        constraints3.weightx = 1;
        constraints3.weighty = 1;
        constraints3.insets = new Insets(5, 5, 5, 5);
        constraints3.gridwidth = GridBagConstraints.REMAINDER;
        layout4.setConstraints(panel3, constraints3);
        layout4.setConstraints(panel4, constraints3);
        constraints3.fill = GridBagConstraints.HORIZONTAL;
        constraints3.weightx = 1;
        constraints3.weighty = 0;
        layout4.setConstraints(panel2, constraints3);
        constraints3.fill = GridBagConstraints.NONE;
        layout4.setConstraints(nameLabel, constraints3);
        panel5.add(nameLabel);
        panel5.add(panel3);
        panel5.add(panel4);
        panel5.add(panel2);
        final GridBagLayout layout5 = new GridBagLayout();
        final GridBagConstraints constraints4 = new GridBagConstraints();
        getContentPane().setLayout(layout5);
        constraints4.fill = GridBagConstraints.BOTH;
        constraints4.weightx = 1;
        constraints4.weighty = 1;
        constraints4.insets = new Insets(5, 5, 5, 5);
        // The list pane has width 1 and panel5 has REMAINDER, so the market list and the settings
        // panel sit side by side on the first row.
        constraints4.gridwidth = 1;
        layout5.setConstraints(listScrollPane, constraints4);
        constraints4.gridwidth = GridBagConstraints.REMAINDER;
        layout5.setConstraints(panel5, constraints4);
        // The check box and the Close button each take a row of their own at natural size, with no
        // vertical weight, so extra height goes to the list and the settings.
        constraints4.fill = GridBagConstraints.NONE;
        constraints4.weighty = 0;
        layout5.setConstraints(weekendCheckBox, constraints4);
        layout5.setConstraints(closeButton, constraints4);
        getContentPane().add(listScrollPane);
        getContentPane().add(panel5);
        getContentPane().add(weekendCheckBox);
        getContentPane().add(closeButton);
    }

    /**
     * Lists the markets of marketKeys from the second key on, when their number changed.
     */
    public final void refreshList() {
        // The list is rebuilt only when the market count changes. For example, 5 keys give 4 rows,
        // so a list that already has 4 rows is left as it is.
        if (list.getModel().getSize() == mainFrame.marketKeys.size() - 1) return;
        final java.util.Vector names = new java.util.Vector();
        // The loop starts at key 1, which gives the fixed offset of one between list rows and
        // marketKeys indices.
        for (int i = 1; i < mainFrame.marketKeys.size(); i++) {
            final Market market = (Market) mainFrame.marketsById.get(mainFrame.marketKeys.get(i));
            // A key with no market still gets an empty row, so the row positions stay lined up
            // with marketKeys.
            names.add(market != null ? market.name : "");
        }
        list.setListData(names);
    }

    public final void updateDisplay() {
        // With nothing selected, both selected and the controls keep their previous state.
        if (list.getSelectedIndex() == -1) return;
        // Adds 1 to the list index to get the marketKeys index, matching how refreshList skipped
        // key 0.
        selected = (Market) mainFrame.marketsById.get(
                mainFrame.marketKeys.get(list.getSelectedIndex() + 1));
        nameLabel.setText(selected.code);
        // Each label shows its offset with a sign: "+" for zero or positive values, while negative
        // numbers carry their own minus. The computer label uses the negated DateUtils.version,
        // and the market label uses timeScale.
        computerRadio.setText(" " + TextsManager.getString("common.computertimetitle") + " (" +
                TextsManager.getString("common.GMTtitle") + " " +
                ((-DateUtils.version >= 0) ? "+" : "") + (-DateUtils.version) + ")");
        marketRadio.setText(" " + TextsManager.getString("common.markettimetitle") + " (" +
                TextsManager.getString("common.GMTtitle") + " " +
                ((selected.timeScale >= 0) ? "+" : "") + selected.timeScale + ")");

        int value;
        // The stored offset chooses the time zone radio: no entry means market time, 31 means
        // computer time, and any other value is a fixed offset loaded into the enabled spinner.
        if (mainFrame.marketTimeOffsets.containsKey(selected.name)) {
            // 31 marks "use the computer's time zone"
            if ((value = ((Integer) mainFrame.marketTimeOffsets.get(selected.name)).intValue()) == 31) {
                computerRadio.setSelected(true);
                offsetSpinner.setEnabled(false);
                offsetSpinner.setValue(new Integer(0));
            } else {
                timezoneRadio.setSelected(true);
                offsetSpinner.setEnabled(true);
                offsetSpinner.setValue(new Integer(value));
            }
        } else {
            marketRadio.setSelected(true);
            offsetSpinner.setEnabled(false);
            offsetSpinner.setValue(new Integer(0));
        }

        // A stored range is a string such as "93000_170500". The text before the underscore is the
        // start and the text after it is the end, each an int built by actionPerformed.
        if (mainFrame.marketTimeRanges.containsKey(selected.name)) {
            // The spinners are enabled here by hand because setSelected on a button that is
            // already selected fires no ItemEvent, so itemStateChanged would not run.
            customRadio.setSelected(true);
            fromHour.setEnabled(true);
            toHour.setEnabled(true);
            fromMinute.setEnabled(true);
            toMinute.setEnabled(true);
            String value2 = (String) mainFrame.marketTimeRanges.get(selected.name);
            value = Integer.parseInt(value2.substring(0, value2.indexOf("_")));
            fromHour.setValue(new Integer(DateUtils.getHour(value)));
            fromMinute.setValue(new Integer(DateUtils.getMinute(value)));
            value = Integer.parseInt(value2.substring(value2.indexOf("_") + 1));
            toHour.setValue(new Integer(DateUtils.getHour(value)));
            toMinute.setValue(new Integer(DateUtils.getMinute(value)));
        } else {
            defaultRadio.setSelected(true);
            fromHour.setEnabled(false);
            toHour.setEnabled(false);
            fromMinute.setEnabled(false);
            toMinute.setEnabled(false);
        }
        // The market's default start is its start time passed through DateUtils.addDaysToInt with
        // 60 × timeScale. When the start and end times are equal, 0 is used instead.
        final int start = (selected.getStartTime(null) != selected.getEndTime(null))
                ? DateUtils.addDaysToInt(selected.getStartTime(null), 60 * selected.timeScale) : 0;
        // Default hours fill the spinners only when no custom range is stored, so a saved range
        // loaded above is not overwritten.
        if (!mainFrame.marketTimeRanges.containsKey(selected.name)) {
            fromHour.setValue(new Integer(DateUtils.getHour(start)));
            fromMinute.setValue(new Integer(DateUtils.getMinute(start)));
        }
        // The summary always shows the market's default hours, even when a custom range is active.
        String s = TextsManager.getString("common.fromtimetitle") + "  "
                + DateUtils.getHour(start) + ":" + DateUtils.formatMinute(start);
        // The default end is the market's end time passed through DateUtils.addTimeOfDay with 60 ×
        // timeScale. It is also 0 when the start and end times are equal.
        final int end = (selected.getStartTime(null) != selected.getEndTime(null))
                ? DateUtils.addTimeOfDay(selected.getEndTime(null), 1, 60 * selected.timeScale, 0, false) : 0;
        if (!mainFrame.marketTimeRanges.containsKey(selected.name)) {
            toHour.setValue(new Integer(DateUtils.getHour(end)));
            toMinute.setValue(new Integer(DateUtils.getMinute(end)));
        }
        s += "  " + TextsManager.getString("common.totimetitle") + "  " + DateUtils.getHour(end)
                + ":" + DateUtils.formatMinute(end);
        summaryLabel.setText(s);
    }

    public final void valueChanged(final ListSelectionEvent listSelectionEvent) {
        // Skips the events fired while a selection is still changing, so each completed choice
        // reloads the controls once.
        if (listSelectionEvent.getValueIsAdjusting()) return;
        updateDisplay();
    }

    public final void actionPerformed(final ActionEvent actionEvent) {
        if (actionEvent.getActionCommand().equals("MODEACTIONVALIDATEMARKETTIME")) {
            // Choosing Default deletes any stored range, so the market goes back to the hours
            // computed in updateDisplay.
            if (defaultRadio.isSelected()) {
                mainFrame.marketTimeRanges.remove(selected.name);
            } else {
                // Times are stored as hour × 10000 + minute × 100. For example, 9:30 becomes 93000
                // and 17:05 becomes 170500, saved as "93000_170500".
                int start = ((Integer) fromHour.getValue()).intValue() * 10000
                        + ((Integer) fromMinute.getValue()).intValue() * 100;
                int end = ((Integer) toHour.getValue()).intValue() * 10000
                        + ((Integer) toMinute.getValue()).intValue() * 100;
                // An end earlier than the start is raised to the start, but an end of 0 (00:00) is
                // kept. For example, 17:00 to 09:00 is saved as "170000_170000", while 17:00 to
                // 00:00 is saved as "170000_0".
                if ((end < start) && (end != 0)) end = start;
                final String repr = String.valueOf(start) + "_" + String.valueOf(end);
                mainFrame.marketTimeRanges.put(selected.name, repr);
            }
            // Market time removes the entry, computer time stores 31, and a fixed zone stores the
            // spinner's whole-hour offset.
            if (marketRadio.isSelected()) {
                mainFrame.marketTimeOffsets.remove(selected.name);
            } else if (computerRadio.isSelected()) {
                mainFrame.marketTimeOffsets.put(selected.name,
                        new Integer(31));
            } else {
                mainFrame.marketTimeOffsets.put(selected.name,
                        (Integer) offsetSpinner.getValue());
            }
            // Charts are redrawn only after both maps have been updated, so they see the range and
            // the offset together.
            mainFrame.refreshAllCharts();
        } else if (actionEvent.getActionCommand().equals("MODEACTIONCANCELMARKETTIME")) {
            // Cancel discards unsaved edits by reloading the stored values for the same market.
            updateDisplay();
        } else if (actionEvent.getActionCommand().equals("MODEACTIONCLOSEMARKETTIME")) {
            // Close only hides the dialog. Settings saved by Validate remain, and unsaved edits
            // stay in the controls.
            setVisible(false);
        }
    }

    /**
     * The handler does not check whether an item was selected or deselected. When the choice moves
     * within a group, the old button's deselection fires before the new button's selection, so the
     * newly chosen button's branch runs last and decides which spinners are enabled.
     */
    public final void itemStateChanged(final ItemEvent itemEvent) {
        if (itemEvent.getSource() == defaultRadio) {
            fromHour.setEnabled(false);
            toHour.setEnabled(false);
            fromMinute.setEnabled(false);
            toMinute.setEnabled(false);
        } else if (itemEvent.getSource() == customRadio) {
            fromHour.setEnabled(true);
            toHour.setEnabled(true);
            fromMinute.setEnabled(true);
            toMinute.setEnabled(true);
        } else if (itemEvent.getSource() == timezoneRadio) {
            offsetSpinner.setEnabled(true);
        } else if ((itemEvent.getSource() == marketRadio)
                || (itemEvent.getSource() == computerRadio)) {
            // Market time and computer time take no offset value, so the spinner is disabled. Its
            // value is reset to 0 only by updateDisplay.
            offsetSpinner.setEnabled(false);
        } else if (itemEvent.getSource() == weekendCheckBox) {
            // The check box is the inverse of hideWeekendData. Unlike the time settings, this takes
            // effect at once, without Validate.
            mainFrame.hideWeekendData = !weekendCheckBox.isSelected();
            mainFrame.refreshAllCharts();
        }
    }

}
