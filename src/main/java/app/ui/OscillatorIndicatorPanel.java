/*
 * Chart indicator with two curves: the first is the price's distance from the middle of its recent
 * high/low range, doubly smoothed and scaled to -100..100, and the second is a moving average of
 * the first using the method chosen in a combo box. init sets labels, parameters and fixed axis
 * bounds and restores the method from extraParams[0], which actionPerformed keeps current.
 * calculate fills three scratch buffers per bar and writes values[0] and values[1], whose first
 * valid indices computeValues stores in startIndices.
 */
package app.ui;

import General.Quote;
import General.TextsManager;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JPanel;

public final class OscillatorIndicatorPanel extends Indicator {
    private float[] oscillatorValues;
    private float[] rangeValues;
    private float[] smoothedValues;
    private SelectableComboBox methodCombo;
    private int selectedMethodIndex;

    public final void init(GraphPanel dataModel, Hashtable savedParameters) {
        this.dataModel = dataModel;
        chart = this.dataModel.app;
        type = "48";
        this.savedParams = savedParameters;
        title = TextsManager.getString("indicatorcreation.SMItitle");
        names = new String[2];
        names[0] = TextsManager.getString("indicatorcreation.SMIcourbe0title");
        names[1] = TextsManager.getString("indicatorcreation.SMIcourbe1title");
        isCourbeSource = true;
        // Four parameters: the high/low window, the two smoothing periods, and the period of the
        // second curve's average; initParams must run before the labels below are set.
        initParams(4);
        params[0].setLabel(TextsManager.getString("indicatorcreation.SMIcourbe0title") + " " + TextsManager.getString("indicatorcreation.indicatortimeparameter"));
        params[1].setLabel(TextsManager.getString("indicatorcreation.SMIcourbe0title") + " " + TextsManager.getString("indicatorcreation.smoothingperiod"));
        params[2].setLabel(TextsManager.getString("indicatorcreation.SMIcourbe0title") + " " + TextsManager.getString("indicatorcreation.doublesmoothperiod"));
        params[3].setLabel(TextsManager.getString("indicatorcreation.SMIcourbe1title") + " " + TextsManager.getString("indicatorcreation.indicatortimeparameter"));
        initialize(1);
        // Fixing the axis at -100..100 matches the 200 * distance / range scaling in calculate.
        hasMinOverride = true;
        hasMaxOverride = true;
        maxOverride = 100.0F;
        minOverride = -100.0F;
        computeValues();
        // methodCombo is only created in buildHeaderPanel, so it must exist by this line; a
        // non-numeric extraParams[0] makes parseInt throw.
        selectedMethodIndex = Integer.parseInt(extraParams[0]);
        methodCombo.selectIndex(selectedMethodIndex);
    }

    public final void buildHeaderPanel() {
        contentPanel = new JPanel(new GridLayout(0, 1));
        JPanel panel;
        methodCombo = Indicator.createMovingAverageCombo(this);
        (panel = new JPanel()).add(new JLabel(TextsManager.getString("indicatorcreation.SMIcourbe1title") + " " + TextsManager.getString("indicatorcreation.MAmethodparameter")));
        panel.add(methodCombo);
        contentPanel.add(panel);
        courbePanel = new JPanel();
        courbePanel.add(new JLabel(TextsManager.getString("common.relatedcourbetitle")));
        courbePanel.add(courbeCombo);
        contentPanel.add(courbePanel);
        buttonPanel = new JPanel();
        buttonPanel.add(deleteButton);
        contentPanel.add(buttonPanel);
    }

    public final void computeValues() {
        // Each n-bar stage uses up n-1 bars: with periods 14, 3, 3 and 5 the first curve starts at
        // 14+3+3-3 = 17 and the second at 14+3+3+5-4 = 21.
        startIndices[0] = params[0].getValue() + params[1].getValue() + params[2].getValue() - 3;
        startIndices[1] = params[0].getValue() + params[1].getValue() + params[2].getValue() + params[3].getValue() - 4;
    }

