/*
 * Computes a smoothed stochastic on the values from getValuesForQuotes. %K sums each value's
 * distance above the N-bar low and the N-bar range over K bars, then divides the two sums. %D is a
 * D-bar moving average of %K with a selectable method. N, K and D are the three parameters, the
 * method index lives in extraParams[0], and the scale is fixed at 0 to 100.
 */
package app.ui;

import General.Quote;
import General.TextsManager;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JPanel;

public final class SmoothedStochasticIndicator
	extends Indicator {
	
	private float k[];
	private float diff[];
	private SelectableComboBox smoothingCombo;
    private int smoothingIndex;

	public final void init(final GraphPanel parent, final Hashtable savedParams) {
		
		dataModel = parent;
		chart = dataModel.app;
		type = "37";
        this.savedParams = savedParams;
		title = TextsManager.getString("indicatorcreation.SmoothedStochastictitle");
		names = new String[2];
		names[0] = TextsManager.getString("indicatorcreation.SmoothedStochasticcourbe0title");
        names[1] = TextsManager.getString("indicatorcreation.SmoothedStochasticcourbe1title");
		isCourbeSource = true;
		initParams(3);
		params[0].setLabel(TextsManager.getString("indicatorcreation.indicatortimeparameter"));
        params[1].setLabel("%K " + TextsManager.getString("indicatorcreation.indicatortimeparameter") + " (1=Fast, 3=Slow)");
        params[2].setLabel("%D " + TextsManager.getString("indicatorcreation.indicatortimeparameter"));
    	initialize(1);
		hasMinOverride = true;
		hasMaxOverride = true;
		maxOverride = 100F;
		minOverride = 0F;
    	computeValues();
        // Requires smoothingCombo to be built by buildHeaderPanel first, and extraParams[0] to
        // hold an integer string.
        smoothingIndex = Integer.parseInt(extraParams[0]);
		smoothingCombo.selectIndex(smoothingIndex);
	}
	
	public final void buildHeaderPanel() {

		contentPanel = new JPanel(new GridLayout(0, 1));
	    smoothingCombo = Indicator.createMovingAverageCombo(this);
		final JPanel smoothPanel = new JPanel();
		smoothPanel.add(new JLabel("%D " + TextsManager.getString("indicatorcreation.MAmethodparameter")));
		smoothPanel.add(smoothingCombo);
		contentPanel.add(smoothPanel);
		courbePanel = new JPanel();
        courbePanel.add(new JLabel(TextsManager.getString("common.relatedcourbetitle")));
        courbePanel.add(courbeCombo);
        contentPanel.add(courbePanel);
        buttonPanel = new JPanel();
        buttonPanel.add(deleteButton);
        contentPanel.add(buttonPanel);
	}
	
    public final void computeValues() {
        // First filled index of each curve. With N 14, K 3 and D 3, %K starts at 14 - 2 + 3 = 15,
        // matching the second loop in calculate, and %D starts at 14 - 3 + 6 = 17.
        startIndices[0] = (params[0].getValue() - 2) + params[1].getValue();
        startIndices[1] = (params[0].getValue() - 3) + (params[1].getValue() + params[2].getValue());
    }

	public final void allocateValues(final Quote values[][]) {

		super.allocateValues(values);
        // Both scratch arrays are reallocated together, only when the bar count changes.
        if(k == null || k.length != this.values[0].length) {
            k = new float[values[0].length];
            diff = new float[values[0].length];
        }
	}
	
    public final void calculate(final Quote[][] values) {
        allocateValues(values);
        final float[] assocValues = getValuesForQuotes(values);
        // Starts at N - 1, the first bar whose N-bar window ending at i lies fully inside the
        // data.
        for(int i = params[0].getValue() - 1; i < values[0].length; i++) {
            float min = values[0][i - params[0].getValue() + 1].min;
            float max = values[0][i - params[0].getValue() + 1].max;
            for(int j = (i - params[0].getValue()) + 2; j <= i && j < values[0].length; j++) {
                if(min > values[0][j].min) {
                    min = values[0][j].min;
                }
                if(max < values[0][j].max) {
                    max = values[0][j].max;
                }
            }
            // Distance of the value above the window low, and the width of the window range.
            k[i] = assocValues[i] - min;
            diff[i] = max - min;
        }
        // Starts at N + K - 2 so the K-bar sum reaches back exactly to N - 1, the first index
        // written above. With K = 1 the sum covers one bar, which gives the unsmoothed stochastic.
        for(int i = (params[0].getValue() + params[1].getValue()) - 2; i < values[0].length; i++) {
            float sk = 0F;
            float sdiff = 0F;
            for(int j = (i - params[1].getValue()) + 1; j <= i && j < values[0].length; j++) {
                sk += k[j];
                sdiff += diff[j];
            }
            // A zero range sum would divide by zero, so %K is set to 0. Example with N 3 and K 1:
            // value 12, low 10 and high 14 give 100 * 2 / 4 = 50.
            if(sdiff == 0F) {
                this.values[0][i] = 0F;
            } else {
                this.values[0][i] = 100F * sk / sdiff;
            }
        }
        // %D averages %K over D bars with the selected method, starting from %K's first filled
        // index.
        MovingAverageIndicator.computeAverage(smoothingIndex, startIndices[0], params[2].getValue(), this.values[0], this.values[1]);
    }
    
	public final void actionPerformed(final ActionEvent actionEvent) {
		if(actionEvent.getActionCommand().equals("MODEITEMMATYPE")) {
			smoothingIndex = smoothingCombo.getSelectedIndex();
			extraParams[0] = String.valueOf(smoothingIndex);
			graph.requestRefresh(2);
		} else {
			super.actionPerformed(actionEvent);
		}
	}
}
