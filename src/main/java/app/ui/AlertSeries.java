/*
 * Models one chart alert: a comparison of a primary indicator value against a secondary indicator,
 * a drawn line (symbol) or the fixed threshold, judged on the study's latest bars. attach or bind
 * must run first; they set the study, resolve the indicators and register the alert with it.
 * refreshValues then reads current values under the study's syncLock, and isEmpty turns them into
 * a result, using the visible, enabled and selected flags as the operator. format writes the same
 * condition as script text, addMarker puts a signal marker on the stock, and refresh removes the
 * alert's own line and disposes the study window.
 */
package app.ui;

import General.TextsManager;

import java.util.Hashtable;
import java.util.List;

public final class AlertSeries extends Instrument {
  public GraphPanel study;
  public Indicator primary;
  public Indicator secondary;
  public int primaryIndex;
  public int secondaryIndex;
  /**
   * Latch for crossing mode (selected): once a comparison succeeds it stays true, so isEmpty keeps
   * returning true until clear or reload resets it.
   */
  private boolean triggered;
  /**
   * Right-hand value when there is neither a secondary indicator nor a line; load places a new
   * line at this level, and format overwrites it from the line's first value.
   */
  public float threshold;
  /**
   * Bar date returned by the previous refreshValues inside isEmpty, 0 before the first evaluation;
   * addMarker anchors the marker at this time.
   */
  private long lastTime;
  private ChartController host;
  public float primaryValue;
  public float secondaryValue;
  public int plotHeight;
  public int primaryId;
  public int secondaryId;
  public int alertIndex;
  /**
   * Cached result of getParent; refreshValues refreshes it before this alert's own values.
   */
  AlertSeries counterpart;

  public final boolean isReady() {
    return true;
  }

  /**
   * True when the selected indicator of the study's first chart has type s; the study must have at
   * least one chart.
   */
  public final boolean matches(String s) {
    ListStack charts;
    return ((ChartPanel3)(charts = this.study.chartList).get(0)).selectedIndicator.type.equals(s);
  }

  /**
   * Flipping visible swaps the comparison between the greater-than and less-than families; the
   * latch and the stored result are dropped so the next evaluation starts fresh.
   */
  public final void clear() {
    this.visible = !this.visible;
    this.triggered = false;
    this.changed = false;
  }

  public final int getCount() {
    return this.study.getSelectedView();
  }

  public final int getIndex() {
    return this.study.getCustomUnits();
  }

  public final boolean isAvailable() {
    return this.study.intraday;
  }

  public final boolean isRunning() {
    return this.primary.type.equals("84");
  }

  public final boolean isDirty() {
    return this.primary.type.equals("83");
  }

  /**
   * Finds the first chart item whose isRunning is true and caches it; if there is none, a copy
   * sharing this study is made visible, added to the chart's items and cached, so later calls
   * return the same object.
   */
  public final Instrument getParent() {
    if (this.counterpart == null) {
      for (Instrument item : (List<Instrument>)this.chart.items) {
        Instrument candidate;
        if ((candidate = item).isRunning()) {
          this.counterpart = (AlertSeries)candidate;
          break;
        }
      }
      if (this.counterpart == null) {
        // false keeps the current study rather than building a new one, so the companion reads the
        // same quotes.
        this.counterpart = (AlertSeries)this.createCopy(false);
        this.counterpart.study = this.study;
        this.counterpart.visible = true;
        this.counterpart.chart = this.chart;
        this.chart.items.add(this.counterpart);
      }
    }
    return this.counterpart;
  }

  public final String getCurrency() {
    String s;
    try {
      if (this.isRunning()) {
        int round;
        int packedDate;
        // The rounded value, offset by 20000000, is formatted by DateUtils.format with style 3.
        s = DateUtils.format(packedDate = (round = Math.round(this.primaryValue)) + 20000000, 3);
      }
      else if (this.isDirty()) {
        // The parent's text and a space come first, then the hour and minute taken from the
        // rounded primary value.
        String s1 = new StringBuffer().append(this.getParent().getCurrency()).append(" ").toString();
        int round = Math.round(this.primaryValue);
        long hourValue;
        s = new StringBuffer().append(s1).append(String.valueOf(DateUtils.getHour(hourValue = (long)round))).append(":").append(DateUtils.formatMinute(round)).toString();
      }
      else if (this.primary.type.equals("11") && this.study.instruments[0] != null) {
        // The decimals of the study's first instrument are used only for type "11"; other types
        // pass -1.
        s = NumberFormatter.formatValue(this.primaryValue, this.study.instruments[0].decimals, false, false, false);
      }
      else {
        s = NumberFormatter.formatValue(this.primaryValue, -1, false, false, false);
      }
    }
    catch (Exception e) {
      s = "-";
    }
    return s;
  }

