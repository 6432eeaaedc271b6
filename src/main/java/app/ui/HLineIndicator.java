/*
 * Draws a horizontal line at a constant value entered by the user. calculate fills the single
 * value series with that parameter value at every bar, and updateIncremental simply recalculates
 * everything. The indicator adds no legend, no title and no min/max range of its own. The
 * histogram and dot styles are disabled in its style menu.
 */
package app.ui;

import General.Quote;
import General.TextsManager;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Hashtable;

public class HLineIndicator extends Indicator {
    public void init(GraphPanel panel, Hashtable settings) {
        this.dataModel = panel;
        this.chart = this.dataModel.app;
        this.type = "24";
        this.savedParams = settings;
        this.title = TextsManager.getString("indicatorcreation.HLinetitle");
        this.names = new String[1];
        this.names[0] = TextsManager.getString("indicatorcreation.HLinecourbe0title");
        this.initParams(1);
        // The single user parameter is the line's value, which calculate reads back as a float.
        this.params[0] = IndicatorParameter.createParameter(TextsManager.getString("indicatorcreation.valueparameter"), TextsManager.getString("indicatorcreation.valueparameter"), 1, 2);
        this.initialize(0);
        this.hideValueBoxes = true;
        this.downColorVisible = false;
        // Histogram and dot are greyed out in the style menu; both labels must be present, because
        // the found index is used directly.
        int index = this.styleCombo.indexOfText(TextsManager.getString("common.histogramtitle"));
        ((IndicatorCell)this.styleCombo.getItemAt(index) ).setEnabled(false);
        index = this.styleCombo.indexOfText(TextsManager.getString("common.dottitle"));
        ((IndicatorCell)this.styleCombo.getItemAt(index) ).setEnabled(false);
    }

    public final void computeValues() {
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
     * In exact mode this line claims the hit with fixed result values; in any other mode the base
     * search is used.
     */
    public final Indicator findNearestIndicator(int[] result, int x, int y, boolean exact) {
        if (!exact) {
            return super.findNearestIndicator(result, x, y, exact);
        } else {
            result[0] = 100000;
            result[1] = -1;
            result[2] = 0;
            result[3] = 0;
            return this;
        }
    }

    public void calculate(Quote[][] quotes) {
        // Sizes values from the quotes and then writes the same value into every slot; for
        // example, 250 bars give 250 copies.
        this.allocateValues(quotes);

        for(int i = 0; i < this.values[0].length; ++i) {
            this.values[0][i] = ((NumericSpinnerField)this.params[0]).getFloatValue();
        }

    }

    /**
     * Recomputes the whole series, which is cheap because every slot holds the same constant.
     */
    public final void updateIncremental(Quote[][] quotes) {
        this.calculate(quotes);
    }

    public final String getDisplayTitle() {
        return "";
    }

    /**
     * Returns x unchanged, so the next legend item starts where this one would have.
     */
    public final int drawLegend(Graphics graphics, int x, int y) {
        return x;
    }
}
