/*
 * Chart indicator that plots one price series, either as a chosen per-bar price (last, first,
 * high, low or a derived average) or as bars. It also provides the series' legend, value range,
 * hit-testing and settings panel. init reads the saved draw mode from extraParams[0] and selects
 * the matching drawingCombo entry. calculate fills values[0] from the quotes, plus averaged
 * open/high/low/close arrays under STYLE_OHLC; computeMinMax, fillLegend, findNearestIndicator and
 * getValueAt then read those arrays and the raw quotes. The style in styles[0] decides which
 * branch each of these takes, and combo actions write the draw mode back to extraParams[0] and
 * request a redraw. A scale combo and a reference dialog, possibly shared with the selected
 * indicator, switch between value, logarithmic and comparison scales.
 */
package app.ui;

import General.Quote;
import General.TextsManager;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PriceIndicator extends Indicator {
    /**
     * Labels in the order the drawing combo lists them; titles[i] is the label for draw mode
     * drawingModes[i], so the two arrays must stay the same length and aligned.
     */
    public static final String[] titles = {TextsManager.getString("common.lasttitle"),
            TextsManager.getString("common.firsttitle"),
            TextsManager.getString("common.maxtitle"),
            TextsManager.getString("common.mintitle"),
            TextsManager.getString("common.typicalpricetitle"),
            TextsManager.getString("common.weightedclosetitle"),
            TextsManager.getString("common.medianpricetitle"),
            TextsManager.getString("common.totalpricetitle")};
    /**
     * Maps a drawing-combo index to the draw-mode code that priceOf understands, e.g. index 0 is
     * mode 3 (last) and index 1 is mode 0 (first); init and updateVisibility search it to find the
     * combo index for a mode.
     */
    public static final int[] drawingModes = {3,
            0, 1, 2,
            4, 5,
            6, 7};
    /**
     * Single-element array holding the active draw-mode code; it is mirrored as text in
     * extraParams[0] whenever it changes, so the choice travels with the indicator's parameters.
     */
    public int[] drawMode;
    public SelectableComboBox drawingCombo;
    /**
     * Entries are value, logarithmic and comparison in that order, so the selected index is the
     * same number as graph.scaleType.
     */
    public SelectableComboBox scaleCombo;
    public JPanel priceValuePanel;
    public JPanel scalePanel;
    /**
     * Holds the reference button and is shown only while the comparison scale (index 2) is
     * selected.
     */
    public JPanel referencePanel;
    /**
     * May be the same dialog object as another PriceIndicator's; removeFromChart disposes it only
     * from the indicator named in its settings.
     */
    public ReferenceDialog referenceDialog;
    public JButton referenceButton;
    /**
     * Per-bar averaged close, open, high and low, allocated only while styles[0] is STYLE_OHLC and
     * set to null for every other style.
     */
    public float[] heikinClose;
    public float[] heikinOpen;
    public float[] heikinHigh;
    public float[] heikinLow;

    public void init(GraphPanel newDataModel, Hashtable params) {
        dataModel = newDataModel;
        chart = dataModel.app;
        type = "11";
        savedParams = params;
        title = TextsManager.getString("indicatorcreation.Pricetitle");
        names = new String[1];
        names[0] = TextsManager.getString("indicatorcreation.Pricecourbe0title");
        drawMode = new int[1];
        initParams(0);
        initialize(1);
        // When another indicator is selected, its reference dialog is reused through a cast to
        // PriceIndicator, so both share one comparison reference; otherwise a new dialog is
        // created and registered with the data model so removeFromChart can unregister it later.
        if (graph.selectedIndicator != null && graph.selectedIndicator != this)
            referenceDialog = ((PriceIndicator) graph.selectedIndicator).referenceDialog;
        else {
            referenceDialog = new ReferenceDialog(chart, this);
            dataModel.referenceDialogs.add(referenceDialog);
        }
        // scaleCombo and drawingCombo are both read from here on, so buildHeaderPanel must have
        // created them before this point.
        scaleCombo.selectIndex(graph.scaleType);
        PriceIndicator self = this;
        startIndices[0] = 0;
        // The saved mode must be an integer string, since Integer.parseInt throws otherwise; the
        // loop then selects the combo index whose drawingModes entry matches, e.g. "4" selects
        // index 4 (typical price), and a mode not in drawingModes leaves the selection unchanged.
        drawMode[0] = Integer.parseInt(extraParams[0]);
        for (int i = 0; i < drawingModes.length; i++)
            if (drawingModes[i] == drawMode[0]) {
                drawingCombo.selectIndex(i);
                break;
            }
    }

    /**
     * Builds contentPanel as a single column: gridwidth REMAINDER ends the row after each panel,
     * so the price value, scale, reference and delete panels stack in the order they are added.
     * getStyleCode and createScaleCombo run first because the panels embed the combos they create.
     */
    public void buildHeaderPanel() {
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        contentPanel = new JPanel(layout);
        getStyleCode();
        createScaleCombo();
        referenceButton = new ImageButton(TextsManager.getString("common.msgScaleReference"), chart);
        referenceButton.setActionCommand("MODEACTIONREFERENCECHOICE");
        referenceButton.addActionListener(this);
        priceValuePanel = new JPanel();
        priceValuePanel.add(new JLabel(TextsManager.getString("indicatorcreation.pricevalueparameter")));
        priceValuePanel.add(drawingCombo);
        scalePanel = new JPanel();
        scalePanel.add(new JLabel(TextsManager.getString("indicatorcreation.pricescaleparameter")));
        scalePanel.add(scaleCombo);
        referencePanel = new JPanel();
        referencePanel.add(referenceButton);
        buttonPanel = new JPanel();
        buttonPanel.add(deleteButton);
        constraints.fill = GridBagConstraints.NONE;
        constraints.weightx = 1;
        constraints.weighty = 1;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        layout.setConstraints(priceValuePanel, constraints);
        layout.setConstraints(scalePanel, constraints);
        layout.setConstraints(referencePanel, constraints);
        layout.setConstraints(buttonPanel, constraints);
        contentPanel.add(priceValuePanel);
        contentPanel.add(scalePanel);
        contentPanel.add(referencePanel);
        contentPanel.add(buttonPanel);
    }

    /**
     * Resyncs the scale combo with the graph's current scale each time the panel is fetched, and
     * shows the reference button only for the comparison scale (2).
     */
    public final JPanel getPanel() {
        scaleCombo.selectIndex(graph.scaleType);
        referencePanel.setVisible(graph.scaleType == 2);
        return mainPanel;
    }

    public final void getStyleCode() {
        // This action command is what actionPerformed matches to apply a new draw mode.
        drawingCombo = new SelectableComboBox("MODEITEMDRAWING");
        drawingCombo.addActionListener(this);
        chart.registerComponentTitle(drawingCombo, "style");
        // Entries follow titles order so the selected index can index drawingModes directly.
        for (int i = 0; i < titles.length; i++)
            drawingCombo.addItemEntry(new IndicatorCell(new JLabel(titles[i])));
    }

    /**
     * Its action command MODEITEMSCALE routes selections to actionPerformed, where index 0 and 1
     * go to refreshAll and index 2 opens the reference dialog.
     */
    public final void createScaleCombo() {
        scaleCombo = new SelectableComboBox("MODEITEMSCALE");
        scaleCombo.addActionListener(this);
        chart.registerComponentTitle(scaleCombo, "scale");
        scaleCombo.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("common.msgScaleVal"))));
        scaleCombo.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("common.msgScaleLog"))));
        scaleCombo.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("common.msgScaleComparison"))));
    }

    /**
     * Appends bar, candle and mountain after the base entries; for type "43" the list stops there,
     * while other types also get candle volume, equivolume, Kagi, point and figure, Renko, three
     * line break and the averaged-bar entry.
     */
    public final void initStyleCombo() {
        super.initStyleCombo();
        styleCombo.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("common.barcharttitle"))));
        styleCombo.addItemEntry(new IndicatorCell(
                new JLabel(TextsManager.getString("common.candletitle"))));
        styleCombo.addItemEntry(new IndicatorCell(
                new JLabel(TextsManager.getString("common.mountaintitle"))));
        if (!this.type.equals("43")) {
            styleCombo.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("common.candlevolumetitle"))));
            styleCombo.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("common.equivolumetitle"))));
            styleCombo.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("indicatorcreation.Kagititle"))));
            styleCombo.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("indicatorcreation.PointAndFiguretitle"))));
            styleCombo.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("indicatorcreation.Renkotitle"))));
            styleCombo.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("indicatorcreation.ThreeLineBreaktitle"))));
            styleCombo.addItemEntry(new IndicatorCell(
                    new JLabel(TextsManager.getString("common.heikinashititle"))));
        }
    }

    /**
     * Returns a new list of all eight titles in combo order, not the single curve name.
     */
    public final ListStack getNamesList() {
        ListStack matches = new ListStack();
        for (int i = 0; i < titles.length; i++)
            matches.add(titles[i]);
        return matches;
    }

    /**
     * Styles 7, 8, 10, 11 and STYLE_OHLC draw bars rather than one price line, so the draw mode is
     * forced: STYLE_OHLC selects mode 7 (mean of the four prices, index 7) and the others select
     * mode 3 (last, index 0).
     */
    public final void updateVisibility() {
        if (styles[currentParam] == 8
                || styles[currentParam] == 7
                || styles[currentParam] == 10
                || styles[currentParam] == 11
                || styles[currentParam] == STYLE_OHLC) {
            for (int i = 0; i < drawingModes.length; i++) {
                if (((drawingModes[i] == 3)
                        && (styles[currentParam] != STYLE_OHLC))
                        || ((drawingModes[i] == 7)
                        && (styles[currentParam] == STYLE_OHLC))) {
                    drawingCombo.selectIndex(i);
                    break;
                }
            }
            // Reads the mode back through the combo so drawMode, extraParams[0] and the combo
            // agree.
            drawMode[0] = drawingModes[drawingCombo.getSelectedIndex()];
            extraParams[0] = String.valueOf(drawMode[0]);
        }
        // The price-value chooser is hidden for the forced bar styles and also for style 6.
        priceValuePanel.setVisible(styles[currentParam] != 6
                && styles[currentParam] != 8
                && styles[currentParam] != 7
                && styles[currentParam] != 10
                && styles[currentParam] != 11
                && styles[currentParam] != STYLE_OHLC);
        super.updateVisibility();
    }

    /**
     * True only when the current style is 10 or 11.
     */
    public boolean isOverlay() {
        if (styles[currentParam] != 10
                && styles[currentParam] != 11)
            return false;
        else
            return true;
    }

    /**
     * Returns per-bar volume ratios for styles 10 and 11 and null for other styles. The smallest
     * non-zero volume of quotes[0] is the unit and each ratio is max(unit, volume) / unit, so
     * every ratio is at least 1 and zero-volume bars get 1; e.g. volumes 200, 0, 500 give ratios
     * 1, 1, 2.5.
     */
    public float[] getExtraValues(Quote[][] quotes) {
        boolean first = false;
        long minVolume = 1;
        if (styles[0] != 10
                && styles[0] != 11)
            return null;
        for (int j = 0; j < quotes[0].length; j++) {
            if (quotes[0][j].volume != 0
                    && (!first || quotes[0][j].volume < minVolume)) {
                first = true;
                minVolume = quotes[0][j].volume;
            }
        }
        // With every volume zero, or no quotes, first stays false, there is no unit, and null is
        // returned.
        if (!first)
            return null;
        float[] ratios = new float[quotes[0].length];
        for (int j = 0; j < quotes[0].length; j++)
            ratios[j] = (float) Math.max(minVolume, quotes[0][j].volume)
                    / minVolume;
        return ratios;
    }

    /**
     * Only resets the start index; the curve values themselves are produced in calculate.
     */
    public final void computeValues() {
        startIndices[0] = 0;
    }

    /**
     * Fills legend[0] with row labels and legend[1] with formatted values and returns one colour
     * per row, or null when index has no computed value or the style is 6. Row 0 is the stock
     * name, rows 1 to 4 are first, max, min and last, optional rows follow, and the last row is
     * the change from the previous bar.
     */
    public final Color[] fillLegend(String[][] legend, int index) {
        if (values[0] != null && values[0].length > index) {
            if (styles[0] == 6)
                return null;
            Quote quote = dataModel.quoteSeries[seriesIndex][index];
            // Row count is 6 fixed rows, plus 1 for the intraday reference change, plus 4
            // averaged-bar rows under STYLE_OHLC or else 1 derived-price row for modes 4 to 7;
            // e.g. intraday with mode 4 gives 8 rows: name, four prices, reference change at 5,
            // typical price at 6, bar change at 7.
            int count = 6;
            if (dataModel.intraday)
                count++;
            if (styles[0] == STYLE_OHLC)
                count += 4;
            else if (drawMode[0] != 3 && drawMode[0] != 1 && drawMode[0] != 2 && drawMode[0] != 0)
                count++;
            float[] legendValues = new float[count];
            Color[] colors = new Color[count];
            legend[0] = new String[count];
            legend[1] = new String[count];
            legendValues[1] = quote.first;
            legendValues[2] = quote.max;
            legendValues[3] = quote.min;
            legendValues[4] = quote.last;
            legend[0][1] = TextsManager.getString("common.firsttitle");
            legend[0][2] = TextsManager.getString("common.maxtitle");
            legend[0][3] = TextsManager.getString("common.mintitle");
            legend[0][4] = TextsManager.getString("common.lasttitle");
            // row tracks the next free slot, so each optional section pushes the bar-change row
            // further down.
            int row = 5;
            for (int j = 1; j < 5; j++) {
                legend[1][j] = NumberFormatter.formatValue(legendValues[j], dataModel.stocks[seriesIndex].decimals, true, false, false);
                colors[j] = dataModel.chartForeground;
            }
            if (dataModel.intraday) {
                // variation against the reference price of the series
                float reference = dataModel.stocks[seriesIndex].logic.getPriceAt(quote.date,
                        dataModel.quoteSeries[seriesIndex]);
                legendValues[5] = quote.last - reference;
                // The label carries the change as a ratio of the reference price, the value gets a
                // leading + when not negative, and the colour follows the sign.
                legend[0][5] = TextsManager.getString("common.PriceVariation") + " ("
                        + NumberFormatter.formatValue((quote.last - reference) / reference, -1, true, true, false) + ")";
                legend[1][5] = (legendValues[5] >= 0 ? "+" : "")
                        + NumberFormatter.formatValue(legendValues[5], dataModel.stocks[seriesIndex].decimals, true, false, false);
                colors[5] = legendValues[5] < 0 ? ChartDefaults.negativeColor : ChartDefaults.positiveColor;
                row++;
            }
            // The averaged-bar arrays are read at the same index as values[0], so calculate must
            // have filled them for this bar.
            if (styles[0] == STYLE_OHLC) {
                legendValues[row] = heikinOpen[index];
                legendValues[row + 1] = heikinHigh[index];
                legendValues[row + 2] = heikinLow[index];
                legendValues[row + 3] = heikinClose[index];
                legend[0][row] = TextsManager.getString("common.heikinashishorttitle") + " "
                        + TextsManager.getString("common.firsttitle");
                legend[0][row + 1] = TextsManager.getString("common.heikinashishorttitle") + " "
                        + TextsManager.getString("common.maxtitle");
                legend[0][row + 2] = TextsManager.getString("common.heikinashishorttitle") + " "
                        + TextsManager.getString("common.mintitle");
                legend[0][row + 3] = TextsManager.getString("common.heikinashishorttitle") + " "
                        + TextsManager.getString("common.lasttitle");
                for (int j = 0; j < 4; j++) {
                    legend[1][row + j] = NumberFormatter.formatValue(legendValues[row + j],
                            dataModel.stocks[seriesIndex].decimals, true, false, false);
                    colors[row + j] = dataModel.chartForeground;
                }
                row += 4;
            } else if (drawMode[0] != 3 && drawMode[0] != 1 && drawMode[0] != 2 && drawMode[0] != 0) {
                legendValues[row] = values[0][index];
                switch (drawMode[0]) {
                    case 0:
                        legend[0][row] = TextsManager.getString("common.firsttitle");
                        break;
                    case 1:
                        legend[0][row] = TextsManager.getString("common.maxtitle");
                        break;
                    case 2:
                        legend[0][row] = TextsManager.getString("common.mintitle");
                        break;
                    case 3:
                        legend[0][row] = TextsManager.getString("common.lasttitle");
                        break;
                    case 4:
                        legend[0][row] = TextsManager.getString("common.typicalpricetitle");
                        break;
                    case 5:
                        legend[0][row] = TextsManager.getString("common.weightedclosetitle");
                        break;
                    case 6:
                        legend[0][row] = TextsManager.getString("common.medianpricetitle");
                        break;
                    case 7:
                        legend[0][row] = TextsManager.getString("common.totalpricetitle");
                        break;
                    default:
                        break;
                }
                legend[1][row] = NumberFormatter.formatValue(legendValues[row], dataModel.stocks[seriesIndex].decimals, true, false, false);
                colors[row] = getColorAt(0, index);
                row++;
            }
            // variation against the previous unit
            float previous = values[0][Math.max(0, index - 1)];
            // At index 0 previous is the same bar, so the change is zero.
            legendValues[row] = values[0][index] - previous;
            legend[0][row] = TextsManager.getString("common.UnityVariation") + " ("
                    + NumberFormatter.formatValue((values[0][index] - previous) / previous, -1, true, true, false) + ")";
            legend[1][row] = (legendValues[row] >= 0 ? "+" : "")
                    + NumberFormatter.formatValue(legendValues[row], dataModel.stocks[seriesIndex].decimals, true, false, false);
            colors[row] = legendValues[row] < 0 ? ChartDefaults.negativeColor : ChartDefaults.positiveColor;
            // Row 0 is the title row and carries an empty value.
            legend[0][0] = dataModel.stocks[seriesIndex].name;
            legend[1][0] = "";
            colors[0] = dataModel.chartForeground;
            return colors;
        }
        return null;
    }

    /**
     * Finds the price of priceType (1 max, 2 min, 3 last, anything else first) for the bar or
     * period identified by date, writes it to value[0] and the chosen quote's date to
     * valueDate[0], and returns whether any quote matched. When intraday and period match the
     * chart's current view the date is looked up exactly; otherwise quotes whose truncated period
     * equals date are gathered, which relies on the series being in date order.
     */
    public final boolean getValueAt(int priceType, long date, int period, boolean intraday,
                                    float[] value, long[] valueDate) {
        ListStack matches = new ListStack();
        if (!(intraday == dataModel.intraday && period == dataModel.getSelectedView())) {
            // narrow down the quotes belonging to the requested period
            int low = 0;
            int high = dataModel.quoteSeries[seriesIndex].length - 1;
            // Bisection stops once the window is at most 8 wide; high only moves to quotes whose
            // period is at or after date and low only to ones before it, so scanning forward from
            // low cannot skip a match.
            while (high - low > 8) {
                int middle = (low + high) / 2;
                if (GraphPanel.truncatePeriod(dataModel.quoteSeries[seriesIndex][middle].date, intraday, period) >= date)
                    high = middle;
                else
                    low = middle;
            }
            // Collects each quote in the requested period and stops at the first one past it.
            for (int j = low; j < dataModel.quoteSeries[seriesIndex].length; j++) {
                long periodDate = GraphPanel.truncatePeriod(dataModel.quoteSeries[seriesIndex][j].date, intraday, period);
                if (periodDate == date)
                    matches.add(dataModel.quoteSeries[seriesIndex][j]);
                else if (periodDate > date)
                    break;
            }
        } else {
            int found = ChartController.binarySearchQuotes(dataModel.quoteSeries[seriesIndex], 0,
                    dataModel.quoteSeries[seriesIndex].length - 1, date, 0);
            if (found != -1)
                matches.add(dataModel.quoteSeries[seriesIndex][found]);
        }
        boolean first = false;
        if (matches.size() != 0) {
            switch (priceType) {
                // Only a strictly higher max replaces the current one, so ties keep the earlier
                // quote; e.g. daily highs 10, 12, 12 in one week give 12 dated on the first 12.
                case 1:
                    for (int j = 0; j < matches.size(); j++) {
                        Quote quote = (Quote) matches.get(j);
                        if (!first || value[0] < quote.max) {
                            first = true;
                            value[0] = quote.max;
                            valueDate[0] = quote.date;
                        }
                    }
                    break;
                case 2:
                    for (int j = 0; j < matches.size(); j++) {
                        Quote quote = (Quote) matches.get(j);
                        if (!first || value[0] > quote.min) {
                            first = true;
                            value[0] = quote.min;
                            valueDate[0] = quote.date;
                        }
                    }
                    break;
                // Last takes the final quote of the period, while the default (first) takes its
                // opening quote.
                case 3: {
                    Quote quote = (Quote) matches.get(matches.size() - 1);
                    value[0] = quote.last;
                    valueDate[0] = quote.date;
                    break;
                }
                default: {
                    Quote quote = (Quote) matches.get(0);
                    value[0] = quote.first;
                    valueDate[0] = quote.date;
                    break;
                }
            }
        }
        // Rounding runs even when nothing matched, so value[0] then holds the caller's own input
        // rounded to the tick.
        value[0] = (float) dataModel.stocks[seriesIndex].roundToTick((double) value[0]);
        return matches.size() > 0;
    }

    /**
     * Tells which price types (0 first, 1 max, 2 min, 3 last) the current style shows: none for
     * style 6, all four for 7, 8 and 10, only max and min for 11, and otherwise only the active
     * draw mode.
     */
    public final boolean isStyleVisible(int style) {
        if (styles[0] == 6)
            return false;
        else if (styles[0] == 7
                || styles[0] == 8
                || styles[0] == 10) {
            if ((style == 0) || (style == 3)
                    || (style == 2) || (style == 1))
                return true;
            else
                return false;
        } else if (styles[0] == 11) {
            if ((style == 2) || (style == 1))
                return true;
            else
                return false;
        } else if (drawMode[0] == style)
            return true;
        else
            return false;
    }

    /**
     * Hit-tests a mouse position: x is snapped to a bar date, then each quote with that date is
     * measured by the pixel distance from y to the price or prices the style shows. result
     * receives the distance, the series index (-1 if nothing matched), the price type (intraday
     * only, else 0) and the quote index, and the method returns this in every case.
     */
    public Indicator findNearestIndicator(int[] result, int x, int y, boolean intraday) {
        boolean found = false;
        int bestDistance = 0;
        int bestSeries = -1;
        int bestPriceType = 0;
        int bestIndex = 0;
        if (values[0] != null) {
            long date;
            // Intraday charts map the snapped column through allTimes from firstBar, others
            // through dataTimes from firstVisibleIndex.
            if (intraday)
                date = dataModel.allTimes[dataModel.firstBar + dataModel.getSnapIndex(x, true)];
            else
                date = dataModel.dataTimes[dataModel.firstVisibleIndex + dataModel.getSnapIndex(x, false)];
            for (int j = startIndices[0]; j < dataModel.quoteSeries[seriesIndex].length; j++) {
                Quote quote = dataModel.quoteSeries[seriesIndex][j];
                if (quote.date == date) {
                    int distance;
                    int priceType;
                    if (styles[0] != 7 && styles[0] != 8 && styles[0] != 10) {
                        if (styles[0] == 11) {
                            // Style 11 compares only min and max; min wins a tie because max
                            // replaces it only when strictly closer.
                            distance = (int) Math.abs(graph.valueToY(quote.min, seriesIndex) - y);
                            priceType = 2;
                            int maxDistance = Math.min(distance, (int) Math.abs(graph.valueToY(quote.max, seriesIndex) - y));
                            if (maxDistance < distance) {
                                distance = maxDistance;
                                priceType = 1;
                            }
                        } else {
                            distance = (int) Math.abs(graph.valueToY(priceOf(quote, drawMode[0]), seriesIndex) - y);
                            priceType = drawMode[0];
                        }
                    } else {
                        // pick the closest of first, last, max and min
                        distance = (int) Math.abs(graph.valueToY(quote.first, seriesIndex) - y);
                        priceType = 0;
                        // Each later candidate replaces the current one only when strictly closer,
                        // so ties keep the earlier of first, last, max, min.
                        int lastDistance = Math.min(distance, (int) Math.abs(graph.valueToY(quote.last, seriesIndex) - y));
                        if (lastDistance < distance) {
                            distance = lastDistance;
                            priceType = 3;
                        }
                        int maxDistance = Math.min(distance, (int) Math.abs(graph.valueToY(quote.max, seriesIndex) - y));
                        if (maxDistance < distance) {
                            distance = maxDistance;
                            priceType = 1;
                        }
                        int minDistance = Math.min(distance, (int) Math.abs(graph.valueToY(quote.min, seriesIndex) - y));
                        if (minDistance < distance) {
                            distance = minDistance;
                            priceType = 2;
                        }
                    }
                    if (!found || bestDistance > distance) {
                        bestDistance = distance;
                        bestSeries = seriesIndex;
                        bestPriceType = priceType;
                        bestIndex = j;
                        found = true;
                    }
                }
                // Quotes are in date order, so the scan ends at the first quote at or past the
                // target date.
                if (quote.date >= date)
                    break;
            }
        }
        result[0] = bestDistance;
        result[1] = bestSeries;
        result[2] = intraday ? bestPriceType : 0;
        result[3] = bestIndex;
        return this;
    }

    /**
     * Price for each draw mode: 0 first, 1 max, 2 min, 3 last, 4 (min+max+last)/3, 5
     * (min+max+2*last)/4, 6 (min+max)/2, 7 the mean of all four; unknown modes give 0. Example:
     * first 9, max 12, min 8, last 11 give 10.33, 10.5, 10 and 10 for modes 4 to 7.
     */
    public static float priceOf(Quote quote, int mode) {
        switch (mode) {
            case 0:
                return quote.first;
            case 1:
                return quote.max;
            case 6:
                return (quote.min + quote.max) / 2;
            case 2:
                return quote.min;
            case 4:
                return (quote.min + quote.max + quote.last) / 3;
            case 5:
                return (quote.min + quote.max + 2 * quote.last) / 4;
            case 7:
                return (quote.min + quote.max + quote.last
                        + quote.first) / 4;
            case 3:
                return quote.last;
        }
        return 0;
    }

    /**
     * Each averaged open depends on the previous bar, so STYLE_OHLC recomputes the whole series
     * instead of using the incremental update.
     */
    public final void updateIncremental(Quote[][] quotes) {
        if (styles[0] == STYLE_OHLC)
            calculate(quotes);
        else
            super.updateIncremental(quotes);
    }

    /**
     * The averaged arrays are reallocated, sized to quotes[0], when missing or when their length
     * differs from values[0]; any other style drops them.
     */
    public final void allocateValues(Quote[][] quotes) {
        super.allocateValues(quotes);
        if (styles[0] == STYLE_OHLC) {
            if (heikinClose == null ||
                    heikinClose.length != values[0].length) {
                heikinClose = new float[quotes[0].length];
                heikinOpen = new float[quotes[0].length];
                heikinHigh = new float[quotes[0].length];
                heikinLow = new float[quotes[0].length];
            }
        } else {
            heikinLow = null;
            heikinHigh = null;
            heikinOpen = null;
            heikinClose = null;
        }
    }

    /**
     * Fills values[0] with the draw-mode price of each bar from startIndices[0]. Under STYLE_OHLC
     * it also builds averaged bars: close is the mean of the four prices, open is the first price
     * on bar 0 and otherwise the mean of the previous averaged open and close, and high and low
     * widen the bar's max and min to include that open. Example: previous open 10 and close 12
     * give open 11, and with max 13 and min 10.5 the high is 13 and the low 10.5.
     */
    public final void calculate(Quote[][] quotes) {
        // Allocation comes first so the averaged arrays exist before the loop writes them.
        allocateValues(quotes);
        for (int i = startIndices[0]; i < quotes[seriesIndex].length; i++) {
            if (styles[0] == STYLE_OHLC) {
                heikinClose[i] = (quotes[0][i].last + quotes[0][i].max
                        + quotes[0][i].min + quotes[0][i].first) / 4;
                if (i == 0)
                    heikinOpen[i] = quotes[0][i].first;
                else
                    heikinOpen[i] = (heikinOpen[i - 1] + heikinClose[i - 1]) / 2;
                heikinHigh[i] = Math.max(quotes[0][i].max,
                        heikinOpen[i]);
                heikinLow[i] = Math.min(quotes[0][i].min,
                        heikinOpen[i]);
            }
            values[0][i] = priceOf(quotes[seriesIndex][i], drawMode[0]);
        }
    }

    /**
     * Finds the highest and lowest price over the visible bars, dataTimes[firstVisibleIndex]
     * through dataTimes[endVisibleIndex], skipping curves of style 6. It stores them with their
     * dates and the series index in priceRange and returns whether any bar fell inside that range.
     */
    public final boolean computeMinMax(PriceRange priceRange) {
        boolean first = false;
        int dailyStart = dataModel.firstVisibleIndex;
        int dailyEnd = dataModel.endVisibleIndex;
        Quote quote;
        float max = 0;
        float min = 0;
        long minDate = 0;
        long maxDate = 0;
        for (int i = 0; i < startIndices.length; i++) {
            if (styles[i] != 6) {
                int j;
                // Advances j past quotes dated before the visible start; the next loop continues
                // from there up to the visible end.
                for (j = startIndices[i]; j < dataModel.quoteSeries[seriesIndex].length
                        && (quote = dataModel.quoteSeries[seriesIndex][j]).date < dataModel.dataTimes[dailyStart]; j++)
                    ;
                for (; j < dataModel.quoteSeries[seriesIndex].length
                        && (quote = dataModel.quoteSeries[seriesIndex][j]).date <= dataModel.dataTimes[dailyEnd]; j++) {
                    float newMax;
                    float newMin;
                    // Bar styles 7, 8, 10 and 11 span each quote's full max and min, STYLE_OHLC
                    // uses the averaged high and low, and others use the plotted value.
                    if (styles[0] == 7
                            || styles[0] == 8
                            || styles[0] == 10
                            || styles[0] == 11) {
                        newMax = quote.max;
                        newMin = quote.min;
                    } else if (styles[0] == STYLE_OHLC) {
                        newMax = heikinHigh[j];
                        newMin = heikinLow[j];
                    } else {
                        newMax = values[i][j];
                        newMin = values[i][j];
                    }
                    // With <= and >= a later bar with the same extreme takes over, so the recorded
                    // date is the last bar reaching it.
                    if (!first || max <= newMax) {
                        max = newMax;
                        maxDate = quote.date;
                    }
                    if (!first || min >= newMin) {
                        min = newMin;
                        minDate = quote.date;
                    }
                    first = true;
                }
            }
        }
        // a logarithmic scale needs strictly positive values
        if (graph.scaleType == 1 && min < 0.001f) {
            // Stored values below 0.001 are raised to 0.001 along with min, and max is lifted to
            // at least 0.001, so the range stays strictly positive.
            for (int i = 0; i < startIndices.length; i++) {
                for (int j = 0; j < values[i].length; j++) {
                    if (values[i][j] < 0.001f)
                        values[i][j] = 0.001f;
                }
            }
            min = 0.001f;
            max = Math.max(max, 0.001f);
        }
        // priceRange is written even when no bar was found, and then holds zeros.
        priceRange.high = max;
        priceRange.highDate = maxDate;
        priceRange.low = min;
        priceRange.lowDate = minDate;
        priceRange.index = seriesIndex;
        return first;
    }

    /**
     * Separate day colours apply unless they are switched off or the style is 8, 10 or STYLE_OHLC.
     * Intraday bars whose date is not in an even period take the down colour and all others the up
     * colour. The colour returned is ColorUtils.contrastColor of that against the chart background
     * and foreground.
     */
    public final Color getColorAt(int style, int index) {
        Color color;
        if (!separateDayColors[style]
                || (styles[style] == 8)
                || (styles[style] == STYLE_OHLC)
                || (styles[style] == 10)) {
            color = super.getColorAt(style, index);
        } else {
            Color backColor;
            if (dataModel.intraday
                    && !dataModel.isEvenPeriod(dataModel.quoteSeries[seriesIndex][index].date))
                backColor = downColors[style];
            else
                backColor = upColors[style];
            color = ColorUtils.contrastColor(backColor,
                    dataModel.chartBackground, dataModel.chartForeground);
        }
        return color;
    }

    /**
     * The suffix label comes from the combo's selected index, which init, updateVisibility and
     * actionPerformed keep in step with drawMode[0].
     */
    public String getDisplayTitle() {
        if (styles[0] == STYLE_OHLC)
            return TextsManager.getString("common.heikinashititle");
        if (drawMode[0] == 3)
            return TextsManager.getString("indicatorcreation.Pricetitle");
        else
            return TextsManager.getString("indicatorcreation.Pricetitle") + " (" + titles[drawingCombo.getSelectedIndex()] + ")";
    }

    /**
     * Draws the title for each curve not of style 6, coloured as its last value, and advances x by
     * the text width plus 3. It adds a 10-pixel gap after the block only if something was drawn,
     * and returns the x where the next legend starts.
     */
    public int drawLegend(Graphics g, int x, int y) {
        int newX = x;
        for (int i = 0; i < names.length; i++) {
            if (styles[i] != 6) {
                if (values != null && values[0] != null && values[0].length > 0)
                    g.setColor(getColorAt(i, values[i].length - 1));
                else
                    g.setColor(dataModel.chartForeground);
                String text = getDisplayTitle();
                g.drawString(text, newX, y);
                newX += g.getFontMetrics().stringWidth(text) + 3;
            }
        }
        if (x != newX)
            newX += 10;
        return newX;
    }

    /**
     * The dialog may be shared with other price indicators, so it is unregistered and disposed
     * only when its settings refer to this indicator.
     */
    public void removeFromChart() {
        super.removeFromChart();
        if (referenceDialog != null && referenceDialog.settings == (Object) this) {
            dataModel.referenceDialogs.remove(referenceDialog);
            referenceDialog.dispose();
        }
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals("MODEACTIONREFERENCECHOICE")) {
            // Hour and minute spinners are enabled only for intraday data, then the dialog reloads
            // its reference before it is shown.
            referenceDialog.minuteSpinner.setEnabled(dataModel.intraday);
            referenceDialog.hourSpinner.setEnabled(dataModel.intraday);
            referenceDialog.applyReference();
            referenceDialog.setVisible(true);
        } else if (e.getActionCommand().equals("MODEITEMDRAWING")) {
            // Converts the combo index back to a mode code and saves it to extraParams[0] before
            // updateVisibility, which may override it for bar styles.
            drawMode[0] = drawingModes[drawingCombo.getSelectedIndex()];
            extraParams[0] = String.valueOf(drawMode[0]);
            updateVisibility();
            graph.requestRefresh(2);
        } else if (e.getActionCommand().equals("MODEITEMSCALE")) {
            // validate and pack resize the drawing layer after the reference panel appears or
            // disappears.
            referencePanel.setVisible(scaleCombo.getSelectedIndex() == 2);
            dataModel.drawingLayer.validate();
            dataModel.drawingLayer.pack();
            // Indexes 0 and 1 apply the value or log scale at once, while comparison (2) opens the
            // reference dialog instead of refreshing.
            if (scaleCombo.getSelectedIndex() == 0)
                graph.refreshAll(0);
            else if (scaleCombo.getSelectedIndex() == 1)
                graph.refreshAll(1);
            else if (scaleCombo.getSelectedIndex() == 2) {
                referenceDialog.minuteSpinner.setEnabled(dataModel.intraday);
                referenceDialog.hourSpinner.setEnabled(dataModel.intraday);
                referenceDialog.applyReference();
                referenceDialog.setVisible(true);
            }
        } else
            super.actionPerformed(e);
    }
}
