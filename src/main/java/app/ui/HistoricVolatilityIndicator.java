/*
 * Chart indicator giving annualised historical volatility of its source series over a rolling
 * window of params[0] quotes. prepareQuotes must run before calculate, because only it sets
 * scaleFactor. calculate fills logReturns with one-step log returns, then for each index takes
 * their sample variance over the window, scales it and stores its square root.
 */
package app.ui;

import General.Quote;
import General.TextsManager;

import java.util.Hashtable;

public final class HistoricVolatilityIndicator extends Indicator
{
    private double scaleFactor;

    private double[] logReturns;

    public final void init(GraphPanel dataModel, Hashtable filterList)
    {
        this.dataModel = dataModel;
        chart = this.dataModel.app;
        type = "62";

        savedParams = filterList;

        title = TextsManager.getString("indicatorcreation.HistoricVolatilitytitle");

        names = new String[1];
        names[0] = TextsManager.getString("indicatorcreation.HistoricVolatilitycourbe0title");

        isCourbeSource = true;

        initParams(1);
        initialize(0);
        computeValues();
    }

    public final void computeValues()
    {
        startIndices[0] = params[0].getIntValue();
    }

    public final void onDataChanged(int startIndex)
    {
    }

    /**
     * number of quotes per year over the loaded range, used to annualise the variance
     */
    public final void prepareQuotes(Quote[][] quotes)
    {
        scaleFactor = quotes[0].length / (DateUtils.toYearFraction(quotes[0][quotes[0].length-1].date)-DateUtils.toYearFraction(quotes[0][0].date));
    }

    /**
     * allocate indicators values (every quote has an indicators value, so there is no overflow)
     */
    public final void allocateValues(Quote[][] quotes)
    {
        super.allocateValues(quotes);

        //initialize log returns array
        if (logReturns == null || logReturns.length != values[0].length)
            logReturns = new double[quotes[0].length];
    }

    public final void calculate(Quote[][] quotes)
    {
        int period = params[0].getIntValue();

        float[] inputValues = getValuesForQuotes(quotes);

        allocateValues(quotes);
        // i - period runs from 1 to length - 1, so logReturns[k] is the log of value k over value
        // k - 1; index 0 is never written.
        for (int i = period + 1 ; i < quotes[0].length + period ; i++)
            logReturns[i-period] = Math.log((double)inputValues[i-period] / inputValues[i-period-1]);

        for (int i = period ; i < quotes[0].length ; i++)
        {
            //average log return over the period
            double averageLogReturn = Math.log((double)inputValues[i] / inputValues[i-period]) / period;

            //sample variance
            double sampleVariance = 0 ;
            for (int j = 0 ; j < period ; j++)
                sampleVariance += (logReturns[i-j]-averageLogReturn)*(logReturns[i-j]-averageLogReturn);

            // Example: squared deviations summing to 0.0009 with period 10 and 252 quotes a year
            // give 0.0009 × 252 / 9 = 0.0252, a volatility of about 0.159.
            sampleVariance = sampleVariance * scaleFactor / (period - 1);

            values[0][i] = (float)Math.sqrt(sampleVariance);
           }
    }
}
