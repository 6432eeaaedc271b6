/*
 * Turns an AlertSeries into a two-legged alert condition that can be shown, matched, drawn and
 * written out. The constructor copies the display flags and the two levels high and low, and
 * derives a period (hasDate, hours, minutes) from the study's chart period. It wraps the primary
 * data in firstLeg and picks secondLeg from a drawn line, a secondary series or a fixed threshold.
 * The first leg's source key sets the mode: "84" is running and "83" is dirty, and the display
 * methods switch formatting on that mode. load, setSymbol and refresh manage a LineDrawing on the
 * parent's layer, and format passes both legs to an IndicatorScriptWriter.
 */
package app.ui;

import General.TextsManager;

import java.util.Iterator;

public final class ConditionalOrder extends Instrument {

  Instrument2 parent;

  private ChartController context;
  private int hours, minutes, maxValue;
  private boolean hasDate;
  private IndicatorBase firstLeg;

  public float high, low;
  IndicatorBase secondLeg;

  ConditionalOrder siblingCache;

  private ConditionalOrder(ChartController costructorContext) {
    this.context = costructorContext;
  }

  public ConditionalOrder(ChartController ctrl, AlertSeries alertToHandle) {
    this(ctrl);
    this.chart = alertToHandle.chart;
    this.visible = alertToHandle.visible;
    this.enabled = alertToHandle.enabled;
    this.selected = alertToHandle.selected;
    this.changed = alertToHandle.changed;
    this.loaded = alertToHandle.loaded;
    this.high = alertToHandle.primaryValue;
    this.low = alertToHandle.secondaryValue;
    this.parent = alertToHandle.study.mainStock;
    this.hasDate = alertToHandle.study.getChartPeriod().isIntraday();
    this.hours = alertToHandle.study.getChartPeriod().getNbUnitsInMinutesOrDays();
    this.minutes = alertToHandle.study.getChartPeriod().getNbunits();

    // these period settings do not keep their time values
    boolean resetTime =
        (alertToHandle.study.getChartPeriod().getPeriod() == 0
            || (alertToHandle.study.getChartPeriod().getPeriod() == 3 && alertToHandle.study.getChartPeriod().getNbunits() > 1)
            || alertToHandle.study.getChartPeriod().getPeriod() > 4 || alertToHandle.study.getChartPeriod().getPeriod() < 0);
    // Period code 0, any code below 0 or above 4, and code 3 with more than one unit fall back to
    // hasDate false, hours 1 and minutes 0. For example, code 3 with 2 units resets, while code 3
    // with 1 unit keeps its values.
    if (resetTime) {
      hasDate = false;
      hours = 1;
      minutes = 0;
    }

    this.maxValue = 0;

    // maxValue ends as the largest start index over both series, starting from 0; primary starts
    // {5, 13} with secondary {20} give 20.
    for (int i = 0; i < alertToHandle.primary.startIndices.length; i++) {
      maxValue = Math.max(maxValue, alertToHandle.primary.startIndices[i]);
    }
    if (alertToHandle.secondary != null) {
      for (int i = 0; i < alertToHandle.secondary.startIndices.length; i++) {
        maxValue = Math.max(maxValue, alertToHandle.secondary.startIndices[i]);
      }
    }

    // The primary series is wrapped alone when the alert is dirty or running or its type matches
    // the primary row's type; otherwise the primary row is passed in as well.
    if (alertToHandle.isDirty() || alertToHandle.isRunning()
        || alertToHandle.primary.type.equals(alertToHandle.getPrimaryRow().type)) {
      this.firstLeg = new ItemSnapshot(alertToHandle.primary,
          alertToHandle.primary.names[alertToHandle.primaryIndex],
          alertToHandle.primaryIndex, ctrl);
    } else {
      this.firstLeg = new ItemSnapshot(alertToHandle.getPrimaryRow(), alertToHandle.primary,
          alertToHandle.primary.names[alertToHandle.primaryIndex], alertToHandle.primaryIndex, ctrl);
    }
    // A drawn line takes priority over a secondary series, and a fixed threshold is the last
    // choice; in both ValueSeries cases the leg holds one constant value, taken from the line's
    // first point or from threshold.
    if (alertToHandle.symbol != null) {
      this.secondLeg = new ValueSeries(ctrl);
      ((ValueSeries) this.secondLeg).value = alertToHandle.symbol.values[0];
      this.symbol = alertToHandle.symbol;
    } else if (alertToHandle.secondary != null) {
      if (alertToHandle.secondary.type.equals(alertToHandle.getPrimaryRow().type)) {
        this.secondLeg = new ItemSnapshot(alertToHandle.secondary,
            alertToHandle.secondary.names[alertToHandle.secondaryIndex],
            alertToHandle.secondaryIndex, ctrl);
      } else {
        this.secondLeg =
            new ItemSnapshot(alertToHandle.getPrimaryRow(), alertToHandle.secondary,
                alertToHandle.secondary.names[alertToHandle.secondaryIndex], alertToHandle.secondaryIndex, ctrl);
      }
      this.symbol = null;
    } else {
      this.secondLeg = new ValueSeries(ctrl);
      ((ValueSeries) this.secondLeg).value = alertToHandle.threshold;
      this.symbol = null;
    }
    this.secondLeg.hasDate = this.hasDate;
    this.secondLeg.hours = this.hours;
    this.secondLeg.minutes = this.minutes;

  }

