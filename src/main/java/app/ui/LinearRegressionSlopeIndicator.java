/*
 * Computes, for each bar, the least-squares slope of the source values over the last n bars, where
 * n is the first parameter and the bar index serves as x.
 */
package app.ui;

import General.Quote;
import General.TextsManager;

import java.util.Hashtable;

public final class LinearRegressionSlopeIndicator extends Indicator
{
	public final void init(GraphPanel graphpanel, Hashtable hashtable)
	{
		dataModel = graphpanel;
		chart = dataModel.app;
		type = "52";
		savedParams = hashtable;
		title = TextsManager.getString("indicatorcreation.LinearRegressionSlopetitle");
		names = new String[1];
		names[0] = TextsManager.getString("indicatorcreation.LinearRegressionSlopecourbe0title");
		isCourbeSource = true;
		initParams(1);
		initialize(0);
		computeValues();
	}

	public final void computeValues()
	{
		startIndices[0] = params[0].getIntValue() - 1;
	}

	public final void calculate(Quote aquote[][])
	{
		allocateValues(aquote);
		float af[] = getValuesForQuotes(aquote);
		// Bars before index n-1 have no full window and are skipped, matching startIndices[0].
		for(int i = params[0].getIntValue() - 1; i < aquote[0].length; i++)
		{
			double d = 0.0D,
			       d2 = 0.0D,
			       d3 = 0.0D,
			       d4 = 0.0D;
			for(int j = i - (params[0].getIntValue() - 1); j <= i; j++)
			{
				d3 += af[j];
				d4 += j;
				d += j * j;
				d2 += af[j] * (double)j;
			}
			// slope = (n·Σxy − Σx·Σy) / (n·Σx² − (Σx)²), e.g. n=3 with values 1, 2, 4 at x=0, 1, 2
			// gives (30−21)/(15−9) = 1.5. With n=1 both parts are 0, so the result is NaN.
			d2 = (double)params[0].getIntValue() * d2 - d4 * d3;
			d = (double)params[0].getIntValue() * d - d4 * d4;
			d2 /= d;
			values[0][i] = (float)d2;
		}
	}
}
