/*
 * Builds two moving averages of the related source line and pushes one up and one down by the
 * percentage in params[1], forming an envelope band. The averaging method is picked in a combo box
 * and persisted as a number in extraParams[0], so a reopened chart keeps the same method.
 * computeValues sets where both curves start and calculate fills them. A change in the combo
 * stores the new choice and asks the graph to refresh.
 */
package app.ui;

import General.Quote;
import General.TextsManager;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JPanel;

public final class Envelopes extends Indicator {
	private SelectableComboBox modeBox;
	private int maType;

	public final void init(GraphPanel chartDataModel, Hashtable params) {
		dataModel = chartDataModel;
		chart = dataModel.app;
		type = "41";
		savedParams = params;
		title = TextsManager.getString("indicatorcreation.Envelopestitle");
		names = new String[2];
		names[0] = TextsManager.getString("indicatorcreation.Envelopescourbe0title");
		names[1] = TextsManager.getString("indicatorcreation.Envelopescourbe1title");
		hasRelatedCourbe = true;
		initParams(2);
		this.params[1] = IndicatorParameter.createTimeParameterWithRange(TextsManager.getString("indicatorcreation.verticalshift"), 1, 2);
		initialize(1);
		computeValues();
		// Relies on initialize having filled extraParams and on modeBox already existing from
		// buildHeaderPanel.
		maType = Integer.parseInt(extraParams[0]);
		modeBox.selectIndex(maType);
	}

	public final boolean supportsDrawing() {
		return false;
	}

	public final void buildHeaderPanel() {
		contentPanel = new JPanel(new GridLayout(0, 1));
		modeBox = Indicator.createMovingAverageCombo(this);
		JPanel modePanel = new JPanel();
		modePanel.add(new JLabel(TextsManager.getString("indicatorcreation.MAmethodparameter")));
		modePanel.add(modeBox);
		contentPanel.add(modePanel);
		courbePanel = new JPanel();
		courbePanel.add(new JLabel(TextsManager.getString("common.relatedcourbetitle")));
		courbePanel.add(courbeCombo);
		contentPanel.add(courbePanel);
		buttonPanel = new JPanel();
		buttonPanel.add(deleteButton);
		contentPanel.add(buttonPanel);
	}

	public final void computeValues() {
		// A source of type "11" always contributes its first line's start, whatever selectedLine
		// is. Both curves start period minus one bars after the source's own start, because the
		// first full average needs that many earlier points.
		if (graph.selectedIndicator.type.equals("11")) {
			startIndices[0] = params[0].getKind() - 1 + graph.selectedIndicator.startIndices[0];
			startIndices[1] = params[0].getKind() - 1 + graph.selectedIndicator.startIndices[0];
		} else {
			startIndices[0] = params[0].getKind() - 1 + graph.selectedIndicator.startIndices[selectedLine];
			startIndices[1] = params[0].getKind() - 1 + graph.selectedIndicator.startIndices[selectedLine];
		}
	}

	public final void calculate(Quote[][] data) {
		allocateValues(data);
		int start;
		if (graph.selectedIndicator.type.equals("11")) {
			start = graph.selectedIndicator.startIndices[0];
		} else {
			start = graph.selectedIndicator.startIndices[selectedLine];
		}
		float[] sourceValues;
		sourceValues = getValuesForQuotes(data);
		// Both curves get the same average here and only diverge in the scaling loop below.
		MovingAverageIndicator.computeAverage(maType, start, params[0].getKind(), sourceValues, values[0]);
		MovingAverageIndicator.computeAverage(maType, start, params[0].getKind(), sourceValues, values[1]);
		if (((NumericSpinnerField) params[1]).getFloatValue() != 0) {
			// Taking the absolute value makes the sign of the shift irrelevant. A shift of 2 or -2
			// gives d = 0.02, so the upper curve becomes average times 1.02 and the lower one
			// average times 0.98. A zero shift skips the loop and leaves the two curves identical.
			float d = Math.abs(((NumericSpinnerField) params[1]).getFloatValue()) / 100;
			d = Math.max(d, -1);
			for (int i = start; i < data[0].length; i++) {
				values[0][i] *= (1 + d);
				values[1][i] *= (1 - d);
			}
		}
	}

	public final void actionPerformed(ActionEvent event) {
		// Only the averaging-method combo is handled here; every other command goes to the base
		// class.
		if (event.getActionCommand().equals("MODEITEMMATYPE")) {
			maType = modeBox.getSelectedIndex();
			extraParams[0] = String.valueOf(maType);
			graph.requestRefresh(2);
		} else {
			super.actionPerformed(event);
		}
	}
}
