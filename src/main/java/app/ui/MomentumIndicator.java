/*
 * Momentum indicator on a chosen source curve: each value is the source at bar i minus the source
 * one period earlier, or that change as a percentage when the percent method is chosen. init loads
 * titles, one parameter and one extra parameter, then restores the method from that extra
 * parameter ("t" means percent). buildHeaderPanel supplies the two method radios next to the curve
 * selector and the delete button. actionPerformed stores the choice back and requests a refresh.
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

public final class MomentumIndicator extends Indicator implements ActionListener {
	
	private ButtonGroup bg;
	private JRadioButton b1;
	private JRadioButton b2;
	private boolean method;
	
	/* (non-Javadoc)
	 * @see app.ui.Indicator#init(app.ui.GraphPanel, java.util.Hashtable)
	 */
	public final void init(GraphPanel model, Hashtable hParams) {
		this.dataModel = model;
		this.chart = dataModel.app;
		type = "6";
		savedParams = hParams;
		title = TextsManager.getString("indicatorcreation.Momentumtitle");
		names = new String[1];
		names[0] = TextsManager.getString("indicatorcreation.Momentumcourbe0title");
		isCourbeSource = true;
		initParams(1);
		initialize(1);
		computeValues();
		// b1 and b2 are created in buildHeaderPanel, so that method must already have run by this
		// point or these calls throw.
		method = extraParams[0].equals("t");
		b1.setSelected(method);
		b2.setSelected(!method);
	}//end init
    /* (non-Javadoc)
     * @see app.ui.Indicator#buildHeaderPanel()
     */
    public void buildHeaderPanel() {

        // The single-column grid stacks the method row, the curve row and the button row.
        contentPanel = new JPanel(new GridLayout(0, 1));
		bg = new ButtonGroup();

		b1 = new JRadioButton(" " + TextsManager.getString("indicatorcreation.pricepercentmethod"), false);
		bg.add(b1);
		b1.addActionListener(this);
		
		b2 = new JRadioButton(" " + TextsManager.getString("indicatorcreation.pricepointmethod"), true);
		bg.add(b2);
		b2.addActionListener(this);

		JPanel tsPanel = new JPanel();
		tsPanel.add(b1);
		tsPanel.add(b2);
		contentPanel.add(tsPanel);

		courbePanel = new JPanel();
		courbePanel.add(new JLabel(TextsManager.getString("common.relatedcourbetitle")));
		courbePanel.add(courbeCombo);
		contentPanel.add(courbePanel);

		buttonPanel = new JPanel();
		buttonPanel.add(deleteButton);
		contentPanel.add(buttonPanel);


    }//end buildHeaderPanel
    public final void computeValues() {
    	startIndices[0] = params[0].getIntValue();    	
    }
    public final void calculate(Quote[][] quotes) {
    	allocateValues(quotes);
		float[] closes = getValuesForQuotes(quotes);

		// Example with period 10: a source of 50 at bar 0 and 55 at bar 10 gives 5 in points, or
		// 5/50*100 = 10 in percent. A past value of 0 makes the percent result infinite or NaN.
		for (int i = startIndices[0]; i < quotes[0].length; i++) {
			int index = i - startIndices[0];
			values[0][i] = closes[i] - closes[index];
			if (method)
				values[0][i] = values[0][i] / closes[index] * 100;
		}
    }	
   

    
    /**
     * The flag and the extra parameter are updated before the refresh request, so the next
     * calculate uses the new method.
     */
    public final void actionPerformed(ActionEvent e) {
    	method = b1.isSelected();
		extraParams[0] = method ? "t" : "f";
		graph.requestRefresh(2);
    	super.actionPerformed(e);
    }
}
