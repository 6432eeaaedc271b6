/*
 * Draws a vertical line through the bar a chosen number of bars back from the last quote.
 * calculate and updateIncremental only allocate the value arrays; all the work happens in
 * drawStyles. drawStyles picks the quote at that distance from the end of the first series, scans
 * the visible bars for the same date and draws one full-height line there. It uses a stroke built
 * from the indicator's width and style, then restores the previous stroke. The indicator adds no
 * legend and no min/max range, and its hit test always reports a hit with fixed result values.
 */
package app.ui;

import General.Quote;
import General.TextsManager;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.util.Hashtable;

public final class VLineIndicator extends Indicator {
    public final void init(GraphPanel panel, Hashtable settings) {
        this.dataModel = panel;
        this.chart = this.dataModel.app;
        this.type = "77";
        this.savedParams = settings;
        this.title = TextsManager.getString("indicatorcreation.VLinetitle");
        this.names = new String[1];
        this.names[0] = TextsManager.getString("indicatorcreation.VLinecourbe0title");
        this.initParams(1);
        // The single parameter is labelled as a past time; drawStyles reads it through getKind as
        // a count of bars back from the end.
        this.params[0].setDisplayText(TextsManager.getString("indicatorcreation.pastindicatortimeparameter"));
        this.initialize(0);
        this.hideValueBoxes = true;
        this.downColorVisible = false;
        // The series starts at index 0; computeValues sets the same value again.
        this.startIndices[0] = 0;
        // Histogram and dot are greyed out; both labels must be present, because the found index
        // is used directly.
        int index = this.styleCombo.indexOfText(TextsManager.getString("common.histogramtitle"));
        ((IndicatorCell)this.styleCombo.getItemAt(index) ).setEnabled(false);
        index = this.styleCombo.indexOfText(TextsManager.getString("common.dottitle"));
        ((IndicatorCell)this.styleCombo.getItemAt(index) ).setEnabled(false);
    }

    public final void computeValues() {
        this.startIndices[0] = 0;
    }

    public final Color[] fillLegend(String[][] legend, int index) {
        return null;
    }

    public final boolean computeMinMax(PriceRange range) {
        return false;
    }

    public final boolean supportsDrawing() {
        return false;
    }

    public final void drawMarkers(Graphics graphics, long date, int position) {
    }

    /**
     * Unlike the horizontal line, this line fills the result and claims the hit whether or not
     * exact is set.
     */
    public final Indicator findNearestIndicator(int[] result, int x, int y, boolean exact) {
        result[0] = 100000;
        result[1] = -1;
        result[2] = 0;
        result[3] = 0;
        return this;
    }

    public final void updateIncremental(Quote[][] quotes) {
        this.allocateValues(quotes);
    }

    public final void calculate(Quote[][] quotes) {
        this.allocateValues(quotes);
    }

    public final void drawStyles(Graphics graphics) {
        // Style code 6 draws nothing. The length check keeps the index non-negative: with 100
        // quotes and a kind of 3, the quote at index 97 is used, and a kind of 1 picks the last
        // quote.
        if (this.styles[0] != 6 && this.dataModel.quoteSeries[0].length >= this.params[0].getKind()) {
            graphics.setColor(this.getColorAt(0, 0));
            Quote quote = this.dataModel.quoteSeries[0][this.dataModel.quoteSeries[0].length - (this.params[0].getKind())];

            // i counts from the first visible bar up to and including the last one. dataTimes is
            // indexed by the absolute bar, while barXs is indexed by i relative to the first
            // visible bar.
            for(int i = 0; this.dataModel.firstVisibleIndex + i <= this.dataModel.endVisibleIndex; ++i) {
                if (this.dataModel.dataTimes[this.dataModel.firstVisibleIndex + i] == quote.date) {
                    Stroke savedStroke = ((Graphics2D)graphics).getStroke();
                    float[] dash;
                    // Styles 1 to 3 are dashed, with dash and gap lengths taken from the two width
                    // tables for that style and scaled by the line width. Other styles are solid,
                    // and the stroke width is always the width plus 1, so width 2 draws 3 pixels.
                    if (this.styles[0] >= 1 && this.styles[0] <= 3) {
                        dash = new float[] { DrawObject.defaultWidths[this.styles[0] - 1] * (this.widths[0] / 3 + 1), DrawObject.altWidths[this.styles[0] - 1] * (this.widths[0] / 3 + 1) };
                       ((Graphics2D)graphics).setStroke(new BasicStroke((float) (this.widths[0] + 1), BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1.0F, dash, 0.0F));
                    } else {
                        ((Graphics2D)graphics).setStroke(new BasicStroke((float) (this.widths[0] + 1), BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1.0F, null, 0.0F));
                    }

                    // Spans the plot from the top margin down by the plot height, at the matched
                    // bar's x position.
                    graphics.drawLine(this.dataModel.barXs[i], ChartPanel3.topMargin, this.dataModel.barXs[i], ChartPanel3.topMargin + (int)this.graph.plotHeight);
                    ((Graphics2D)graphics).setStroke(savedStroke);
                    // Stops at the first matching bar, so only one line is drawn; the previous
                    // stroke has already been restored.
                    return;
                }
            }

        }
    }
}
