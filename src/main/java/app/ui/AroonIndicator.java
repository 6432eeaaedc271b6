/*
 * Computes the two Aroon curves. For each bar from the period onward, it scans the trailing window
 * of period+1 bars and scores how recently the high and the low were set, as a 0 to 100
 * percentage. init sets the titles, one parameter and a fixed 0 to 100 scale, then calls
 * computeValues so both curves start at the period index.
 */
package app.ui;

import General.Quote;
import General.TextsManager;

import java.util.Hashtable;

public final class AroonIndicator extends Indicator {

	public final void init(GraphPanel model, Hashtable hParams) {
		this.dataModel = model;
		this.chart = dataModel.app;
		type = "17";
		savedParams = hParams;
		title = TextsManager.getString("indicatorcreation.AROONtitle");
		names = new String[2];
		names[0] = TextsManager.getString("indicatorcreation.AROONcourbe0title");
		names[1] = TextsManager.getString("indicatorcreation.AROONcourbe1title");
		initParams(1);
		initialize(0);
		hasMinOverride = true;
		hasMaxOverride = true;
		maxOverride = 100.0f;
		minOverride = 0.0f;
		computeValues();
	}//end init
	
	public final void computeValues() {
		startIndices[0] = params[0].getIntValue();
		startIndices[1] = params[0].getIntValue();
	}
	public final void calculate(Quote[][] quotes) {
		allocateValues(quotes);
		for (int i = params[0].getIntValue(); i < quotes[0].length; i++) {
			float highest = quotes[0][i - params[0].getIntValue()].max;
			float lowest = quotes[0][i - params[0].getIntValue()].min;
			int highDays = params[0].getIntValue();
			int lowDays = params[0].getIntValue();
			for (int j = i - params[0].getIntValue() + 1; j <= i; j++) {
				// Ties use <= (and >= for lows) so the most recent equal extreme resets the
				// counter to the period, and each later bar takes one off. Example with period 5:
				// a high three bars before i leaves highDays at 5-3=2, giving 40; a high on the
				// window's first bar gives 0.
				if (highest <= quotes[0][j].max) {
					highest = quotes[0][j].max;
					highDays = params[0].getIntValue();
				} else {
					highDays--;
				}
				if (lowest >= quotes[0][j].min) {
					lowest = quotes[0][j].min;
					lowDays = params[0].getIntValue();
				} else {
					lowDays--;
				}
			}
			// highDays and lowDays stay between 0 and the period, so both values fall inside the
			// 0..100 overrides set in init.
			values[0][i] = ((float)highDays / params[0].getIntValue()) * 100;
			values[1][i] = ((float)lowDays / params[0].getIntValue()) * 100;
		}
	}

}//end AroonIndicator
