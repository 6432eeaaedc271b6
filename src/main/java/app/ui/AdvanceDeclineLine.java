/*
 * Sets up a stored, single-curve indicator with no numeric and no extra parameters, titled from
 * the text resources, whose first drawn point is index 0. Both the full and the incremental update
 * only size the value arrays through allocateValues, and computeValues just resets the start
 * index.
 */
package app.ui;

import General.Quote;
import General.TextsManager;

import java.util.Hashtable;

public class AdvanceDeclineLine extends Indicator {
	public final void init(GraphPanel g, Hashtable settings) {
    	this.dataModel=g;
    	this.chart=g.app;
    	this.type="64";
    	this.savedParams=settings;
    	this.title=TextsManager.getString("indicatorcreation.AdvanceDeclineLinetitle");
    	this.names=new String[]{TextsManager.getString("indicatorcreation.AdvanceDeclineLinecourbe0title")};
    	this.isStored=true;

        initParams(0);
        initialize(0);
        startIndices[0]=0;
    }

	public final void computeValues() {
		startIndices[0]=0;
    }

	public final void updateIncremental(Quote[][] quotes) {
		allocateValues(quotes);
	}

	public final void calculate(Quote[][] quotes) {
    	allocateValues(quotes);
    }
}
