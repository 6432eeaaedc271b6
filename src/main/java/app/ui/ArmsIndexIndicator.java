/*
 * Sets up a single-curve chart indicator whose only user option is a moving-average method picked
 * from a combo box. init fills in titles and parameters, then reads the saved method index from
 * extraParams[0] and selects it in the combo. actionPerformed writes a new choice back to
 * extraParams[0] and asks the graph to refresh, so the stored value and the combo stay in step.
 */
package app.ui;

import General.Quote;
import General.TextsManager;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class ArmsIndexIndicator extends Indicator
{
	private SelectableComboBox maMethodCombo;
	private int maMethod;

	public final void init(GraphPanel graphpanel, Hashtable hashtable)
	{
		dataModel = graphpanel;
		chart = dataModel.app;
		type = "70";
		savedParams = hashtable;
		title = TextsManager.getString("indicatorcreation.ARMSIndextitle");
		names = new String[1];
		names[0] = TextsManager.getString("indicatorcreation.ARMSIndexcourbe0title");
		isStored = true;
		initParams(1);
		initialize(1);
		computeValues();
		// extraParams[0] must hold an integer string or parseInt throws, and maMethodCombo must
		// already have been built by buildHeaderPanel, or selectIndex fails with a
		// NullPointerException.
		maMethod = Integer.parseInt(extraParams[0]);
		maMethodCombo.selectIndex(maMethod);
	}

	public final void buildHeaderPanel()
	{
		contentPanel = new JPanel(new GridLayout(0, 1));
		maMethodCombo = Indicator.createMovingAverageCombo(this);
		JPanel jpanel = new JPanel();
		jpanel.add(new JLabel(TextsManager.getString("indicatorcreation.MAmethodparameter")));
		jpanel.add(maMethodCombo);
		contentPanel.add(jpanel);
		buttonPanel = new JPanel();
		buttonPanel.add(deleteButton);
		contentPanel.add(buttonPanel);
	}

	public final void computeValues()
	{
		// The first value slot is the period minus one, e.g. a period of 14 gives start index 13.
		startIndices[0] = params[0].getIntValue() - 1;
	}

	public final void updateIncremental(Quote aquote[][])
	{
		// Both the incremental and the full update only call allocateValues.
		allocateValues(aquote);
	}

	public final void calculate(Quote aquote[][])
	{
		allocateValues(aquote);
	}

	public void actionPerformed(ActionEvent actionevent)
	{
		if(actionevent.getActionCommand().equals("MODEITEMMATYPE"))
		{
			maMethod = maMethodCombo.getSelectedIndex();
			// Kept as a string in extraParams[0], which is where init reads it back on the next
			// load.
			extraParams[0] = String.valueOf(maMethod);
			graph.requestRefresh(2);
		} else
		{
			super.actionPerformed(actionevent);
		}
	}
}