  /**
   * Mirrors getCurrency for secondaryValue; unlike the primary, secondary may be null, which the
   * "11" branch checks.
   */
  public final String getExchange() {
    String s;
    try {
      if (this.isRunning()) {
        int round;
        int packedDate;
        s = DateUtils.format(packedDate = (round = Math.round(this.secondaryValue)) + 20000000, 3);
      }
      else if (this.isDirty()) {
        String s1 = new StringBuffer().append(this.getParent().getExchange()).append(" ").toString();
        int round = Math.round(this.secondaryValue);
        long hourValue;
        s = new StringBuffer().append(s1).append(String.valueOf(DateUtils.getHour(hourValue = (long)round))).append(":").append(DateUtils.formatMinute(round)).toString();
      }
      else if (this.secondary != null && this.secondary.type.equals("11") && this.study.instruments[0] != null) {
        s = NumberFormatter.formatValue(this.secondaryValue, this.study.instruments[0].decimals, false, false, false);
      }
      else {
        s = NumberFormatter.formatValue(this.secondaryValue, -1, false, false, false);
      }
    }
    catch (Exception e) {
      s = "-";
    }
    return s;
  }

  public final float getLow() {
    return this.primaryValue;
  }

  public final float getHigh() {
    return this.secondaryValue;
  }

  /**
   * Returns false, with no chart registered, when no study could be built or it has no charts.
   * Otherwise the alert's stock is loaded into the study.
   */
  public final boolean attach(GraphPanel graph, ChartPanel3 mainChart, ChartController controller) {
    // The last argument true is passed to buildChart; a null study or one with no charts makes
    // attach fail without registering.
    this.study = ModelState.buildChart(graph, mainChart, controller, true);
    if (this.study != null && !this.study.chartList.isEmpty()) {
      this.study.setGraphAlert(this);
      // The graph's stock is loaded already: the study takes it at once (the condition editor reads
      // it right after attach); the load below only refreshes its quotes.
      ListStack loaded = new ListStack(), slots = new ListStack();
      loaded.add(graph.mainStock);
      slots.add(new Integer(0));
      this.study.applyStocks(loaded, slots, 0, true, true, true);
      controller.loadStock(graph.mainStock, 0, false, this.study, false, true, 0);
      return true;
    }
    return false;
  }

  public final Instrument copy() {
    return this.createCopy(true);
  }

  /**
   * With z true the copy gets its own study built from this one through attach and is null if that
   * fails; with z false it shares this study.
   */
  private Instrument createCopy(boolean z) {
    AlertSeries copy = new AlertSeries(this.host);
    if (z) {
      if (!copy.attach(this.study, null, this.host)) {
        return null;
      }
    }
    else {
      copy.study = this.study;
    }
    ListStack charts;
    ChartPanel3 mainChart = (ChartPanel3)(charts = copy.study.chartList).get(0);
    // Indicators are matched by dataIndex in the copy's first chart; with no match copy.primary
    // stays null.
    for (int index = 0; index < mainChart.indicators.size(); index++) {
      Indicator indicator;
      if ((indicator = (Indicator)mainChart.indicators.get(index)).dataIndex == this.primary.dataIndex) {
        copy.primary = indicator;
        break;
      }
    }
    if (this.secondary != null) {
      for (int index = 0; index < mainChart.indicators.size(); index++) {
        Indicator indicator;
        if ((indicator = (Indicator)mainChart.indicators.get(index)).dataIndex == this.secondary.dataIndex) {
          copy.secondary = indicator;
          break;
        }
      }
    }
    else {
      copy.secondary = null;
    }
    // Indices, threshold, line and all operator and state flags are copied, so the copy evaluates
    // the same condition.
    copy.primaryIndex = this.primaryIndex;
    copy.secondaryIndex = this.secondaryIndex;
    copy.threshold = this.threshold;
    copy.symbol = this.symbol;
    copy.visible = this.visible;
    copy.enabled = this.enabled;
    copy.selected = this.selected;
    copy.triggered = this.triggered;
    copy.changed = this.changed;
    copy.loaded = this.loaded;
    copy.changed = this.changed;
    return copy;
  }

