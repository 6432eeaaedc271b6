/*
 * Computes a Bollinger band-width curve: twice the multiplier times the population standard
 * deviation over the window, divided by a moving average whose method the user picks. init wires
 * two parameters and restores the method index from extraParams. The header panel holds the method
 * combo, and actionPerformed stores a new choice back into extraParams before asking for a
 * refresh.
 */
package app.ui;

import General.Quote;
import General.TextsManager;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JPanel;

public final class BollingerBandWidthIndicator extends Indicator {
    private float movingAverage[];
    private float meanValue[];
    private SelectableComboBox methodCombo;
    private int scaleIndex;

    public BollingerBandWidthIndicator() {
    }

    public final void init(GraphPanel graphpanel, Hashtable hashtable) {
        dataModel = graphpanel;
        chart = dataModel.app;
        type = "54";
        savedParams = hashtable;
        title = TextsManager.getString("indicatorcreation.BollingerBandWidthtitle");
        names = (new String[] {
                TextsManager.getString("indicatorcreation.BollingerBandWidthcourbe0title")
        });
        isCourbeSource = true;
        initParams(2);
        params[0].setDisplayText(TextsManager.getString("indicatorcreation.MAindicatortimeparameter"));
        params[1] = IndicatorParameter.createTimeParameter(TextsManager.getString("indicatorcreation.standarddeviationparamater"), 1);
        initialize(1);
        computeValues();
        // methodCombo must already exist here, created by buildHeaderPanel, and extraParams[0]
        // must hold an integer string or parseInt throws.
        scaleIndex = Integer.parseInt(extraParams[0]);
        methodCombo.selectIndex(scaleIndex);
    }

    public final void buildHeaderPanel() {
        contentPanel = new JPanel(new GridLayout(0, 1));
        methodCombo = Indicator.createMovingAverageCombo(this);
        JPanel algorithmPanel = new JPanel();
        algorithmPanel.add(new JLabel(TextsManager.getString("indicatorcreation.MAmethodparameter")));
        algorithmPanel.add(methodCombo);
        contentPanel.add(algorithmPanel);
        courbePanel = new JPanel();
        courbePanel.add(new JLabel(TextsManager.getString("common.relatedcourbetitle")));
        courbePanel.add(courbeCombo);
        contentPanel.add(courbePanel);
        buttonPanel = new JPanel();
        buttonPanel.add(deleteButton);
        contentPanel.add(buttonPanel);
    }

    public final void computeValues() {
        // The first full window ends at period - 1, so earlier indices get no value.
        startIndices[0] = params[0].getKind() - 1;
    }

    public final void allocateValues(Quote aquote[][]) {
        super.allocateValues(aquote);
        // Buffers are reallocated only when they are missing or when the series length changes.
        if (movingAverage == null || movingAverage.length != values[0].length) {
            movingAverage = new float[aquote[0].length];
            meanValue = new float[aquote[0].length];
        }
    }

    public final void calculate(Quote aquote[][]) {
        allocateValues(aquote);
        float close[] = getValuesForQuotes(aquote);
        // meanValue uses the chosen method and is the divisor. movingAverage is always simple and
        // is the centre that the deviations are measured from.
        MovingAverageIndicator.computeAverage(scaleIndex, 0, params[0].getKind(), close, meanValue);
        MovingAverageIndicator.computeSimpleAverage(0, params[0].getKind(), close, movingAverage);
        // Example: period 3, closes 9, 10 and 11, and multiplier 2 give a simple average of 10, a
        // squared sum of 2 and a deviation of 0.8165. The result is 2 × 2 × 0.8165 / 10 = 0.327
        // when the chosen average is also 10.
        for (int i = params[0].getKind() - 1; i < aquote[0].length; i++) {
            float ud = 0.0F;
            for (int dp = 0; dp < params[0].getKind(); dp++)
                ud += NumberFormatter.square(close[i - dp] - movingAverage[i]);
            values[0][i] = 2.0F * (float)(((NumericSpinnerField)params[1]).getFloatValue() * Math.sqrt(ud / (float)params[0].getKind()));
            values[0][i] /= meanValue[i];
        }
    }

    public final void actionPerformed(ActionEvent actionevent) {
        String s = actionevent.getActionCommand();
        if (s.equals("MODEITEMMATYPE")) {
            scaleIndex = methodCombo.getSelectedIndex();
            // Storing the index as text lets init restore it on reload.
            extraParams[0] = String.valueOf(scaleIndex);
            graph.requestRefresh(2);
        } else {
            super.actionPerformed(actionevent);
        }
    }
}
