/*
 * Builds an average true range curve from the source quotes. For each bar after the first, the
 * true range is the largest of three distances: high minus low, high to the previous source value,
 * and low to the previous source value. A Wilder average, with the period from the first
 * parameter, then smooths these ranges into the single output curve.
 */
package app.ui;

import General.Quote;
import General.TextsManager;

import java.util.Hashtable;

public final class AverageTrueRangeIndicator extends Indicator {
	private float[] trueRange;

	@Override
	public final void init(final GraphPanel dataModel, final Hashtable savedParams) {
		this.dataModel = dataModel;
		this.chart = this.dataModel.app;
		this.type = "26";
		this.savedParams = savedParams;
		this.title = TextsManager.getString("indicatorcreation.AverageTrueRangetitle");
		this.names = new String[1];
		this.names[0] = TextsManager.getString("indicatorcreation.AverageTrueRangecourbe0title");
		this.isCourbeSource = true;
		this.initParams(1);
		this.initialize(0);
		this.computeValues();
	}

	@Override
	public final void computeValues() {
		this.startIndices[0] = this.params[0].getKind();
	}

	@Override
	public final void allocateValues(final Quote[][] array) {
		super.allocateValues(array);
		// The range buffer is kept between calls and rebuilt only when its length no longer
		// matches the output curve.
		if (this.trueRange == null || this.trueRange.length != this.values[0].length) {
			this.trueRange = new float[array[0].length];
		}
	}

	@Override
	public final void calculate(final Quote[][] array) {
		this.allocateValues(array);
		final float[] valuesForQuotes = this.getValuesForQuotes(array);
		// The loop starts at 1 because every range reads the previous value at i - 1, so
		// trueRange[0] keeps its allocated zero.
		for (int i = 1; i < array[0].length; ++i) {
			final Quote quote = array[0][i];
			this.trueRange[i] = Math.max(Math.max(Math.abs(quote.max - quote.min), Math.abs(quote.max - valuesForQuotes[i - 1])), Math.abs(quote.min - valuesForQuotes[i - 1]));
		}
		MovingAverageIndicator.computeWilderAverage(1, this.params[0].getKind(), this.trueRange, this.values[0]);
	}
}
