/*
 * Edits one alert condition through an AlertConditionPanel. setPeriod shows, hides and fills the
 * panel's controls from the alert. isEnabled writes the panel's date, time, price and crossing
 * choice back into the alert. isValid rebuilds the two curve lists when the alert's code or
 * description no longer matches them. The panel is kept in the inherited controls field, which
 * every method reads, and setThreshold, calculate and resetState do nothing here.
 */
package app.ui;

import General.TextsManager;

import java.util.Calendar;

import javax.swing.JLabel;

public final class AlertEditor extends AbstractDateControl
{
    private ConditionalOrder alert;

    public AlertEditor(ConditionalOrder alert, AlertConditionPanel panel)
    {
        this.alert = alert;
        this.controls = panel;
    }

    public final void update()
    {
        super.updateDate(this.alert);
    }

    /**
     * period selects what is refreshed: 1 refreshes the curve and value part, 2 the price field,
     * and 0 both.
     */
    public final void setPeriod(int period)
    {
        boolean dirty = alert.isDirty();
        // The else below pairs with the inner isDirty test, so with no curve selected neither
        // branch runs and the controls keep their current visibility.
        if (controls.curveChoice.getSelectedIndex() != -1)
            if (alert.isDirty())
            {
                controls.periodChoice.setVisible(false);
                controls.periodChoice.selectByText(TextsManager.getString("backtest.currentperiodtitle"));
                controls.crossChoice.setVisible(false);
                controls.timePanel.setVisible(false);
                controls.valueField.setVisible(false);
                if (!dirty)
                    controls.crossChoice.selectByText(" > = ");
            }
            else
            {
                controls.crossChoice.setVisible(true);
                controls.periodChoice.setVisible(true);
                controls.timePanel.setVisible(true);
                controls.valueField.setVisible(true);
            }
        // The value field is locked and filled from the alert's exchange, while the hour, curve
        // and condition panels follow the dirty flag.
        if (((period == 1) || (period == 0)) && (controls.curveChoice.getSelectedIndex() != -1))
        {
            controls.hourPanel.setVisible(alert.isDirty());
            controls.curvePanel.setVisible(!alert.isDirty());
            controls.conditionPanel.setVisible(alert.isDirty());
            controls.valueField.setEnabled(false);
            controls.valueField.setText(alert.getExchange());
        }
        if ((period == 2) || (period == 0))
        {
            // The price is editable only when the second leg has a count of 14, the same case in
            // which isEnabled reads the price back; the field shows alert.low formatted.
            controls.priceField.setEnabled(alert.secondLeg.getCount() == 14);
            controls.priceField.setText(NumberFormatter.formatValue(alert.low, -1, false, false, true));
        }
    }

    public final void setThreshold(float t)
    {
    }

    public final void calculate()
    {
    }

    /**
     * Returns false only when the price field cannot be read as a number, otherwise true; in both
     * the dirty and price cases each call changes the alert, and in the dirty case also its
     * parent.
     */
    public final boolean isEnabled()
    {
        int hour;
        ConditionalOrder parent;
        if (alert.isDirty())
        {
            parent = (ConditionalOrder) alert.getParent();
            Calendar cal = Calendar.getInstance();
            cal.setTime(controls.getDateChooser().getDate());
            // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH; MONTH counts from 0,
            // hence the +1, and seconds are fixed at 0.
            long startDate = DateUtils.pack(cal.get(1), cal.get(2) + 1, cal.get(5), ((Integer)controls.hourSpinner.getModel().getValue()).intValue(), ((Integer)controls.minuteSpinner.getModel().getValue()).intValue(), 0);
            // The chart offset for the parent's contract is subtracted from the chosen time before
            // it is split: the low six digits of the date go to the parent's second leg and the
            // low six digits of the packed value to this alert's.
            int offset = -alert.chart.getOffset(alert.parent.contract);
            startDate = DateUtils.addTimeSpan(startDate, 0, 0, offset);
            int date = DateUtils.toDateInt(startDate);
            hour = (int)(startDate % 1000000L);
            ((ValueSeries)parent.secondLeg).value = (date % 1000000);
            // Each cached sibling value is dropped right after its leg changes, so it is
            // recomputed from the new value.
            parent.siblingCache = null;
            ((ValueSeries)alert.secondLeg).value = hour;
            alert.siblingCache = null;
        }
        else if (alert.secondLeg.getCount() == 14)
        {
            double val[] = new double[1];
            // readNumber fills val[0]; on failure the alert has not been changed yet, so returning
            // false leaves it as it was.
            if (!ChartController.readNumber(val, controls.chart, controls.priceField, true, true, null)) {
                return false;
            }
            ((ValueSeries)alert.secondLeg).value = (float)val[0];
            alert.siblingCache = null;
        }
        // The crossing choice is matched by its displayed text, so these strings must equal the
        // choice items exactly, spacing included.
        alert.selected = controls.crossChoice.selectedText().equals(TextsManager.getString("alerts.allcrossingstitle"));
        if (alert.selected)
        {
            alert.visible = (alert.high < alert.low);
            alert.enabled = true;
        }
        else
        {
            // Outside all crossings, visible marks the two greater-than choices and enabled the
            // two strict ones: " > " sets both, " > = " only visible, " < " only enabled.
            alert.visible = ((controls.crossChoice.selectedText().equals(" > = ")) || (controls.crossChoice.selectedText().equals(" > ")));
            alert.enabled = ((controls.crossChoice.selectedText().equals(" > ")) || (controls.crossChoice.selectedText().equals(" < ")));
        }
        return true;
    }

    public final void resetState()
    {
    }

    /**
     * Returns true when either combo was rebuilt. The left list holds the alert's code and the
     * right its description; a combo that sameItems finds matching is left untouched, so its
     * selection survives.
     */
    public final boolean isValid()
    {
        boolean updated = false;

        ListStack leftChoices = new ListStack();
        leftChoices.add(this.alert.getCode());
        if (!sameItems(this.controls.curveChoice, leftChoices))
        {
            this.controls.curveChoice.clearItems();
            for (int j = 0; j < leftChoices.size(); j++) {
                this.controls.curveChoice.addItemEntry(new IndicatorCell(new JLabel((String)leftChoices.get(j))));
            }
            // A rebuilt combo selects its first and only entry.
            this.controls.curveChoice.setSelectedIndex(0);
            updated = true;
        }
        leftChoices.add(0, TextsManager.getString("alerts.alertvaluetitle"));

        ListStack rightChoices = new ListStack();
        rightChoices.add(this.alert.getDescription());
        if (!sameItems(this.controls.curveChoice2, rightChoices))
        {
            this.controls.curveChoice2.clearItems();
            for (int j = 0; j < rightChoices.size(); j++) {
                this.controls.curveChoice2.addItemEntry(new IndicatorCell(new JLabel((String)rightChoices.get(j))));
            }
            this.controls.curveChoice2.setSelectedIndex(0);
            updated = true;
        }
        return updated;
    }
}
