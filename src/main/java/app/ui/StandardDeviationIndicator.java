package app.ui;

import General.Quote;
import General.TextsManager;

import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.util.Hashtable;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * <code>StandardDeviation</code> standard deviation indicator
 */
public final class StandardDeviationIndicator extends Indicator
{
	/** buffer holding the simple moving average */
	private float[] deviations;

	/** percentage (relatively to average) display mode */
	private boolean percentMode;

	/** check box for switching between absolute and percent mode */
	private JCheckBox percentCheckBox;
	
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
		type="44";
		savedParams=p;

		title=TextsManager.getString("indicatorcreation.StandardDeviationtitle");
			names=new String[1];
		names[0]=TextsManager.getString("indicatorcreation.StandardDeviationcourbe0title");

		isCourbeSource=true;

		// parameters
		initParams(1);
		params[0].setButtonText(TextsManager.getString("indicatorcreation.MAindicatortimeparameter"));
		initialize(1);
		// The start index is period - 1, set before drawing because the first full window ends
		// there: a period of 20 starts at 19.
		computeValues();

		// Only "t" selects percent mode; any other value gives absolute deviation.
		percentMode=extraParams[0].equals("t");
		
		// initialize the percentage check box
		percentCheckBox.setSelected(percentMode);
	}

	/**
	 * Build the header panel of the indicator (component allowing user to
	 * define the selected courbe)
	 */
	public final void buildHeaderPanel()
	{
		// create panels
		contentPanel=new JPanel(new GridLayout(0,1));

		// percentage check box
		percentCheckBox=new JCheckBox(" "+TextsManager.getString("indicatorcreation.pricepercentmethod"),false);
		// Check box changes go to itemStateChanged in this class.
		percentCheckBox.addItemListener(this);
		JPanel p1;
		(p1=new JPanel()).add(percentCheckBox);
		contentPanel.add(p1);

		// courbe to use panel
		courbePanel=new JPanel();
		courbePanel.add(new JLabel(TextsManager.getString("common.relatedcourbetitle")));
		courbePanel.add(courbeCombo);
		contentPanel.add(courbePanel);

		// finally, deletion button
		buttonPanel=new JPanel();
		buttonPanel.add(deleteButton);
		contentPanel.add(buttonPanel);
	}

	/**
	 * Compute the start index of the indicator
	 */
	public final void computeValues()
	{
		// compute values
		startIndices[0]=params[0].getValue()-1;
	}

	/**
	 * Allocate the buffers, including the moving average buffer
	 * 
	 * @param  hist values history
	 */
	public void allocateValues(Quote hist[][])
	{
		super.allocateValues(hist);

		// reallocate the average buffer when its size no longer matches
		if((this.deviations==null) ||
			(this.deviations.length!=values[0].length))
		{
			// The average buffer is reused between calculations and reallocated only when the
			// length changes.
			this.deviations=new float[hist[0].length];
		}
		
		return;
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

		// simple moving average 
		MovingAverageIndicator.computeSimpleAverage(0,params[0].getValue(),x,deviations);

		// deviation from the moving average
		for(int k=params[0].getValue()-1;k<hist[0].length;k++)
		{
			// Squared distances of the last period values from the average at k, divided by the
			// period: values 1, 2, 3 with average 2 give sqrt(2/3), about 0.816.
			float s=0.0f;

			for(int i=0;i<params[0].getValue();i++)
			{
				s+=NumberFormatter.square(x[k-i]-deviations[k]);
			}

			values[0][k]=(float)Math.sqrt(s/params[0].getValue());
 
			// express the deviation as a percentage of the average
			if(percentMode)
			{
				// Deviation becomes a percentage of the average: 0.816 over 2 gives 40.8; a zero
				// average gives infinity or NaN.
				values[0][k]*=100/deviations[k];
			}
		}

		return;
	}

	/**
	 * Handle user actions.
	 * 
	 * @param  e user action
	 */
	public final void itemStateChanged(ItemEvent e)
	{
		// graph panel may need to be completely refreshed
		if(e.getSource()==percentCheckBox)
		{
			percentMode=percentCheckBox.isSelected();
			// The mode is written back as "t" or "f" so it survives in the saved parameters, then
			// the graph is redrawn.
			extraParams[0]=percentMode?"t":"f";
			graph.requestRefresh(2);
		}
		else
		{
			super.itemStateChanged(e);
		}
	}
}
