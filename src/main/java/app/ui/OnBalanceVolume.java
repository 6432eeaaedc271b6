/*
 * On-balance volume: a running total that adds a bar's volume when the source value rises from the
 * previous bar, subtracts it when the value falls, and carries the total over when it is
 * unchanged. The series starts at index 1 so that each bar can compare with the one before it. The
 * seed before it comes from obvValue, which prepareQuotes resets to 0 and onDataChanged takes from
 * a value already computed.
 */
package app.ui;

import General.Quote;
import General.TextsManager;

import java.util.Hashtable;

public final class OnBalanceVolume extends Indicator {

	public final void init(GraphPanel model, Hashtable hParams) {
		this.dataModel = model;
		this.chart = dataModel.app;
		type = "7";
		savedParams = hParams;
		title = TextsManager.getString("indicatorcreation.OBVtitle");
		names = new String[1];
		names[0] = TextsManager.getString("indicatorcreation.OBVcourbe0title");

		isCourbeSource = true;
		initParams(0);
		initialize(0);
		startIndices[0] = 1;
	}//end init

	public final boolean isSeparateWindow() {
		return true;
	}

	public final void computeValues() {
		startIndices[0] = 1;
		
	}
	private float obvValue;

	public final void onDataChanged(int index) {
		// Takes the value just before the given index, offset by the start index, as the seed for
		// the next calculate.
		obvValue = values[0][index+startIndices[0]-1];
	}

	public final void prepareQuotes(Quote[][] quotes) {
		obvValue = 0;
	}
	public final void calculate(Quote[][] quotes) {
		allocateValues(quotes);
		float[] closes = getValuesForQuotes(quotes);
		// Example: sources 10, 11, 11 with volumes 100 and 200 on bars 1 and 2 give 0, 100, 100
		// from a zero seed.
		values[0][startIndices[0]-1] = obvValue;
		
		for (int i = startIndices[0]; i < quotes[0].length; i++) {
			Quote rValue = quotes[0][i];
			if (closes[i] > closes[i-1]) {
				values[0][i] = values[0][i-1] + rValue.volume;
			} else if (closes[i] < closes[i - 1]) {
				values[0][i] = values[0][i-1] - rValue.volume;
			} else {
				values[0][i] = values[0][i-1];
			}
		}
	}

}//end OnBalanceVolume
