/*
 * Computes the DEMA curve over the selected source indicator's values, in two passes of
 * MovingAverageIndicator.computeExponentialAverage whose results are kept in two arrays of this
 * instance. init sets the type, the texts and one period parameter, then calls computeValues.
 * computeValues only moves the curve's first valid index past the warm-up bars. calculate resizes
 * the buffers, runs both averages and writes 2*ema1 - ema2 into values[0].
 */
package app.ui;

import General.Quote;
import General.TextsManager;

import java.util.Hashtable;

/**
 * Double exponential average (type "39", ProBuilder DEMA), computed as 2*EMA1 - EMA2, the second
 * stage smoothing the first. The sibling of TemaIndicator.
 */
public final class DemaIndicator extends Indicator {

	/**
	 * First and second exponential averages, one slot per bar; they are reused across calculations
	 * while the bar count stays the same.
	 */
	private float[] ema1;
	private float[] ema2;

	public final void init(GraphPanel model, Hashtable indicatorSettings) {
		this.dataModel = model;
		this.chart = this.dataModel.app;

		this.type = "39";
		this.savedParams = indicatorSettings;
		this.title = TextsManager.getString("indicatorcreation.DEMAtitle");

		this.names = new String[1];
		this.names[0] = TextsManager.getString("indicatorcreation.DEMAcourbe0title");

		this.hasRelatedCourbe = true;
		// One parameter, the period, read back through params[0].getKind().
		initParams(1);

		initialize(0);

		computeValues();
	}

	public final boolean supportsDrawing() {
		return false;
	}

	public final void computeValues() {
		// The price chart (type "11") feeds from its first line, any other source from the
		// selected one.
		if (graph.selectedIndicator.type.equals("11"))
			startIndices[0] = 2 * (params[0].getKind() - 1) + graph.selectedIndicator.startIndices[0];
		else
			startIndices[0] = 2 * (params[0].getKind() - 1) + graph.selectedIndicator.startIndices[selectedLine];
	}

	public final void allocateValues(Quote[][] quotes) {
		super.allocateValues(quotes);
		// The buffers are reallocated only when their length no longer matches the value arrays,
		// so repeated calculations on the same bars allocate nothing.
		if (ema1 == null || ema1.length != values[0].length) {
			ema1 = new float[quotes[0].length];
			ema2 = new float[quotes[0].length];
		}
	}

	public final void calculate(Quote[][] quotes) {
		this.allocateValues(quotes);
		int start;
		if (graph.selectedIndicator.type.equals("11"))
			start = graph.selectedIndicator.startIndices[0];
		else
			start = graph.selectedIndicator.startIndices[selectedLine];
		float[] indVals = this.getValuesForQuotes(quotes);
		int period = params[0].getKind();
		MovingAverageIndicator.computeExponentialAverage(start, (float) period, indVals, ema1);
		// EMA2 needs period-1 values of EMA1 first, so output begins 2*(period-1) bars after start,
		// the offset computeValues gives startIndices[0].
		MovingAverageIndicator.computeExponentialAverage(start + period - 1, (float) period, ema1, ema2);
		// Bars before the first valid index are not written here and keep whatever allocateValues
		// left in values[0]; with a start of 5 and a period of 10, writing begins at bar 23.
		for (int q = start + 2 * (period - 1); q < quotes[0].length; q++) {
			values[0][q] = 2 * ema1[q] - ema2[q];
		}
	}
}
