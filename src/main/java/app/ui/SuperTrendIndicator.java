/*
 * Computes a SuperTrend stop line over the first series of quotes and colors each point by trend
 * direction. init sets the title and parameters; computeValues derives the first usable index from
 * the ATR period and the source indicator's start index. calculate fills the true ranges, smooths
 * them with a Wilder average, computes median prices, then runs a stop that can only rise in an
 * uptrend and only fall in a downtrend, flipping when the close crosses it. Trend flags are stored
 * per point for getColorAt.
 */
package app.ui;

import General.Quote;
import General.TextsManager;

import java.awt.Color;
import java.util.Hashtable;

/**
 * This class defines the SuperTrend indicator: a stop following the median price
 * at a multiple of the average true range.
 */

public final class SuperTrendIndicator extends Indicator {

    /**
     * The up trends for the various lines.
     */

    private boolean[][] upTrend;

    /**
     * The average true range for each day.
     */

    private float[] atrValues;

    /**
     * The true range for each day.
     */

    private float[] trueRanges;

    /**
     * The median price for each period.
     */

    private float[] medians;

    /**
     * Initializes the indicator for the specified panel.
     */
    public final void init(final GraphPanel graphPanel, final Hashtable savedParams) {

        this.dataModel = graphPanel;
        this.chart = this.dataModel.app;
        this.type = "60";
        this.savedParams = savedParams;
        this.title = TextsManager.getString("indicatorcreation.SuperTrendtitle");
        this.names = new String[1];
        this.names[0] =
            TextsManager.getString("indicatorcreation.SuperTrendcourbe0title");
        // Only the outer array is created here; allocateValues creates the per-point flags once
        // the quote count is known.
        this.upTrend = new boolean[this.names.length][];
        // Two parameter slots: the multiplier in slot 0, and slot 1, whose getKind gives the ATR
        // period used in computeValues and calculate.
        this.initParams(2);
        this.params[0] =
            IndicatorParameter.createTimeParameter(TextsManager
                .getString("indicatorcreation.multiplierchandekrollstopparameter"),
                1);
        this.initialize(0);
        this.computeValues();

    }

    public final boolean supportsDrawing() {

        return false;
    }

    /**
     * Returns the color of a point, depending on the trend at that point.
     */
    public final Color getColorAt(final int line, final int index) {

        final Color res;

        return ColorUtils.contrastColor(res =
            this.upTrend[line][index] ? this.upColors[line] : this.downColors[line],
            this.dataModel.chartBackground, this.dataModel.chartForeground);
    }

    /**
     * Computes the index from which values are available.
     */
    public final void computeValues() {

        // The first value needs a full ATR period on top of the source's own start; for a period
        // of 10 and a source starting at 5, values begin at 15.
        this.startIndices[0] = this.params[1].getKind();
        // A source of type "11" is read through its first line; any other source uses the start of
        // the selected line.
        if (this.graph.selectedIndicator.type.equals("11")) {
            this.startIndices[0] += this.graph.selectedIndicator.startIndices[0];
            return;
        }
        this.startIndices[0] += this.graph.selectedIndicator.startIndices[this.selectedLine];
    }

    public final void updateIncremental(final Quote[][] securityQuotes) {

        this.calculate(securityQuotes);
    }

    public final void allocateValues(final Quote[][] securityQuotes) {

        super.allocateValues(securityQuotes);
        // The work arrays are reallocated only when the series length changes; otherwise they are
        // reused.
        if (this.upTrend[0] == null
            || this.upTrend[0].length != this.values[0].length) {
            this.upTrend[0] = new boolean[securityQuotes[0].length];
            this.atrValues = new float[securityQuotes[0].length];
            this.trueRanges = new float[securityQuotes[0].length];
            this.medians = new float[securityQuotes[0].length];
        }
    }

    /**
     * {@inheritDoc}
     */

    public final void calculate(final Quote[][] securityQuotes) {

        final float m = ((NumericSpinnerField) this.params[0]).getFloatValue();
        final int atrPeriod = this.params[1].getKind();
        this.allocateValues(securityQuotes);
        // Starts at 1 because each true range needs the previous close. For high 12, low 10 and
        // previous close 9, the range is max(2, 3, 1) = 3.
        for (int i = 1; i < securityQuotes[0].length; i++) {
            final Quote q = securityQuotes[0][i];
            final Quote lq = securityQuotes[0][i - 1];
            this.trueRanges[i] =
                Math.max(Math
                    .max(Math.abs(q.max - q.min), Math.abs(q.max - lq.last)),
                    Math.abs(q.min - lq.last));
        }
        MovingAverageIndicator.computeWilderAverage(1, atrPeriod,
            this.trueRanges, this.atrValues);
        // Medians are needed only from the start index onward, where stops are computed.
        for (int i = this.startIndices[0]; i < securityQuotes[0].length; i++) {
            this.medians[i] = (securityQuotes[0][i].max + securityQuotes[0][i].min) / 2.0f;
        }
        // NaN makes the first candidate stop be taken unconditionally.
        float stop = Float.NaN;
        boolean uptrend = true;
        for (int i = this.startIndices[0]; i < securityQuotes[0].length; i++) {
            if (uptrend) {
                final float newStop = this.medians[i] - m * this.atrValues[i];
                // In an uptrend the stop only moves up. For median 100, ATR 2 and multiplier 3,
                // the candidate is 94; a previous stop of 95 is kept.
                if (newStop > stop || Float.isNaN(stop)) {
                    stop = newStop;
                }
                // A close below the stop flips to a downtrend, with the new stop above the median,
                // here 106.
                if (securityQuotes[0][i].last < stop) {
                    uptrend = false;
                    stop = this.medians[i] + m * this.atrValues[i];
                }
            }
            else {
                final float newStop = this.medians[i] + m * this.atrValues[i];
                if (newStop < stop || Float.isNaN(stop)) {
                    stop = newStop;
                }
                if (securityQuotes[0][i].last > stop) {
                    uptrend = true;
                    stop = this.medians[i] - m * this.atrValues[i];
                }
            }
            // Points before the start index are not written by this loop.
            this.values[0][i] = stop;
            this.upTrend[0][i] = uptrend;
        }
    }
}
