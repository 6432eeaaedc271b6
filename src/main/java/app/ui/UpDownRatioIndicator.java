/*
 * Indicator of type 68 with one curve and one numeric parameter. Its header holds a moving-average
 * method combo whose index is stored as text in extraParams[0] and restored on init. calculate and
 * updateIncremental both only call allocateValues, and computeValues sets where the curve starts.
 */
package app.ui;

import General.Quote;
import General.TextsManager;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class UpDownRatioIndicator extends Indicator {
    private SelectableComboBox methodCombo;
    private int selectedMethod;
    /**
     * methodCombo must exist and extraParams[0] must parse as an integer by the time the last two
     * lines run.
     */
    public final void init(final GraphPanel dataModel,final Hashtable parameters) {
        this.dataModel=dataModel;
        chart=this.dataModel.app;
        type="68";
        savedParams=parameters;
        title=TextsManager.getString("indicatorcreation.UpsideDownsideRatiotitle");
        names=new String[1];
        names[0]=TextsManager.getString("indicatorcreation.UpsideDownsideRatiocourbe0title");
        isStored=true;
        initParams(1);
        initialize(1);
        computeValues();
        selectedMethod=Integer.parseInt(extraParams[0]);
        methodCombo.selectIndex(selectedMethod);
    }
    public final void buildHeaderPanel() {
        contentPanel=new JPanel(new GridLayout(0,1));
        methodCombo=Indicator.createMovingAverageCombo(this);
        final JPanel methodComboPanel=new JPanel();
        methodComboPanel.add(new JLabel(TextsManager.getString("indicatorcreation.MAmethodparameter")));
        methodComboPanel.add(methodCombo);
        contentPanel.add(methodComboPanel);
        buttonPanel=new JPanel();
        buttonPanel.add(deleteButton);
        contentPanel.add(buttonPanel);
    }
    public final void computeValues() {
        // The curve starts at the parameter minus 1, so a parameter of 14 gives start index 13.
        startIndices[0]=params[0].getIntValue()-1;
    }
    public final void updateIncremental(final Quote[][] quotes) {
        allocateValues(quotes);
    }
    public final void calculate(final Quote[][] quotes) {
        allocateValues(quotes);
    }
    public void actionPerformed(final ActionEvent e) {
        // Saves the new method index as text and asks the graph to refresh with 2; any other
        // command goes to Indicator.
        if(e.getActionCommand().equals("MODEITEMMATYPE")) {
            selectedMethod=methodCombo.getSelectedIndex();
            extraParams[0]=String.valueOf(selectedMethod);
            graph.requestRefresh(2);
        }
        else {
            super.actionPerformed(e);
        }
    }
}
