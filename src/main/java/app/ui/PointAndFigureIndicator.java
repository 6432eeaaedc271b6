/*
 * Turns a quote series into point-and-figure columns and draws them as stacks of X boxes for
 * rising columns and O boxes for falling ones. transformQuotes builds the columns from the box
 * size and reversal parameters, then cuts the series down to the quotes that open a column, so
 * each remaining quote stands for one column. calculate copies each column's newest box price into
 * values, computeMinMax scans the visible boxes for the price range, and drawStyles paints them.
 * The header panel's radio buttons and price combo set percentMode and boxSizeValue, which
 * actionPerformed saves in extraParams for init to restore.
 */
package app.ui;

import General.Quote;
import General.TextsManager;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public final class PointAndFigureIndicator extends Indicator {
    /**
     * Signed box count per column, keyed by the quote that opened it: positive for a rising X
     * column, negative for a falling O column, zero for quotes that open none. Its absolute value
     * equals the size of the same slot in columns, since every added box moves it by one.
     */
    private int[] columnCounts;
    /**
     * Boxes of each column in the order they were added, each a float[2] holding its top price,
     * then its bottom price.
     */
    private ListStack[] columns;
    /**
     * Price of the newest box in each column; before columns are built, each slot holds the
     * quote's last price.
     */
    private float[] columnPrices;
    private boolean percentMode; ///< When true, interpret boxSize as a percentage of price; otherwise as an absolute value.
    /**
     * transformQuotes reads this as a price source: a value below
     * PriceIndicator.drawingModes.length indexes that array for PriceIndicator.priceOf, and
     * anything else makes it use each quote's max and min.
     */
    private int boxSizeValue;
    private SelectableComboBox priceCombo;
    private ButtonGroup methodGroup;
    private JRadioButton percentButton;
    private JRadioButton pricePointButton;

    public PointAndFigureIndicator() {
        isChartTypeIndicator = true;
    }

    @Override
    public final void init(GraphPanel panel, Hashtable params) {
        dataModel = panel;
        chart = dataModel.app;
        type = "71";
        savedParams = params;
        title = TextsManager.getString("indicatorcreation.PointAndFiguretitle");
        names = new String[1];
        names[0] = TextsManager.getString("indicatorcreation.PointAndFigurecourbe0title");
        initParams(2);
        // The box size is a spinner created with 1 and read as a float by transformQuotes; the
        // second parameter is the reversal depth counted in boxes.
        this.params[0] = IndicatorParameter.createTimeParameter(TextsManager.getString("indicatorcreation.boxsizeparameter"), 1);
        this.params[1].setDisplayText(TextsManager.getString("indicatorcreation.reversalamountparameter"));
        initialize(2);
        startIndices[0] = 0;
        // Restores the price source and selects the combo entry whose drawingModes value matches
        // it; when none matches, the loop ends with idx at the array's length and that index is
        // selected. This uses priceCombo and the radio buttons, so buildHeaderPanel must have
        // created them first.
        boxSizeValue = Integer.parseInt(extraParams[0]);
        int idx;
        for (idx = 0; idx < PriceIndicator.drawingModes.length; idx++)
            if (PriceIndicator.drawingModes[idx] == boxSizeValue) {
                priceCombo.selectIndex(idx);
                break;
            }
        if (idx == PriceIndicator.drawingModes.length)
            priceCombo.selectIndex(idx);
        // Only the exact string t turns percent mode on; anything else selects the price-point
        // button.
        percentMode = extraParams[1].equals("t");
        percentButton.setSelected(percentMode);
        pricePointButton.setSelected(!percentMode);
    }

    @Override
    public final void buildHeaderPanel() {
        contentPanel = new JPanel(new GridLayout(0, 1));
        methodGroup = new ButtonGroup();
        percentButton = new JRadioButton(new StringBuffer(" ").append(TextsManager.getString("indicatorcreation.pricepercentmethod")).toString(), false);
        methodGroup.add(percentButton);
        percentButton.addActionListener(this);
        percentButton.setActionCommand("MODERADIOPERCENT");
        pricePointButton = new JRadioButton(new StringBuffer(" ").append(TextsManager.getString("indicatorcreation.pricepointmethod")).toString(), true);
        methodGroup.add(pricePointButton);
        pricePointButton.addActionListener(this);
        // Both buttons share one action command, so actionPerformed reads percentButton's state
        // whichever one fired.
        pricePointButton.setActionCommand("MODERADIOPERCENT");
        JPanel methodPanel = new JPanel();
        methodPanel.add(percentButton);
        methodPanel.add(pricePointButton);
        contentPanel.add(methodPanel);
        priceCombo = new SelectableComboBox("MODEITEMPRICE");
        priceCombo.addActionListener(this);
        // One entry per price title, then a final high-low range entry placed after all of them.
        for (int i = 0; i < PriceIndicator.titles.length; i++)
            priceCombo.addItemEntry(new IndicatorCell(new JLabel(PriceIndicator.titles[i])));
        priceCombo.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("indicatorcreation.highlowrangetitle"))));
        JPanel pricePanel = new JPanel();
        pricePanel.add(new JLabel(TextsManager.getString("common.relatedcourbetitle")));
        pricePanel.add(priceCombo);
        contentPanel.add(pricePanel);
        buttonPanel = new JPanel();
        buttonPanel.add(deleteButton);
        contentPanel.add(buttonPanel);
    }

    @Override
    public final void initStyleCombo() {
        // These entries follow whatever the base class adds, so their order fixes the index each
        // chart style gets in styleCombo.
        super.initStyleCombo();
        styleCombo.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("common.barcharttitle"))));
        styleCombo.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("common.candletitle"))));
        styleCombo.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("common.mountaintitle"))));
        styleCombo.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("common.candlevolumetitle"))));
        styleCombo.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("common.equivolumetitle"))));
        styleCombo.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("indicatorcreation.Kagititle"))));
        styleCombo.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("indicatorcreation.PointAndFiguretitle"))));
        styleCombo.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("indicatorcreation.Renkotitle"))));
        styleCombo.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("indicatorcreation.ThreeLineBreaktitle"))));
        styleCombo.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("common.heikinashititle"))));
    }

    @Override
    public final Color[] fillLegend(String[][] labels, int index) {
        // No legend when values are missing or index lies past them; otherwise there is one row
        // per box of the column at index.
        if (values[0] == null || values[0].length <= index)
            return null;
        labels[0] = new String[columns[index].size()];
        labels[1] = new String[columns[index].size()];
        Color[] colors = new Color[columns[index].size()];
        for (int j = 0; j < columns[index].size(); j++) {
            float[] boxPrices = (float[]) columns[index].get(j);
            // Rows read X1, X2 and so on for a rising column, or O1, O2 for a falling one, each
            // paired with that box's top price.
            labels[0][j] = new StringBuffer(columnCounts[index] >= 0 ? "X" : "O").append(j + 1).append("  ").toString();
            labels[1][j] = NumberFormatter.formatValue(boxPrices[0], -1, true, false, false);
            colors[j] = columnCounts[index] >= 0 ? upColors[0] : downColors[0];
            colors[j] = ColorUtils.contrastColor(colors[j], dataModel.chartBackground, dataModel.chartForeground);
        }
        return colors;
    }

    @Override
    public final void computeValues() {
        // Columns are rebuilt in transformQuotes, so only the start index is reset here.
        startIndices[0] = 0;
    }

    @Override
    public final void updateIncremental(Quote[][] sourceQuotes) {
        // There is no incremental path: each update recomputes through calculate.
        calculate(sourceQuotes);
    }

    @Override
    public final void allocateValues(Quote[][] sourceQuotes) {
        super.allocateValues(sourceQuotes);
        // The column arrays are reallocated only when their length no longer matches values[0],
        // and are then sized to the source quote count.
        if (columnCounts == null || columnCounts.length != values[0].length) {
            columnPrices = new float[sourceQuotes[seriesIndex].length];
            columnCounts = new int[sourceQuotes[seriesIndex].length];
            columns = new ListStack[sourceQuotes[seriesIndex].length];
        }
    }

    @Override
    public final Quote[][] transformQuotes(Quote[][] sourceQuotes) {
        // keep marks the quotes that open a column; only those survive the compaction at the end.
        boolean[] keep = new boolean[sourceQuotes[seriesIndex].length];
        try {
            double boxSize = ((NumericSpinnerField) params[0]).getFloatValue();
            int reversalDepth = params[1].getIntValue();
            allocateValues(sourceQuotes);
            int i;
            // Every slot is reset, so no quote opens a column yet and both values and columnPrices
            // start from the quote's last price.
            for (i = 0; i < sourceQuotes[seriesIndex].length; i++) {
                columnPrices[i] = values[0][i] = sourceQuotes[seriesIndex][i].last;
                columnCounts[i] = 0;
                columns[i] = null;
            }
            if (sourceQuotes[seriesIndex].length > 0) {
                int direction = 1; // 1 = rising, 0 = falling
                int col = 0; // current column index
                // The first quote always opens a rising column, so a non-empty series keeps at
                // least one quote.
                columnCounts[0]++;
                float[] box = new float[2];
                float startPrice;
                if (boxSizeValue < PriceIndicator.drawingModes.length)
                    startPrice = PriceIndicator.priceOf(sourceQuotes[seriesIndex][0], PriceIndicator.drawingModes[boxSizeValue]);
                else
                    startPrice = sourceQuotes[seriesIndex][0].max;
                double boxPrice;
                // The start price is snapped down to a whole multiple of the box size. For
                // example, 103.7 with box size 5 gives 20.74, cut to 20, so the box price is 100.
                // Below one box the price stays unrounded.
                if (startPrice / boxSize >= 1)
                    boxPrice = boxSize * (int) (startPrice / boxSize);
                else
                    boxPrice = boxSize * (startPrice / boxSize);
                double step;
                // In percent mode the box height is boxSize percent of the current box price, so 2
                // at a price of 100 gives 2; otherwise it is boxSize itself.
                if (percentMode)
                    step = boxSize / 100 * boxPrice;
                else
                    step = boxSize;
                // The floor keeps each added box moving the price, so the extend branches cannot
                // repeat forever on a zero step.
                step = Math.max(step, 0.0001);
                box[0] = (float) boxPrice;
                box[1] = (float) (boxPrice - step);
                columns[0] = new ListStack();
                columns[0].add(box);
                // In a rising column, boxPrice and lastBoxTop both hold the top of the highest
                // box. In a falling column, boxPrice holds the top of the lowest box and
                // lastBoxTop its bottom.
                double lastBoxTop = boxPrice;
                columnPrices[0] = (float) boxPrice;
                int i2 = 1; // quote iterator
                float testPrice = 0;
                // first asks for a fresh test price. takeMax and checkMin run each high-low quote
                // in two passes: first the extreme in the column's direction, then the opposite
                // one. boxAdded records that the first pass added a box.
                boolean first = true;
                boolean takeMax = true;
                boolean checkMin = true;
                boolean boxAdded = false;
                while (i2 < sourceQuotes[seriesIndex].length) {
                    if (first) {
                        first = false;
                        if (boxSizeValue < PriceIndicator.drawingModes.length)
                            testPrice = PriceIndicator.priceOf(sourceQuotes[seriesIndex][i2], PriceIndicator.drawingModes[boxSizeValue]);
                        else if (takeMax) {
                            // In the first high-low pass, a rising column tests the high and a
                            // falling one the low; checkMin records which extreme the second pass
                            // must test.
                            if (direction == 1) {
                                testPrice = sourceQuotes[seriesIndex][i2].max;
                                checkMin = true;
                            } else {
                                testPrice = sourceQuotes[seriesIndex][i2].min;
                                checkMin = false;
                            }
                        } else if (checkMin)
                            testPrice = sourceQuotes[seriesIndex][i2].min;
                        else
                            testPrice = sourceQuotes[seriesIndex][i2].max;
                    }
                    // Recomputed on every pass, because in percent mode the box height follows the
                    // current box price.
                    if (percentMode)
                        step = boxSize / 100 * boxPrice;
                    else
                        step = boxSize;
                    step = Math.max(step, 0.0001);
                    // A reversal needs the price to pass the box price by more than reversalDepth
                    // boxes, and in high-low mode only on the second pass; 1.0E-5 absorbs float
                    // rounding. For example, a falling column at 95 with step 1 and depth 3 meets
                    // a test price of 98.5: 3.5 > 3, so a rising column opens at this quote with a
                    // box from 96 to 95.
                    if ((boxSizeValue < PriceIndicator.drawingModes.length || !takeMax) && direction != 1 && testPrice - boxPrice + 1.0E-5 > step * reversalDepth) {
                        // reversal into a rising column
                        direction = 1;
                        // A new column is keyed by the quote index that triggers it.
                        col = i2;
                        columnCounts[col]++;
                        box = new float[]{(float) (boxPrice + step), (float) boxPrice};
                        columns[col] = new ListStack();
                        columns[col].add(box);
                        lastBoxTop = boxPrice += step;
                        columnPrices[i2] = (float) boxPrice;
                    } else if ((boxSizeValue < PriceIndicator.drawingModes.length || !takeMax) && direction == 1 && boxPrice - testPrice + 1.0E-5 > step * reversalDepth) {
                        // reversal into a falling column
                        direction = 0;
                        // For example, a rising column at 100 with step 1 and depth 3 meets a test
                        // price of 96.5: 3.5 > 3, so the O column starts one step lower with a box
                        // from 99 to 98, boxPrice 99 and lastBoxTop 98.
                        col = i2;
                        columnCounts[col]--;
                        box = new float[]{(float) (boxPrice - step), (float) (boxPrice - step * 2)};
                        columns[col] = new ListStack();
                        columns[col].add(box);
                        lastBoxTop = boxPrice - step * 2;
                        boxPrice -= step;
                        columnPrices[i2] = (float) boxPrice;
                    } else if (direction != 1 && boxPrice - testPrice + 1.0E-5 > step) {
                        // extend the falling column
                        columnCounts[col]--;
                        // Each extension adds one box under the lowest, and first stays false so
                        // the same test price is tried again. For example, with boxPrice 99,
                        // lastBoxTop 98 and step 1, a test price of 96.5 adds 98 to 97, then 97 to
                        // 96, then stops because 97 minus 96.5 is not above 1.
                        box = new float[]{(float) lastBoxTop, (float) (lastBoxTop - step)};
                        columns[col].add(box);
                        boxPrice = lastBoxTop;
                        lastBoxTop -= step;
                        boxAdded = true;
                        columnPrices[col] = (float) boxPrice;
                    } else if (direction == 1 && testPrice - boxPrice + 1.0E-5 > step) {
                        // extend the rising column
                        columnCounts[col]++;
                        // Mirrors the falling case, stacking one box above the top per pass until
                        // the test price is no longer more than a step above it.
                        box = new float[]{(float) (lastBoxTop + step), (float) lastBoxTop};
                        columns[col].add(box);
                        boxPrice = lastBoxTop += step;
                        boxAdded = true;
                        columnPrices[col] = (float) boxPrice;
                    } else {
                        // Nothing more fits this test price, so price mode moves to the next
                        // quote. In high-low mode, the first pass moves on if it added a box and
                        // otherwise switches to the opposite extreme for a reversal test; the
                        // second pass moves on and resets to the first pass.
                        first = true;
                        if (boxSizeValue < PriceIndicator.drawingModes.length)
                            i2++;
                        else if (takeMax) {
                            if (boxAdded) {
                                boxAdded = false;
                                i2++;
                            } else
                                takeMax = false;
                        } else {
                            i2++;
                            takeMax = true;
                        }
                    }
                }
            }
            // Only quotes with a nonzero count, meaning they opened a column, are kept, so the
            // series becomes one quote per column in order. An empty series yields empty arrays.
            int count = 0;
            for (int j = 0; j < sourceQuotes[seriesIndex].length; j++)
                if (columnCounts[j] != 0) {
                    keep[j] = true;
                    count++;
                }
            int[] newCounts = new int[count];
            float[] newPrices = new float[count];
            ListStack[] newCols = new ListStack[count];
            Quote[] filtered = new Quote[count];
            int idx = 0;
            for (int j = 0; j < sourceQuotes[seriesIndex].length; j++)
                if (keep[j]) {
                    newCounts[idx] = columnCounts[j];
                    newCols[idx] = columns[j];
                    newPrices[idx] = columnPrices[j];
                    filtered[idx] = sourceQuotes[seriesIndex][j];
                    idx++;
                }
            columnCounts = newCounts;
            columns = newCols;
            columnPrices = newPrices;
            // Replaces the caller's series in place; the column arrays now line up with it index
            // for index.
            sourceQuotes[seriesIndex] = filtered;
        } catch (Exception e) {
        }
        return sourceQuotes;
    }

    @Override
    public final void calculate(Quote[][] sourceQuotes) {
        allocateValues(sourceQuotes);
        // Copies only when the lengths agree, so that values[0][k] becomes the newest box price of
        // column k; otherwise values stays as allocateValues left it.
        if (columnPrices != null && columnPrices.length == values[0].length)
            System.arraycopy(columnPrices, 0, values[0], 0, columnPrices.length);
    }

    @Override
    public final boolean computeMinMax(PriceRange range) {
        boolean hasData = false;
        int startIdx = dataModel.firstVisibleIndex;
        int endIdx = dataModel.endVisibleIndex;
        float minVal = 0;
        float maxVal = 0;
        long minTime = 0;
        long maxTime = 0;
        for (int s = 0; s < startIndices.length; s++) {
            // Curves with style 6 add nothing to the range.
            if (styles[s] == 6)
                continue;
            // Skips quotes dated before the first visible time, then scans boxes of quotes up to
            // the last visible time, reading columns with the same index as quoteSeries.
            int idx2 = startIndices[s];
            Quote rec;
            while (idx2 < dataModel.quoteSeries[seriesIndex].length) {
                rec = dataModel.quoteSeries[seriesIndex][idx2];
                if (rec.date >= dataModel.dataTimes[startIdx])
                    break;
                idx2++;
            }
            while (idx2 < dataModel.quoteSeries[seriesIndex].length) {
                rec = dataModel.quoteSeries[seriesIndex][idx2];
                if (rec.date <= dataModel.dataTimes[endIdx]) {
                    if (columns[idx2] != null)
                        for (int k = 0; k < columns[idx2].size(); k++) {
                            float[] pair = (float[]) columns[idx2].get(k);
                            // Taking max and min makes the result independent of box order, and
                            // the <= and >= tests let a later quote win ties.
                            float top = Math.max(pair[0], pair[1]);
                            float bottom = Math.min(pair[0], pair[1]);
                            if (!hasData || maxVal <= top) {
                                maxVal = top;
                                maxTime = rec.date;
                            }
                            if (!hasData || minVal >= bottom) {
                                minVal = bottom;
                                minTime = rec.date;
                            }
                            hasData = true;
                        }
                    idx2++;
                } else
                    break;
            }
        }
        // On scale type 1 the range and every value are lifted to at least 0.001.
        if (graph.scaleType == 1 && minVal < 0.001F) {
            for (int s = 0; s < startIndices.length; s++)
                for (int j = 0; j < values[s].length; j++)
                    if (values[s][j] < 0.001F)
                        values[s][j] = 0.001F;
            minVal = 0.001F;
            maxVal = Math.max(maxVal, 0.001F);
        }
        range.high = maxVal;
        range.highDate = maxTime;
        range.low = minVal;
        range.lowDate = minTime;
        range.index = seriesIndex;
        // Returns false when no visible quote carries a box, and the range is then left at zero.
        return hasData;
    }

    @Override
    public final void drawStyles(Graphics gfx) {
        int barWidth = graph.getBarWidth();
        // An odd width keeps the box centred on the bar x. About an eighth is then trimmed from
        // each side, so 10 becomes 11, minus 2, giving 9.
        if (barWidth % 2 == 0)
            barWidth++;
        barWidth -= 2 * (barWidth / 8);
        int[] range = new int[2];
        // range[0] serves as the end and range[1] as the start of the visible slice, and indices
        // gives each column's bar slot.
        int[] indices = findVisibleRange(range, 0);
        int endIdx = range[0];
        int startIdx = range[1];
        for (int i = 0; i < endIdx - startIdx; i++) {
            int xCenter = dataModel.barXs[indices[i] - dataModel.firstVisibleIndex];
            int boxLeft = xCenter - barWidth / 2;
            int boxWidth = barWidth;
            // Each box of a rising column is drawn as an X made of its two diagonals.
            if (columnCounts[startIdx + i] > 0) {
                gfx.setColor(ColorUtils.contrastColor(upColors[0], dataModel.chartBackground, dataModel.chartForeground));
                for (int k = 0; k < columnCounts[startIdx + i]; k++) {
                    float[] box = (float[]) columns[startIdx + i].get(k);
                    int topY = Math.round(graph.valueToY(box[0], seriesIndex));
                    int bottomY = Math.round(graph.valueToY(box[1], seriesIndex));
                    drawLineWithWidth(gfx, boxLeft, topY, boxLeft + boxWidth, bottomY, widths[0]);
                    drawLineWithWidth(gfx, boxLeft, bottomY, boxLeft + boxWidth, topY, widths[0]);
                }
            }
            if (columnCounts[startIdx + i] < 0) {
                gfx.setColor(ColorUtils.contrastColor(downColors[0], dataModel.chartBackground, dataModel.chartForeground));
                // A falling column counts down from 0, so -k walks its boxes from the first. Each
                // box is an oval between its top and bottom y, drawn one pixel wider than the
                // curve width with butt caps and bevel joins; the old stroke is restored after
                // each box.
                for (int k = 0; k > columnCounts[startIdx + i]; k--) {
                    float[] box = (float[]) columns[startIdx + i].get(-k);
                    int topY = Math.round(graph.valueToY(box[0], seriesIndex));
                    int bottomY = Math.round(graph.valueToY(box[1], seriesIndex));
                    Stroke saved = ((Graphics2D) gfx).getStroke();
                    ((Graphics2D) gfx).setStroke(new BasicStroke(widths[0] + 1, 0, 2, 1.0F, null, 0.0F));
                    gfx.drawOval(boxLeft, topY, boxWidth, bottomY - topY);
                    ((Graphics2D) gfx).setStroke(saved);
                }
            }
        }
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        if (event.getActionCommand().equals("MODEITEMPRICE")) {
            // Combo indices past drawingModes store the index itself, and others store the drawing
            // mode value at that index. Either way it goes to extraParams[0] for init to restore.
            if (priceCombo.getSelectedIndex() >= PriceIndicator.drawingModes.length)
                boxSizeValue = priceCombo.getSelectedIndex();
            else
                boxSizeValue = PriceIndicator.drawingModes[priceCombo.getSelectedIndex()];
            extraParams[0] = String.valueOf(boxSizeValue);
            graph.requestRefresh(2);
        } else if (event.getActionCommand().equals("MODERADIOPERCENT")) {
            // Reads the percent button whichever radio fired and saves t or f for init.
            percentMode = percentButton.isSelected();
            extraParams[1] = percentMode ? "t" : "f";
            graph.requestRefresh(2);
        } else
            super.actionPerformed(event);
    }
}