  /**
   * Indicator title for value alerts; both date-time types share one localized title.
   */
  public final String getCode() {
    if (!this.isRunning() && !this.isDirty()) {
      return this.primary.title;
    }
    return TextsManager.getString("alerts.dateandtimetitle");
  }

  /**
   * Right-hand description: the secondary indicator's title, else a line title, else a fixed-value
   * title.
   */
  public final String getDescription() {
    if (!this.isRunning() && !this.isDirty()) {
      if (this.secondary != null) {
        return this.secondary.title;
      }
      if (this.symbol != null) {
        return TextsManager.getString("alerts.alertlinetitle");
      }
      return TextsManager.getString("alerts.alertvaluetitle");
    }
    return TextsManager.getString("alerts.dateandtimetitle");
  }

  /**
   * Empty string when there is no study or the date-scale combo has no selection.
   */
  public final String getFullName() {
    if (this.study != null && this.study.dateScaleCombo.selectedText() != null) {
      return this.study.dateScaleCombo.selectedText();
    }
    return "";
  }

  /**
   * True only for a plain threshold alert: no line, no secondary indicator and neither date-time
   * type.
   */
  public final boolean isIndex() {
    if (this.symbol == null && this.secondary == null && !this.isRunning() && !this.isDirty()) {
      return true;
    }
    return false;
  }

  public final void setSymbol(LineDrawing symbol) {
    this.symbol = symbol;
  }

  /**
   * Returns the date of the bar evaluated, or 0 when there are no quotes or a value can't be read;
   * isEmpty treats 0 as no signal.
   */
  public final long refreshValues() {
    int shift = 0;
    if (this.counterpart != null) {
      this.counterpart.refreshValues();
    }
    // With no indicator and no line the threshold is the right-hand value; this happens before the
    // quote check, so it holds even when 0 is returned.
    if (this.secondary == null && this.symbol == null) {
      this.secondaryValue = this.threshold;
    }
    if (this.study.quoteSeries[0] == null) {
      return 0L;
    }
    // Defaults to the last bar's date and is replaced by the previous bar's date when evaluation
    // shifts back.
    long date = this.study.quoteSeries[0][this.study.quoteSeries[0].length - 1].date;
    long packed;
    synchronized (DateUtils.calendar) {
      DateUtils.currentDate(DateUtils.calendar);
      packed = DateUtils.packCalendar(DateUtils.calendar);
    }
    int days = -20;
    long now = packed;
    // start is the current packed time moved by the span of -20 given as days.
    long start = DateUtils.addTimeSpan(packed, days, 0, 0);
    synchronized (this.study.syncLock) {
      // At period close, when the aligned start falls within the market offset before the last
      // bar, evaluation moves one bar back (shift -1) and reports the previous bar's date.
      if (this.chart.endOfPeriod) {
        long alignedTime;
        long aligned = alignedTime = GraphPanel.truncatePeriod(start, this.study.intraday, this.study.getSelectedView());
        long lastDate = this.study.quoteSeries[0][this.study.quoteSeries[0].length - 1].date;
        // The minute offset grows with the contract's time scale: a timeScale of 2 gives -120
        // minutes before the last bar.
        int offsetMinutes = -60 * this.study.mainStock.contract.timeScale;
        long lastDateCopy = lastDate;
        if (aligned <= DateUtils.addTimeSpan(lastDate, 0, offsetMinutes, 0)) {
          shift = -1;
          date = this.study.quoteSeries[0][this.study.quoteSeries[0].length - 2].date;
        }
      }
      float[] values = new float[1];
      // shift 0 reads the last bar and -1 the one before; a failed read aborts with 0 and leaves
      // the earlier values.
      if (!this.primary.getValueAt(values, this.primaryIndex, shift)) {
        return 0L;
      }
      this.primaryValue = values[0];
      // When loaded is set the right side is read one bar earlier: shift 0 gives -1, shift -1
      // gives -2.
      int valueIndex = this.loaded ? shift - 1 : shift;
      if (this.secondary != null) {
        if (!this.secondary.getValueAt(values, this.secondaryIndex, valueIndex)) {
          return 0L;
        }
        this.secondaryValue = values[0];
      }
      else if (this.symbol != null) {
        float[] endpoints = new float[4];
        ListStack charts;
        boolean computed;
        // The line's endpoints are computed at valueIndex in the first chart, and endpoints[3]
        // becomes the comparison value.
        if (!(computed = this.symbol.computeEndpoints(endpoints, (ChartPanel3)(charts = this.study.chartList).get(0), true, valueIndex))) {
          return 0L;
        }
        this.secondaryValue = endpoints[3];
      }
      return date;
    }
  }