    public final void allocateValues(Quote[][] quotesArray) {
        super.allocateValues(quotesArray);
        // Buffers are reallocated only when the bar count changes, so repeated calculations on the
        // same series reuse them.
        if (oscillatorValues == null || oscillatorValues.length != values[0].length) {
            oscillatorValues = new float[quotesArray[0].length];
            rangeValues = new float[quotesArray[0].length];
            smoothedValues = new float[quotesArray[0].length];
        }
    }

    public final void calculate(Quote[][] quotesArray) {
        allocateValues(quotesArray);
        float[] prices = getValuesForQuotes(quotesArray);
        // distance from the middle of the high/low range, and the range itself
        for (int i = params[0].getValue() - 1; i < quotesArray[0].length; i++) {
            // Each bar from params[0]-1 on has a full window ending at it; with a window of 14,
            // bar 13 spans bars 0 to 13, and the oldest bar seeds min and max before the inner
            // loop.
            Quote quote = quotesArray[0][i - params[0].getValue() + 1];
            float min = quote.min;
            float max = quote.max;
            for (int j = i - params[0].getValue() + 2; j <= i && j < quotesArray[0].length; j++) {
                quote = quotesArray[0][j];
                if (min > quote.min) {
                    min = quote.min;
                }
                if (max < quote.max) {
                    max = quote.max;
                }
            }
            // For a price of 13 in a window from 10 to 14, the distance is 13 - 12 = 1 and the
            // range is 4.
            oscillatorValues[i] = prices[i] - (max + min) / 2.0F;
            rangeValues[i] = max - min;
        }
        // Both series get the same two exponential passes with smoothedValues as scratch, so the
        // oscillator must finish its second pass back into oscillatorValues before the range
        // reuses smoothedValues; each second pass starts at params[0] + params[1] - 2, where the
        // first pass's output begins.
        MovingAverageIndicator.computeExponentialAverage(params[0].getValue() - 1, (float) params[1].getValue(), oscillatorValues, smoothedValues);
        MovingAverageIndicator.computeExponentialAverage(params[0].getValue() + params[1].getValue() - 2, (float) params[2].getValue(), smoothedValues, oscillatorValues);
        MovingAverageIndicator.computeExponentialAverage(params[0].getValue() - 1, (float) params[1].getValue(), rangeValues, smoothedValues);
        MovingAverageIndicator.computeExponentialAverage(params[0].getValue() + params[1].getValue() - 2, (float) params[2].getValue(), smoothedValues, rangeValues);
        for (int i = params[0].getValue() + params[1].getValue() + params[2].getValue() - 3; i < quotesArray[0].length; i++) {
            // A flat window gives a zero range, so the value is set to 0 instead of dividing by
            // zero; otherwise a smoothed distance of 1 over a smoothed range of 4 gives 50.
            if (rangeValues[i] == 0.0F) {
                values[0][i] = 0.0F;
            } else {
                values[0][i] = 200.0F * oscillatorValues[i] / rangeValues[i];
            }
        }
        // The second curve averages the first with the chosen method over params[3] bars, starting
        // where the first curve's values begin.
        MovingAverageIndicator.computeAverage(selectedMethodIndex, params[0].getValue() + params[1].getValue() + params[2].getValue() - 3, params[3].getValue(), values[0], values[1]);
    }

    public final void actionPerformed(ActionEvent actionEvent) {
        // The method combo's command stores the new index in extraParams[0], the slot init reads
        // back, and asks for a redraw; every other command goes to the base class.
        if (actionEvent.getActionCommand().equals("MODEITEMMATYPE")) {
            selectedMethodIndex = methodCombo.getSelectedIndex();
            extraParams[0] = String.valueOf(selectedMethodIndex);
            graph.requestRefresh(2);
            return;
        }
        super.actionPerformed(actionEvent);
    }
}
