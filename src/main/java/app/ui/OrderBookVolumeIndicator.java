package app.ui;

import General.Quote;
import General.TextsManager;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Hashtable;

// Indicator that displays the per-price-level volume of the order book.
// For each price level in the current order-book data it draws a horizontal bar
// whose length grows with the quantity at that level.
/**
 * A specialized indicator that visualizes order-book depth as horizontal
 * rectangles alongside the price chart.
 *
 * <p>Unlike other indicators, this one does not compute a curve; the bars are
 * drawn in {@link #drawStyles} via the {@link #drawLevels} helper.
 */
public final class OrderBookVolumeIndicator extends Indicator {

    /**
     * Levels from {@code getTickCopy(true)}, refreshed on every {@link #drawStyles};
     * {@code null} when no tick buffer exists for the current security.
     */
    private ListStack askLevels;

    /**
     * Levels from {@code getTickCopy(false)}, refreshed on every {@link #drawStyles};
     * {@code null} when no tick buffer exists for the current security.
     */
    private ListStack bidLevels;

    /**
     * Sets up the order-book volume indicator: title, one curve name,
     * parameters, hidden value boxes and a start index of zero.
     */
    public final void init(GraphPanel dataModel, Hashtable savedParams) {
        this.dataModel = dataModel;
        chart = this.dataModel.app;
        type = "76";
        this.savedParams = savedParams;
        title = TextsManager.getString("indicatorcreation.OrderBookVolumetitle");
        names = new String[1];
        names[0] = TextsManager.getString("indicatorcreation.OrderBookVolumecourbe0title");
        initParams(0);
        initialize(0);
        // There are no curve values, so value boxes are hidden.
        hideValueBoxes = true;
        OrderBookVolumeIndicator indicator = this;
        startIndices[0] = 0;
    }

    /**
     * @return always {@code false}
     */
    public final boolean supportsDrawing() {
        return false;
    }

    /**
     * Computes no values; only {@code startIndices[0]} is set to {@code 0}.
     */
    public final void computeValues() {
        startIndices[0] = 0;
    }

    /**
     * Draws nothing.
     */
    public final void drawMarkers(Graphics graphics, long dayEnd, int dayStart) {
    }

    /**
     * Returns {@code null}; no legend colours are provided.
     */
    public final Color[] fillLegend(String[][] axisLabels, int timestamp) {
        return null;
    }

    /**
     * Reports no price-range contribution.
     *
     * @return always {@code false}
     */
    public final boolean computeMinMax(PriceRange graphics) {
        return false;
    }

    @Override
    public final Indicator findNearestIndicator(int[] dataModel, int chart, int index, boolean range) {
        // The out array needs at least four slots; it always gets the same fixed values, and this
        // indicator is always returned.
        dataModel[0] = 100000;
        dataModel[1] = -1;
        dataModel[2] = 0;
        dataModel[3] = 0;
        return this;
    }

    /**
     * @return always {@code true}
     */
    public final boolean tryUpdate() {
        return true;
    }

    /**
     * Does nothing; the order-book levels are read again on every paint.
     */
    @Override
    public final void updateIncremental(Quote[][] graphics) {
        Quote[][] quotesCopy = graphics;
        OrderBookVolumeIndicator indicator = this;
    }

    /**
     * Intentionally empty — there is no curve to compute from quote data;
     * all rendering is driven by {@link #drawStyles}.
     */
    public final void calculate(Quote[][] quotes) {
    }

    /**
     * Configures the style panel for the order-book volume indicator.
     *
     * <ul>
     *   <li>Hides the candlestick-up, candlestick-down, and line-style panels.</li>
     *   <li>Shows the up- and down-color panels.</li>
     *   <li>Hides the line-weight panel and the "show last value" option.</li>
     *   <li>Re-layouts the parent {@code drawingLayer}.</li>
     * </ul>
     */
    public final void updateVisibility() {
        candleUpPanel.setVisible(false);
        candleDownPanel.setVisible(false);
        stylePanel.setVisible(false);
        upColorPanel.setVisible(true);
        downColorPanel.setVisible(true);
        weightPanel.setVisible(false);
        displayLastValueBox.setVisible(false);
        // Validating and packing the layer lets the hidden panels give up their space.
        dataModel.drawingLayer.validate();
        dataModel.drawingLayer.pack();
    }

