/*
 * Computes five Ichimoku curves from three periods: short, long and a third window. For every bar
 * it first records the highest high and lowest low over each window ending at that bar, then
 * derives the curves from those extremes. Two curves are shifted back by long-1 bars, and one
 * reads the last price long-1 bars ahead. The six window arrays are sized to the quote count and
 * reused while that count stays the same.
 */
package app.ui;

import General.Quote;
import General.TextsManager;

import java.awt.event.ActionListener;
import java.util.Hashtable;

public class IchimokuIndicator extends Indicator implements ActionListener
{
	
	private float[] spanHighs;
	
	private float[] spanLows;
	
	private float[] tenkanHighs;
	
	private float[] tenkanLows;
	
	private float[] kijunHighs;
	
	private float[] kijunLows; 

	public final void init(final GraphPanel dataModel, final Hashtable savedParams) 
	{
    this.dataModel = dataModel;
    this.chart = dataModel.app;
    type = "75";
    this.savedParams = savedParams;
    this.title=TextsManager.getString("indicatorcreation.Ichimokutitle");
  	this.names=new String[5];
  	this.names[0]=TextsManager.getString("indicatorcreation.Ichimokucourbe0title");
  	this.names[1]=TextsManager.getString("indicatorcreation.Ichimokucourbe1title");
  	this.names[2]=TextsManager.getString("indicatorcreation.Ichimokucourbe2title");
  	this.names[3]=TextsManager.getString("indicatorcreation.Ichimokucourbe3title");
  	this.names[4]=TextsManager.getString("indicatorcreation.Ichimokucourbe4title");
  	this.initParams(3);
		this.params[0].setTitle(TextsManager.getString("indicatorcreation.shortindicatorparameter"));
		this.params[1].setTitle(TextsManager.getString("indicatorcreation.longindicatorparameter"));
		this.params[2].setTitle(TextsManager.getString("indicatorcreation.MACDSignalindicatortimeparameter"));
		this.initialize(0);
		this.computeValues();
	}
	
	public final void computeValues() 
	{
		// Example with periods 9, 26 and 52: the curves start at 8, 25, 0, 50 and 76, and curve 2
		// has a value on every bar.
		this.startIndices[0] = this.params[0].getValue()-1;
		this.startIndices[1] = this.params[1].getValue()-1;
		this.startIndices[2] = 0;
		this.startIndices[3] = this.params[1].getValue()-1+Math.max(this.params[0].getValue(),this.params[1].getValue())-1;
		this.startIndices[4] = this.params[1].getValue()-1+this.params[2].getValue()-1;
	}
	
	/**
	 * Ichimoku does not support drawing.
	 * 
	 * @return <code>false</code>
	 */
	public final boolean supportsDrawing()
	{
		return false;
	}
	
	/**
	 * All six window arrays are reallocated together when the quote count changes.
	 */
	public final void allocateValues(final Quote[][] quotes)
	{
		super.allocateValues(quotes);
  	if ((tenkanHighs == null) || (tenkanHighs.length!=values[0].length)){
  		tenkanHighs = new float[quotes[0].length];
  		tenkanLows = new float[quotes[0].length];
  		kijunHighs = new float[quotes[0].length];
  		kijunLows = new float[quotes[0].length];
  		spanHighs = new float[quotes[0].length];
  		spanLows = new float[quotes[0].length];
  	}			
	}
	
	/**
	 * Recomputes every bar, not only the newest, because curve 2 reads bars ahead and earlier
	 * values change when a bar arrives.
	 */
	public final void updateIncremental(Quote[][] quotes)
	{
		calculate(quotes);
	}
	
	public final void calculate(Quote[][] quotes) 
	{
		int shortPeriod=params[0].getValue();
		int longPeriod=params[1].getValue();
		int signalPeriod=params[2].getValue();
		allocateValues(quotes);
		for (int t1=0;t1<quotes[0].length;t1++){
			tenkanHighs[t1]=quotes[0][t1].max;
			 tenkanLows[t1]=quotes[0][t1].min;
			 // Bars too early for a full window keep only their own high and low. For example,
			 // with a short period of 3, bar 1 uses bar 1 alone, while bar 2 uses bars 0 to 2.
			 if (t1-(shortPeriod-1)>=0) for (int i=1;i<shortPeriod;i++) {
				   tenkanHighs[t1]=Math.max(tenkanHighs[t1],quotes[0][t1-i].max);
					 tenkanLows[t1]=Math.min(tenkanLows[t1],quotes[0][t1-i].min);
			 }
			kijunHighs[t1]=quotes[0][t1].max;
			kijunLows[t1]=quotes[0][t1].min;
		  if (t1-(longPeriod-1)>=0) for (int i=1;i<longPeriod;i++) {
		  	kijunHighs[t1]=Math.max(kijunHighs[t1],quotes[0][t1-i].max);
				kijunLows[t1]=Math.min(kijunLows[t1],quotes[0][t1-i].min);			  		
		  }
			spanHighs[t1]=quotes[0][t1].max;
			spanLows[t1]=quotes[0][t1].min;
		  if (t1-(signalPeriod-1)>=0) for (int i=1;i<signalPeriod;i++) {
		  	spanHighs[t1]=Math.max(spanHighs[t1],quotes[0][t1-i].max);
				spanLows[t1]=Math.min(spanLows[t1],quotes[0][t1-i].min);			  		
		  }				
		}
		// Curve 2 uses the last price long-1 bars ahead, falling back to the final bar near the
		// end. Curves 3 and 4 are left unwritten for bars before long-1.
		for (int t1=0;t1<quotes[0].length;t1++){
			// Tankan-Sen
			values[0][t1] = (tenkanHighs[t1]+tenkanLows[t1])/2;
			// Kijun-Sen
			values[1][t1] = (kijunHighs[t1]+kijunLows[t1])/2;
			// Chiku-Span
			if (t1+(longPeriod-1)<quotes[0].length) values[2][t1] = quotes[0][t1+(longPeriod-1)].last;
			else values[2][t1] = quotes[0][quotes[0].length-1].last;
			// Senkou-Span A
 			if (t1-(longPeriod-1)>=0) values[3][t1] = (values[0][t1-(longPeriod-1)]+values[1][t1-(longPeriod-1)])/2;
			// Senkou-Span B
 			if (t1-(longPeriod-1)>=0) values[4][t1] = (spanHighs[t1-(longPeriod-1)]+spanLows[t1-(longPeriod-1)])/2;
			
		}
	}	
}
