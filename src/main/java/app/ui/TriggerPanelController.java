/*
 * Drives the panel that edits one alert condition. isValid rebuilds the two curve pickers from the
 * indicators on the study's first chart panel, recording in the parallel items and itemIndices
 * arrays which indicator and which of its output names each entry stands for. setPeriod responds
 * to picker changes by copying the selection into the alert and switching control visibility, and
 * isEnabled checks the input and writes the final curves, threshold and crossing flags into the
 * alert. When the alert's isDirty() holds it is handled as date/time based: its parent gets the
 * date indicator, and the threshold comes from the date chooser and time spinners. isValid must
 * run before setPeriod or isEnabled, since they index the arrays it allocates.
 */
package app.ui;

import General.TextsManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.TreeSet;

import javax.swing.JLabel;

public final class TriggerPanelController extends AbstractDateControl {
    private AlertSeries order;
    /**
     * Output-name index for each curveChoice entry, paired with items at the same position;
     * curveChoice2 positions are one higher because its first entry is the typed value.
     */
    private int[] itemIndices;
    private Indicator[] items;
    /**
     * Indicator of type "84", found or created in isValid when date entries are offered; a
     * date-based alert's parent uses it as its primary curve.
     */
    private DateIndicator stock;

    public TriggerPanelController(AlertSeries order, AlertConditionPanel controls) {
        this.order = order;
        this.controls = controls;
    }

    public final void update() {
        super.updateDate(this.order);
    }

    /**
     * A scope of 0 handles both pickers, 1 only the primary curve and 2 only the secondary
     * comparison.
     */
    public final void setPeriod(int scope) {
        // isDirty() is checked again after the new primary is set; this earlier reading lets the
        // crossing choice be reset to " > = " only on the change into the dirty state.
        boolean wasDirty = this.order.isDirty();
        if (this.controls.curveChoice.getSelectedIndex() != -1) {
            this.order.primary = this.items[this.controls.curveChoice.getSelectedIndex()];
            this.order.primaryIndex = this.itemIndices[this.controls.curveChoice.getSelectedIndex()];
            if (this.order.isDirty()) {
                AlertSeries parent = (AlertSeries)this.order.getParent();
                parent.primary = this.stock;
                parent.primaryIndex = 0;
                this.controls.periodChoice.setVisible(false);
                // The listener is detached around the programmatic selection so the change is not
                // reported back to controls as a user action.
                this.controls.periodChoice.removeActionListener(this.controls);
                this.controls.periodChoice.selectByText(TextsManager.getString("backtest.currentperiodtitle"));
                this.controls.periodChoice.addActionListener(this.controls);
                this.controls.crossChoice.setVisible(false);
                this.controls.timePanel.setVisible(false);
                this.controls.valueField.setVisible(false);
                if (!wasDirty) {
                    this.controls.crossChoice.selectByText(" > = ");
                }
            } else {
                this.controls.periodChoice.setVisible(true);
                this.controls.crossChoice.setVisible(true);
                this.controls.timePanel.setVisible(true);
                this.controls.valueField.setVisible(true);
            }
        }
        // loaded is true only when the previous-period entry is selected.
        this.order.loaded = this.controls.periodChoice.selectedText().equals(TextsManager.getString("backtest.previousperiodtitle"));
        if ((scope == 1 || scope == 0) && this.controls.curveChoice.getSelectedIndex() != -1) {
            this.controls.hourPanel.setVisible(this.order.isDirty());
            this.controls.curvePanel.setVisible(!this.order.isDirty());
            this.controls.conditionPanel.setVisible(this.order.isDirty());
            this.order.refreshValues();
            this.controls.valueField.setEnabled(false);
            this.controls.valueField.setText(this.order.getCurrency());
        }
        if ((scope == 2 || scope == 0) && this.controls.curveChoice2.getSelectedIndex() != -1) {
            // With the price field already enabled and the typed-value entry still selected there
            // is nothing to change, and returning keeps the typed price from being replaced by the
            // formatted secondaryValue.
            if (this.controls.priceField.isEnabled() && this.controls.curveChoice2.getSelectedIndex() == 0) {
                return;
            }
            // The alert-line entry exists only when the alert has a symbol (see isValid) and keeps
            // that symbol as the compared series. An index above 0 maps to items[index - 1], e.g.
            // entry 3 selects items[2].
            if (this.controls.curveChoice2.selectedText().equals(TextsManager.getString("alerts.alertlinetitle"))) {
                this.order.secondary = null;
                this.order.secondaryIndex = -1;
                this.controls.series = this.order.symbol;
                this.controls.priceField.setEnabled(false);
            } else if (this.controls.curveChoice2.getSelectedIndex() > 0) {
                this.order.secondary = this.items[this.controls.curveChoice2.getSelectedIndex() - 1];
                this.order.secondaryIndex = this.itemIndices[this.controls.curveChoice2.getSelectedIndex() - 1];
                this.controls.series = null;
                this.controls.priceField.setEnabled(false);
            } else {
                this.order.secondary = null;
                this.order.secondaryIndex = -1;
                this.controls.series = null;
                this.controls.priceField.setEnabled(true);
            }
            this.order.refreshValues();
            this.controls.priceField.setText(NumberFormatter.formatValue(this.order.secondaryValue, -1, false, false, true));
        }
    }

