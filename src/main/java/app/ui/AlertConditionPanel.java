/*
 * Edits one condition of an alert inside an AlertCreationFrame, using a GridBagLayout panel of
 * curve, cross and period combo boxes, a price field, a date chooser, hour and minute spinners and
 * a remove button. setAlert binds an Instrument and picks a handler: TriggerPanelController when
 * the instrument is ready, AlertEditor otherwise. That handler then drives the widgets, and
 * saveAlert writes the frame's choices back into the alert. Combo box, focus and key events go to
 * the handler or to the frame according to their action command. setAlert sets alert and handler
 * together, and clearAlert clears them together.
 */
package app.ui;

import General.TextsManager;
import com.toedter.calendar.JDateChooser;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

public final class AlertConditionPanel extends JPanel implements ActionListener, FocusListener, KeyListener
{
    /**
     * The condition being edited. It is null until setAlert runs and again after clearAlert, and
     * saveAlert then reports success without changing anything.
     */
    public Instrument alert;
    private JLabel titleLabel;
    private JLabel detailLabel;
    protected JTextField valueField;
    protected JTextField priceField;
    protected SelectableComboBox crossChoice;
    protected SelectableComboBox curveChoice;
    protected SelectableComboBox curveChoice2;
    protected SelectableComboBox periodChoice;
    private JButton removeButton;
    /**
     * The alert's symbol, kept equal to alert.symbol by setAlert and replaceSeries.
     */
    protected LineDrawing series;
    protected ChartController chart;
    public AlertCreationFrame editor;
    /**
     * Controller for the bound alert; resetState is called on it before it is replaced or dropped.
     */
    public AbstractDateControl handler;
    /**
     * Built on first use by getDateChooser, which the constructor calls once.
     */
    protected JDateChooser dateChooser;
    protected JSpinner hourSpinner;
    protected JSpinner minuteSpinner;
    protected JPanel hourPanel;
    protected JPanel curvePanel;
    protected JPanel conditionPanel;
    protected JPanel timePanel;

