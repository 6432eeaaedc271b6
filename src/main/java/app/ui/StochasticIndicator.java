/*
 * Computes the stochastic oscillator over quotes[0]. For each bar, a raw value places the source
 * value within the low/high range of the last params[0] bars on a 0 to 100 scale. That raw series
 * is averaged over params[1] bars into values[0] (%K), and values[0] is averaged over params[2]
 * bars into values[1] (%D), both using the moving-average method selected in the combo. The method
 * index is kept in extraParams[0], so it is restored by init and updated when the combo fires its
 * command.
 */
package app.ui;

import General.Quote;
import General.TextsManager;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Stochastic indicator
 */
public final class StochasticIndicator extends Indicator {
    /**
     * Raw 0–100 stochastic per bar, before %K smoothing; slots before params[0]-1 are never
     * written.
     */
    private float[] stochasticValues;
    private SelectableComboBox modeCombo;

    /**
     * Moving-average method index, shared by both smoothing passes and mirrored in extraParams[0].
     */
    private int mode;

    @Override
    public final void init(GraphPanel panel, Hashtable paramTable)
    {
        dataModel = panel;
        chart = dataModel.app;

        type = "9";

        savedParams = paramTable;
        title = TextsManager.getString("indicatorcreation.Stochastictitle");
        names = new String[2];
        names[0] = TextsManager.getString("indicatorcreation.Stochasticcourbe0title");
        names[1] = TextsManager.getString("indicatorcreation.Stochasticcourbe1title");

        isCourbeSource = true;

        // There are three periods: the range length, the %K smoothing (1 leaves it fast, 3 makes
        // it slow) and the %D smoothing.
        initParams(3);
        params[0].setLabel(TextsManager.getString("indicatorcreation.indicatortimeparameter"));
        params[1].setLabel("%K "+TextsManager.getString("indicatorcreation.indicatortimeparameter")+" (1=Fast, 3=Slow)");
        params[2].setLabel("%D "+TextsManager.getString("indicatorcreation.indicatortimeparameter"));

        initialize(1);

        // The vertical scale is fixed to the oscillator's 0 to 100 range.
        hasMaxOverride = true;
        hasMinOverride = true;
        maxOverride = 100;
        minOverride = 0;
        computeValues();

        // modeCombo is only assigned in buildHeaderPanel, so that method must have run before this
        // line; extraParams[0] must hold an integer string.
        mode = Integer.parseInt(extraParams[0]);
        modeCombo.selectIndex(mode);
    }

    @Override
    public final void buildHeaderPanel()
    {
        contentPanel = new JPanel(new GridLayout(0, 1));

        modeCombo = Indicator.createMovingAverageCombo(this);
        JPanel localPanel = new JPanel();
        localPanel.add(new JLabel(TextsManager.getString("indicatorcreation.MAmethodparameter")));
        localPanel.add(modeCombo);
        contentPanel.add(localPanel);

        courbePanel = new JPanel();
        courbePanel.add(new JLabel(TextsManager.getString("common.relatedcourbetitle")));
        courbePanel.add(courbeCombo);
        contentPanel.add(courbePanel);

        buttonPanel = new JPanel();
        buttonPanel.add(deleteButton);
        contentPanel.add(buttonPanel);
    }

    /**
     * These are the first valid indexes of each output. With periods 14, 3 and 3, raw values start
     * at 13, %K at 13+3-1 = 15, and %D at 15+3-1 = 17.
     */
    @Override
    public final void computeValues()
    {
        startIndices[0] = params[0].getValue()-2+params[1].getValue();
        startIndices[1] = params[0].getValue()-3+params[1].getValue()+params[2].getValue();
    }

    @Override
    public final void allocateValues(Quote[][] quotes)
    {
        super.allocateValues(quotes);

        // The buffer is reused across recalculations and reallocated only when missing or when its
        // length no longer matches the output length.
        if (stochasticValues == null || stochasticValues.length != values[0].length)
            stochasticValues = new float[quotes[0].length];
    }

    @Override
    public final void calculate(Quote[][] quotes)
    {
        allocateValues(quotes);

        float[] arrayValues = getValuesForQuotes(quotes);
        
        // Each bar from params[0]-1 onward scans the window of params[0] bars ending at it to find
        // the lowest min and highest max.
        for (int index=params[0].getValue()-1 ; index < quotes[0].length ; index++)
            {
                int minIndex=index-params[0].getValue()+1;
                Quote quote = quotes[0][minIndex];
                float localMin = quote.min;
                float localMax = quote.max;

                for (minIndex++ ; minIndex <= index && minIndex < quotes[0].length ; minIndex++)
                    {
                        quote = quotes[0][minIndex];
                        if (localMin > quote.min)
                            localMin = quote.min;
                        if (localMax < quote.max)
                            localMax = quote.max;
                    }
                // A flat range would divide by zero, so the raw value is set to 0.
                if (localMax == localMin)
                    stochasticValues[index] = 0;
                else
                    stochasticValues[index] = 100 * (arrayValues[index] - localMin) / (localMax - localMin);
            }

        // The first average starts at the first raw value; the second starts at startIndices[0],
        // where %K becomes valid.
        MovingAverageIndicator.computeAverage(mode, params[0].getValue()-1, params[1].getValue(),
            stochasticValues, values[0]);
        MovingAverageIndicator.computeAverage(mode, startIndices[0], params[2].getValue(), values[0], values[1]);
    }

    @Override
    public final void actionPerformed(ActionEvent e)
    {
        String command = e.getActionCommand();

        // A method change is stored in extraParams[0] so it survives saving, and a refresh is
        // requested so both averages are recomputed with the new method.
        if (command.equals("MODEITEMMATYPE"))
            {
                mode = modeCombo.getSelectedIndex();
                extraParams[0] = String.valueOf(mode);
                graph.requestRefresh(2);
            }

        else
            super.actionPerformed(e);
    }
    

}
