/*
 * Chart indicator with a single curve that plots the per-bar size array of a BacktestPanel's
 * backtester. init attaches it to a GraphPanel and takes the saved parameters. When there are
 * none, it copies the chart defaults for its type and sets their colours from the panel's first up
 * and down colours. calculate and updateIncremental then point curve 0 at the backtester's sizes.
 * Removing it clears the panel's equityChart and unticks its quantity check box before the base
 * removal runs.
 */
package app.ui;

import General.Quote;
import General.TextsManager;

import java.util.Hashtable;

@SuppressWarnings("unchecked")
public final class BacktestQuantityIndicator extends Indicator {

	public BacktestPanel strategy;
	
	public BacktestQuantityIndicator(BacktestPanel strategy) {
		this.strategy = strategy;
		// The panel type with "Q" appended is the key into chart.defaultParams and is also what
		// getClassName returns.
		this.type = this.strategy.type + "Q";
		this.isBacktestOwner = true;
	}
	
	public final void init(GraphPanel panel, Hashtable params) {
		this.dataModel = panel;
		this.chart = this.dataModel.app;
		this.savedParams = params;
		this.params = new IndicatorParameter[0];
		this.title = TextsManager.getString("indicatorcreation.BacktestQuantitytitle");
		this.names = new String[1];
		this.names[0] = TextsManager.getString("indicatorcreation.BacktestQuantitycourbe0title");
		if (this.savedParams == null) {
			// Cloned so that the colour entries put below change only this indicator's copy, not
			// the shared defaults for the type.
			this.savedParams = ((Hashtable)(((Hashtable)(this.chart.defaultParams.get(this.type))).clone()));
			this.savedParams.put("COLOR0", formatColor(this.strategy.upColors[0]));
			this.savedParams.put("COLORDOWN0", formatColor(this.strategy.downColors[0]));
		}
		initialize(0);
		this.startIndices[0] = 0;
	}
	
	public final void initParams(int count) {
		
	}
	
	public final String getClassName() {
		return this.type;
	}

	public final void computeValues() {
		this.startIndices[0] = 0;
	}
	
	public final void removeFromChart() {
		if (this.strategy != null) {
			this.strategy.equityChart = null;
			this.strategy.quantityCheck.setSelected(false);
		}
		super.removeFromChart();
	}
	
	public final void updateIncremental(Quote data[][]) {
		this.calculate(data);
	}
	
	
	public final void calculate(Quote data[][]) {
		// Before any backtest has run there is nothing to plot, so the values are left as they
		// are.
		if (this.strategy.backtester == null) {
			return;
		}
		// Without sizes, or with a length other than the bar count, the curve gets an array of
		// zeros sized to the bars. For example, 100 sizes against 120 quotes gives 120 zeros.
		if (
			(this.strategy.backtester.sizes == null)
			|| (this.strategy.backtester.sizes.length != data[0].length)
		)
		{
			this.values[0] = new float[data[0].length];
		}
		else
		{
			// The array is shared rather than copied, so later writes to backtester.sizes show on
			// this curve.
			this.values[0] = this.strategy.backtester.sizes;
		}
	}
	
	public final String getDisplayTitle() {
		// Builds text such as "title: name (v1 v2)", with the parentheses only when the panel has
		// parameters.
		String text = TextsManager.getString("indicatorcreation.BacktestQuantitytitle") + ": " + this.strategy.strategy.name;
		if (this.strategy.params.length > 0) {
			text = text + " (";
		}
		for (int i = 0; i < this.strategy.params.length; i++) {
			if (i > 0) {
				text = text + " ";
			}
			text = text + this.strategy.params[i].getValueString(false);
		}
		if (this.strategy.params.length > 0) {
			text = text + ")";
		}
		return text;
	}
}
