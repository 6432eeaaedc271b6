/*
 * Turns each bar's move against the previous bar into up movement, down movement and a true range,
 * then smooths all three with a Wilder average over period N. From these it derives plus and minus
 * directional values, their difference, a directional index and that index's smoothed average. The
 * true range compares the high and low with the previous value from getValuesForQuotes rather than
 * a quote field. All scratch arrays share the quote count and are reused across calls.
 */
package app.ui;

import General.Quote;
import General.TextsManager;

import java.util.Hashtable;

/**
 * Directional Movement Indicator (DI).
 *
 */
public final class DirectionalIndicator extends Indicator
{
	/**
	 * Higher high movement.
	 */
	private float[] upMove;

	/**
	 * Lower low movement.
	 */
	private float[] downMove;

	/**
	 * True range.
	 */
	private float[] trueRange;

	/**
	 * Average volatility.
	 */
	private float[] atr;

	/**
	 * Smoothed Plus Directional Move.
	 */
	private float[] smoothedPlusDm;

	/**
	 * Smoothed Minus Directional Move.
	 */
	private float[] smoothedMinusDm;

	/**
	 * Directional Movement Index
	 */
	private float[] dx;

  public final void init(final GraphPanel dataModel, final Hashtable savedParams) 
  {
    this.dataModel = dataModel;
    this.chart = dataModel.app;
    type = "12";
    this.savedParams = savedParams;
    this.title=TextsManager.getString("indicatorcreation.DItitle");
  	this.names=new String[4];
  	this.names[0]=TextsManager.getString("indicatorcreation.DIcourbe3title");
  	this.names[1]=TextsManager.getString("indicatorcreation.DIcourbe1title");
  	this.names[2]=TextsManager.getString("indicatorcreation.DIcourbe0title");
  	this.names[3]=TextsManager.getString("indicatorcreation.DIcourbe2title");
		isCourbeSource = true;
  	this.initParams(1);
    this.initialize(0);
    this.computeValues();
	}
	
	public final void computeValues() 
	{
		// curves: 0 = +DI minus -DI, 1 = -DI, 2 = +DI, 3 = ADX
		startIndices[0] = params[0].getValue();
		startIndices[1] = params[0].getValue();
		startIndices[2] = params[0].getValue();
		startIndices[3] = (2*params[0].getValue())-1;
	}
	
	/**
	 * Prepare arrays for calculation.
	 * 
	 * @param quotes
	 *          array of source quotes, in ascending order
	 */
	public final void allocateValues(final Quote[][] quotes)
	{
		super.allocateValues(quotes);
		// All seven scratch arrays are reallocated together when the quote count changes; only
		// trueRange is checked.
		if ((trueRange == null) || (trueRange.length != values[0].length))
		{
			trueRange = new float[quotes[0].length];
			upMove = new float[quotes[0].length];
			downMove = new float[quotes[0].length];
			atr = new float[quotes[0].length];
		  smoothedPlusDm = new float[quotes[0].length];
		  smoothedMinusDm = new float[quotes[0].length];
		  dx = new float[quotes[0].length];
		}
	}

	public final void calculate(final Quote[][] quotes)
	{
		float upRange, downRange;
		int k;
		float sum;
		allocateValues(quotes);
		// get values to sample
		final float[] sampleValues = getValuesForQuotes(quotes);

  	// Starts at 1 because each bar needs its predecessor. Index 0 of the move and range arrays is
  	// never written and stays 0.
  	for (int t1=1;t1<quotes[0].length;t1++){
	    // compute the true range / up and down movement
    	Quote previousQuote=quotes[0][t1-1];
    	Quote currentQuote=quotes[0][t1];

			upRange = Math.max(currentQuote.max-previousQuote.max, 0.0F);
			downRange = Math.max(previousQuote.min-currentQuote.min, 0.0F);
			// Only the larger move survives, and equal moves both become 0. For example, a high up
			// by 2 and a low down by 1 give up 2 and down 0.
			if (upRange>downRange) downRange=0; else
			if (downRange>upRange) upRange=0; else
			if (upRange==downRange) upRange=downRange=0;
			upMove[t1] = upRange;
			downMove[t1] = downRange;
			// Example: high 12, low 10 and previous value 9 give max(2, 3, 1) = 3.
			trueRange[t1] =
				Math.max(Math.max(
				Math.abs(currentQuote.max-
			           currentQuote.min),
				Math.abs(currentQuote.max-
						   sampleValues[t1-1])),
				Math.abs(currentQuote.min-
						   sampleValues[t1-1]));	
		}
    
    // smooth +/-DM and TR       
		MovingAverageIndicator.computeWilderAverage(1,
				params[0].getValue(), upMove, smoothedPlusDm);
    
		MovingAverageIndicator.computeWilderAverage(1,
		    params[0].getValue(), downMove, smoothedMinusDm);
    
		MovingAverageIndicator.computeWilderAverage(1,
				params[0].getValue(), trueRange, atr);            
		
    // compute -di (values[1]) and +di (values[2])
		for (int t1=params[0].getValue();t1<quotes[0].length;t1++) {
      // A zero range sets both directional values to 100 instead of dividing by zero.
      if (atr[t1] == 0.0f)
      {
      	values[2][t1]=100;
      	values[1][t1]=100;
      } else
      {
      	values[1][t1] = 100.0F*smoothedMinusDm[t1]/atr[t1];
      	values[2][t1] = 100.0F*smoothedPlusDm[t1]/atr[t1];
      } // atr == 0
      // Example: +DI 30 and -DI 10 give 100*20/40 = 50; a zero sum gives 100.
      if ((values[1][t1]+values[2][t1])==0)
      {
      	dx[t1] = 100;
      }	else
		  {
		    dx[t1] =
		    	100.0F*
		    	  (Math.abs(
		    			values[2][t1]-
		    			values[1][t1])/
		           ((values[2][t1])+(values[1][t1])));
		  }
		}
    // ADX
    sum=0;
    // The seed sums dx from N up to 2N-1, stopping early if quotes run out. It is written at 2N-1
    // only when more than 2N quotes exist.
    k=params[0].getValue();
	  while ((k<(2*params[0].getValue()))&&(k<quotes[0].length))
	  	sum=sum+dx[k++];
	  if (k<quotes[0].length)
	  	values[3][k-1]=sum/params[0].getValue();
	  // Each later value smooths the previous one: with N=14, a previous 20 and dx 34 give
	  // (20*13+34)/14 = 21.
	  while (k<quotes[0].length) {
		  values[3][k]=
		  	((values[3][k-1]*
		  	  	(params[0].getValue()-1))+
		  	  	(dx[k]))/
		  	  	params[0].getValue();
	  	k++;
	  }
    // Curve 0 is filled last because it is derived from curves 2 and 1.
    for (int t1=params[0].getValue();t1<quotes[0].length;t1++){
    	values[0][t1]=values[2][t1]-values[1][t1];
    }
	}
}
