/*
 * Computes an ease-of-movement curve. For each bar, the move of the high/low midpoint since the
 * previous bar is divided by a volume-to-range ratio. The resulting raw series is smoothed with a
 * moving average; the combo box picks the method, and the single parameter sets the period. The
 * method index is kept as a string in extraParams[0], read back in init and rewritten on each
 * combo change.
 */
package app.ui;

import General.Quote;
import General.TextsManager;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JPanel;

public final class EaseOfMovementIndicator
	extends Indicator {
	
    private float[] values2;
    private SelectableComboBox methodCombo;
	private int methodIndex;

	public final void init(final GraphPanel parent, final Hashtable savedParams) {

		dataModel = parent;
		chart = dataModel.app;
		type = "28";
		this.savedParams = savedParams;
		title = TextsManager.getString("indicatorcreation.EaseOfMovementtitle");
		names = new String[1];
		names[0] = TextsManager.getString("indicatorcreation.EaseOfMovementcourbe0title");
		initParams(1);
		initialize(1);
		computeValues();
		// Requires methodCombo to be built by buildHeaderPanel before this point, and
		// extraParams[0] to hold an integer string.
		methodIndex = Integer.parseInt(extraParams[0]);
		methodCombo.selectIndex(methodIndex);
	}

	public final boolean isVolumeBased() {
		return true;
	}
	
    public final void buildHeaderPanel() {
    	
		contentPanel = new JPanel(new GridLayout(0, 1));
		methodCombo = Indicator.createMovingAverageCombo(this);
		final JPanel methodPanel = new JPanel();
		methodPanel.add(new JLabel(TextsManager.getString("indicatorcreation.MAmethodparameter")));
		methodPanel.add(methodCombo);
		contentPanel.add(methodPanel);
		buttonPanel = new JPanel();
		buttonPanel.add(deleteButton);
		contentPanel.add(buttonPanel);
	}
	
	public final void computeValues() {
		startIndices[0] = params[0].getValue();
	}

	public final void allocateValues(final Quote values[][]) {

		super.allocateValues(values);
        // Reuses the scratch array unless the bar count changed.
        if(values2 == null || values2.length != this.values[0].length) {
            values2 = new float[values[0].length];
        }
    }
	
	public final void calculate(final Quote[][] values) {
		
		allocateValues(values);
        // Starts at 1 because each value needs the previous bar; index 0 of values2 is never
        // written here.
        for(int i = 1; i < values[0].length; i++) {
            
			final float hlmg1 = (values[0][i].max + values[0][i].min) / 2F;
            final float hlmg2 = (values[0][i - 1].max + values[0][i - 1].min) / 2F;
			final float diff = hlmg1 - hlmg2;
            // With zero volume the ratio is skipped and the raw midpoint move is kept.
            if(values[0][i].volume == 0L) {
                values2[i] = diff;
            } else {
                // box ratio: volume per price range, scaled down by a million
                final float vr = (values[0][i].volume / (values[0][i].max - values[0][i].min)) / 1000000F;
                // Example: high 12 and low 10 after high 11 and low 9 gives a move of 1. With
                // volume 2,000,000 the ratio is 2,000,000 / 2 / 1,000,000 = 1, so the value is 1.
                // If high equals low and volume is nonzero, the ratio becomes infinite and the
                // value 0.
                values2[i] = diff / vr;
            }
        }
        // Smooths values2 into the output curve with the selected method, using the parameter as
        // the period and passing 1 as the start, the first index filled above.
        MovingAverageIndicator.computeAverage(methodIndex, 1, params[0].getValue(), values2, this.values[0]);
    }

	public final void actionPerformed(final ActionEvent actionEvent) {

		// This is the combo's action command. Storing the index in extraParams keeps the choice
		// with the saved parameters for the next init.
		if(actionEvent.getActionCommand().equals("MODEITEMMATYPE")) {
			methodIndex = methodCombo.getSelectedIndex();
			extraParams[0] = String.valueOf(methodIndex);
			graph.requestRefresh(2);
		} else {
			super.actionPerformed(actionEvent);
		}
	}
}
