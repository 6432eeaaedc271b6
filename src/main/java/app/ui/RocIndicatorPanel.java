/*
 * Rate-of-change indicator: each output compares a source value with the one a fixed period
 * earlier, as a difference in points or as a percentage of the earlier value. The mode is restored
 * from extraParams[0] in init and written back there by actionPerformed.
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

public final class RocIndicatorPanel extends Indicator implements ActionListener
{
    private ButtonGroup methodGroup;
    private JRadioButton percentButton;
    private JRadioButton pointButton;
    private boolean percentMode;

    public final void init(GraphPanel g, Hashtable courbeParameters) 
    {
        dataModel = g;
        chart = dataModel.app;
        type = "15";
        this.savedParams = courbeParameters;

        title = TextsManager.getString("indicatorcreation.ROCtitle");
        names = new String[1];
        names[0] = TextsManager.getString("indicatorcreation.ROCcourbe0title");
        isCourbeSource = true;

        initParams(1);
        initialize(1);
        computeValues();

        // Reads the radio buttons built by buildHeaderPanel; only the exact string t selects
        // percent mode.
        percentMode= extraParams[0].equals("t");
        percentButton.setSelected(percentMode);
        pointButton.setSelected(!percentMode);
        
    }
    public final void buildHeaderPanel() 
    {
        contentPanel = new JPanel(new GridLayout(0, 1));

        methodGroup = new ButtonGroup();
        
        percentButton = new JRadioButton(" " + TextsManager.getString("indicatorcreation.pricepercentmethod"), false);
        methodGroup.add(percentButton);
        percentButton.addActionListener(this);
        pointButton = new JRadioButton(" " + TextsManager.getString("indicatorcreation.pricepointmethod"), true);
        methodGroup.add(pointButton);
        pointButton.addActionListener(this);

        JPanel radioPanel= new JPanel();
        radioPanel.add(percentButton);
        radioPanel.add(pointButton);

        contentPanel.add(radioPanel);

        courbePanel = new JPanel();
        courbePanel.add(new JLabel(TextsManager.getString("common.relatedcourbetitle")));
        courbePanel.add(courbeCombo);

        contentPanel.add(courbePanel);

        buttonPanel= new JPanel();
        buttonPanel.add(deleteButton);

        contentPanel.add(buttonPanel);
    }

    public final void computeValues()
    {
        // The start equals the period rather than period minus one, so the first computed index
        // compares against index 0.
        startIndices[0] = params[0].getPeriod();
    }

    public final void calculate(Quote[][] quotes)
    {
        allocateValues(quotes);

        float[] x = getValuesForQuotes(quotes);

        for (int i = startIndices[0]; i < quotes[0].length; i++)
        {
            // Example with period 10: at i = 10, x[0] = 50 and x[10] = 55 give 5 in point mode and
            // 10 in percent mode; an earlier value of 0 gives an infinite or NaN float in percent
            // mode.
            int j= i-startIndices[0];
            if(percentMode)
                values[0][i]= 100 * (x[i]-x[j]) / x[j];
            else
                values[0][i]= x[i]-x[j];
        }
    }

    public final void actionPerformed(ActionEvent e)
    {
            // The buttons set no action command, so every action event recomputes the mode from
            // percentButton and refreshes before being passed on to the superclass.
            percentMode= percentButton.isSelected();
            extraParams[0]= percentMode?"t":"f";
            graph.requestRefresh(2);
            super.actionPerformed(e);
    }
}