    /**
     * Draws a horizontal rectangle for each price level in {@code levels}.
     * <dl>
     *   <dt>y position</dt>
     *   <dd>The pixel row of the level's price on the chart.</dd>
     *   <dt>height</dt>
     *   <dd>Derived from the pixel distance between {@code price - tick} and
     *       {@code price + tick}, where {@code tick} is the current security's tick size;
     *       made odd and capped at 10 px.</dd>
     *   <dt>width</dt>
     *   <dd>Proportional to the level's {@code time} value relative to {@code maxTime},
     *       up to a third of the chart width, extending left from the right edge.</dd>
     * </dl>
     *
     * @param graphics the graphics context to draw on (color already set by the caller)
     * @param levels   the tick list of price levels to render
     * @param maxTime  the maximum {@code time} value used to normalize bar widths
     */
    private void drawLevels(Graphics graphics, ListStack levels, long maxTime) {
        for (int i = 0; i < levels.size(); i++) {
            PriceTick tick = (PriceTick) levels.get(i);
            float halfWidth = new Double(dataModel.mainStock.getTickSize()).floatValue();
            float yTop = graph.valueToY(tick.price - halfWidth, 0);
            float yBottom = graph.valueToY(tick.price + halfWidth, 0);
            // Half the pixel span between price - tick and price + tick, minus 2, at least 1: a 16
            // px span gives 6, which becomes 7 below.
            int barHeight = Math.max(1, -2 + (int) Math.abs((yTop - graph.valueToY(tick.price + halfWidth, 0)) / 2.0F));
            // An odd height centres the bar on the price row, with equal pixels above and below
            // barCenterY.
            if (barHeight % 2 == 0) {
                barHeight++;
            }
            // The cap comes after the odd adjustment, so a span of 30 px gives 13, capped to an
            // even 10.
            if (barHeight > 10) {
                barHeight = 10;
            }
            int barCenterY = Math.round(graph.valueToY(tick.price, 0));
            double rightEdge = 1.0F + graph.plotWidth;
            // Length is proportional to time over maxTime, at most a third of the width: width 300
            // and time equal to maxTime give barLeft 201, and half of maxTime gives 251.
            int barLeft = (int) (rightEdge - graph.plotWidth * tick.time / (3.0 * maxTime));
            // The bar runs from barLeft to just past the graph's right edge.
            graphics.fillRect(barLeft, barCenterY - barHeight / 2, 1 + (int) graph.plotWidth - barLeft + 1, barHeight);
        }
    }

    /**
     * Reads the current order-book tick data from {@code chart.orderBooks} and draws it as
     * horizontal bars.
     *
     * <p>The method first determines the maximum {@code time} value across every tick
     * in both lists (used for bar-width normalization).  It then checks whether a level
     * of {@code bidLevels} has the same price as a level of {@code askLevels} with a smaller
     * {@code time} value, and sets the draw order accordingly:
     * <ul>
     *   <li><strong>Found:</strong> ask bars are drawn first in the down colour,
     *       then bid bars on top in the up colour.</li>
     *   <li><strong>Not found:</strong> bid bars are drawn first in the up colour,
     *       then ask bars on top in the down colour.</li>
     * </ul>
     *
     * <p>If no {@link TickBuffer} exists for the security, both {@code askLevels} and
     * {@code bidLevels} are set to {@code null} and no bars are drawn.
     */
    public final void drawStyles(Graphics graphics) {
        // Levels are fetched again on every paint; with no security or no buffer, both lists are
        // cleared and nothing is drawn.
        if (dataModel.mainStock != null && chart.orderBooks.containsKey(dataModel.mainStock.code)) {
            TickBuffer series = (TickBuffer) chart.orderBooks.get(dataModel.mainStock.code);
            askLevels = series.getTickCopy(true);
            bidLevels = series.getTickCopy(false);
            // One maxTime for both sides keeps ask and bid bar lengths comparable.
            long maxTime = 0L;
            for (int i = 0; i < askLevels.size(); i++) {
                PriceTick askLevel = (PriceTick) askLevels.get(i);
                PriceTick askLevelDup = askLevel;
                maxTime = Math.max(askLevel.time, maxTime);
            }
            for (int i = 0; i < bidLevels.size(); i++) {
                PriceTick pt = (PriceTick) bidLevels.get(i);
                PriceTick pt2 = pt;
                maxTime = Math.max(pt.time, maxTime);
            }
            int ismap = 0;
            // The search stops at the first bid level with an ask's price and a smaller time.
            for (int i = 0; ismap == 0 && i < askLevels.size(); i++) {
                for (int j = 0; j < bidLevels.size(); j++) {
                    if (((PriceTick) bidLevels.get(j)).price == ((PriceTick) askLevels.get(i)).price && ((PriceTick) bidLevels.get(j)).time < ((PriceTick) askLevels.get(i)).time) {
                        ismap = 1;
                        break;
                    }
                }
            }
            // The side drawn second paints over overlapping pixels of the first.
            if (ismap != 0) {
                graphics.setColor(ColorUtils.contrastColor(downColors[0], dataModel.chartBackground, dataModel.chartForeground));
                drawLevels(graphics, askLevels, maxTime);
                graphics.setColor(ColorUtils.contrastColor(upColors[0], dataModel.chartBackground, dataModel.chartForeground));
                drawLevels(graphics, bidLevels, maxTime);
            } else {
                graphics.setColor(ColorUtils.contrastColor(upColors[0], dataModel.chartBackground, dataModel.chartForeground));
                drawLevels(graphics, bidLevels, maxTime);
                graphics.setColor(ColorUtils.contrastColor(downColors[0], dataModel.chartBackground, dataModel.chartForeground));
                drawLevels(graphics, askLevels, maxTime);
            }
        } else {
            askLevels = null;
            bidLevels = null;
        }
    }
}
