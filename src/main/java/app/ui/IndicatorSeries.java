/*
 * Draws a line object whose color follows a trend. On each paint it checks recent closes of the
 * first quote series against the line, widened by a threshold, to decide whether price sits above
 * or below it. That trend, the drawing's own style type and the gap between the drawing's period
 * and the chart's period pick a TradeColorScheme. The scheme sets the color, palette index and
 * mode before LineDrawing paints. matches decides on which chart periods the drawing appears, and
 * setDrawColor supplies the pen color.
 */
package app.ui;

import General.ChartPeriod;
import General.Quote;

import java.awt.Color;
import java.awt.Graphics;

public final class IndicatorSeries
    extends LineDrawing {
  /**
   * Trend that every paint starts from; paint resets trendUp to it, so a check that decides
   * nothing keeps this value rather than the previous paint's result.
   */
  boolean wasTrendUp;
  public boolean timeLinear;
  /**
   * Half-width of the dead band around the line: a close must lie beyond the line value plus or
   * minus this amount to set the trend.
   */
  float threshold;
  private boolean trendUp;
  ChartPeriod period;

  public IndicatorSeries(ChartController mf) {
    super(mf);
  }

  public final boolean isEnabled() {
    return false;
  }

  public final boolean canMove() {
    return false;
  }

  public final boolean canResize() {
    return true;
  }

  /**
   * Style type handed to TradeColorScheme before the period shift promotes it; types 0 and 1 can
   * be raised, and at type 2 any leftover shift becomes mode.
   */
  int pendingShift;
  private Color color = Color.BLACK;

  public final void paint(ChartPanel3 ch, Graphics g, boolean allowrecalc,
                          boolean linkedtopanel, boolean propagate,
                          boolean isOnScreen,
                          DrawObject dob, float[] xscreencoords,
                          int[][] yscreencoords) {
    // Selection only counts when recalculation is allowed and the controller is in mode 12; it
    // switches the color to cyan and is passed on to the base paint.
    boolean selected = allowrecalc && ch.controller.mode == 12;
    trendUp = wasTrendUp;
    IndicatorBase2 ref = ch.controller.getStock();
    ChartPeriod cp = ch.controller.getChartPeriod();
    // With no bar in quotes[0], lastDate starts at 0; it is only used when enough bars exist.
    long lastDate = ch.controller.quoteSeries[0].length > 0 ?
        ch.controller.quoteSeries[0][ch.controller.quoteSeries[0].length - 1].
        date : 0;
    // Non-intraday charts are checked as period 3 with one unit, and the reference date becomes
    // the last quote's date with its time of day set to 0.
    if (! (cp.isIntraday())) {
      cp = new ChartPeriod(3, 1);
      if (ch.controller.getStock().lastQuote != null) {
        lastDate = DateUtils.withTimeOfDay(ch.controller.getStock().
                                          lastQuote.date, 0);
      }
    }
    // At least two bars are needed because the non-recent case looks at the second-to-last bar;
    // with fewer, trendUp stays at wasTrendUp.
    if (ch.controller.quoteSeries[0].length >= 2 && ref.lastQuote != null) {
      boolean recentPeriod = isRecentPeriod(cp, ref, lastDate);
      // When the period is recent the last bar counts; otherwise checking starts one bar earlier.
      int pos = recentPeriod ? ch.controller.quoteSeries[0].length - 1 :
          ch.controller.quoteSeries[0].length - 2;
      if (cp.isIntraday()) {
        int refdate = DateUtils.toDateInt(ref.lastQuote.date);
        Quote q;
        // walk back through the bars of the same day until the trend is decided
        for (int i = pos; i >= 0; i--) {
          q = ch.controller.quoteSeries[0][i];
          // Stops at the first bar from a different day than the last quote, or at the newest bar
          // whose close leaves the band; bars inside the band are passed over.
          if (DateUtils.toDateInt(q.date) != refdate || updateTrend(q, ch)) {
            break;
          }
        }
      }
      else {
        // For non-intraday charts only the bar at pos is checked, and only when isRecentPeriod is
        // true; otherwise the trend keeps wasTrendUp.
        if (recentPeriod) {
          updateTrend(ch.controller.quoteSeries[0][pos], ch);
        }
      }

    }
    int shift = 0;
    int type = pendingShift;
    if (timeLinear && TradeColorScheme.isInitialized()) {
      // rank the drawing's period and the chart's period on the same scale
      int seriesCode = this.period.getPeriod() == 5 ? 4 :
          this.period.getPeriod() == 4 ? 3 :
          this.period.getPeriod() == 3 ? 2 :
          this.period.getPeriod() == 2 ? 1 : 0;
      // Chart periods 5, 6 and 7 all rank 4, so a chart of any of them gives shift 0 against a
      // period 5 drawing.
      int graphCode = ch.controller.getChartPeriod().getPeriod() == 5 ||
          ch.controller.getChartPeriod().getPeriod() == 6 ||
          ch.controller.getChartPeriod().getPeriod() == 7 ? 4 :
          ch.controller.getChartPeriod().getPeriod() == 4 ? 3 :
          ch.controller.getChartPeriod().getPeriod() == 3 ? 2 :
          ch.controller.getChartPeriod().getPeriod() == 2 ? 1 :
          0;
      // A positive shift means the drawing's period ranks above the chart's; for example, a period
      // 4 drawing (rank 3) on a period 2 chart (rank 1) gives shift 2.
      shift = seriesCode - graphCode;
    }
    // Each unit of shift promotes the type by one until type 2: from type 0 with shift 2 the type
    // becomes 2 with shift 0, and with shift 3 it becomes type 2 with one unit left.
    if (type == 0 && shift > 0) {
      shift--;
      type = 1;
    }
    if (type == 1 && shift > 0) {
      shift--;
      type = 2;
    }
    TradeColorScheme gdata = TradeColorScheme.getStyle(timeLinear,
        type, trendUp);
    this.maxIndex = gdata.sign;
    this.mode = 0;
    // Shift left over at type 2 becomes mode, capped at 4; for example, type 0 with shift 7
    // reaches type 2 with 5 left, which is capped to 4.
    if (type == 2 && shift > 0) {
      this.mode += shift;
      this.mode = Math.min(this.mode, 4);
    }
    if (!selected) {
      this.color = gdata.getColor();
      Color col = this.color;
      // Finds the palette entry closest to the scheme color by summed absolute RGB differences;
      // for example, (255,0,0) against (200,0,0) gives 55. Ties keep the earlier index, and an
      // empty palette leaves index 0.
      int diff, mindiff = Integer.MAX_VALUE, mindiffpos = 0;
      for (int i = 0; i < ChartController.colors.length; i++) {
        diff = Math.abs(ChartController.colors[i].getRed() - col.getRed()) +
            Math.abs(ChartController.colors[i].getGreen() - col.getGreen()) +
            Math.abs(ChartController.colors[i].getBlue() - col.getBlue());
        if (diff < mindiff) {
          mindiff = diff;
          mindiffpos = i;
        }
      }
      this.minIndex = mindiffpos;
    }
    else {
      this.color = ChartController.cyanColor;
    }
    // Linked-to-panel and propagate are always passed as false here, whatever the caller supplied.
    super.paint(ch, g, selected, false, false, isOnScreen, dob, xscreencoords,
                yscreencoords);
  }

  private boolean updateTrend(Quote q, ChartPanel3 ch) {
    long date = q.date;
    float ref;
    // A time-linear drawing is treated as a flat level at values[0]. Otherwise the line's value at
    // the bar's screen x is interpolated between its two anchors: values 10 and 20 at x 0 and 100
    // give 15 at x 50.
    if (timeLinear) {
      ref = this.values[0];
    }
    else {
      float x = ch.controller.screenXOf(ch, date);
      float x1 = ch.controller.screenXOf(ch, times[0]);
      float x2 = ch.controller.screenXOf(ch, times[1]);
      ref = (float) ( (double) ((values[1] - values[0]) / (x2 - x1)) * (x - x1) +
                     values[0]);
    }
    // Returns true only when the close decides the trend; a close within threshold of the line
    // returns false and leaves trendUp unchanged.
    if (q.last > ref + this.threshold) {
      trendUp = true;
      return true;
    }
    if (q.last < ref - this.threshold) {
      trendUp = false;
      return true;
    }
    return false;
  }

  private static boolean isRecentPeriod(ChartPeriod period,
                                        IndicatorBase2 ref, long refdate) {
    boolean todayisnonworking = false;
    long currentDate;
    // The shared static calendar is held locked while it is set to the current date, packed and
    // used for the non-working-day check.
    synchronized (DateUtils.calendar) {
      DateUtils.currentDate(DateUtils.calendar);
      currentDate = DateUtils.packCalendar(DateUtils.calendar);
      todayisnonworking = DateUtils.isNonWorkingToday(ref.contract);
    }
    // For intraday charts and for period 3 with one unit, the period counts as recent when three
    // things hold. The contract's start and end times must differ and currentDate must be nonzero.
    // Today must also be non-working, or the time part (currentDate modulo 1000000) must pass the
    // value addDaysToInt derives from the end time and timeOffset + 15.
    if (period.isIntraday() ||
        (period.getPeriod() == 3 &&
         period.getNbunits() == 1)) {
      if (ref.contract.getStartTime(ref) !=
          ref.contract.getEndTime(ref) && currentDate != 0 &&
          (todayisnonworking ||
           (int) (currentDate % 1000000L) >
           DateUtils.addDaysToInt(ref.contract.getEndTime(ref),
                                 ref.contract.timeOffset + 15))) {
        return true;
      }
    }
    boolean recentPeriod = false;
    // Otherwise only time-linear intraday periods can be recent: the current date, shifted by
    // addTimeSpan(-20, 0, 0) and truncated to the period, must come after refdate shifted back by
    // 60 times the contract's timeScale.
    if (period.isTimeLinear() && period.isIntraday()) {
      long todays1 = DateUtils.addTimeSpan(currentDate, -20, 0, 0);
      long todays2 = DateUtils.truncateToPeriod(todays1, period.getPeriod(),
                                               period.getNbunits());
      long minus1hour = DateUtils.addTimeSpan(refdate, 0,
                                             -60 * ref.contract.timeScale, 0);
      if (todays2 > minus1hour) {
        recentPeriod = true;
      }
    }
    return recentPeriod;
  }

  /**
   * Time-linear drawings use ChartPeriod.canTransferObject and others use matchesSeries; the
   * checks that follow only ever turn a false result into true.
   */
  public final boolean matches(ChartPanel3 ch, boolean compat) {
    boolean matches = this.timeLinear ?
        ChartPeriod.canTransferObject(period, ch.controller.getChartPeriod()) :
        matchesSeries(ch.controller);
    // A time-linear drawing of a non-intraday period is shown on any chart that is not
    // time-linear.
    if (! (matches) && this.timeLinear &&
        ! (ch.controller.getChartPeriod().isTimeLinear()) &&
        ! (this.period.isIntraday())) {
      matches = true;
    }
    // A non-time-linear drawing is shown on a time-linear chart of a fitting period. Period 5 fits
    // period 3 with 7 to 29 units, and period 4 fits period 3 with 2 to 6 units. Period 3 fits
    // intraday above 60, period 2 intraday strictly between 15 and 60, period 1 with 15 units
    // strictly between 5 and 15, and period 1 with 5 units below 5.
    if (! (matches) && ! (this.timeLinear) &&
        ch.controller.getChartPeriod().isTimeLinear()) {
      if (this.period.getPeriod() == 5 &&
          ch.controller.getChartPeriod().getPeriod() == 3 &&
          ch.controller.getChartPeriod().getNbunits() >= 7 &&
          ch.controller.getChartPeriod().getNbunits() < 30) {
        matches = true;
      }
      if (this.period.getPeriod() == 4 &&
          ch.controller.getChartPeriod().getPeriod() == 3 &&
          ch.controller.getChartPeriod().getNbunits() > 1 &&
          ch.controller.getChartPeriod().getNbunits() < 7) {
        matches = true;
      }
      if (this.period.getPeriod() == 3 &&
          ch.controller.getChartPeriod().isIntraday() &&
          ch.controller.getChartPeriod().getNbUnitsInMinutesOrDays() >
          60) {
        matches = true;
      }
      if (this.period.getPeriod() == 2 &&
          ch.controller.getChartPeriod().isIntraday() &&
          ch.controller.getChartPeriod().getNbUnitsInMinutesOrDays() <
          60 &&
          ch.controller.getChartPeriod().getNbUnitsInMinutesOrDays() > 15) {
        matches = true;
      }
      if (this.period.getPeriod() == 1 &&
          this.period.getNbunits() == 15 &&
          ch.controller.getChartPeriod().isIntraday() &&
          ch.controller.getChartPeriod().getNbUnitsInMinutesOrDays() <
          15 &&
          ch.controller.getChartPeriod().getNbUnitsInMinutesOrDays() > 5) {
        matches = true;
      }
      if (this.period.getPeriod() == 1 &&
          this.period.getNbunits() == 5 &&
          ch.controller.getChartPeriod().isIntraday() &&
          ch.controller.getChartPeriod().getNbUnitsInMinutesOrDays() <
          5) {
        matches = true;
      }
    }
    return matches;
  }

  public final void setDrawColor(ChartPanel3 ch, Graphics g, boolean sl) {
    // The cyan highlight needs both the selection flag and mode 12, as in paint; otherwise the
    // stored scheme color is adjusted by ColorUtils.contrastColor against the chart's background
    // and foreground.
    if (sl && ch.controller.mode == 12) {
      g.setColor(ChartController.cyanColor);
    }
    else {
      g.setColor(ColorUtils.contrastColor(color, ch.controller.chartBackground,
                                          ch.controller.chartForeground));
    }
  }
}
