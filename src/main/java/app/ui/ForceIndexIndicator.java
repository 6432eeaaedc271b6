package app.ui;

import General.Quote;
import General.TextsManager;

import java.util.Hashtable;

/**
 * Force index indicator
 */
public final class ForceIndexIndicator extends Indicator
{
	/**
	 * Standard constructor, should be called for every virtual constructor
	 * 
	 * @param  f values history
	 * @param  p list of parameters defining the indicator
	 */
	public final void init(GraphPanel f, Hashtable p)
	{
		this.dataModel=f;
		chart=dataModel.app;
		type="58";
		savedParams=p;

		title=TextsManager.getString("indicatorcreation.ForceIndextitle");
			names=new String[1];
		names[0]=TextsManager.getString("indicatorcreation.ForceIndexcourbe0title");

		isCourbeSource=true;

		// parameters
		initParams(0);
		// Force index takes no parameters, so none are created.
		initialize(0);
		
		@SuppressWarnings("unused")
		ForceIndexIndicator hj=this;
		// The start index is 1 because each value needs the previous quote; index 0 gets no value.
		startIndices[0]=1;
	}

	/**
	 * No question, FORCE INDEX is out of the main window.
	 * 
	 * @return true
	 */
	public final boolean isSeparateWindow()
	{
		return true;
	}

	/**
	 * No parameter
	 */
	public final void computeValues()
	{
		// start index of the indicator
		startIndices[0]=1;
	}

	/**
	 * Calculate the values of the indicator on the hist data for a new code
	 * 
	 * @param  hist values history
	 */
	public final void calculate(Quote hist[][])
	{
		allocateValues(hist);

		// values of the related courbe
		float[] x=getValuesForQuotes(hist);
		
		// loop on quotes
		for(int k=1;k<hist[0].length;k++)
		{
			// Value is volume times the change since the previous quote: volume 1000 with a move
			// from 10.0 to 10.5 gives 500.
			values[0][k]=((float)hist[0][k].volume*(x[k]-x[k-1]));
		}

		return;
	}
}
