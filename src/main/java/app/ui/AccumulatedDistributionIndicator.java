/*
 * Builds a cumulative accumulation/distribution curve shown in its own window. calculate turns
 * each quote's source value, min, max and volume into a signed share of the volume and adds it to
 * a running total. The first quote is seeded by start, which prepareQuotes resets to zero and
 * onDataChanged copies from an already computed value.
 */
package app.ui;

import General.Quote;
import General.TextsManager;

import java.util.Hashtable;

public final class AccumulatedDistributionIndicator extends Indicator
{

	 
	private float start;


	public final void init(GraphPanel dm, Hashtable savedValues) {
		dataModel = dm;
		this.chart = this.dataModel.app;
		type = "18"; //$NON-NLS-1$

		savedParams = savedValues;

		title = TextsManager.getString("indicatorcreation.AccumDistrtitle"); 

		names = new String[1];
		names[0] = TextsManager.getString("indicatorcreation.AccumDistrcourbe0title");  //$NON-NLS-1$
		
		isCourbeSource=true;

		initParams(0);

		initialize(0);

		startIndices[0] = 0;

	}


	 
	public final boolean isSeparateWindow() {
		return true;
	}

	 
	public final void computeValues() {
		startIndices[0] = 0;
	}

	//called when data has changed in chart DataModel
	public final void onDataChanged(int nbNewQuotes) {
		start = values[0][nbNewQuotes];
			
	}
	
	//called for initialisation
	 public final void prepareQuotes(Quote[][] qd) {
		 start = 0;
	 }
	 
	 
	 
	 


	public final void calculate(Quote[][] qd) {
		allocateValues(qd);

		// preload the source values
		float[] srcVals = getValuesForQuotes(qd);

		float v;
		Quote q;

		

		for (int i = 0; i < qd[0].length; i++) {
				
			q = qd[0][i]; 
			
			// Flat quote: nothing is added, which also avoids dividing by zero.
			if(q.max == q.min){
				v = 0;
			}else{
				// Example: min 10, max 20, source 18 and volume 100 give (8 - 2) * 100 / 10 = 60.
				v = ((srcVals[i] - q.min)-(q.max - srcVals[i]))* q.volume / (q.max - q.min);
			}
			
			values[0][i] = v;
			
			if(i == 0){
				
				values[0][i] = values[0][i] + start;
				
			}else{
				
				values[0][i] = values[0][i] + values[0][i-1];
				
			}
			
		}
		

	}
}
