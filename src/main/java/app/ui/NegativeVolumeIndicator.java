/*
 * Indicator of type "36" that is drawn in its own window. calculate seeds the curve with
 * baseVolume, which prepareQuotes sets to 1000. On each bar whose volume fell against the previous
 * bar, it changes the previous curve value by the source series' relative change; on any other bar
 * it carries the previous value forward.
 */
package app.ui;

import General.Quote;
import General.TextsManager;

import java.util.Hashtable;

public final class NegativeVolumeIndicator extends Indicator {
	private float baseVolume;

	public final void init(GraphPanel gp, Hashtable htParams) {
		dataModel = gp;
		chart = dataModel.app;
		type = "36";
		savedParams = htParams;
		title = TextsManager.getString("indicatorcreation.NegativeVolumeIndextitle");
		names = new String[1];
		names[0] = TextsManager.getString("indicatorcreation.NegativeVolumeIndexcourbe0title");

		isCourbeSource = true;
		initParams(0);
		initialize(0);
		startIndices[0] = 1;
	}

	public final boolean isSeparateWindow() {
		return true;
	}

	public final void computeValues() {
		startIndices[0] = 1;
	}

	public final void onDataChanged(int index) {
		baseVolume = values[0][index];
	}

	public final void prepareQuotes(Quote[][] qs) {
		baseVolume = 1000f;
	}

	public final void calculate(Quote[][] qs) {
		allocateValues(qs);
		final float[] source = getValuesForQuotes(qs);
		values[0][0] = baseVolume;
		for (int index = 1; index < qs[0].length; index++) {
			// For example, a previous value of 1000 with the source going from 50 to 55 on a
			// lower-volume bar gives result 0.1 and a new value of 1100.
			if (qs[0][index].volume < qs[0][index - 1].volume) {
				final float result = (source[index] - source[index - 1])
					/ source[index - 1];
				values[0][index] = values[0][index - 1]
					+ (result * values[0][index - 1]);
			} else {
				values[0][index] = values[0][index - 1];
			}
		}
	}
}
