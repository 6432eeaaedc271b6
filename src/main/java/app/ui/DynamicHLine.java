/*
 * Draws a flat line at the latest value of the chart's selected indicator, copying that one number
 * into every point of its single curve. init takes no parameters, hides the value boxes and the
 * down colour, and greys out the histogram and dot styles in the style list.
 */
package app.ui;

import General.Quote;
import General.TextsManager;

import java.util.Hashtable;

public final class DynamicHLine extends HLineIndicator {
    public final void calculate(Quote[][] quotes) {
    	float value;

    	allocateValues(quotes);
    	// For an indicator of type "11" the value is the newest quote's price, picked by the
    	// drawing mode at selectedLine; any other indicator gives the last entry of its curve
    	// selectedLine.
    	if (graph.selectedIndicator.type.equals("11")) {
    		// An empty quote array makes c equal to -1, and the read then throws.
    		int c=quotes[0].length-1;
    		value=PriceIndicator.priceOf(quotes[0][c], PriceIndicator.drawingModes[selectedLine]);
    	} else {
    		int c=graph.selectedIndicator.values[selectedLine].length-1;
    		value=graph.selectedIndicator.values[selectedLine][c];
    	}
    	for (int i=0; i<values[0].length; i++) {
    		values[0][i]=value;
    	}
    }

    public final void init(GraphPanel g, Hashtable settings) {
		this.dataModel=g;
    	this.chart=g.app;
    	this.type="46";
    	this.savedParams=settings;
    	this.title=TextsManager.getString("indicatorcreation.DynamicHLinetitle");
    	this.names=new String[]{TextsManager.getString("indicatorcreation.DynamicHLinecourbe0title")};
    	this.hasRelatedCourbe=true;

    	initParams(0);
    	initialize(0);
    	this.hideValueBoxes=true;
    	this.downColorVisible=false;
    	
    	// disable the histogram and dot line styles
    	int index=styleCombo.indexOfText(TextsManager.getString("common.histogramtitle"));
    	((IndicatorCell)styleCombo.getItemAt(index)).setEnabled(false);
    	index=styleCombo.indexOfText(TextsManager.getString("common.dottitle"));
    	((IndicatorCell)styleCombo.getItemAt(index)).setEnabled(false);
    }
}
