/*
 * An indicator panel with one curve and a chooser for the moving-average method. init links it to
 * a graph panel and loads the saved parameters. It then computes the start index and restores the
 * chosen method from the first extra parameter into the combo. Picking a new method stores it back
 * into that parameter and asks the graph to refresh. Full and incremental calculation both only
 * allocate value storage from the quotes.
 */
package app.ui;

import General.Quote;
import General.TextsManager;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class AdvanceDeclineRatioPanel extends Indicator {

	public AdvanceDeclineRatioPanel()
	{
	}

	public final void init(GraphPanel graphpanel, Hashtable hashtable)
	{
		dataModel = graphpanel;
		chart = dataModel.app;
		type = "65";
		savedParams = hashtable;
		title = TextsManager.getString("indicatorcreation.AdvanceDeclineRatiotitle");
		names = new String[1];
		names[0] = TextsManager.getString("indicatorcreation.AdvanceDeclineRatiocourbe0title");
		isStored = true;
		initParams(1);
		initialize(1);
		computeValues();
		// The method is read after the parameter setup calls above. selectIndex detaches the
		// combo's action listeners while it selects, so restoring the saved method does not
		// re-enter actionPerformed and trigger a refresh.
		selectedMethod = Integer.parseInt(extraParams[0]);
		methodCombo.selectIndex(selectedMethod);
	}

	public final void buildHeaderPanel()
	{
		contentPanel = new JPanel(new GridLayout(0, 1));
		methodCombo = Indicator.createMovingAverageCombo(this);
		JPanel jpanel;
		(jpanel = new JPanel()).add(new JLabel(TextsManager.getString("indicatorcreation.MAmethodparameter")));
		jpanel.add(methodCombo);
		contentPanel.add(jpanel);
		buttonPanel = new JPanel();
		buttonPanel.add(deleteButton);
		contentPanel.add(buttonPanel);
	}

	public final void computeValues()
	{
		// The first computed index is the first parameter minus one; for example, a value of 10
		// gives start index 9.
		startIndices[0] = params[0].getIntValue() - 1;
	}

	public final void updateIncremental(Quote aquote[][])
	{
		allocateValues(aquote);
	}

	public final void calculate(Quote aquote[][])
	{
		allocateValues(aquote);
	}

	public void actionPerformed(ActionEvent actionevent)
	{
		// Only the method combo's command is handled here; any other command, such as the delete
		// button's, goes to the base class.
		if(actionevent.getActionCommand().equals("MODEITEMMATYPE"))
		{
			selectedMethod = methodCombo.getSelectedIndex();
			extraParams[0] = String.valueOf(selectedMethod);
			graph.requestRefresh(2);
			return;
		} else
		{
			super.actionPerformed(actionevent);
			return;
		}
	}

	private SelectableComboBox methodCombo;

	private int selectedMethod;
}