  /**
   * Returns the alert's result for the latest bar; false when there is no instrument, fewer than
   * two bars (refreshValues and addMarker may read the second-to-last bar) or no readable value.
   */
  public final boolean isEmpty() {
    int index = 0;
    if (this.study.instrument == null || this.study.quoteSeries[0] == null || this.study.quoteSeries[0].length < 2) {
      return false;
    }
    long time;
    if ((time = this.refreshValues()) == 0L) {
      return false;
    }
    boolean result;
    // At period close (endOfPeriod), a bar already evaluated repeats the stored result, so each bar is judged
    // once.
    if (this.chart.endOfPeriod && (this.lastTime == 0L || time <= this.lastTime)) {
      result = this.changed;
    }
    else {
      boolean flag;
      // Crossing mode compares in the direction set by visible (greater when true, less when
      // false) and latches on the first success.
      if (this.selected) {
        if (!this.triggered) {
          if (this.visible) {
            result = this.primaryValue > this.secondaryValue;
          }
          else {
            result = this.primaryValue < this.secondaryValue;
          }
          if (result) {
            this.triggered = true;
          }
        }
        else {
          flag = true;
          result = flag;
        }
      }
      else if (this.visible && this.enabled) {
        result = this.primaryValue > this.secondaryValue;
      }
      else if (this.visible && !this.enabled) {
        result = this.primaryValue >= this.secondaryValue;
      }
      else if (!this.visible && this.enabled) {
        result = this.primaryValue < this.secondaryValue;
      }
      else {
        flag = this.primaryValue <= this.secondaryValue;
        result = flag;
      }
      this.changed = result;
    }
    // Updated even when the stored result was repeated, so the next bar is judged against this
    // date.
    this.lastTime = time;
    return result;
  }

  /**
   * A line with mode2 3, the mode load gives its own lines, is removed from its layer only when no
   * other alert element uses the same line; the study's tool panel and window are then disposed.
   */
  public final void refresh() {
    if (this.symbol != null && this.symbol.mode2 == 3) {
      int unique = 1;
      for (int index = 0; index < this.host.alertElements.size(); index++) {
        Instrument item;
        if ((item = (Instrument)this.host.alertElements.get(index)) != this && item.symbol == this.symbol) {
          unique = 0;
          break;
        }
      }
      if (unique != 0) {
        LineDrawing currentSymbol = this.symbol;
        String s = this.primary.graph.selectedIndicator.type;
        String name;
        if (this.study.instrument == null) {
          // Without a study instrument the layer key comes from the line's own surface instead of
          // the main stock.
          name = this.symbol.surface.isin;
        }
        else {
          name = this.study.mainStock.isin;
        }
        currentSymbol.removeFromLayer(s, name);
      }
    }
    if (this.study != null) {
      this.study.toolPanel.onDisposed();
      ((ManagedWindow)this.study.container).dispose();
    }
  }

