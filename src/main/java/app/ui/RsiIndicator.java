/*
 * Computes a relative strength index over the values the indicator takes from the quotes.
 * calculate splits each step's change into a gain or a loss, smooths both series with a Wilder
 * average over the period in params[0], and writes 100 - 100 / (1 + avgGain / avgLoss) from the
 * start index onward. init fixes the displayed range to 0..100 and sets the start index to the
 * period through computeValues.
 */
package app.ui;

import General.Quote;
import General.TextsManager;

import java.util.Hashtable;

public final class RsiIndicator extends Indicator {

	private float[] gains;
	private float[] losses;
	private float[] avgGains;
	private float[] avgLosses;
	
	public final void init(GraphPanel model, Hashtable indicatorSettings) {
		this.dataModel = model;
		this.chart = this.dataModel.app;
		
		this.type = "8";
		this.savedParams = indicatorSettings;
		
		this.title = TextsManager.getString("indicatorcreation.RSItitle");
		
		this.names = new String[1];
		this.names[0] = TextsManager.getString("indicatorcreation.RSIcourbe0title");
		this.isCourbeSource = true;
		
		initParams(1);
		initialize(0);
		this.hasMinOverride = true;
		this.hasMaxOverride = true;
		this.maxOverride = 100f;
		this.minOverride = 0f;
		
		computeValues();
	}
	
	
	public final void computeValues() {
		startIndices[0] = params[0].getIntValue();
	}
	
	public final void allocateValues(Quote[][] quotes) {
		super.allocateValues(quotes);
		
		// The helper arrays are kept between calculations and reallocated only when the series
		// length changes.
		if ( gains == null || gains.length != values[0].length) {
			gains = new float[quotes[0].length];
			losses = new float[quotes[0].length];
			avgGains = new float[quotes[0].length];
			avgLosses = new float[quotes[0].length];
		}	
	}
	
	public final void calculate(Quote[][] quotes) {
		
		this.allocateValues(quotes);
		
		float[] indVals = this.getValuesForQuotes( quotes);
		
		gains[0] = 0f;
		losses[0] = 0f;
		
        //	Split the changes into gains and losses
        for ( int i=1; i<quotes[0].length; i++) {
        		// An unchanged value takes the else branch, which records a gain of 0 and a loss
        		// of 0.
        		if ( indVals[i] > indVals[i-1]) {
					gains[i] = indVals[i] - indVals[i-1];
					losses[i] = 0f;
				}
		        	else {
					gains[i] = 0f;
					losses[i] = indVals[i-1] - indVals[i];
		        	}
        }


        MovingAverageIndicator.computeWilderAverage(1, params[0].getIntValue(), gains, avgGains);
        MovingAverageIndicator.computeWilderAverage(1, params[0].getIntValue(), losses, avgLosses);

        
    	// Entries before the period index are not written. At q = startIndices[0], avgGain 2 and
    	// avgLoss 1 give 100 - 100 / 3, about 66.67.
    	for (int q = startIndices[0]; q < quotes[0].length; q++) {
    		// A zero average loss gives exactly 100 and avoids dividing by zero.
    		if ( avgLosses[q] == 0f)
    			values[0][q] = 100f;
    		else {
    			values[0][q] = 100f - 100f / (1f + avgGains[q] / avgLosses[q]);
    		}
    	}
	
	}
}
