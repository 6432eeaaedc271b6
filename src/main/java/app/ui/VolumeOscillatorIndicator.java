/*
 * Volume oscillator drawn in its own window: the difference between a short and a long moving
 * average of bar volume, either in volume units or as a percent of the long average. init reads
 * the two periods, plus the averaging method and mode saved in extraParams. buildHeaderPanel
 * builds the combo and radio buttons that edit these settings, and actionPerformed writes changes
 * back to extraParams and asks the graph to refresh. calculate copies volumes from the first quote
 * series, fills both average arrays, then fills values[0] from the start index onward.
 */
package app.ui;

import General.Quote;
import General.TextsManager;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public final class VolumeOscillatorIndicator extends Indicator implements ActionListener {
	/**
	 * Work arrays for calculate, sized to the first quote series and reused while their length
	 * matches values[0].
	 */
	private float[] volumes;
	private float[] shortAverages;
	private float[] longAverages;
	/**
	 * Index of the averaging method chosen in methodCombo, passed to
	 * MovingAverageIndicator.computeAverage and saved as text in extraParams[0].
	 */
	private int maPeriodIndex;
	/**
	 * When true, the difference is given as a percentage of the long average. It is saved as "t"
	 * or "f" in extraParams[1].
	 */
	private boolean percentMode;

	// GUI components
	private ButtonGroup methodGroup;
	private JRadioButton percentRadio;
	private JRadioButton pricePointRadio;
	private SelectableComboBox methodCombo;

	public final void init(GraphPanel _dataModel,Hashtable _savedParams) {
		dataModel = _dataModel;
		chart = dataModel.app;
		type = "33";
		savedParams = _savedParams;
		this.title = TextsManager.getString("indicatorcreation.VolumeOscillatortitle");
		names = new String[1];
		names[0] = TextsManager.getString("indicatorcreation.VolumeOscillatorcourbe0title");
		initParams(2);
		params[0].setLabel(TextsManager.getString("indicatorcreation.shortindicatorparameter"));
		params[1].setLabel(TextsManager.getString("indicatorcreation.longindicatorparameter"));
 		initialize(2);
		computeValues();
		// methodCombo and both radio buttons are created only in buildHeaderPanel, so that method
		// must have run before these lines.
		maPeriodIndex=Integer.parseInt(extraParams[0]);
		methodCombo.selectIndex(maPeriodIndex);
		this.percentMode = extraParams[1].equals("t");
		this.percentRadio.setSelected(this.percentMode);
		this.pricePointRadio.setSelected(!this.percentMode);
	}

    public final boolean isSeparateWindow() {
        return true;
    }

	// Builds the "header" JPanel of the indicator for the 
    // indicator creation window 
    public final void buildHeaderPanel() {
    	this.contentPanel = new JPanel(new GridLayout(0,1));
		methodCombo = createMovingAverageCombo(this);
		JPanel _panel = new JPanel();
		_panel.add(new JLabel(TextsManager.getString("indicatorcreation.MAmethodparameter")));
		_panel.add(methodCombo);
		contentPanel.add(_panel);

        this.methodGroup = new ButtonGroup();
		percentRadio = new JRadioButton(" "+TextsManager.getString("indicatorcreation.pricepercentmethod"), false);
		methodGroup.add(percentRadio);
		percentRadio.addActionListener(this);
		percentRadio.setActionCommand("MODERADIOPERCENT");
		pricePointRadio = new JRadioButton(" "+TextsManager.getString("indicatorcreation.pricepointmethod"), true);
		methodGroup.add(pricePointRadio);
		pricePointRadio.addActionListener(this);
		// Uses the same command as percentRadio, because actionPerformed reads only
		// percentRadio.isSelected(). The button group keeps that state opposite to this button's.
		pricePointRadio.setActionCommand("MODERADIOPERCENT");
		_panel = new JPanel();
		_panel.add(percentRadio);
		_panel.add(pricePointRadio);
		contentPanel.add(_panel);
   	
    	buttonPanel = new JPanel();
    	buttonPanel.add(deleteButton);
		contentPanel.add(buttonPanel);
    }
    
    public final void computeValues() {
		// First bar where both averages exist. For periods 10 and 25 it is 24, the 25th bar.
		startIndices[0] = Math.max(params[0].getValue(), params[1].getValue()) - 1;
    }

    public final void allocateValues(Quote[][] _quotes) {
    	super.allocateValues(_quotes);
    	if(shortAverages == null || shortAverages.length != values[0].length) {
			shortAverages = new float[_quotes[0].length];
			longAverages = new float[_quotes[0].length];
			volumes = new float[_quotes[0].length];
    	}
    }

    public final void calculate(Quote[] _quotes[]) {
   		allocateValues(_quotes);

   		for(int i = 0; i < _quotes[0].length; i++)
   			volumes[i] = (float)_quotes[0][i].volume;

   		MovingAverageIndicator.computeAverage(maPeriodIndex,0,params[0].getValue(),volumes,shortAverages);

   		MovingAverageIndicator.computeAverage(maPeriodIndex,0,params[1].getValue(),volumes,longAverages);

   		// Percent example: a short average of 1200 and a long average of 1000 give (200/1000)*100
   		// = 20. Point mode gives 200.
   		for(int i = Math.max(params[0].getValue(), params[1].getValue()) - 1; i < _quotes[0].length; i++) {
   			if(percentMode == true)
   				values[0][i] = ((shortAverages[i] - longAverages[i]) / longAverages[i]) * 100.0f;
   			else
   				values[0][i] = shortAverages[i] - longAverages[i];
   		}
   }

    /**
     * A button was selected
     */
    public final void actionPerformed(ActionEvent e)
    {
		// The averaging method changed: this stores the new index for init to restore and
		// refreshes the graph.
		if(e.getActionCommand().equals("MODEITEMMATYPE")) {
            maPeriodIndex = methodCombo.getSelectedIndex();
            extraParams[0] = String.valueOf(maPeriodIndex);
    		graph.requestRefresh(2);
		}
		else if(e.getActionCommand().equals("MODERADIOPERCENT")) {
			percentMode = percentRadio.isSelected();
	   		extraParams[1] = percentMode ? "t" : "f";
    		graph.requestRefresh(2);
		}
        else super.actionPerformed(e);
    }
}