  /**
   * Rebinds a stored alert to a study by matching primaryId and secondaryId against indicator
   * dataIndex values in the first chart, then registers itself; returns whether every part the
   * condition needs was found.
   */
  public final boolean bind(GraphPanel study) {
    this.study = study;
    if (this.study.chartList.size() == 0) {
      return false;
    }
    ListStack charts;
    ChartPanel3 mainChart = (ChartPanel3)(charts = this.study.chartList).get(0);
    this.secondary = null;
    this.primary = null;
    for (int index = 0; index < mainChart.indicators.size(); index++) {
      Indicator indicator;
      if ((indicator = (Indicator)mainChart.indicators.get(index)).dataIndex == this.primaryId) {
        this.primary = indicator;
        // The saved index is clamped into the indicator's names: 5 with three names becomes 2, and
        // -1 becomes 0.
        this.primaryIndex = Math.max(0, Math.min(this.primaryIndex, indicator.names.length - 1));
      }
      if (indicator.dataIndex == this.secondaryId) {
        this.secondary = indicator;
        this.secondaryIndex = Math.max(0, Math.min(this.secondaryIndex, indicator.names.length - 1));
      }
    }
    this.symbol = null;
    if (this.primary == null) {
      return false;
    }
    int needsLine;
    // A line is needed only for a value alert without a secondary indicator (secondaryId -1) and
    // without either date-time type.
    if ((needsLine = this.secondaryId == -1 && !this.isRunning() && !this.isDirty() ? 1 : 0) != 0 && this.study.instruments != null && this.study.instruments.length > 0) {
      Hashtable hashtable;
      // Existing lines are looked up by the first instrument's isin, then by the selected
      // indicator type; the line whose slot equals alertIndex is used, the last match winning;
      // alertIndex -1 skips the lookup.
      if (this.alertIndex != -1 && this.host.linesByStock.containsKey(this.study.instruments[0].isin) && (hashtable = (Hashtable)this.host.linesByStock.get(this.study.instruments[0].isin)).containsKey(mainChart.selectedIndicator.type)) {
        ListStack lines = (ListStack)hashtable.get(mainChart.selectedIndicator.type);
        for (int index = 0; index < lines.size(); index++) {
          LineDrawing candidate;
          if ((candidate = (LineDrawing)lines.get(index)).slot == this.alertIndex) {
            this.symbol = candidate;
          }
        }
      }
      // With no stored line, load creates one at the threshold.
      if (this.symbol == null) {
        this.load();
      }
    }
    // Registration happens even when bind then returns false.
    this.chart.items.add(this);
    this.study.setGraphAlert(this);
    if (this.primary != null && (this.secondary != null || this.secondaryId == -1) && (this.symbol != null || needsLine == 0)) {
      return true;
    }
    return false;
  }

  /**
   * The list collects stocks already marked: if it holds an instrument with the main stock's isin
   * nothing happens, otherwise the study's instrument is added, so each stock gets at most one
   * marker per list.
   */
  public final void addMarker(ListStack x) {
    AlertSeries self = this;
    if (self.study.instrument == null) {
      return;
    }
    AlertSeries self1;
    int found = 0;
    for (int index = 0; index < x.size(); index++) {
      String isin = ((Instrument2)x.get(index)).isin;
      self1 = this;
      if (isin.equals(self1.study.mainStock.isin)) {
        found = 1;
        break;
      }
    }
    if (found != 0) {
      return;
    }
    AlertSeries self2 = this;
    x.add(self2.study.instrument);
    SignalMarker marker;
    // Alert types 1 to 4 pick marker styles 0, 1, 7 and 5; any other value picks 2.
    if (this.chart.alertType == 1) {
      marker = new SignalMarker(this.host, 0);
    }
    else if (this.chart.alertType == 2) {
      marker = new SignalMarker(this.host, 1);
    }
    else if (this.chart.alertType == 3) {
      marker = new SignalMarker(this.host, 7);
    }
    else if (this.chart.alertType == 4) {
      marker = new SignalMarker(this.host, 5);
    }
    else {
      marker = new SignalMarker(this.host, 2);
    }
    marker.kind = 1;
    AlertSeries self3 = this;
    marker.layerId = self3.study.getSelectedView();
    self1 = this;
    marker.subId = self1.study.getCustomUnits();
    self1 = this;
    marker.surface = self1.study.mainStock;
    self1 = this;
    marker.selected = self1.study.intraday;
    self1 = this;
    marker.times[0] = self1.lastTime;
    self1 = this;
    // When lastTime is the last bar the marker sits at its last price; otherwise at the previous
    // bar's, matching the shift back in refreshValues.
    marker.values[0] = self1.lastTime == self1.study.quoteSeries[0][self1.study.quoteSeries[0].length - 1].date ? self1.study.quoteSeries[0][self1.study.quoteSeries[0].length - 1].last : self1.study.quoteSeries[0][self1.study.quoteSeries[0].length - 2].last;
    marker.addToLayer("11", marker.surface.isin);
    TaskThread task = new TaskThread(this.host);
    AlertSeries self4 = this;
    // After the marker is added to layer "11", a task opens the main stock with the same key.
    task.startOpen(self4.study.mainStock, "11");
  }

