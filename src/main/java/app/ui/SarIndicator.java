/*
 * Computes a Parabolic SAR curve from the first quote series, keeping a per-bar trend flag that
 * picks the up or down color. calculate seeds the curve from the first bar, then steps forward. On
 * each bar it moves the SAR toward the current extreme by an acceleration factor and clamps it by
 * the previous lows or highs. It reverses the trend when price crosses the SAR, and otherwise
 * raises the factor when a new extreme appears. Incremental updates rerun the full calculation.
 */
package app.ui;

import General.Quote;
import General.TextsManager;

import java.awt.Color;
import java.util.Hashtable;

// Parabolic SAR
public final class SarIndicator extends Indicator
{
    /**
     * trendFlags[curve][bar] is true while the trend is bullish; getColorAt reads it.
     */
    private boolean[][] trendFlags;

    public final void init(GraphPanel g, Hashtable params)
    {
        dataModel = g;
        chart = dataModel.app;

        type = "22";
        savedParams = params;

        title = TextsManager.getString("indicatorcreation.SARtitle");
        names = new String[1];
        names[0] = TextsManager.getString("indicatorcreation.SARcourbe0title");
        // One slot per curve. The per-bar arrays are created in allocateValues.
        trendFlags = new boolean[names.length][];
        initParams(3);
        this.params[0] = IndicatorParameter.createTimeParameterWithRange(TextsManager.getString("indicatorcreation.initialaccfactorparameter"), 1, 1);
        this.params[1] = IndicatorParameter.createTimeParameter(TextsManager.getString("indicatorcreation.stepaccfactorparameter"), 1);
        this.params[2] = IndicatorParameter.createTimeParameter(TextsManager.getString("indicatorcreation.maximumaccfactorparameter"), 1);
        initialize(0);
        startIndices[0] = 0;
    }

    public final boolean supportsDrawing()
    {
        return false;
    }

    public final Color getColorAt(int series, int index)
    {
        Color c = (trendFlags[series][index] ? upColors[series] : downColors[series]);
        // The trend color is passed through ColorUtils.contrastColor with the chart's background
        // and foreground colors.
        return ColorUtils.contrastColor(c, dataModel.chartBackground, dataModel.chartForeground);
    }

    public final void computeValues()
    {
        startIndices[0] = 0;
    }

    public final void updateIncremental(Quote[][] quotes)
    {
        // There is no partial path here; every update recomputes every bar.
        calculate(quotes);
    }
    
    public final void allocateValues(Quote[][] quotes)
    {
        super.allocateValues(quotes);
        // Reallocates the flags when they are missing or their length no longer matches the values
        // array.
        if(trendFlags[0] == null || trendFlags[0].length != values[0].length)
            trendFlags[0] = new boolean[quotes[0].length];
    }
    
    public final void calculate(Quote[][] serie)
    {
        // The three parameters are the initial, step and maximum acceleration factors, read as
        // floats.
        float iaf = ((NumericSpinnerField) params[0]).getFloatValue();
        float saf = ((NumericSpinnerField) params[1]).getFloatValue();
        float maf = ((NumericSpinnerField) params[2]).getFloatValue();
        allocateValues(serie);
        // Seed: the first bar's low is the SAR, the trend starts bullish, and the extremes start
        // at the first bar's high and low.
        values[0][0] = serie[0][0].min;
        boolean isBullish = true;
        trendFlags[0][0] = true;
        float hook = iaf;
        float hp = serie[0][0].max;
        float lp = serie[0][0].min;
        boolean flip;
        for (int i = 1; i < serie[0].length; i++)
        {
            if (isBullish)
            {
                // For example, with a previous SAR of 10, hp 12 and hook 0.1, the new SAR is 10 +
                // 0.1 × 2 = 10.2 before clamping.
                values[0][i] = values[0][i - 1] + hook * (hp - values[0][i - 1]);
                // A bullish SAR may not rise above the previous bar's low, nor above the low two
                // bars back.
                values[0][i] = Math.min(values[0][i], serie[0][i - 1].min);
                if (i > 1 && values[0][i] > serie[0][i - 2].min)
                    values[0][i] = serie[0][i - 2].min;
            }
            else
            {
                values[0][i] = values[0][i - 1] + hook * (lp - values[0][i - 1]);
                values[0][i] = Math.max(values[0][i], serie[0][i - 1].max);
                if (i > 1 && values[0][i] < serie[0][i - 2].max)
                    values[0][i] = serie[0][i - 2].max;
            }
            flip = false;
            if (isBullish)
            {
                // A low under the SAR reverses to bearish. The SAR jumps to the highest high, lp
                // restarts at this bar's low, and the factor resets to its initial value.
                if (serie[0][i].min < values[0][i])
                {
                    flip = true;
                    isBullish = false;
                    values[0][i] = hp;
                    lp = serie[0][i].min;
                    hook = iaf;
                }
            }
            else
            {
                if (serie[0][i].max > values[0][i])
                {
                    flip = true;
                    isBullish = true;
                    values[0][i] = lp;
                    hp = serie[0][i].max;
                    hook = iaf;
                }
            }
            // Without a reversal, each new extreme adds the step to the factor, capped at the
            // maximum. For example, with step 0.02 and maximum 0.2, the factor goes 0.02 → 0.04
            // and never exceeds 0.2.
            if (!flip)
            {
                if (isBullish)
                {
                    if (serie[0][i].max > hp)
                    {
                        hp = serie[0][i].max;
                        hook = Math.min(hook + saf, maf);
                    }
                }
                else
                {
                    if (serie[0][i].min < lp)
                    {
                        lp = serie[0][i].min;
                        hook = Math.min(hook + saf, maf);
                    }
                }
            }
            trendFlags[0][i] = isBullish;
        }
    }

}
