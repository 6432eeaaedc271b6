/*
 * Computes two stop curves from a quote series. init sets the labels and three parameters, then
 * calls computeValues, which fixes where both curves start. calculate builds a true range for each
 * bar and smooths it with a Wilder average. It then offsets the highest high and lowest low of the
 * first window by a multiple of that average, and takes the extreme of those offsets over the
 * second window as the two curves.
 */
package app.ui;

import General.Quote;
import General.TextsManager;

import java.util.Hashtable;

/** Chande Kroll Stop */
public final class ChandeKrollStopIndicator extends Indicator
{

	private float[] trueRangeAtr;
    private float[] trueRange;
    private float[] upperBand;
    private float[] lowerBand;

    public final void init(GraphPanel chartPanel, Hashtable unusedParams)
	{
		this.dataModel = chartPanel;
		this.chart = this.dataModel.app;
        type  = "61";
		this.savedParams = unusedParams;
		this.title = TextsManager.getString("indicatorcreation.ChandeKrollStoptitle");
		this.names = new String[2];
        names[0] = TextsManager.getString("indicatorcreation.ChandeKrollStopcourbe0title");
        names[1] = TextsManager.getString("indicatorcreation.ChandeKrollStopcourbe1title");
        // Index 0 is the average and window period, index 1 the second window, and index 2 the
        // multiplier, which replaces the entry created at that index.
        initParams(3);
        params[0].setDisplayText(TextsManager.getString("indicatorcreation.avtrchandekrollstopparameter"));
        params[1].setDisplayText(TextsManager.getString("indicatorcreation.maxminchandekrollstopparameter"));
        params[2] = IndicatorParameter.createTimeParameter(TextsManager.getString("indicatorcreation.multiplierchandekrollstopparameter"), 1);
		this.initialize(0);
		this.computeValues();
	}

	/** Does not support object drawings */
	public final boolean supportsDrawing()
	{
		return false;
	}

	public final void computeValues()
	{
		// This is the first bar where both curves are defined. For example, periods 10 and 20 give
		// 29, the index where the last loop of calculate starts writing.
		int offset = params[0].getKind()+params[1].getKind()-1;
		this.startIndices[1] = this.startIndices[0] = offset;
	}
	
	public final void allocateValues(Quote[][] quotes)
	{
		super.allocateValues(quotes);
		// The working arrays are rebuilt only when their length no longer matches the value
		// arrays, so repeated calculations on the same series reuse them.
		if (this.trueRangeAtr == null || this.trueRangeAtr.length != this.values[0].length)
		{
			this.trueRangeAtr   =  new float[quotes[0].length];
			this.trueRange   =  new float[quotes[0].length];
			this.upperBand  =  new float[quotes[0].length];
			this.lowerBand  =  new float[quotes[0].length];
		}
	}

	public final void calculate(Quote[][] quotes)
	{
		// Get the parameter values
		int time = params[0].getKind();
        int time2 = params[1].getKind();
		        float multiplier  =  ((NumericSpinnerField)params[2]).getFloatValue();      
		// Allocate values
		this.allocateValues(quotes);
		// Calculate values for all bars
		for (int x = 1; x < quotes[0].length; ++x)
		{
			Quote newQuote  =  quotes[0][x];
			Quote oldQuote  =  quotes[0][x-1];
			// The true range is the largest of the bar's high-low span and its distances from the
			// previous close, so it starts at bar 1.
			this.trueRange[x]  =  Math.max(Math.max(Math.abs(newQuote.max-newQuote.min), Math.abs(newQuote.max-oldQuote.last)),
					                   Math.abs(newQuote.min-oldQuote.last));
		}
        MovingAverageIndicator.computeWilderAverage(1, time, this.trueRange, this.trueRangeAtr);
        float maxHigh, minLow;
		// Starting at time keeps x-i at 1 or more across a window of the last time bars.
		for (int x = time; x < quotes[0].length; ++x)
		{
	        maxHigh  =  Float.MIN_VALUE;
            minLow   =  Float.MAX_VALUE;
            for (int i=0; i < time; i++){
        				        maxHigh  =  Math.max(maxHigh, quotes[0][x-i].max);
                        minLow   =  Math.min(minLow, quotes[0][x-i].min);
            }
    		this.upperBand[x]  =  maxHigh - multiplier * this.trueRangeAtr[x];
    		this.lowerBand[x]  =  minLow + multiplier * this.trueRangeAtr[x];
        }
        
		// At the first x this window reaches back to band index time, so every entry it reads was
		// written by the loop above.
		for (int x = time+time2-1; x < quotes[0].length; ++x)
		{
	        maxHigh  =  Float.MIN_VALUE;
            minLow   =  Float.MAX_VALUE;
            for (int i=0; i < time2; i++){
        				        maxHigh  =  Math.max(maxHigh, this.upperBand[x-i]);
                        minLow   =  Math.min(minLow, this.lowerBand[x-i]);
            }
    		this.values[0][x]  =  maxHigh;
    		this.values[1][x]  =  minLow;
		}
	}
}