  /**
   * In crossing mode the direction is reset from current values: primary 3 below secondary 5 sets
   * visible, so the next evaluation waits for primary to rise above.
   */
  public final void reload() {
    this.changed = false;
    if (this.selected) {
      this.visible = this.primaryValue < this.secondaryValue;
      this.triggered = false;
    }
  }

  /**
   * Builds the condition text through the writer passed as context, which must be an
   * IndicatorScriptWriter; left and right items are snapshots of the indicators, or a ValueSeries
   * holding the threshold.
   */
  public final String format(Object context, boolean brief, boolean asText) {
    Object placeholder1 = null;
    Object placeholder2 = null;
    ItemSnapshot leftItem;
    // An indicator whose type differs from the chart's selected indicator is wrapped with that
    // selected indicator as its base.
    if (!this.isRunning() && !this.isDirty() && !this.primary.type.equals(this.getPrimaryRow().type)) {
      leftItem = new ItemSnapshot(this.getPrimaryRow(), this.primary, this.primary.names[this.primaryIndex], this.primaryIndex, this.host);
    }
    else {
      leftItem = new ItemSnapshot(this.primary, this.primary.names[this.primaryIndex], this.primaryIndex, this.host);
    }
    IndicatorBase rightItem;
    if (this.secondary != null) {
      if (this.secondary.type.equals(this.getPrimaryRow().type)) {
        rightItem = new ItemSnapshot(this.secondary, this.secondary.names[this.secondaryIndex], this.secondaryIndex, this.host);
      }
      else {
        rightItem = new ItemSnapshot(this.getPrimaryRow(), this.secondary, this.secondary.names[this.secondaryIndex], this.secondaryIndex, this.host);
      }
    }
    else {
      ValueSeries series = (ValueSeries)(rightItem = new ValueSeries(this.host));
      float threshold = this.threshold;
      ValueSeries series2 = series;
      series.value = threshold;
    }
    String operator = "";
    // The operator follows the same table as isEmpty, crossing mode taking the all-crossings
    // title.
    if (this.selected) {
      operator = ChartController.ALL_CROSSINGS_TITLE;
    }
    else if (this.visible && this.enabled) {
      operator = " > ";
    }
    else if (this.visible && !this.enabled) {
      operator = " > = ";
    }
    else if (!this.visible && this.enabled) {
      operator = " < ";
    }
    else if (!this.visible && !this.enabled) {
      operator = " < = ";
    }
    // For a line alert in text form only the raw endpoints are returned, as "t0 t1 v0 v1".
    if (this.secondary == null && this.symbol != null && asText) {
      return new StringBuffer().append(this.symbol.times[0]).append(" ").append(this.symbol.times[1]).append(" ").append(this.symbol.values[0]).append(" ").append(this.symbol.values[1]).toString();
    }
    if (this.symbol != null) {
      // Side effect: the threshold takes the line's first value, so later reads of threshold see
      // the line's level.
      this.threshold = this.symbol.values[0];
    }
    return ((IndicatorScriptWriter)context).buildAlert(leftItem, rightItem, operator, this.loaded, brief);
  }

  public final Instrument2 getLegend() {
    return this.study.mainStock;
  }

  /**
   * Creates a flat line at the threshold with both ends at the current time, in the study's view
   * and units, and adds it to the layer keyed by the selected indicator type and stock isin.
   */
  public final void load() {
    LineDrawing created;
    (created = new LineDrawing(this.host, 1, true)).mode2 = 3;
    created.values[0] = created.values[1] = this.threshold;
    created.times[0] = created.times[1] = DateUtils.currentTime;
    created.subId = this.study.getCustomUnits();
    created.selected = this.study.intraday;
    created.surface = this.study.mainStock;
    created.layerId = this.study.getSelectedView();
    Instrument2 instrument;
    // Falls back to the first instrument when the study has no main stock.
    if ((instrument = this.study.mainStock) == null) {
      instrument = this.study.instruments[0];
    }
    created.addToLayer(this.primary.graph.selectedIndicator.type, instrument.isin);
    this.symbol = created;
  }

  /**
   * Selected indicator of the first chart, the base that format compares indicator types against.
   */
  protected final Indicator getPrimaryRow() {
    return ((ChartPanel3)this.study.chartList.get(0)).selectedIndicator;
  }

  /**
   * The host is kept for copies, markers, lines and the alert element list.
   */
  public AlertSeries(ChartController host) {
    this.host = host;
  }
}
