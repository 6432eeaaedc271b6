/*
 * Its constructors ignore every argument and keep no state, and toString returns one fixed label.
 */
package app.ui;

import General.ChartPeriod;

public final class ChartView {

	public ChartView(int mask) {}

	public ChartView(int mask, int number) {}

	public ChartView(int mask, ChartPeriod period) {}

	public final String toString() {
		return "UNKNOWN CHART VIEW";
	}
}