  public final boolean isEmpty() {
    return this.changed;
  }

  public final boolean isReady() {
    return false;
  }

  public final boolean isRunning() {
    return ((ItemSnapshot) firstLeg).sourceKey.equals("84");
  }

  public final boolean isDirty() {
    return ((ItemSnapshot) firstLeg).sourceKey.equals("83");
  }

  // Looks up and caches the first running instrument of the chart
  public final Instrument getParent() {
    // The search runs again on every call until a running item is found, and the result stays null
    // while none exists; the cast requires that running item to be a ConditionalOrder.
    if (this.siblingCache == null) {
      Iterator iter = this.chart.items.iterator();
      Instrument checkMe;
      while (iter.hasNext()) {
        checkMe = (Instrument) iter.next();
        if (checkMe.isRunning()) {
          this.siblingCache = (ConditionalOrder) checkMe;
          break;
        }
      }
    }
    return this.siblingCache;
  }

  public final void reload() {
    this.changed = false;
    // While selected, visible becomes true only when high is below low, and visible is what makes
    // format pick a greater-than operator.
    if (this.selected) {
      this.visible = this.high < this.low;
    }
  }

  /**
   * A running order shows high as a date after adding 20000000 to the rounded value, and a dirty
   * order puts getParent's text before an hour:minute taken from it. A first leg with count 15 and
   * key "11" uses the parent's decimals, and anything else uses decimals -1. Any exception,
   * including a null from getParent, gives "-".
   */
  public final String getCurrency() {
    String displayname;
    try {
      if (this.isRunning()) {
        displayname = DateUtils.format(Math.round(this.high) + 20000000, 3);
      } else if (this.isDirty()) {
        displayname =
            this.getParent().getCurrency()
                + " "
                + DateUtils.getHour(Math.round(this.high))
                + ":"
                + DateUtils.formatMinute(Math.round(this.high));
      } else if (this.firstLeg.getCount() == 15 && ((ItemSnapshot) this.firstLeg).sourceKey.equals("11")) {
        displayname = NumberFormatter.formatValue(this.high, this.parent.decimals, false, false, false);
      } else
        displayname = NumberFormatter.formatValue(this.high, -1, false, false, false);
    } catch (Exception e) {
      displayname = "-";
    }
    return displayname;
  }

  /**
   * Mirrors getCurrency for low, reading the second leg and getParent().getExchange(); secondLeg
   * is only cast to ItemSnapshot after its count is found to be 15.
   */
  public final String getExchange() {
    String displayname;
    try {
      if (this.isRunning()) {
        displayname = DateUtils.format(Math.round(this.low) + 20000000, 3);
      } else if (this.isDirty()) {
        displayname =
            this.getParent().getExchange()
                + " "
                + DateUtils.getHour(Math.round(this.low))
                + ":"
                + DateUtils.formatMinute(Math.round(this.low));
      } else if (secondLeg.getCount() == 15 && ((ItemSnapshot) secondLeg).sourceKey.equals("11")) {
        displayname = NumberFormatter.formatValue(this.low, this.parent.decimals, false, false, false);
      } else
        displayname = NumberFormatter.formatValue(this.low, -1, false, false, false);
    } catch (Exception e) {
      displayname = "-";
    }

    return displayname;
  }

  public final float getLow() {
    return this.high;
  }

  public final float getHigh() {
    return this.low;
  }

