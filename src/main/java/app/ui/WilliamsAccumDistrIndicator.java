/*
 * Williams accumulation/distribution line, drawn in a separate window only when volume weighting
 * is on. Each bar adds a step to a running total that starts from currentValue. On a rise, the
 * step is the current source value minus the lower of the previous value and the bar's min. On a
 * fall, it is the current value minus the higher of the previous value and the bar's max. The step
 * is optionally multiplied by volume, and the volume flag is saved as "t" or "f" in
 * extraParams[0].
 */
package app.ui;

import General.Quote;
import General.TextsManager;

import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.util.Hashtable;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public final class WilliamsAccumDistrIndicator extends Indicator {
	/**
	 * Value of the line at index 0. prepareQuotes resets it to 0, and onDataChanged takes it from
	 * values[0] at the given index.
	 */
	private float currentValue;
	private boolean useVolume;
	private JCheckBox volumeCheckBox;

	public final void init(GraphPanel _dataModel, Hashtable _savedParams) {
    	dataModel = _dataModel;
    	chart = dataModel.app;
    	type = "34";
    	savedParams = _savedParams;
    	this.title = TextsManager.getString("indicatorcreation.WilliamsAccumDistrtitle");
    	names = new String[1];
    	names[0] = TextsManager.getString("indicatorcreation.WilliamsAccumDistrcourbe0title");
		isCourbeSource = true;
		initParams(0);
		initialize(1);
		startIndices[0] = 1;
		useVolume = extraParams[0].equals("t");
		volumeCheckBox.setSelected(useVolume);
    }
    
    public final boolean isSeparateWindow() {
        return useVolume;
    }
    
    // Builds the "header" JPanel of the indicator for the 
    // indicator creation window
    public final void buildHeaderPanel()
    {
    	this.contentPanel = new JPanel(new GridLayout(0,1));
    	volumeCheckBox = new JCheckBox(" "+TextsManager.getString("indicatorcreation.usevolumeparameter"), false);
    	volumeCheckBox.addItemListener(this);
    	this.contentPanel.add(volumeCheckBox);
    	
    	buttonPanel = new JPanel();
    	buttonPanel.add(deleteButton);
		contentPanel.add(buttonPanel);
    }
    
    public final void computeValues() {
		startIndices[0] = 1;
    }
    
    public final void onDataChanged(int _newIndex) {
		currentValue = this.values[0][_newIndex];
	}
	
	public final void prepareQuotes(Quote[][] _quotes) {
		currentValue = 0;
	}

	public final void calculate(Quote[][] _quotes) {
   		allocateValues(_quotes);
   		float[] _indicators = getValuesForQuotes(_quotes);
   		values[0][0] = currentValue;
   		for(int i = 1; i < _quotes[0].length; i++) {
   			// Example: previous 10, current 12 and bar min 9 give ML 9 and a step of 3. Current 8
   			// with bar max 11 gives -3, and an unchanged value adds 0.
   			float _MH = Math.max(_indicators[i-1], _quotes[0][i].max);
   			float _ML = Math.min(_indicators[i-1], _quotes[0][i].min);
   			float _diff = 0f;
   			if(_indicators[i] > _indicators[i-1])
   				_diff = _indicators[i] - _ML;
   			if(_indicators[i] < _indicators[i-1])
   				_diff = _indicators[i] - _MH;
   			if(useVolume)
   				_diff *= _quotes[0][i].volume;
   			values[0][i] = values[0][i-1] + _diff;
   		}
   }

	public final void itemStateChanged(ItemEvent e)
    {
		// Keeps the flag and its saved form in step with the checkbox before the graph refresh.
		useVolume = volumeCheckBox.isSelected();
		extraParams[0] = useVolume ? "t" : "f";
    	graph.requestRefresh(2);
   		super.itemStateChanged(e);
    }
}
