/*
 * Computes the commodity channel index as one curve over a period N. Each bar's typical price
 * comes from PriceIndicator.priceOf(quote, 4), and a simple average of it over N is taken. The
 * bar's distance from that average is divided by 0.015 times the mean absolute deviation of the
 * last N typical prices, giving values from index N-1 on.
 */
package app.ui;

import General.Quote;
import General.TextsManager;

import java.util.Hashtable;

public final class CommodityChannelIndex extends Indicator
{
	/**
	 * Smoothed typical price.
	 */
	private float[] smoothedTypical;

	/**
	 * Typical price.
	 */
	private float[] typicalPrice;

	public final void init(final GraphPanel dataModel, final Hashtable savedParams)
	{
		this.dataModel = dataModel;
		this.chart = dataModel.app;
		type = "2";
		this.savedParams = savedParams;
		this.title = TextsManager.getString("indicatorcreation.CCItitle");
		this.names = new String[1];
		this.names[0] = TextsManager.getString("indicatorcreation.CCIcourbe0title");
		initParams(1);
		initialize(0);
		computeValues();
	}

	public final void computeValues()
	{
		startIndices[0] = params[0].getValue() - 1;
	}

	public final void allocateValues(final Quote[][] quotes)
	{
		super.allocateValues(quotes);
		// Scratch arrays are reallocated only when the quote count changes.
		if ((smoothedTypical == null) || (smoothedTypical.length != values[0].length))
		{
			smoothedTypical = new float[quotes[0].length];
			typicalPrice = new float[quotes[0].length];
		}
	}

	public final void calculate(final Quote[][] quotes)
	{
		float typDeviation;
		float mad;
		allocateValues(quotes);

		for (int t1 = 0; t1 < quotes[0].length; t1++) {
			typicalPrice[t1] = PriceIndicator.priceOf(quotes[0][t1], 4);
		}
		// compute average typical
		MovingAverageIndicator.computeSimpleAverage(0, params[0].getValue(),
				typicalPrice, smoothedTypical);
		// compute mean deviation
		for ( int t1=params[0].getValue()-1;t1<quotes[0].length;t1++) {
			// Example with N=3 and typical prices 10, 11, 12: the average is 11, the deviation
			// (1+0+1)/3 = 0.667, and the value (12-11)/(0.015*0.667) = 100.
			mad=0;
			for (int i=0;i<params[0].getValue();i++){
				mad+=Math.abs(typicalPrice[t1-i]-smoothedTypical[t1]);
			}
			mad=mad/params[0].getValue();
			// A zero deviation would divide by zero, so a fixed value is written instead.
			if (mad == 0) 
			{
				values[0][t1] = 66.66667F;
			} else
			{
				typDeviation = 0.015F*mad; //Dt = Mean Deviation
				// CCI = (TP - SMA TP) / (.015 * Dt)
				values[0][t1] = (typicalPrice[t1]-smoothedTypical[t1]) /
							          typDeviation;
			}
		}
	}
}