    /**
     * Returns false only when the alert is not date based, the typed-value entry is selected and
     * priceField does not parse as a number; otherwise it writes the settings and returns true.
     * Requires a selection in curveChoice, since items is read before the check.
     */
    public final boolean isEnabled() {
        AlertSeries parent;
        Iterator iterator;
        double[] values = new double[1];
        Indicator indicator = this.items[this.controls.curveChoice.getSelectedIndex()];
        if (!(this.order.isDirty() || this.controls.curveChoice2.getSelectedIndex() != 0 || ChartController.readNumber(values, this.controls.chart, this.controls.priceField, true, true, null))) {
            return false;
        }
        this.order.primary = indicator;
        this.order.primaryIndex = this.itemIndices[this.controls.curveChoice.getSelectedIndex()];
        if (this.order.isDirty()) {
            parent = (AlertSeries)this.order.getParent();
            parent.primary = this.stock;
            parent.primaryIndex = 0;
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(this.controls.getDateChooser().getDate());
            // Calendar fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH; the month is zero
            // based, hence + 1. The spinner models must hold Integer values for the casts.
            long time = DateUtils.pack(calendar.get(1), calendar.get(2) + 1, calendar.get(5), (Integer)this.controls.hourSpinner.getModel().getValue(), (Integer)this.controls.minuteSpinner.getModel().getValue(), 0);
            // The packed time is shifted back by the chart's offset for the main contract before
            // any threshold is derived from it.
            time = DateUtils.addTimeSpan(time, 0, 0, -this.order.chart.getOffset(this.order.study.mainStock.contract));
            long date = DateUtils.toDateInt(time);
            // The parent keeps only the date value modulo 1000000 and the alert only the packed
            // time modulo 1000000; both lose their compared series and symbol.
            parent.threshold = date % 1000000;
            parent.secondary = null;
            parent.secondaryIndex = -1;
            parent.symbol = null;
            this.order.threshold = (int)(time % 1000000L);
            this.order.secondary = null;
            this.order.secondaryIndex = -1;
            this.order.symbol = null;
        } else if (this.controls.curveChoice2.getSelectedIndex() == 0) {
            this.order.threshold = (float)values[0];
            this.order.secondary = null;
            this.order.secondaryIndex = -1;
            this.order.symbol = null;
        } else if (this.controls.curveChoice2.selectedText().equals(TextsManager.getString("alerts.alertlinetitle"))) {
            this.order.secondary = null;
            this.order.secondaryIndex = -1;
        } else {
            this.order.secondary = this.items[this.controls.curveChoice2.getSelectedIndex() - 1];
            this.order.secondaryIndex = this.itemIndices[this.controls.curveChoice2.getSelectedIndex() - 1];
            this.order.symbol = null;
        }
        // For an alert that is not date based, its counterpart instrument is removed from the
        // chart's items by identity, first match only, and the reference is cleared.
        if (!this.order.isDirty() && this.order.counterpart != null) {
            iterator = this.order.chart.items.iterator();
            while (iterator.hasNext()) {
                Instrument element = (Instrument)iterator.next();
                if (element != this.order.counterpart) continue;
                iterator.remove();
                break;
            }
            this.order.counterpart = null;
        }
        this.order.refreshValues();
        // For all crossings, visible records whether the primary is currently below the secondary.
        // Otherwise visible marks the " > = " and " > " choices and enabled the strict " > " and "
        // < " ones, so " > = " gives visible true, enabled false, and " < " gives visible false,
        // enabled true.
        this.order.selected = this.controls.crossChoice.selectedText().equals(TextsManager.getString("alerts.allcrossingstitle"));
        if (this.order.selected) {
            this.order.visible = this.order.primaryValue < this.order.secondaryValue;
            this.order.enabled = true;
        } else {
            this.order.visible = this.controls.crossChoice.selectedText().equals(" > = ") || this.controls.crossChoice.selectedText().equals(" > ");
            this.order.enabled = this.controls.crossChoice.selectedText().equals(" > ") || this.controls.crossChoice.selectedText().equals(" < ");
        }
        return true;
    }

