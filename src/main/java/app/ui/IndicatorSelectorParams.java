/*
 * Sets up a stored indicator with one numeric parameter and one extra parameter that holds the
 * chosen moving-average method as a number in text form. The header panel shows a combo box for
 * that method plus the delete button. Picking an entry writes its index back to extraParams[0] and
 * asks the graph for a refresh, while other actions go to the parent class. The calculations only
 * size the value arrays.
 */
package app.ui;

import General.Quote;
import General.TextsManager;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class IndicatorSelectorParams extends Indicator{
	
	private int selectedIndex;
	private SelectableComboBox modeChoice;
	
	public final void init(GraphPanel g, Hashtable settings) {
		this.dataModel=g;
    	this.chart=g.app;
    	this.type="69";
    	this.savedParams=settings;
    	this.title=TextsManager.getString("indicatorcreation.UpsideDownsideNetDifferencetitle");
    	this.names=new String[]{TextsManager.getString("indicatorcreation.UpsideDownsideNetDifferencecourbe0title")};
    	isStored=true;
    	
        initParams(1);
        initialize(1);
        computeValues();
        // Runs after initialize(1), so extraParams[0] exists; a non-numeric entry makes parseInt
        // throw. modeChoice is created by buildHeaderPanel, which has to have run before this
        // point.
        selectedIndex=Integer.parseInt(extraParams[0]);
    	modeChoice.selectIndex(selectedIndex);
	}
	
	public final void buildHeaderPanel() {
		JPanel pan;
		
		contentPanel=new JPanel(new GridLayout(0,1));

		modeChoice=createMovingAverageCombo(this);
		pan=new JPanel();
		pan.add(new JLabel(TextsManager.getString("indicatorcreation.MAmethodparameter")));
		pan.add(modeChoice);
		contentPanel.add(pan);

		buttonPanel=new JPanel();
		buttonPanel.add(deleteButton);
		contentPanel.add(buttonPanel);
	}
	
	public final void computeValues() {
		// A period of 14 makes drawing start at index 13.
		startIndices[0]=params[0].getKind()-1;
	}
	
	public final void updateIncremental(Quote[][] quotes) {
		allocateValues(quotes);
	}
	
	public final void calculate(Quote[][] quotes) {
    	allocateValues(quotes);
    }
    
	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("MODEITEMMATYPE")) {
			selectedIndex=modeChoice.getSelectedIndex();
    		extraParams[0]=String.valueOf(selectedIndex);
    		
    		graph.requestRefresh(2);
		}else {
			super.actionPerformed(e);
		}
		
	}
}
