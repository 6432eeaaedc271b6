/*
 * Dialog that edits the reference settings held by a PriceIndicator's graph. The scale buttons map
 * to refMode 0 (percent), 1 (base) and 2 (price). The method buttons map to refType 0 (high), 1
 * (low), 2 (date) and 3 (left date), with the spinners supplying the date. The constructor builds
 * the controls and then loads them from the current settings, unpacking refDate into the spinners.
 * The OK button calls applyReference, which writes refMode directly, passes the type to
 * setScaleAndDecimals and, for the date type, first packs the spinners into refDate.
 */
package app.ui;

import General.TextsManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerListModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

/**
 * Dialog for reference settings.
 * */
public final class ReferenceDialog extends ManagedDialog implements ActionListener {

    /**
     * Scale group: percent, base and price stand for refMode 0, 1 and 2.
     */
    private JRadioButton percentButton;
    private JRadioButton baseButton;
    private JRadioButton priceButton;

    /**
     * Method group: high, low, date and left date stand for refType 0, 1, 2 and 3.
     */
    private JRadioButton highButton;
    private JRadioButton lowButton;
    private JRadioButton dateButton;
    private JRadioButton leftDateButton;
    /**
     * Public and created disabled; applyReference still packs their values into refDate.
     */
    public JSpinner hourSpinner;
    public JSpinner minuteSpinner;
    private JSpinner daySpinner;
    private JSpinner yearSpinner;
    private JSpinner monthSpinner;

    public PriceIndicator settings;
    /**
     * The graph object whose refMode, refType and refDate fields this dialog reads and writes.
     */
    private ChartPanel3 referenceSettings;

