/*
 * Indicator of type "14" giving the percentage change of smoothed bar ranges. calculate takes each
 * bar's max minus min, smooths it with an exponential average over params[0] bars, and compares
 * each smoothed value with the one params[1] bars earlier.
 */
package app.ui;

import General.Quote;
import General.TextsManager;

import java.util.Hashtable;

public final class VolatilityIndicator extends Indicator {
	private float[] smoothed;
	private float[] ranges;

	public final void init(GraphPanel gp, final Hashtable htParams) {
		dataModel = gp;
		chart = dataModel.app;
		type = "14";
		savedParams = htParams;
		title = TextsManager.getString("indicatorcreation.Volatilitytitle");
		names = new String[1];
		names[0] = TextsManager
			.getString("indicatorcreation.Volatilitycourbe0title");

		initParams(2);
		params[0].setLabel(TextsManager
			.getString("indicatorcreation.MAindicatortimeparameter"));
		params[1].setLabel(TextsManager
			.getString("indicatorcreation.pastindicatortimeparameter"));
		initialize(0);
		computeValues();
	}

	public final void computeValues() {
		// The first computed bar keeps index minus params[1] at or above params[0] - 1; for
		// example, lengths 10 and 5 give 9 + 5 = 14.
		startIndices[0] = params[0].getValue() - 1 + params[1].getValue();
	}

	@Override
	public final void allocateValues(Quote[][] qs) {
		super.allocateValues(qs);
		// The scratch arrays persist between calls and are replaced when their length no longer
		// equals values[0].length.
		if (smoothed == null || smoothed.length != values[0].length) {
			smoothed = new float[qs[0].length];
			ranges = new float[qs[0].length];
		}
	}

	public final void calculate(Quote[][] qs) {
		allocateValues(qs);
		for (int index = 0; index < qs[0].length; index++) {
			final Quote iq = qs[0][index];
			ranges[index] = iq.max - iq.min;
		}
		MovingAverageIndicator.computeExponentialAverage(0, (float) params[0]
			.getValue(), ranges, smoothed);
		for (int index = startIndices[0]; index < qs[0].length; index++) {
			values[0][index] = smoothed[index] - smoothed[index - params[1].getValue()];

			// A zero earlier value yields 0 instead of a division by zero; otherwise, for example,
			// 2.5 now against 2.0 earlier gives 100 × 0.5 / 2.0 = 25.
			if (smoothed[index - params[1].getValue()] == 0f) {
				values[0][index] = 0f;
			} else {
				values[0][index] = 100f * values[0][index]
					/ smoothed[index - params[1].getValue()];
			}
		}
	}
}
