/*
 * Indicator of type "45" that plots the ratio of the main series (quotes[0]) to a second stock
 * held in data-model slot stockNumber, scaled by a power of ten so the latest ratio lands between
 * 0.4 and 6. A search button opens the chart's search dialog to pick that stock, and a check box,
 * persisted as "t"/"f" in extraParams[0], shifts the curve so its first value is zero. init claims
 * the slot and removeFromChart releases it; the title and legend show the stock's name and the
 * scale factor.
 */
package app.ui;

import General.Quote;
import General.TextsManager;

import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.Hashtable;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class RelativeStrengthIndicator extends Indicator {
    private JCheckBox checkBox;
    private boolean checked;
    /**
     * Power of ten applied in the last calculate; positive multiplies, negative divides, and
     * getDisplayTitle shows it.
     */
    private int shift;

    public RelativeStrengthIndicator() {
    }

    public final void init(GraphPanel dataModel, Hashtable savedParams) {
        this.dataModel = dataModel;
        chart = this.dataModel.app;
        type = "45";
        this.savedParams = savedParams;
        title = TextsManager.getString("indicatorcreation.RelativeStrengthtitle");
        names = new String[1];
        names[0] = TextsManager.getString("indicatorcreation.RelativeStrengthcourbe0title");
        initParams(0);
        pendingSettings = true;
        // The button's action command is routed in actionPerformed below to open the stock search.
        nameButton = new ImageButton(TextsManager.getString("common.searchtitle"), chart);
        nameButton.setActionCommand("MODEACTIONPRICESEARCH");
        nameButton.addActionListener(this);
        initialize(1);
        // assignSlot yields -1 when no slot is available; init then marks seriesIndex -1 and stops
        // before reading the saved check-box state.
        stockNumber = this.dataModel.assignSlot(this, stockNumber);
        if(stockNumber == -1) {
            seriesIndex = -1;
            return;
        }
        // checkBox is created only in buildHeaderPanel, so that must have run by now; any saved
        // value other than "t" leaves the box clear.
        RelativeStrengthIndicator _indicator = this;
        startIndices[0] = 0;
        checked = extraParams[0].equals("t");
        checkBox.setSelected(checked);
    }

    public final void computeValues() {
        startIndices[0] = 0;
    }

    /**
     * The slot is released before the base removal so the data model can reuse it.
     */
    public final void removeFromChart() {
        dataModel.clearSlot(stockNumber);
        super.removeFromChart();
    }

    /**
     * With stock "ABC" and shift 2 the title is "<short title> (ABC) [*100]"; shift -1 gives
     * "[/10]". Without a valid slot or stock only the short title is returned.
     */
    public final String getDisplayTitle() {
        StringBuffer stringbuffer = new StringBuffer(TextsManager.getString("indicatorcreation.RelativeStrengthshorttitle"));
        if(stockNumber != -1 && dataModel.stocks[stockNumber] != null) {
            stringbuffer.append(" (").append(dataModel.stocks[stockNumber].name).append(")");
            if(shift != 0) {
                stringbuffer.append(" [").append(shift <= 0 ? "/" : "*").append("1");
                for(int i = 0; i < Math.abs(shift); i++) {
                    stringbuffer.append("0");
                }

                stringbuffer.append("]");
            }
        }
        return stringbuffer.toString();
    }

    public final void resetDisplayNames() {
        displayNames[0] = getDisplayTitle();
    }

    /**
     * Each curve not in style 6 draws the title in the colour of its last value and advances x by
     * the text width plus 3; 10 more pixels are added if anything was drawn. The returned x is
     * where the next legend starts.
     */
    public final int drawLegend(Graphics graphics, int i, int j) {
        int k = i;
        for(int l = 0; l < names.length; l++) {
            if(styles[l] != 6) {
                if(values == null || values[0] == null || values[0].length <= 0) {
                    // With no values, the title is drawn in the text colour but still takes
                    // its width.
                    graphics.setColor(dataModel.chartForeground);
                } else {
                    graphics.setColor(getColorAt(l, values[l].length - 1));
                }
                String s = getDisplayTitle();
                graphics.drawString(s, k, j);
                k += graphics.getFontMetrics().stringWidth(s) + 3;
            }
        }

        if(i != k) {
            k += 10;
        }
        return k;
    }

    /**
     * One-column grid of rows: search button, "first value is zero" box, related-curve combo,
     * delete button; the box starts clear and init sets it from the saved parameter.
     */
    public final void buildHeaderPanel() {
        contentPanel = new JPanel(new GridLayout(0, 1));
        JPanel jpanel = new JPanel();
        jpanel.add(nameButton);
        contentPanel.add(jpanel);
        checkBox = new JCheckBox((new StringBuffer()).append(" ").append(TextsManager.getString("indicatorcreation.firstvalueiszero")).toString(), false);
        checkBox.addItemListener(this);
        JPanel jpanel1 = new JPanel();
        jpanel1.add(checkBox);
        contentPanel.add(jpanel1);
        courbePanel = new JPanel();
        courbePanel.add(new JLabel(TextsManager.getString("common.relatedcourbetitle")));
        courbePanel.add(courbeCombo);
        contentPanel.add(courbePanel);
        buttonPanel = new JPanel();
        buttonPanel.add(deleteButton);
        contentPanel.add(buttonPanel);
    }

    /**
     * Incremental updates recompute the whole series, since the scale factor depends on the latest
     * bars.
     */
    public final void updateIncremental(Quote quotes[][]) {
        calculate(quotes);
    }

    /**
     * prices[j] is the value used for main bar j; if the compared stock has no quotes, values stay
     * as allocated.
     */
    public final void calculate(Quote quotes[][]) {
        allocateValues(quotes);
        float prices[] = getValuesForQuotes(quotes);
        if(quotes[stockNumber].length == 0) {
            return;
        }
        // scale by powers of ten so the ratio stays in a readable range
        shift = 0;
        float f;
        // Example: main last 5, compared last 200: ratio 0.025 grows to 0.25, then 2.5, so f=100
        // and shift=2. Main 5000 against 2 takes the second loop instead: 2500 shrinks to 2.5,
        // giving shift -3. The window spans more than a factor of ten, so the loops always end in
        // range.
        for(f = 1.0F; (f * quotes[0][quotes[0].length - 1].last) / quotes[stockNumber][quotes[stockNumber].length - 1].last < 0.40000000000000002D; shift++) {
            f *= 10F;
        }

        for(; (f * quotes[0][quotes[0].length - 1].last) / quotes[stockNumber][quotes[stockNumber].length - 1].last > 6D; shift--) {
            f /= 10F;
        }

        // i is a cursor into the compared stock that never moves back: it advances while the main
        // bar is dated later, stopping at the last compared bar. With compared dates 1, 3, 5 a
        // main bar dated 4 is divided by the bar dated 5.
        int i = 0;
        for(int j = 0; j < quotes[0].length; j++) {
            Quote quote = quotes[0][j];
            for(; i < quotes[stockNumber].length - 1 && quote.date > quotes[stockNumber][i].date; i++) {
            }
            values[0][j] = (prices[j] * f) / PriceIndicator.priceOf(quotes[stockNumber][i], PriceIndicator.drawingModes[selectedLine]);
        }

        // f1 is read before the loop because values[0][0] itself becomes zero on the first pass.
        if(checked) {
            float f1 = values[0][0];
            for(int k = 0; k < quotes[0].length; k++) {
                values[0][k] -= f1;
            }

        }
    }

    /**
     * The search dialog is pointed at this data model and opened with mode 5 and this indicator's
     * slot; other commands go to the base class.
     */
    public final void actionPerformed(ActionEvent actionevent) {
        if(actionevent.getActionCommand().equals("MODEACTIONPRICESEARCH")) {
            chart.searchDialog.results = dataModel;
            chart.searchDialog.show(TextsManager.getString("common.searchvaluetitle"), "", 5, stockNumber);
        } else {
            super.actionPerformed(actionevent);
        }
    }

    /**
     * Toggling the box updates the persisted "t"/"f" value and asks the graph for a refresh with
     * argument 2; other item events go to the base class.
     */
    public final void itemStateChanged(ItemEvent itemevent) {
        if(itemevent.getSource() == checkBox) {
            checked = checkBox.isSelected();
            extraParams[0] = checked ? "t" : "f";
            graph.requestRefresh(2);
        } else {
            super.itemStateChanged(itemevent);
        }
    }

    /**
     * With flag set this returns itself after filling ai with fixed values, without any hit test.
     */
    public final Indicator findNearestIndicator(int ai[], int i, int j, boolean flag) {
        if(!flag) {
            return super.findNearestIndicator(ai, i, j, flag);
        } else {
            ai[0] = 0x186a0;
            ai[1] = -1;
            ai[2] = 0;
            ai[3] = 0;
            return this;
        }
    }
}