    /**
     * Creates the reference dialog.
     *
     * @param mainFrame
     *            parent frame
     * @param extractor
     *            holder of the reference settings
     */
    public ReferenceDialog(final ChartController mainFrame, final PriceIndicator extractor) {
        // The owner is the data model's container only if that is a Frame; otherwise null is
        // passed as the owner.
        super(mainFrame, extractor.dataModel.container instanceof Frame ? (Frame) extractor.dataModel.container : null, true, true);
        setResizable(false);
        settings = extractor;
        referenceSettings = settings.graph;
        getContentPane().setLayout(new BorderLayout());
        setTitle(TextsManager.getString("common.comparisonmodetitle"));
        final JPanel jPanel = new JPanel();
        final GridBagLayout gridBagLayout = new GridBagLayout();
        final GridBagConstraints gridBagConstraints = new GridBagConstraints();
        jPanel.setLayout(gridBagLayout);
        final JLabel scaleLabel = new JLabel(TextsManager.getString("common.scaletitle") + " :");
        applyFontSize(scaleLabel, 8);
        final ButtonGroup buttonGroup = new ButtonGroup();
        percentButton = new JRadioButton(" " + TextsManager.getString("common.percentmethod"), true);
        buttonGroup.add(percentButton);
        this.mainFrame.registerComponentTitle(percentButton, "reference100");
        baseButton = new JRadioButton(" " + TextsManager.getString("common.basemethod"), false);
        buttonGroup.add(baseButton);
        this.mainFrame.registerComponentTitle(baseButton, "reference0");
        priceButton = new JRadioButton(" " + TextsManager.getString("common.pricemethod"), false);
        buttonGroup.add(priceButton);
        this.mainFrame.registerComponentTitle(priceButton, "referenceprice");
        final JLabel methodLabel = new JLabel(TextsManager.getString("common.methodtitle") + " :");
        applyFontSize(methodLabel, 8);
        final ButtonGroup methodGroup = new ButtonGroup();
        highButton = new JRadioButton(" " + TextsManager.getString("common.msgScaleMax"), false);
        methodGroup.add(highButton);
        this.mainFrame.registerComponentTitle(highButton, "referencehigh");
        lowButton = new JRadioButton(" " + TextsManager.getString("common.msgScaleMin"), false);
        methodGroup.add(lowButton);
        this.mainFrame.registerComponentTitle(lowButton, "referencelow");
        dateButton = new JRadioButton(" " + TextsManager.getString("common.msgScaleDate") + " :", false);
        methodGroup.add(dateButton);
        this.mainFrame.registerComponentTitle(dateButton, "referencedate");
        leftDateButton = new JRadioButton(" " + TextsManager.getString("common.msgScaleLeftDate"), true);
        methodGroup.add(leftDateButton);
        this.mainFrame.registerComponentTitle(leftDateButton, "referenceleftdate");
        final JLabel dayLabel = new JLabel(TextsManager.getString("common.daylabeltitle")
                + " :", SwingConstants.CENTER);
        // Starts at DateUtils.day and allows 1 to 31 for every month; applyReference corrects
        // impossible days with DateUtils.clampDayOfMonth. SpinnerNumberModel throws if the start
        // value lies outside the range.
        daySpinner = new JSpinner(new SpinnerNumberModel(DateUtils.day, 1, 31, 1));
        JSpinner.NumberEditor dayEditor;
        dayEditor = (JSpinner.NumberEditor) daySpinner.getEditor();
        Dimension preferredSize;
        preferredSize = dayEditor.getTextField().getPreferredSize();
        // Keeps the editor's preferred width but fixes its height to the first font height plus 4;
        // the other spinners below get the same treatment.
        dayEditor.getTextField().setPreferredSize(new Dimension(preferredSize.width, FontManager.heights[0] + 4));
        final JLabel monthLabel = new JLabel(TextsManager.getString("common.monthlabeltitle")
                + " :", SwingConstants.CENTER);
        // The spinner's value is a month name String; applyReference looks its position up again
        // to recover the month number.
        monthSpinner = new JSpinner(new SpinnerListModel(DateUtils.monthNames));
        // DateUtils.month is used as 1-based, so 1 is subtracted to index the names array.
        monthSpinner.setValue(DateUtils.monthNames[DateUtils.month - 1]);
        JSpinner.ListEditor monthEditor;
        monthEditor = (JSpinner.ListEditor) monthSpinner.getEditor();
        monthEditor.getTextField().setHorizontalAlignment(SwingConstants.CENTER);
        preferredSize = monthEditor.getTextField().getPreferredSize();
        monthEditor.getTextField().setPreferredSize(new Dimension(preferredSize.width + 10, FontManager.heights[0] + 4));
        final JLabel yearLabel = new JLabel(TextsManager.getString("common.yearlabeltitle")
                + " :", SwingConstants.CENTER);
        // Allowed years run from 1950 to DateUtils.year + 5; the model starts at 1950 and is moved
        // to DateUtils.year just below.
        yearSpinner = new JSpinner(new SpinnerNumberModel(1950, 1950, DateUtils.year + 5, 1));
        JSpinner.NumberEditor yearEditor;
        yearEditor = (JSpinner.NumberEditor) yearSpinner.getEditor();
        preferredSize = yearEditor.getTextField().getPreferredSize();
        yearEditor.getTextField().setPreferredSize(new Dimension(preferredSize.width, FontManager.heights[0] + 4));
        // Without this the number format would insert a thousands separator into the year.
        yearEditor.getFormat().setGroupingUsed(false);
        yearSpinner.setValue(new Integer(DateUtils.year));
        final JLabel hourLabel = new JLabel(TextsManager.getString("common.hourlabeltitle")
                + " :", SwingConstants.CENTER);
        hourSpinner = new JSpinner(new SpinnerNumberModel(9, 0, 23, 1));
        JSpinner.NumberEditor hourEditor;
        hourEditor = (JSpinner.NumberEditor) hourSpinner.getEditor();
        preferredSize = hourEditor.getTextField().getPreferredSize();
        hourEditor.getTextField().setPreferredSize(new Dimension(preferredSize.width, FontManager.heights[0] + 4));
        hourSpinner.setEnabled(false);
        final JLabel minuteLabel = new JLabel(TextsManager.getString("common.minutelabeltitle")
                + " :", SwingConstants.CENTER);
        minuteSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 59, 1));
        JSpinner.NumberEditor minuteEditor;
        minuteEditor = (JSpinner.NumberEditor) minuteSpinner.getEditor();
        preferredSize = minuteEditor.getTextField().getPreferredSize();
        minuteEditor.getTextField().setPreferredSize(new Dimension(preferredSize.width, FontManager.heights[0] + 4));
        // Pads minutes to two digits, so 5 shows as 05.
        minuteEditor.getFormat().applyPattern("00");
        minuteSpinner.setEnabled(false);
        final JButton okButton = new ImageButton(TextsManager.getString("common.oktitle"), this.mainFrame);
        okButton.setActionCommand("MODEACTIONOKREFERENCE");
        okButton.addActionListener(this);
        final JPanel datePanel = new JPanel();
        final JPanel timePanel = new JPanel();
        // The OK button uses RELATIVE; everything else uses REMAINDER, so each label, button and
        // panel sits on its own row.
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(10, 20, 10, 20);
        gridBagConstraints.gridwidth = GridBagConstraints.RELATIVE;
        gridBagLayout.setConstraints(okButton, gridBagConstraints);
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.insets = new Insets(0, 10, 0, 10);
        gridBagLayout.setConstraints(scaleLabel, gridBagConstraints);
        gridBagLayout.setConstraints(methodLabel, gridBagConstraints);
        gridBagLayout.setConstraints(datePanel, gridBagConstraints);
        gridBagLayout.setConstraints(timePanel, gridBagConstraints);
        // The anchor changes only after the labels and panels are registered, so those stay
        // centred while the radio buttons align left.
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagLayout.setConstraints(percentButton, gridBagConstraints);
        gridBagLayout.setConstraints(baseButton, gridBagConstraints);
        gridBagLayout.setConstraints(priceButton, gridBagConstraints);
        gridBagLayout.setConstraints(dateButton, gridBagConstraints);
        gridBagLayout.setConstraints(highButton, gridBagConstraints);
        gridBagLayout.setConstraints(leftDateButton, gridBagConstraints);
        gridBagLayout.setConstraints(lowButton, gridBagConstraints);
        datePanel.add(dayLabel);
        datePanel.add(daySpinner);
        datePanel.add(monthLabel);
        datePanel.add(monthSpinner);
        datePanel.add(yearLabel);
        datePanel.add(yearSpinner);
        timePanel.add(hourLabel);
        timePanel.add(hourSpinner);
        timePanel.add(minuteLabel);
        timePanel.add(minuteSpinner);
        // The add order fixes the row order; the left-date option is shown first in the method
        // group.
        jPanel.add(scaleLabel);
        jPanel.add(percentButton);
        jPanel.add(baseButton);
        jPanel.add(priceButton);
        jPanel.add(methodLabel);
        jPanel.add(leftDateButton);
        jPanel.add(highButton);
        jPanel.add(lowButton);
        jPanel.add(dateButton);
        jPanel.add(datePanel);
        jPanel.add(timePanel);
        jPanel.add(okButton);
        getContentPane().add(jPanel);
        validate();

        // Initialize dialog for given settings
        percentButton.setSelected(referenceSettings.refMode == 0);
        // If refMode is none of 0 to 2, no true is passed here, so percent, created selected,
        // stays chosen; for refType outside 0 to 3, left date stays chosen in the same way.
        baseButton.setSelected(referenceSettings.refMode == 1);
        priceButton.setSelected(referenceSettings.refMode == 2);
        highButton.setSelected(referenceSettings.refType == 0);
        lowButton.setSelected(referenceSettings.refType == 1);
        leftDateButton.setSelected(referenceSettings.refType == 3);
        dateButton.setSelected(referenceSettings.refType == 2);
        final long date;
        yearSpinner.setValue(new Integer
                ((int) ((date = referenceSettings.refDate) / 10000000000L)));
        // getMonth is used as 1-based, hence the -1 to index the name array.
        monthSpinner.setValue(DateUtils.monthNames[DateUtils
                .getMonth(referenceSettings.refDate) - 1]);
        daySpinner.setValue(new Integer
                (DateUtils.getDay(referenceSettings.refDate)));
        hourSpinner.setValue(new Integer
                (DateUtils.getHour(referenceSettings.refDate)));
        minuteSpinner.setValue(new Integer
                (DateUtils.getMinute(referenceSettings.refDate)));
    }

    /**
     * Applies the selected reference settings and hides the dialog.
     */
    public final boolean applyReference() {
        // Written straight into the field; anything other than percent or base becomes 2.
        if (percentButton.isSelected())
            referenceSettings.refMode = 0;
        else if (baseButton.isSelected())
            referenceSettings.refMode = 1;
        else
            referenceSettings.refMode = 2;
        // The type is passed as the second argument of setScaleAndDecimals (high 0, low 1, left
        // date 3, date 2), always with a first argument of 2.
        if (highButton.isSelected())
            referenceSettings.setScaleAndDecimals(2, 0);
        else if (lowButton.isSelected())
            referenceSettings.setScaleAndDecimals(2, 1);
        else if (leftDateButton.isSelected())
            referenceSettings.setScaleAndDecimals(2, 3);
        else if (dateButton.isSelected()) {
            final int day = ((Integer) daySpinner.getValue())
                    .intValue();
            final String monthName = (String) monthSpinner.getValue();
            int monthNumber;
            // Linear search for the chosen name; it stops at the first match, or at
            // monthNames.length if none matches.
            for (monthNumber = 0; (monthNumber < DateUtils.monthNames.length
                    && (!DateUtils.monthNames[monthNumber]
                    .equals(monthName))); monthNumber++) {
                /* empty */
            }
            // Converts the 0-based position to a 1-based month, so the third name gives month 3.
            monthNumber++;
            // Packs year, month, clamped day, hour, minute and 0 seconds; clampDayOfMonth receives
            // the same year and month so the day fits that month.
            referenceSettings.refDate = DateUtils.pack
                    (((Integer) yearSpinner.getValue()).intValue(),
                            monthNumber, DateUtils.clampDayOfMonth(((Integer) yearSpinner
                                            .getValue()).intValue(), monthNumber,
                            day), ((Integer) hourSpinner
                            .getValue()).intValue(), ((Integer) minuteSpinner
                            .getValue()).intValue(), 0);
            // The date is stored before the mode is set, so setScaleAndDecimals sees the new date.
            referenceSettings.setScaleAndDecimals(2, 2);
        }
        // The dialog hides and the method returns true whichever branch ran.
        setVisible(false);
        return true;
    }

    public final void actionPerformed(final ActionEvent event) {
        // Only OK applies the settings; closing the dialog any other way leaves the graph
        // unchanged.
        if (event.getActionCommand().equals("MODEACTIONOKREFERENCE"))
            applyReference();
    }
}
