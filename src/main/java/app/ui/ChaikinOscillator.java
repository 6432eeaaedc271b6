/*
 * Builds an oscillator, shown in its own window, from a running money-flow total. Each bar's
 * volume is scaled by where its price sits between low and high, and the results are summed bar by
 * bar. Two exponential averages of that sum, using the short and long periods from the two
 * parameters, are then subtracted. allocateValues keeps three work arrays beside the value curve,
 * and computeValues sets where drawing starts.
 */
package app.ui;

import General.Quote;
import General.TextsManager;

import java.util.Hashtable;

public final class ChaikinOscillator extends Indicator {
	private float[] cumulativeVolume;
	private float[] fastLine;
	private float[] slowLine;

    public final void init(GraphPanel g, Hashtable settings) {
    	this.dataModel=g;
    	this.chart=g.app;
    	this.type="21";
    	this.savedParams=settings;
    	this.title=TextsManager.getString("indicatorcreation.ChaikinOsctitle");
    	this.names=new String[]{TextsManager.getString("indicatorcreation.ChaikinOsccourbe0title")};
    	this.isCourbeSource=true;

        initParams(2);
        params[0].setDisplayText(TextsManager.getString("indicatorcreation.shortindicatorparameter"));
        params[1].setDisplayText(TextsManager.getString("indicatorcreation.longindicatorparameter"));
        initialize(0);
        computeValues();
    }

    public final boolean isSeparateWindow() {
    	return true;
    }

    public final void computeValues() {
    	// Drawing starts once the longer average has a full period; for example, periods 3 and 10
    	// give index 9.
    	startIndices[0]=Math.max(params[0].getKind(), params[1].getKind())-1;
    }

    public final void allocateValues(Quote[][] quotes) {
    	super.allocateValues(quotes);
    	// The work arrays are replaced only when their length stops matching the curve, so
    	// repeated calculations reuse them.
    	if (cumulativeVolume==null||cumulativeVolume.length!=values[0].length) {
        	cumulativeVolume=new float[quotes[0].length];
        	fastLine=new float[quotes[0].length];
        	slowLine=new float[quotes[0].length];
    	}
    }

    public final void calculate(Quote[][] quotes) {
    	allocateValues(quotes);
    	float[] prices=getValuesForQuotes(quotes);
    	for (int i=0; i<quotes[0].length; i++) {
    		Quote p=quotes[0][i];
    		// A flat bar would divide by zero, so it adds no volume.
    		if (p.max==p.min) {
    			cumulativeVolume[i]=0;
    		} else {
    			float opDiff=prices[i]-p.min;
    			float cpDiff=p.max-prices[i];
    			float adl=opDiff-cpDiff;
    			// Example: high 12, low 10, price 11.5 and volume 100 give 1.5 - 0.5 = 1.0, times
    			// 100 over a range of 2, so 50.
    			float volume=adl*p.volume/(p.max-p.min);
    			cumulativeVolume[i]=volume;
    		}
        	if (i>0) {
    			cumulativeVolume[i]+=cumulativeVolume[i-1];
        	}
    	}
    	MovingAverageIndicator.computeExponentialAverage(0, (float)params[0].getKind(), cumulativeVolume, fastLine);
    	MovingAverageIndicator.computeExponentialAverage(0, (float)params[1].getKind(), cumulativeVolume, slowLine);
        // Points before the start index keep whatever the curve already held.
        for (int i=startIndices[0]; i<quotes[0].length; i++) {
        	values[0][i]=fastLine[i]-slowLine[i];
        }
        return;
    }
}