    public AlertConditionPanel(ChartController chart, AlertCreationFrame editor)
    {
        this.chart = chart;
        this.editor = editor;
        AlertConditionPanel panel = this;
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        panel.setLayout(layout);
        // Each title is the localized text followed by " :".
        JLabel alertTypeLabel = new JLabel(new StringBuffer().append(TextsManager.getString("alerts.alerttypetitle")).append(" :").toString());
        JLabel timeUnitLabel = new JLabel(new StringBuffer().append(TextsManager.getString("alerts.timeunittitle")).append(" :").toString());
        panel.titleLabel = new JLabel();
        panel.editor.applyFontSize(panel.titleLabel, 8);
        panel.detailLabel = new JLabel();
        panel.valueField = new ThemedTextField(8);
        // Alignment 4 is SwingConstants.RIGHT, so numbers line up on the right.
        panel.valueField.setHorizontalAlignment(4);
        JLabel spacerLabel = new JLabel("");
        panel.priceField = new ThemedTextField(8);
        panel.priceField.setHorizontalAlignment(4);
        panel.priceField.addFocusListener(panel);
        panel.priceField.addKeyListener(panel);
        // This action command ties the button to the removal branch of actionPerformed.
        panel.removeButton = new ImageButton(TextsManager.getString("alerts.removeconditiontitle"), panel.chart);
        panel.removeButton.setActionCommand("MODEACTIONALERTCONDITIONREMOVE");
        panel.removeButton.addActionListener(panel);
        panel.crossChoice = new SelectableComboBox("MODEITEMCROSSCHOICE");
        // These five texts are the ones setAlert selects by text and isCrossSelected compares
        // against, so they must stay in step.
        panel.crossChoice.addItemEntry(new IndicatorCell(new JLabel(" > ")));
        panel.crossChoice.addItemEntry(new IndicatorCell(new JLabel(" > = ")));
        panel.crossChoice.addItemEntry(new IndicatorCell(new JLabel(" < = ")));
        panel.crossChoice.addItemEntry(new IndicatorCell(new JLabel(" < ")));
        panel.crossChoice.addItemEntry(new IndicatorCell(new JLabel(ChartController.ALL_CROSSINGS_TITLE)));
        panel.crossChoice.addActionListener(panel);
        panel.curveChoice = new SelectableComboBox("MODEITEMALERTCOURBE");
        panel.curveChoice.addActionListener(panel);
        panel.curveChoice.setForeground(Alert.lossColor);
        panel.curveChoice2 = new SelectableComboBox("MODEITEMALERTCOURBE2");
        panel.curveChoice2.setForeground(Alert.profitColor);
        panel.curveChoice2.addActionListener(panel);
        panel.periodChoice = new SelectableComboBox("MODEITEMALERTCOURBE2");
        panel.periodChoice.addActionListener(panel);
        panel.periodChoice.setForeground(Alert.profitColor);
        panel.periodChoice.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("backtest.currentperiodtitle"))));
        panel.periodChoice.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("backtest.previousperiodtitle"))));
        panel.hourPanel = new JPanel();
        // Axis 0 is BoxLayout.X_AXIS, which lays the hour and minute controls out in one row.
        panel.hourPanel.setLayout(new BoxLayout(panel.hourPanel, 0));
        JLabel hourLabel = new JLabel(new StringBuffer().append(TextsManager.getString("common.hourlabeltitle")).append(" :").toString(), 0);
        // Hours run from 0 to 23 and start at 9; the minute spinner below runs from 0 to 59 and
        // starts at 0, both in steps of 1.
        panel.hourSpinner = new JSpinner(new SpinnerNumberModel(9, 0, 23, 1));
        JSpinner.NumberEditor hourEditor;
        Dimension preferredSize = (hourEditor = (JSpinner.NumberEditor)panel.hourSpinner.getEditor()).getTextField().getPreferredSize();
        // Keeps the editor's natural width but fixes its height to the first font height plus 4
        // pixels.
        hourEditor.getTextField().setPreferredSize(new Dimension(preferredSize.width, FontManager.heights[0] + 4));
        JLabel minuteLabel = new JLabel(new StringBuffer().append(TextsManager.getString("common.minutelabeltitle")).append(" :").toString(), 0);
        panel.minuteSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 59, 1));
        JSpinner.NumberEditor minuteEditor;
        Dimension minutePreferredSize = (minuteEditor = (JSpinner.NumberEditor)panel.minuteSpinner.getEditor()).getTextField().getPreferredSize();
        minuteEditor.getTextField().setPreferredSize(new Dimension(minutePreferredSize.width, FontManager.heights[0] + 4));
        // Pattern "00" shows single-digit minutes with a leading zero, so 5 appears as 05.
        minuteEditor.getFormat().applyPattern("00");
        panel.hourPanel.add(hourLabel);
        panel.hourPanel.add(panel.hourSpinner);
        panel.hourPanel.add(new JLabel("  "));
        panel.hourPanel.add(minuteLabel);
        panel.hourPanel.add(panel.minuteSpinner);
        panel.curvePanel = new JPanel();
        panel.curvePanel.add(panel.curveChoice2);
        panel.curvePanel.add(panel.priceField);
        panel.conditionPanel = new JPanel();
        panel.conditionPanel.add(panel.getDateChooser());
        panel.timePanel = new JPanel();
        panel.timePanel.add(timeUnitLabel);
        panel.timePanel.add(panel.detailLabel);
        // fill 0 is NONE and gridwidth 0 is REMAINDER, so each component given these constraints
        // ends its grid row. setConstraints stores a copy, which lets the same object be changed
        // and reused.
        constraints.fill = 0;
        constraints.weighty = 1.0;
        constraints.gridwidth = 0;
        constraints.insets = new Insets(2, 2, 2, 2);
        constraints.weightx = 0.0;
        // The spacer keeps weightx 0, while the full-row components below get 1.
        layout.setConstraints(spacerLabel, constraints);
        constraints.weightx = 1.0;
        layout.setConstraints(panel.timePanel, constraints);
        layout.setConstraints(panel.titleLabel, constraints);
        layout.setConstraints(panel.removeButton, constraints);
        layout.setConstraints(panel.crossChoice, constraints);
        layout.setConstraints(panel.curvePanel, constraints);
        layout.setConstraints(panel.periodChoice, constraints);
        layout.setConstraints(panel.hourPanel, constraints);
        layout.setConstraints(panel.conditionPanel, constraints);
        // gridwidth 1 lets each of these components share a row with the next component added.
        constraints.gridwidth = 1;
        layout.setConstraints(panel.valueField, constraints);
        layout.setConstraints(timeUnitLabel, constraints);
        layout.setConstraints(panel.curveChoice, constraints);
        layout.setConstraints(alertTypeLabel, constraints);
        // The add order builds the rows. First come the title and the time panel. Next,
        // curveChoice and valueField sit on one row that the spacer closes. Then the cross choice,
        // curve panel, date, time, period and remove button each take a row of their own.
        panel.add(panel.titleLabel);
        panel.add(panel.timePanel);
        panel.add(panel.curveChoice);
        panel.add(panel.valueField);
        panel.add(spacerLabel);
        panel.add(panel.crossChoice);
        panel.add(panel.curvePanel);
        panel.add(panel.conditionPanel);
        panel.add(panel.hourPanel);
        panel.add(panel.periodChoice);
        panel.add(panel.removeButton);
    }

    protected final JDateChooser getDateChooser()
    {
        // The chooser is built once and then cached. DateUtils is initialized first because its
        // calendar and current time supply the defaults.
        if(dateChooser == null)
        {
            if(!DateUtils.initialized)
            {
                DateUtils.initialize();
            }

            DateLabel dateLabel;
            (dateLabel = new DateLabel()).setHorizontalAlignment(4);
            dateChooser = new JDateChooser(null, DateUtils.calendar.getTime(), null, dateLabel);
            dateChooser.setLocale(TextsManager.getLocale());
            dateChooser.getCalendarButton().setBackground(getBackground());
            dateChooser.getJCalendar().setSundayForeground(Color.RED);
            dateChooser.getJCalendar().getDayChooser().addDateEvaluator(new CalendarFilter2(this));
            // selectable range: from the current date to one year later
            long time;
            // The start day is built from DateUtils.currentTime, whose digits above 10^10 give the
            // year. getMonth is reduced by 1 because GregorianCalendar counts months from 0. The
            // end is a clone of the start with field 1, Calendar.YEAR, raised by one.
            Calendar startCalendar;
            Calendar endCalendar;
            (endCalendar = (Calendar)(startCalendar = new GregorianCalendar((int)((time = DateUtils.currentTime) / 10000000000L), DateUtils.getMonth(DateUtils.currentTime) - 1, DateUtils.getDay(DateUtils.currentTime))).clone()).set(1, endCalendar.get(1) + 1);
            dateChooser.setSelectableDateRange(startCalendar.getTime(), endCalendar.getTime());
        }

        return dateChooser;
    }

    /**
     * The instrument must be an AlertSeries when isReady is true and a ConditionalOrder otherwise,
     * because the new handler casts it to that type.
     */
    public final void setAlert(Instrument alert, boolean visible)
    {
        if(handler != null)
        {
            // The previous handler is reset before it is replaced.
            handler.resetState();
        }

        if(alert.isReady())
        {
            handler = new TriggerPanelController((AlertSeries)alert, this);
        }
        else
        {
            handler = new AlertEditor((ConditionalOrder)alert, this);
        }

        this.alert = alert;
        series = this.alert.symbol;
        // The price field starts disabled and both curve lists start empty before the new
        // handler's isValid and update calls run.
        priceField.setEnabled(false);
        curveChoice.clearItems();
        curveChoice2.clearItems();
        handler.isValid();
        titleLabel.setText(this.alert.getLegend().name);
        detailLabel.setText(this.alert.getFullName());
        SelectableComboBox choice;
        String text;
        // The alert's flags map to a cross text. selected gives all crossings. Otherwise, visible
        // gives " > " when enabled and " > = " when not, and with neither flag the result is " < "
        // or " < = " by the same rule. For example, visible and not enabled selects " > = ".
        if(this.alert.selected)
        {
            choice = crossChoice;
            text = ChartController.ALL_CROSSINGS_TITLE;
            choice.selectByText(text);
        }
        else if(this.alert.visible)
        {
            crossChoice.selectByText(this.alert.enabled ? " > " : " > = ");
        }
        else
        {
            choice = crossChoice;
            text = this.alert.enabled ? " < " : " < = ";
            choice.selectByText(text);
        }

        // The listener is detached around this programmatic selection so that it does not reach
        // actionPerformed.
        periodChoice.removeActionListener(this);
        periodChoice.selectByText(this.alert.loaded ? TextsManager.getString("backtest.previousperiodtitle") : TextsManager.getString("backtest.currentperiodtitle"));
        periodChoice.addActionListener(this);
        // The visible argument only controls whether the remove button is shown.
        removeButton.setVisible(visible);
        handler.update();
    }

    public final boolean saveAlert()
    {
        // With no alert bound there is nothing to save, so this counts as success.
        if(alert == null)
        {
            return true;
        }
        else
        {
            AlertCreationFrame model = editor;
            Alert current = alert.chart;
            AlertCreationFrame model1 = model;
            // The trend combo's localized text maps to alertType 1 to 4 in this order: enter long,
            // enter short, exit with gains, exit with losses. Any other text gives 0.
            if(model.trendComboBox.selectedText().equals(TextsManager.getString("alerts.enterlongalert")))
            {
                current.alertType = 1;
            }
            else if(model1.trendComboBox.selectedText().equals(TextsManager.getString("alerts.entershortalert")))
            {
                current.alertType = 2;
            }
            else if(model1.trendComboBox.selectedText().equals(TextsManager.getString("alerts.exitwithgainsalert")))
            {
                current.alertType = 3;
            }
            else if(model1.trendComboBox.selectedText().equals(TextsManager.getString("alerts.exitwithlossesalert")))
            {
                current.alertType = 4;
            }
            else
            {
                current.alertType = 0;
            }

            current.disabled = model1.disabledRadio.isSelected();
            // repeating and enabled are always cleared on save.
            current.repeating = false;
            current.enabled = false;
            // When isAnyActive holds, timeMode comes from the time mode panel: 30 for market time,
            // 31 for computer time, otherwise the GMT offset spinner value. When it does not hold,
            // timeMode is 30 and endOfPeriod follows the trigger combo.
            if(current.isAnyActive())
            {
                TimeZonePanel timeModePanel;
                int minutes;
                if((timeModePanel = model1.timeModePanel).marketTimeButton.isSelected())
                {
                    minutes = 30;
                }
                else if(timeModePanel.computerTimeButton.isSelected())
                {
                    minutes = 31;
                }
                else
                {
                    minutes = ((Number)timeModePanel.gmtOffsetSpinner.getValue()).intValue();
                }

                current.timeMode = minutes;
                current.endOfPeriod = false;
            }
            else
            {
                current.timeMode = 30;
                // True only when the trigger combo shows the current period close text.
                current.endOfPeriod = model1.triggerComboBox.selectedText().equals(TextsManager.getString("backtest.currentperiodclosetitle"));
            }

            // Mirrors setAlert: loaded is true only when the previous period is chosen.
            alert.loaded = periodChoice.selectedText().equals(TextsManager.getString("backtest.previousperiodtitle"));
            // alert and handler are set together, so handler is non-null here.
            return handler.isEnabled();
        }
    }

    /**
     * Acts only when the bound alert uses oldSeries, compared by reference. It then repoints both
     * alert.symbol and series, and has the handler re-check and call setPeriod(0).
     */
    public final void replaceSeries(LineDrawing oldSeries, LineDrawing newSeries)
    {
        if(alert != null && alert.symbol == oldSeries)
        {
            alert.symbol = newSeries;
            series = newSeries;
            handler.isValid();
            handler.setPeriod(0);
        }
    }

    /**
     * After this, saveAlert returns true and the listeners that use the handler do nothing.
     */
    public final void clearAlert()
    {
        if(handler != null)
        {
            handler.resetState();
        }

        alert = null;
        handler = null;
        series = null;
    }

    /**
     * actionPerformed reads this through the frame's conditionEditor to decide the state of the
     * associate order check box.
     */
    public final boolean isCrossSelected()
    {
        return crossChoice.selectedText().equals(ChartController.ALL_CROSSINGS_TITLE);
    }

    public final void focusGained(FocusEvent event)
    {
    }

    /**
     * Commits the price field to the handler only while curveChoice2 has its first entry selected
     * and readNumber succeeds. The parsed value arrives in values[0] and is narrowed to float.
     */
    public final void focusLost(FocusEvent event)
    {
        double[] values;
        if(handler != null && curveChoice2.getSelectedIndex() == 0 && ChartController.readNumber((values = new double[1]), chart, priceField, true, true, null))
        {
            handler.setThreshold((float)values[0]);
        }
    }

    public final void keyPressed(KeyEvent event)
    {
    }

    public final void keyReleased(KeyEvent event)
    {
    }

    /**
     * Performs the same commit as focusLost, triggered by the Enter character.
     */
    public final void keyTyped(KeyEvent event)
    {
        double[] values;
        if(event.getKeyChar() == '\n' && handler != null && curveChoice2.getSelectedIndex() == 0 && ChartController.readNumber((values = new double[1]), chart, priceField, true, true, null))
        {
            handler.setThreshold((float)values[0]);
        }
    }

    public final void actionPerformed(ActionEvent event)
    {
        if(event.getActionCommand().equals("MODEITEMALERTCOURBE"))
        {
            if(handler != null)
            {
                // After setPeriod(1) and calculate, the frame updates which time mode controls
                // show, then is validated and packed so the window fits the changed widgets.
                handler.setPeriod(1);
                handler.calculate();
                editor.updateTimeModeVisibility();
                editor.validate();
                editor.pack();
            }
        }
        else if(event.getActionCommand().equals("MODEITEMALERTCOURBE2"))
        {
            if(handler != null)
            {
                // Same steps as the first curve with setPeriod(2), but without the time mode
                // update.
                handler.setPeriod(2);
                handler.calculate();
                editor.validate();
                editor.pack();
            }
        }
        else if(event.getActionCommand().equals("MODEITEMCROSSCHOICE"))
        {
            AlertCreationFrame model;
            // Choosing all crossings clears and disables the associate order check box. Any other
            // choice enables it again and leaves its selection as it was.
            if(!(model = editor).conditionEditor.isCrossSelected())
            {
                model.associateOrderCheckBox.setEnabled(true);
            }
            else
            {
                model.associateOrderCheckBox.setSelected(false);
                model.associateOrderCheckBox.setEnabled(false);
            }
        }
        else if(event.getActionCommand().equals("MODEACTIONALERTCONDITIONREMOVE"))
        {
            AlertCreationFrame model = editor;
            Instrument element = alert;
            AlertCreationFrame model1 = model;
            if(element != null)
            {
                // a linked counterpart is removed together with the element
                if(element.isDirty())
                {
                    // The counterpart is fetched before removal and refreshed afterwards, like the
                    // element itself.
                    Instrument counterpart = element.getParent();
                    model1.currentAlert.items.remove(counterpart);
                    counterpart.refresh();
                }

                model1.currentAlert.items.remove(element);
                element.refresh();
            }

            // Runs even when no alert was bound; the frame then shows the first remaining item of
            // its current alert.
            model1.showAlert(model1.currentAlert, (Instrument)model1.currentAlert.items.get(0));
        }
    }
}
