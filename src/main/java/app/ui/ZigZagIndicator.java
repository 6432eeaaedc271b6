/*
 * Zig-zag indicator over the price series of the selected indicator: it marks a pivot wherever
 * prices turn by at least a threshold, in price points or percent, and joins the pivots with
 * straight lines. calculate walks the prices once to collect pivot indexes, adds the last extreme
 * and the last bar, then fills the bars between pivots by linear interpolation. The radio buttons
 * store the mode in extraParams[0] as "t" for percent or "f", and request a redraw.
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

public final class ZigZagIndicator extends Indicator implements ActionListener {
    private ListStack pivotIndexes;
    private ButtonGroup modeGroup;
    private JRadioButton percentButton;
    private JRadioButton pricePointButton;
    private boolean usePercent;

    /**
     * init dereferences percentButton, so buildHeaderPanel must already have run by then; the
     * saved extra parameter "t" selects percent mode.
     */
    public final void init(GraphPanel chartState, Hashtable attributes) {
        this.dataModel = chartState;
        this.chart = this.dataModel.app;
        this.type = "42";
        this.savedParams = attributes;
        this.title = TextsManager.getString("indicatorcreation.ZigZagtitle");
        this.names = new String[1];
        this.names[0] = TextsManager.getString("indicatorcreation.ZigZagcourbe0title");
        this.hasRelatedCourbe = true;
        this.pivotIndexes = new ListStack();
        this.initParams(1);
        // The single parameter is the required variation; calculate uses its absolute value.
        this.params[0] = IndicatorParameter.createTimeParameter(TextsManager.getString("indicatorcreation.requiredvariation"), 1);
        this.initialize(1);
        this.computeValues();
        this.usePercent = this.extraParams[0].equals("t");
        this.percentButton.setSelected(this.usePercent);
        this.pricePointButton.setSelected(!this.usePercent);
    }

    public final boolean supportsDrawing() {
        return false;
    }

    public final void buildHeaderPanel() {
        this.contentPanel = new JPanel(new GridLayout(0, 1));
        this.modeGroup = new ButtonGroup();
        this.percentButton = new JRadioButton(" " + TextsManager.getString("indicatorcreation.pricepercentmethod"), false);
        this.modeGroup.add(this.percentButton);
        this.percentButton.addActionListener(this);
        this.pricePointButton = new JRadioButton(" " + TextsManager.getString("indicatorcreation.pricepointmethod"), true);
        this.modeGroup.add(this.pricePointButton);
        this.pricePointButton.addActionListener(this);
        JPanel panel;
        (panel = new JPanel()).add(this.percentButton);
        panel.add(this.pricePointButton);
        this.contentPanel.add(panel);
        this.courbePanel = new JPanel();
        this.courbePanel.add(new JLabel(TextsManager.getString("common.relatedcourbetitle")));
        this.courbePanel.add(this.courbeCombo);
        this.contentPanel.add(this.courbePanel);
        this.buttonPanel = new JPanel();
        this.buttonPanel.add(this.deleteButton);
        this.contentPanel.add(this.buttonPanel);
    }

    /**
     * Takes the start index from the selected indicator: its first start index when its type is
     * "11", otherwise the one for the selected line.
     */
    public final void computeValues() {
        if (this.graph.selectedIndicator.type.equals("11")) {
            this.startIndices[0] = this.graph.selectedIndicator.startIndices[0];
            return;
        }
        this.startIndices[0] = this.graph.selectedIndicator.startIndices[this.selectedLine];
    }

    public final void updateIncremental(Quote[][] quotes) {
        this.calculate(quotes);
    }

    /**
     * Recomputes the whole series on each call; updateIncremental does the same. A threshold of 0
     * or a start index past the data leaves the freshly allocated values as they are.
     */
    public final void calculate(Quote[][] quotes) {
        this.pivotIndexes = new ListStack();
        this.allocateValues(quotes);
        // In percent mode the parameter is divided by 100, so 5 means a 5 % move relative to the
        // last extreme.
        double threshold = Math.abs(((NumericSpinnerField)this.params[0]).getFloatValue());
        if (this.usePercent) {
            threshold /= 100.0;
        }
        if (threshold == 0.0) {
            return;
        }
        // last is the current extreme, direction 1 means rising and 0 falling, and hasPivot stays
        // 0 until the first move of the threshold size in either direction.
        int last = this.startIndices[0];
        int direction = 1;
        int hasPivot = 0;
        float[] prices = this.getValuesForQuotes(quotes);
        if (last >= prices.length) {
            return;
        }
        for (int i = this.startIndices[0]; i < prices.length; i++) {
            double change = prices[i] - prices[last];
            if (this.usePercent) {
                change /= (double)Math.abs(prices[last]);
            }
            // A pivot is confirmed when prices move the threshold away from the extreme, against
            // the current direction or as the first such move. Example with a 5-point threshold
            // and prices 100, 103, 106, 104, 99: at 106 index 0 becomes a pivot and the trend
            // rises; at 99 (7 below 106) index 2 becomes a pivot and the trend falls.
            if (change >= threshold && (direction == 0 || hasPivot == 0) || change <= -threshold && (direction != 0 || hasPivot == 0)) {
                this.pivotIndexes.add(new Integer(last));
                this.values[0][last] = prices[last];
                direction = prices[i] > prices[last] ? 1 : 0;
                last = i;
                hasPivot = 1;
            }
            // While the trend runs on, the extreme follows new highs when rising or new lows when
            // falling.
            if (prices[i] >= prices[last] && direction != 0 && hasPivot != 0) {
                last = i;
            }
            if (prices[i] <= prices[last] && direction == 0 && hasPivot != 0) {
                last = i;
            }
        }
        // The final extreme and the last bar are always added as pivots, so the line reaches the
        // end of the data; they can be the same index.
        this.pivotIndexes.add(new Integer(last));
        this.values[0][last] = prices[last];
        int lastBar = quotes[0].length - 1;
        this.pivotIndexes.add(new Integer(lastBar));
        this.values[0][lastBar] = prices[lastBar];
        int startBar = 0;
        // Fill the bars between consecutive pivots with a straight line
        if (this.pivotIndexes.size() > 1) {
            for (int k = 1; k < this.pivotIndexes.size(); k++) {
                int fromIndex = (Integer)this.pivotIndexes.get(k - 1);
                // Pivot indexes are mapped through dataModel.toAllIndex before the slope is
                // computed, so the line is straight over those mapped positions.
                startBar = this.dataModel.toAllIndex(startBar, fromIndex);
                int toIndex = (Integer)this.pivotIndexes.get(k);
                int endBar = this.dataModel.toAllIndex(startBar, toIndex);
                double fromPrice = prices[fromIndex];
                double toPrice;
                // The line is the slope and intercept through both pivot prices; the loop below
                // fills only the bars strictly between the pivots.
                double slope = ((toPrice = prices[toIndex]) - fromPrice) / (double)(endBar - startBar);
                double intercept = fromPrice - slope * (double)startBar;
                for (int j = fromIndex + 1; j < toIndex; j++) {
                    int bar = this.dataModel.toAllIndex(startBar, j);
                    this.values[0][j] = (float)(slope * (double)bar + intercept);
                }
            }
        }
    }

    /**
     * Stores the chosen mode in extraParams[0] and asks for a refresh before the base class
     * handles the event.
     */
    public final void actionPerformed(ActionEvent event) {
        this.usePercent = this.percentButton.isSelected();
        this.extraParams[0] = this.usePercent ? "t" : "f";
        this.graph.requestRefresh(2);
        super.actionPerformed(event);
    }
}
