/*
 * Fits a least-squares line over a sliding window of N values, where N is params[0].getKind(), and
 * stores each window's fitted value at the window's last index. The source values come from
 * getValuesForQuotes. The first output index follows the selected indicator's start index, so no
 * window reaches before that source begins.
 */
package app.ui;

import General.Quote;
import General.TextsManager;

import java.util.Hashtable;

public final class LinearRegressionIndicator extends Indicator {
	public final void init(GraphPanel graph, Hashtable savedParams) {
		this.dataModel = graph;
		this.chart = graph.app;
		type = "38";
		this.savedParams = savedParams;
		title = (TextsManager.getString("indicatorcreation.LinearRegressiontitle"));
		names = new String[] { TextsManager.getString("indicatorcreation.LinearRegressioncourbe0title") }; //$NON-NLS-1$
		hasRelatedCourbe = true;
		initParams(1);
		initialize(0);
		computeValues();
	}

	public final boolean supportsDrawing() {
		return false;
	}

	public final void computeValues() {
		// A selected indicator of type "11" is read at start index 0; any other type is read at
		// the selected line's start index.
		if (graph.selectedIndicator.type.equals("11")) {
			startIndices[0] = params[0].getKind() - 1 + graph.selectedIndicator.startIndices[0];
		} else {
			startIndices[0] = params[0].getKind() - 1 + graph.selectedIndicator.startIndices[selectedLine];
		}
	}

	public final void calculate(Quote[][] quotes) {
		allocateValues(quotes);
		int startIndex;
		if (graph.selectedIndicator.type.equals("11")) {
			startIndex = graph.selectedIndicator.startIndices[0];
		} else {
			startIndex = graph.selectedIndicator.startIndices[selectedLine];
		}
		float[] closes = getValuesForQuotes(quotes);
		for (int index = startIndex + params[0].getKind() - 1; index < quotes[0].length; index++) {
			double sumX = 0, sumY = 0, sumXY = 0, sumXX = 0;
			for (int i = index - (params[0].getKind() - 1); i <= index; i++) {
				sumY += closes[i];
				sumX += i;
				sumXX += i * i;
				sumXY += (double) closes[i] * i;
			}
			// least squares slope and intercept
			double a = (params[0].getKind() * sumXY - sumX * sumY)
					/ (params[0].getKind() * sumXX - sumX * sumX);
			// For example, with N = 3 over indices 4, 5, 6 and values 10, 12, 14, the slope is a =
			// (3·184 − 15·36)/(3·77 − 15·15) = 2 and the intercept is b = (36 − 2·15)/3 = 2, so
			// index 6 gets 2 + 2·6 = 14.
			double b = (sumY - a * sumX) / params[0].getKind();
			values[0][index] = (float) (b + a * index);
		}
	}

}
