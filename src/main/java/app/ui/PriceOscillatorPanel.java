/*
 * Price oscillator: the difference between a short-period and a long-period moving average of the
 * selected source curve, shown in points or as a percentage of the long average. init restores the
 * averaging method from extraParams[0] and the mode from extraParams[1], and actionPerformed
 * writes user changes back to those slots before asking the graph to refresh.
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

public final class PriceOscillatorPanel extends Indicator implements ActionListener
{
    private float[] fast;
    private float[] slow;

    private ButtonGroup modeGroup;
    private JRadioButton percentButton;
    private JRadioButton pointButton;
    private SelectableComboBox maComboBox;

    private boolean percentMode;
    private int period;

    /**
     * Uses maComboBox and the radio buttons, so buildHeaderPanel must already have run when this
     * is called.
     */
    public final void init(GraphPanel g, Hashtable courbeParameters)
    {
        dataModel = g;
        chart = dataModel.app;
        type = "20";
        this.savedParams = courbeParameters;

        title = TextsManager.getString("indicatorcreation.PriceOscillatortitle");
        names = new String[1];
        names[0] = TextsManager.getString("indicatorcreation.PriceOscillatorcourbe0title");
        isCourbeSource = true;

        initParams(2);
        params[0].setLabel(TextsManager.getString("indicatorcreation.shortindicatorparameter"));
        params[1].setLabel(TextsManager.getString("indicatorcreation.longindicatorparameter"));
        initialize(2);
        computeValues();

        // extraParams[0] must hold an integer string; it serves both as the combo index and as the
        // method passed to computeAverage, and Integer.parseInt throws on anything else.
        period= Integer.parseInt(extraParams[0]);
        maComboBox.selectIndex(period);

        // Only the exact string t selects percent mode; anything else means points.
        percentMode= extraParams[1].equals("t");
        percentButton.setSelected(percentMode);
        pointButton.setSelected(!percentMode);
    }

    public final void buildHeaderPanel()
    {
        contentPanel = new JPanel(new GridLayout(0,1));

        maComboBox = Indicator.createMovingAverageCombo(this);

        JPanel maPanel= new JPanel();
        maPanel.add(new JLabel(TextsManager.getString("indicatorcreation.MAmethodparameter")));
        maPanel.add(maComboBox);

        contentPanel.add(maPanel);

        modeGroup = new ButtonGroup();

        percentButton = new JRadioButton(" " + TextsManager.getString("indicatorcreation.pricepercentmethod"), false);
        modeGroup.add(percentButton);
        percentButton.addActionListener(this);
        percentButton.setActionCommand("MODERADIOPERCENT");
        pointButton = new JRadioButton(" " + TextsManager.getString("indicatorcreation.pricepointmethod"), true);
        modeGroup.add(pointButton);
        pointButton.addActionListener(this);
        // Both radio buttons carry the same command, so actionPerformed reads percentButton's
        // state whichever one was clicked.
        pointButton.setActionCommand("MODERADIOPERCENT");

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
        // Output starts at the longer period minus one: short 12 and long 26 give index 25, the
        // same start that calculate's loop uses.
        startIndices[0]= Math.max(params[0].getPeriod(), params[1].getPeriod()) - 1;
    }

    public final void allocateValues(Quote[][] quoteIdx)
    {
        super.allocateValues(quoteIdx);
        // The work buffers are reused across calls and reallocated only when the output length
        // changes.
        if(fast == null || fast.length != values[0].length)
        {
            fast= new float[quoteIdx[0].length];
            slow= new float[quoteIdx[0].length];
        }
    }

    public final void calculate(Quote[][] quotes)
    {
        allocateValues(quotes);

        float[] x = getValuesForQuotes(quotes);

        MovingAverageIndicator.computeAverage(period, 0, params[0].getPeriod(), x, fast);
        MovingAverageIndicator.computeAverage(period, 0, params[1].getPeriod(), x, slow);

        // Entries before the start index are not written here. Example: fast 99 and slow 90 give 9
        // in point mode and 10 in percent mode; a slow value of 0 yields an infinite or NaN float
        // rather than an exception.
        for (int i = Math.max(params[0].getPeriod(), params[1].getPeriod())- 1; i < quotes[0].length; i++)
        {
            if(percentMode)
                values[0][i]= (fast[i]-slow[i]) / slow[i] * 100;
            else
                values[0][i]= fast[i]-slow[i];
        }
    }

    public final void actionPerformed(ActionEvent e)
    {
        if(e.getActionCommand().equals("MODEITEMMATYPE"))
        {
            period = maComboBox.getSelectedIndex();
            extraParams[0]= String.valueOf(period);
            graph.requestRefresh(2);
        }
        else if(e.getActionCommand().equals("MODERADIOPERCENT"))
        {
            percentMode= percentButton.isSelected();
            extraParams[1]= percentMode?"t":"f";
            graph.requestRefresh(2);
        }
        else
            super.actionPerformed(e);
    }
}