    /**
     * Returns true when either picker's entries were rebuilt.
     */
    public final boolean isValid() {
        boolean changed = false;
        ChartPanel3 panel = (ChartPanel3)this.order.study.chartList.get(0);
        // the date and time entries are offered only when the owner is unavailable or the alert is time based
        boolean withDate = !this.order.isAvailable() || this.order.isDirty();
        // Date entries need indicators of types "83" and "84" on the panel; missing ones are
        // created and attached, and an existing "84" is reused as stock.
        if (withDate) {
            if (!panel.indicatorsByType.containsKey("83")) {
                Indicator dateTimeIndicator = Indicator.createIndicator(this.controls.chart, (String)this.controls.chart.indicatorIdsByNumber.get("83"));
                dateTimeIndicator.setGraph(panel, false); dateTimeIndicator.init(this.order.study, null); dateTimeIndicator.addToGraph(false);
            }
            if (!panel.indicatorsByType.containsKey("84")) {
                this.stock = (DateIndicator)Indicator.createIndicator(this.controls.chart, (String)this.controls.chart.indicatorIdsByNumber.get("84"));
                this.stock.setGraph(panel, false); this.stock.init(this.order.study, null); this.stock.addToGraph(false);
            } else {
                this.stock = (DateIndicator)((ListStack)panel.indicatorsByType.get("84")).get(0);
            }
        }
        int primarySelection = -1;
        int secondarySelection = -1;
        ListStack labels = new ListStack();
        TreeSet<String> keys = new TreeSet<String>();
        Enumeration enumeration = panel.indicatorsByType.keys();
        while (enumeration.hasMoreElements()) {
            keys.add((String)enumeration.nextElement());
        }
        ArrayList<String> keyOrder = new ArrayList<String>();
        // Entry order: the panel's selected indicator type first, then the other types in sorted
        // TreeSet order, skipping "83" and "84"; "83" is added last only when date entries are
        // offered, and "84" is never listed.
        keyOrder.add(((ChartPanel3)this.order.study.chartList.get(0)).selectedIndicator.type);
        for (String key : keys) {
            if (key.equals(((ChartPanel3)this.order.study.chartList.get(0)).selectedIndicator.type) || key.equals("84") || key.equals("83")) continue;
            keyOrder.add(key);
        }
        if (withDate) {
            keyOrder.add("83");
        }
        // Summed over every panel indicator, including unlisted "84" ones, so the arrays are at
        // least as long as the listed entries and any slots past position stay unused.
        int itemCount = 0;
        for (int i = 0; i < panel.indicators.size(); ++i) {
            itemCount += ((Indicator)panel.indicators.get(i)).names.length;
        }
        this.items = new Indicator[itemCount];
        this.itemIndices = new int[itemCount];
        int position = 0;
        for (String key : keyOrder) {
            ListStack group = (ListStack)panel.indicatorsByType.get(key);
            for (int i = 0; i < group.size(); ++i) {
                Indicator indicator = (Indicator)group.get(i);
                for (int j = 0; j < indicator.names.length; ++j) {
                    // Positions of the alert's current curves are noted so the rebuilt pickers can
                    // reselect them.
                    if (this.order.primary == indicator && this.order.primaryIndex == j) {
                        primarySelection = position;
                    }
                    if (this.order.secondary != null && this.order.secondary == indicator && this.order.secondaryIndex == j) {
                        secondarySelection = position;
                    }
                    // A type "83" indicator is labelled with the date-and-time title, any other
                    // with its output name; when several indicators share a type, the label gets
                    // the indicator's 1-based place in that group, e.g. "Name 1" and "Name 2".
                    String string = indicator.type.equals("83") ? TextsManager.getString("alerts.dateandtimetitle") : indicator.names[j];
                    if (group.size() > 1) {
                        string = string + " " + (i + 1);
                    }
                    labels.add(string);
                    this.items[position] = indicator;
                    this.itemIndices[position] = j;
                    ++position;
                }
            }
        }
        // Both listeners are detached while entries are cleared and reselected, so these changes
        // do not reach controls; they are reattached before returning.
        this.controls.curveChoice.removeActionListener(this.controls);
        this.controls.curveChoice2.removeActionListener(this.controls);
        // The picker is rebuilt only when its labels differ, which keeps the current selection
        // otherwise; without a known primary, the first entry is selected.
        if (!TriggerPanelController.sameItems(this.controls.curveChoice, labels)) {
            this.controls.curveChoice.clearItems();
            for (int i = 0; i < labels.size(); ++i) {
                this.controls.curveChoice.addItemEntry(new IndicatorCell(new JLabel((String)labels.get(i))));
            }
            if (primarySelection != -1) {
                this.controls.curveChoice.selectIndex(primarySelection);
            } else {
                this.controls.curveChoice.selectIndex(0);
            }
            changed = true;
        }
        // The second picker reuses the labels with the typed-value entry at index 0, which is why
        // its positions are shifted by one; the alert line goes last when a symbol is set, and the
        // date-and-time entry is removed so it can only be the primary curve.
        labels.add(0, TextsManager.getString("alerts.alertvaluetitle"));
        if (this.order.symbol != null) {
            labels.add(TextsManager.getString("alerts.alertlinetitle"));
        }
        if (withDate) {
            labels.remove(TextsManager.getString("alerts.dateandtimetitle"));
        }
        if (!TriggerPanelController.sameItems(this.controls.curveChoice2, labels)) {
            this.controls.curveChoice2.clearItems();
            for (int i = 0; i < labels.size(); ++i) {
                this.controls.curveChoice2.addItemEntry(new IndicatorCell(new JLabel((String)labels.get(i))));
            }
            if (secondarySelection != -1) {
                this.controls.curveChoice2.selectIndex(secondarySelection + 1);
            } else if (this.controls.series != null) {
                // With no matching secondary indicator but a series set in controls, the last
                // entry is selected; it is the alert line when that entry was appended.
                this.controls.curveChoice2.selectIndex(this.controls.curveChoice2.getItemCount() - 1);
            } else {
                this.controls.curveChoice2.selectIndex(0);
            }
            changed = true;
        }
        this.controls.curveChoice.addActionListener(this.controls);
        this.controls.curveChoice2.addActionListener(this.controls);
        return changed;
    }

    public final void calculate() {
        ((ChartPanel3)this.order.study.chartList.get(0)).refreshIfNeeded();
    }

    public final void resetState() {
        this.order.study.invalidateCharts(0);
    }

    /**
     * The new threshold is stored before the first chart panel is refreshed, so the refresh sees
     * it.
     */
    public final void setThreshold(float f) {
        this.order.threshold = f;
        this.calculate();
    }
}
