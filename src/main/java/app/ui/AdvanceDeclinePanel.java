/*
 * Sets up an advance/decline net-difference indicator with one curve, one numeric parameter and a
 * moving-average method chosen in a combo box. The chosen method index is kept as a string in
 * extraParams[0], so it is saved with the other parameters and put back into the combo box on
 * init. Calculation here only allocates value storage.
 */
package app.ui;

import General.Quote;
import General.TextsManager;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class AdvanceDeclinePanel extends Indicator {

	private SelectableComboBox selectedMA;
	private int maID;

	public final void init(GraphPanel assignedDataModel, Hashtable indicatorParameters) {
		this.dataModel = assignedDataModel;
		this.chart = dataModel.app;
		type = "66";
		savedParams = indicatorParameters;
		title = TextsManager.getString("indicatorcreation.AdvanceDeclineNetDifferencetitle");
		names = new String[1];
		names[0] = TextsManager.getString("indicatorcreation.AdvanceDeclineNetDifferencecourbe0title");
		isStored = true;
		initParams(1);
		initialize(1);
		computeValues();
		// selectedMA is private and only assigned in buildHeaderPanel, so that method must already
		// have run by this point.
		maID = Integer.parseInt(extraParams[0]);
		selectedMA.selectIndex(maID);
	}

	public final void buildHeaderPanel() {
		contentPanel = new JPanel(new GridLayout(0, 1));
		selectedMA = createMovingAverageCombo(this);
		JPanel maPanel = new JPanel();
		maPanel.add(new JLabel(TextsManager.getString("indicatorcreation.MAmethodparameter")));
		maPanel.add(selectedMA);
		contentPanel.add(maPanel);
		buttonPanel = new JPanel();
		buttonPanel.add(deleteButton);
		contentPanel.add(buttonPanel);
	}

	public final void computeValues() {
		// The first index with a value is one less than the period, so a period of 10 gives index
		// 9.
		startIndices[0] = params[0].getIntValue() - 1;
	}

	public final void calculate(Quote[][] data) {
		allocateValues(data);
	}

	public final void updateIncremental(Quote[][] data) {
		allocateValues(data);
	}

	public void actionPerformed(ActionEvent a) {
		if (a.getActionCommand().equals("MODEITEMMATYPE")) {
			maID = selectedMA.getSelectedIndex();
			extraParams[0] = String.valueOf(maID);
			graph.requestRefresh(2);
			return;
		}
		super.actionPerformed(a);
	}
}