  /**
   * A linked item's key replaces the leg's own key, so a first leg keyed "27" linked to "11"
   * matches "11" and never matches "27" through the first leg. Id "11" also matches any dirty or
   * running order, and the second leg is checked only when its count is 15.
   */
  public final boolean matches(String id) {
    String first = ((ItemSnapshot) firstLeg).sourceKey;
    if (((ItemSnapshot) firstLeg).linkedItem != null) {
      first = ((ItemSnapshot) firstLeg).linkedItem.sourceKey;
    }
    if (first.equals(id)) {
      return true;
    }
    if (id.equals("11") && (isDirty() || isRunning())) {
      return true;
    }

    if (secondLeg.getCount() == 15) {
      String second = ((ItemSnapshot) secondLeg).sourceKey;
      if (((ItemSnapshot) secondLeg).linkedItem != null) {
        second = ((ItemSnapshot) secondLeg).linkedItem.sourceKey;
      }

      if (second.equals(id)) {
        return true;
      }
    }
    return false;
  }

  public final void refresh() {
    boolean doit = true;
    // Only lines with index 3, the index load gives its own lines, are removed. The scan compares
    // symbols by reference, so a line shared with another alert stays drawn, though this order
    // drops its reference either way.
    if (symbol != null && this.symbol.index == 3) {
      // The line is only released when no other alert still uses it
      for (int i = 0; i < context.alerts.size(); i++) {
        Instrument alert = (Instrument) context.alerts.get(i);
        if (alert != this && alert.symbol == this.symbol) {
          doit = false;
          break;
        }
      }
      if (doit) {
        String first = ((ItemSnapshot) firstLeg).sourceKey;
        if (((ItemSnapshot) firstLeg).linkedItem != null) {
          first = ((ItemSnapshot) firstLeg).linkedItem.sourceKey;
        }
        // The layer is addressed by the first leg's key, as in load, and by the parent's isin, or
        // by the line's surface isin when there is no parent.
        symbol.removeFromLayer(first, (this.parent == null) ? symbol.surface.isin : this.parent.isin);
      }
    }
    symbol = null;
  }

  public final Instrument2 getLegend() {
    return parent;
  }

  public final void clear() {
    // Flipping visible swaps the operator format builds between the greater-than and less-than
    // forms.
    visible = !visible;
  }

  public final String getFullName() {
    return GraphPanel.describePeriod(this.hasDate, this.hours, this.minutes);
  }

  public final String getCode() {

    // Running and dirty orders compare against a date and time, so they show a fixed title instead
    // of the leg names.
    if (isRunning() || isDirty()) {
      return TextsManager.getString("alerts.dateandtimetitle");
    } else {
      return this.firstLeg.getName();
    }
  }

  public final String getDescription() {
    if (isRunning() || isDirty()) {
      return TextsManager.getString("alerts.dateandtimetitle");
    } else {
      return this.secondLeg.getName();
    }
  }

  public final int getCount() {
    return this.hours;
  }

  public final int getIndex() {
    return this.minutes;
  }

  public final boolean isAvailable() {
    return this.hasDate;
  }

  public final boolean isIndex() {
    boolean result = false;
    // True only when the second leg has count 14 or 16, no line is drawn, and the order is neither
    // dirty nor running.
    if (symbol == null
        && (secondLeg.getCount() == 14 || secondLeg.getCount() == 16) && !isDirty() && !isRunning()) {
      result = true;
    }
    return result;
  }

  public final Instrument copy() {
    // The legs are copied through their own copy methods, while parent, symbol and context are
    // shared with the original; siblingCache starts empty, so the clone searches again.
    ConditionalOrder clone = new ConditionalOrder(this.context);
    clone.hours = this.hours;
    clone.minutes = this.minutes;
    clone.maxValue = this.maxValue;
    clone.hasDate = this.hasDate;
    clone.changed = this.changed;
    clone.high = this.high;
    clone.low = this.low;
    clone.parent = this.parent;
    clone.firstLeg = this.firstLeg.copy();
    clone.secondLeg = this.secondLeg.copy();
    clone.changed = this.changed;
    clone.visible = this.visible;
    clone.enabled = this.enabled;
    clone.selected = this.selected;
    clone.loaded = this.loaded;
    clone.symbol = this.symbol;

    return clone;
  }

