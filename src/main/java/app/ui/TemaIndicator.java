/*
 * Computes a triple exponential moving average of the selected indicator's line. calculate chains
 * three exponential averages over the same period (the source, then the first average, then the
 * second), each starting period - 1 bars later than its input, and combines them as 3*ema1 -
 * 3*ema2 + ema3. The source start comes from the selected indicator's first line when its type is
 * "11", and otherwise from selectedLine; computeValues uses the same rule for the output start
 * index.
 */
package app.ui;

import General.Quote;
import General.TextsManager;

import java.util.Hashtable;

public final class TemaIndicator extends Indicator {

	private float[] ema1;
	private float[] ema2;
	private float[] ema3;
	
	public final void init(GraphPanel model, Hashtable indicatorSettings) {
		this.dataModel = model;
		this.chart = this.dataModel.app;
		
		this.type = "40";
		this.savedParams = indicatorSettings;
		this.title = TextsManager.getString("indicatorcreation.TEMAtitle");
		
		this.names = new String[1];
		this.names[0] = TextsManager.getString("indicatorcreation.TEMAcourbe0title");
		
		this.hasRelatedCourbe = true;
		initParams(1);
		
		initialize(0);

		computeValues();
	}

	public final boolean supportsDrawing() {
		return false;
	}

	
	/**
	 * Example: period 10 and a source start of 5 give 3 * 9 + 5 = 32.
	 */
	public final void computeValues() {
		if ( graph.selectedIndicator.type.equals( "11"))
			startIndices[0] = 3 * (params[0].getIntValue()-1) + graph.selectedIndicator.startIndices[0];
		else
			startIndices[0] = 3 * (params[0].getIntValue()-1) + graph.selectedIndicator.startIndices[selectedLine];
	}
	
	public final void allocateValues(Quote[][] quotes) {
		super.allocateValues(quotes);
		
		// The three EMA buffers are kept between calculations and reallocated only when the series
		// length changes.
		if ( ema1 == null || ema1.length != values[0].length) {
			ema1 = new float[quotes[0].length];
			ema2 = new float[quotes[0].length];
			ema3 = new float[quotes[0].length];
		}
	}
	
	public final void calculate(Quote[][] quotes) {
		
		this.allocateValues(quotes);
		
		float[] indVals = null;
		int start;
		
		if ( graph.selectedIndicator.type.equals( "11"))
			start = graph.selectedIndicator.startIndices[0];
		else
			start = graph.selectedIndicator.startIndices[selectedLine];
		
        	indVals = this.getValuesForQuotes( quotes);
        
        // With start 5 and period 10, ema1 begins at 5, ema2 at 14, ema3 at 23 and the output at
        // 32, matching startIndices[0].
        MovingAverageIndicator.computeExponentialAverage(start, (float) params[0].getIntValue(), indVals, ema1);
        MovingAverageIndicator.computeExponentialAverage(start + params[0].getIntValue() - 1, (float) params[0].getIntValue(), ema1, ema2);
        MovingAverageIndicator.computeExponentialAverage(start + 2 * (params[0].getIntValue() - 1), (float) params[0].getIntValue(), ema2, ema3);

        for ( int q = start + 3*(params[0].getIntValue()-1); q < quotes[0].length; q++) {
	        	// Entries before the combined start index are left unwritten.
	        	values[0][q] = 3 * ema1[q] - 3 * ema2[q] + ema3[q];        		
        	}
	}
}
