/*
 * Computes a momentum oscillator over the selected price series. For each bar it sums the rises
 * and the falls of the last N changes, where N is the single parameter. It then outputs 100 ×
 * (rises − falls) / (rises + falls), so the curve stays within the fixed −100..100 scale that init
 * sets. init configures the curve and calls computeValues, and calculate then prepares the work
 * arrays and fills values[0] from index N onward.
 */
package app.ui;

import General.Quote;
import General.TextsManager;

import java.util.Hashtable;

public final class ChandeIndicator extends Indicator
{
    private float[] upSum;
    private float[] downSum;
    private float[] upChanges;
    private float[] downChanges;

    public ChandeIndicator()
    {
    }

    public final void init(GraphPanel dataModel0, Hashtable savedParams0)
    {
        this.dataModel = dataModel0;
        chart = dataModel0.app;
        type = "29";
        savedParams = savedParams0;
        title = TextsManager.getString("indicatorcreation.Chandetitle");
        names = new String[1];
        names[0] = TextsManager.getString("indicatorcreation.Chandecourbe0title");
        isCourbeSource = true;
        initParams(1);
        initialize(0);
        hasMinOverride = true;
        hasMaxOverride = true;
        maxOverride = 100F;
        minOverride = -100F;
        computeValues();
    }

    public final void computeValues()
    {
        // Bars before index N have no full window of changes and are not drawn.
        startIndices[0] = params[0].intValue();
    }

    public final void allocateValues(Quote aquote[][])
    {
        super.allocateValues(aquote);
        // The work arrays are kept while the bar count matches and are recreated when it differs.
        if(upSum == null || upSum.length != values[0].length)
        {
            upSum = new float[aquote[0].length];
            downSum = new float[aquote[0].length];
            upChanges = new float[aquote[0].length];
            downChanges = new float[aquote[0].length];
        }
    }

    public final void calculate(Quote aquote[][])
    {
        allocateValues(aquote);
        float[] series = getValuesForQuotes(aquote);
        int i = 1;
        upChanges[0] = downChanges[0] = 0.0F;
        for(; i < aquote[0].length; i++)
        {
            upChanges[i] = downChanges[i] = 0.0F;
            if(series[i] > series[i - 1])
                upChanges[i] = series[i] - series[i - 1];
            if(series[i] < series[i - 1])
                downChanges[i] = series[i - 1] - series[i];
        }

        float limit = Math.min(params[0].intValue(), aquote[0].length);
        // Builds running totals of rises and falls for the bars before the first full window.
        for( i = 1; i < limit; i++)
        {
            upSum[i] = upSum[i - 1] + upChanges[i];
            downSum[i] = downSum[i - 1] + downChanges[i];
        }

        // Sliding window: adding change i and dropping change i−N keeps exactly N changes in each
        // sum. With N=3 and closes 10,12,11,14, bar 3 has rises 2+3=5 and falls 1, giving
        // (5−1)/(5+1)×100 ≈ 66.7.
        for( i = params[0].intValue(); i < aquote[0].length; i++)
        {
            int j = i - params[0].intValue();
            upSum[i] = upSum[i - 1] + upChanges[i] - upChanges[j];
            downSum[i] = downSum[i - 1] + downChanges[i] - downChanges[j];
            values[0][i] = upSum[i] - downSum[i];
            values[0][i] /= upSum[i] + downSum[i];
            values[0][i] *= 100F;
        }

    }
}