  public final void addMarker(ListStack markers) {
    // Nothing happens without a parent. A parent whose isin is already in markers is skipped, and
    // the parent is added before the marker is built, so each parent gets at most one marker per
    // list.
    if (parent == null) {
      return;
    }

    boolean alreadyReplaced = false;
    for (int j = 0; j < markers.size(); j++) {
      String legId = ((Instrument2) markers.get(j)).isin;
      if (legId.equals(parent.isin)) {
        alreadyReplaced = true;
        break;
      }
    }

    if (!alreadyReplaced) {
      markers.add(this.parent);
      SignalMarker mkr;
      // chart.alertType picks the marker kind: 1 gives 0, 2 gives 1, 3 gives 7, 4 gives 5, and any
      // other value gives 2.
      if (chart.alertType == 1) {
        mkr = new SignalMarker(this.context, 0);
      } else if (chart.alertType == 2) {
        mkr = new SignalMarker(this.context, 1);
      } else if (chart.alertType == 3) {
        mkr = new SignalMarker(this.context, 7);
      } else if (chart.alertType == 4) {
        mkr = new SignalMarker(this.context, 5);
      } else {
        mkr = new SignalMarker(this.context, 2);
      }
      mkr.index = 1;
      mkr.layerId = this.hours;
      mkr.subId = this.minutes;
      IndicatorBase2 grafico;
      for (int i = 0; i < this.context.displayedFrames.size(); i++) {
        grafico = (IndicatorBase2) this.context.displayedFrames.get(i);
        if (grafico.isin.equals(this.parent.isin)) {
          mkr.surface = grafico;
          break;
        }
      }
      mkr.selected = this.hasDate;
      // The marker sits at the parent's last quote, with its date truncated to this order's
      // period.
      mkr.times[0] = GraphPanel.truncatePeriod(this.parent.lastQuote.date, this.hasDate, this.hours);

      mkr.values[0] = this.parent.lastQuote.last;

      // The marker is layered under key "11", and the same key is used to open the parent in a new
      // TaskThread.
      String indicator = "11";
      mkr.addToLayer(indicator, mkr.surface.isin);

      TaskThread task = new TaskThread(this.context);
      task.startOpen(this.parent, indicator);
    }
  }

  public final void setSymbol(LineDrawing symbolLine) {
    this.symbol = symbolLine;
    // A second leg with count 16 is treated as a LineIndicator and gets a new array holding the
    // line's first two values; any other leg is treated as a ValueSeries and takes only the first
    // value.
    if (this.secondLeg.getCount() == 16) {
      float[] vals = new float[2];
      vals[0] = this.symbol.values[0];
      vals[1] = this.symbol.values[1];
      ((LineIndicator) this.secondLeg).values = vals;
    } else {
      ((ValueSeries) this.secondLeg).value = this.symbol.values[0];
    }

    // The change only redraws when the chart has an active part; in that case the chart is queued
    // in pendingCharts before refreshAllCharts runs.
    if (this.chart.isAnyActive()) {
      this.context.pendingCharts.add(this.chart);
      this.context.refreshAllCharts();
    }
  }

  public final void load() {
    // Builds a flat line at the second leg's current level, with both points at
    // DateUtils.currentTime, on the parent's surface; index 3 marks it as a line that refresh may
    // remove.
    LineDrawing s = new LineDrawing(this.context, 1, true);
    s.index = 3;

    float prezzo;
    if (secondLeg.getCount() == 16) {
      prezzo = ((LineIndicator) secondLeg).values[0];
    } else {
      prezzo = ((ValueSeries) secondLeg).value;
    }
    s.values[0] = s.values[1] = prezzo;
    s.times[0] = s.times[1] = (DateUtils.currentTime);
    s.subId = this.minutes;
    s.selected = this.hasDate;
    s.surface = (IndicatorBase2) this.parent;
    s.layerId = this.hours;

    String indicator = (((ItemSnapshot) firstLeg).linkedItem == null)
        ? ((ItemSnapshot) firstLeg).sourceKey
        : ((ItemSnapshot) firstLeg).linkedItem.sourceKey;
    s.addToLayer(indicator, this.parent.isin);

    this.symbol = s;
  }

  public final String format(Object parser, boolean checkSymbol, boolean actualDate) {
    String ineq;
    String logOperator = "";

    // visible selects greater or less, and a false enabled adds the equals form, so visible and
    // enabled together give " > " and neither gives " < = ".
    if (this.visible && this.enabled) {
      logOperator = " > ";
    } else if (this.visible && !this.enabled) {
      logOperator = " > = ";
    } else if (!this.visible && this.enabled) {
      logOperator = " < ";
    } else if (!this.visible && !this.enabled) {
      logOperator = " < = ";
    } else if (this.selected) {
      logOperator = ChartController.selectedOperator;
    }

    ineq = ((IndicatorScriptWriter) parser).buildAlert(firstLeg, secondLeg, logOperator, loaded, checkSymbol);

    return ineq;
  }

}
