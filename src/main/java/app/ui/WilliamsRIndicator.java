/*
 * For each index from N − 1 on, where N is params[0].getKind(), finds the lowest min and highest
 * max over the last N quotes of series 0. It then scales the source value to 100·(value −
 * max)/(max − min). The scale is fixed to the range −100 to 0 by overrides.
 */
package app.ui;

import General.Quote;
import General.TextsManager;

import java.util.Hashtable;

public final class WilliamsRIndicator extends Indicator {

	public final void init(GraphPanel graph, Hashtable savedParams) {
		this.dataModel = graph;
		this.chart = graph.app;
		type = "16";
		this.savedParams = savedParams;
		title = (TextsManager.getString("indicatorcreation.Williamstitle"));
		names = new String[] { TextsManager.getString("indicatorcreation.Williamscourbe0title") };
		isCourbeSource = true;
		initParams(1);
		initialize(0);
		hasMinOverride = true;
		hasMaxOverride = true;
		maxOverride = 0;
		minOverride = -100;
		computeValues();
	}

	public final void computeValues() {
		startIndices[0] = params[0].getKind() - 1;
	}

	public final void calculate(Quote[][] quotes) {
		allocateValues(quotes);
		float[] closes = getValuesForQuotes(quotes);
		for (int index = params[0].getKind() - 1; index < quotes[0].length; index++) {
			int startIndex = index - params[0].getKind() + 1;
			float min = quotes[0][startIndex].min;
			float max = quotes[0][startIndex].max;
			Quote q;
			// lowest low and highest high over the period
			for (int i = index - params[0].getKind() + 2; i <= index && i < quotes[0].length; i++) {
				q = quotes[0][i];
				if (min > q.min) {
					min = q.min;
				}
				if (max < q.max) {
					max = q.max;
				}
			}
			// A flat window gives 0 instead of dividing by zero.
			if (max == min) {
				values[0][index] = 0;
			} else {
				// For example, max 20, min 10 and value 15 give 100·(15 − 20)/10 = −50.
				values[0][index] = 100 * (closes[index] - max) / (max - min);
			}
		}
	}

}
