/*
 * Chart indicator drawing two curves from one source series: for each quote, its max minus a
 * moving average, and its min minus that same average. The kind of average is picked in a combo
 * box in the header panel. Its index is kept in maPeriod and in extraParams[0], and a change asks
 * the graph for a refresh. calculate allocates the arrays, computes the average into emaValues,
 * then fills both curves from the first full index onward.
 */
package app.ui;

import General.Quote;
import General.TextsManager;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JPanel;

public final class ElderRayIndicator extends Indicator
{
    private SelectableComboBox methodCombo;

    /**
     * Holds the selected index of methodCombo; passed as the first argument to computeAverage.
     */
    private int maPeriod;

    private float[] emaValues;

    public final void init(GraphPanel dataModel, Hashtable filterList)
    {
        this.dataModel = dataModel;
        chart = this.dataModel.app;
        type = "63";

        savedParams = filterList;

        title = TextsManager.getString("indicatorcreation.ElderRaytitle");

        names = new String[2];
        names[0] = TextsManager.getString("indicatorcreation.ElderRaycourbe0title");
        names[1] = TextsManager.getString("indicatorcreation.ElderRaycourbe1title");

        isCourbeSource = true;

        initParams(1);
        initialize(1);
        computeValues();

        // Read only after initialize has run, and methodCombo must already exist here, so the
        // header panel has to be built before this point.
        maPeriod = Integer.parseInt(extraParams[0]);
        methodCombo.selectIndex(maPeriod);
    }

    public final void buildHeaderPanel()
    {
        contentPanel = new JPanel(new GridLayout(0, 1));

        methodCombo = Indicator.createMovingAverageCombo(this);

        JPanel methodPanel = new JPanel();
        methodPanel.add(new JLabel(TextsManager.getString("indicatorcreation.MAmethodparameter")));
        methodPanel.add(methodCombo);
        contentPanel.add(methodPanel);

        courbePanel = new JPanel();
        courbePanel.add(new JLabel(TextsManager.getString("common.relatedcourbetitle")));
        courbePanel.add(courbeCombo);
        contentPanel.add(courbePanel);

        buttonPanel = new JPanel();
        buttonPanel.add(deleteButton);
        contentPanel.add(buttonPanel);
    }

    public final void computeValues()
    {
        // Both curves start where the average first has a full window, one index before the first
        // parameter's value; a value of 13 starts them at index 12.
        startIndices[0] = params[0].getIntValue() - 1;
        startIndices[1] = params[0].getIntValue() - 1;
    }

    /**
     * allocate indicators values (every quote has an indicators value, so there is no overflow)
     */
    public final void allocateValues(Quote[][] quotes)
    {
        super.allocateValues(quotes);

        //initialize moving average array
        if (emaValues == null || emaValues.length != values[0].length)
            emaValues = new float[quotes[0].length];
    }

    public final void calculate(Quote[][] quotes)
    {
        allocateValues(quotes);

        float[] inputValues = getValuesForQuotes(quotes);

        MovingAverageIndicator.computeAverage(maPeriod, 0, params[0].getIntValue(), inputValues, emaValues);

        // Example: max 105, min 98 and an average of 100 give 5 on the first curve and -2 on the
        // second.
        for (int i = params[0].getIntValue() - 1 ; i < quotes[0].length ; i++)
        {
            values[0][i] = quotes[0][i].max - emaValues[i];
            values[1][i] = quotes[0][i].min - emaValues[i];
        }
    }

    public final void actionPerformed(ActionEvent e)
    {
        if (e.getActionCommand().equals("MODEITEMMATYPE"))
        {
            // Stored in extraParams[0] so that init restores it; graph.requestRefresh(2) then recomputes
            // the curves.
            maPeriod = methodCombo.getSelectedIndex();

            //update extraparam content
            extraParams[0] = String.valueOf(maPeriod);

            graph.requestRefresh(2);
        }
        else
            super.actionPerformed(e);
    }
}
