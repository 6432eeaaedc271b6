/*
 * Computes a volume-weighted money flow series shown in its own window. Each bar contributes its
 * position within the high-low range times its volume, and each output divides the sum of those
 * contributions over the period by the summed volume.
 */
package app.ui;

import General.Quote;
import General.TextsManager;

import java.util.Hashtable;

public final class MoneyFlowIndicator extends Indicator {
	private float[] moneyFlowAcc;

	public MoneyFlowIndicator() {
	}

	@Override
	public final void init(final GraphPanel dataModel, final Hashtable params) {
		this.dataModel = dataModel;
		chart = dataModel.app;
		type = "19";
		savedParams = params;
		title = TextsManager.getString("indicatorcreation.MoneyFlowtitle");
		names = new String[1];
		names[0] = TextsManager.getString("indicatorcreation.MoneyFlowcourbe0title");
		isCourbeSource = true;
		initParams(1);
		initialize(0);
		computeValues();
	}

	public final boolean isSeparateWindow() {
		return true;
	}

	@Override
	public final void computeValues() {
		// The first full window ends at index period - 1, so output starts there.
		startIndices[0] = params[0].getIntValue() - 1;
	}

	@Override
	public final void allocateValues(final Quote[][] quotes) {
		super.allocateValues(quotes);
		// The buffer is sized from the quote count but checked against values[0], so it is reused
		// while those lengths agree.
		if (moneyFlowAcc == null || moneyFlowAcc.length != values[0].length) {
			moneyFlowAcc = new float[quotes[0].length];
		}
	}

	@Override
	public final void calculate(final Quote[][] quotes) {
		allocateValues(quotes);
		final float[] sourceValues = getValuesForQuotes(quotes);
		for (int i = 0; i < quotes[0].length; i++) {
			final Quote quote = quotes[0][i];
			// A flat bar adds no flow, which also avoids dividing by zero.
			if (quote.max == quote.min) {
				moneyFlowAcc[i] = 0;
			} else {
				// With min 10, max 14, source 13 and volume 100: term = 3 - 1 = 2, and the flow is
				// 2 * 100 / 4 = 50.
				final float term = (sourceValues[i] - quote.min) - (quote.max - sourceValues[i]);
				moneyFlowAcc[i] = term * (float) quote.volume / (float) (quote.max - quote.min);
			}
		}
		int j = 0;
		float moneyFlow = 0;
		float volume = 0f;
		for (j = 0; j < params[0].getIntValue() && j < quotes[0].length; j++) {
			final Quote quote = quotes[0][j];
			moneyFlow += moneyFlowAcc[j];
			volume += (float) quote.volume;
		}
		// The first window's value is written only when there are more bars than the period.
		if (j < quotes[0].length) {
			values[0][j - 1] = moneyFlow / volume;
		}
		// sliding window over the period length
		for (int i = params[0].getIntValue(); i < quotes[0].length; i++) {
			// Each step drops the bar leaving the window and adds the new one; with period 3,
			// index 3 removes bar 0.
			moneyFlow -= moneyFlowAcc[i - params[0].getIntValue()];
			moneyFlow += moneyFlowAcc[i];
			volume -= quotes[0][i - params[0].getIntValue()].volume;
			volume += quotes[0][i].volume;
			values[0][i] = moneyFlow / volume;
		}
	}
}
