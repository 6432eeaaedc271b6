package app.ui;

import General.Quote;
import General.TextsManager;

import java.awt.Color;
import java.util.Hashtable;

// Volume indicator: displays the raw volume of each period.
// Bars are coloured up or down depending on whether the computed price is at least
// the previous bar's (for the first bar: the opening price).
/**
 * An indicator that draws the raw volume for each period.
 *
 * <p>Volume data comes directly from {@code Quote.volume} — no smoothing or moving
 * average is applied; it is stored in {@code values[0]}.  Colours are determined by
 * comparing each period's computed price with the previous period's:
 * upColors[0] is used when the price is at least the previous one; downColors[0] otherwise.
 *
 * <p>There is only one sub-curve ("volume"), selected by {@code index = 0}.
 */
public final class VolumeIndicator extends Indicator {

    /**
     * Directional flags for each bar: {@code true} means the price did not fall relative to
     * the previous bar, which selects upColors for rendering.
     * Indexed as [curve index][period index].
     */
    private boolean[][] risingFlags;

    /**
     * Flags kept between incremental updates and swapped in while the superclass
     * update runs.
     */
    private boolean[][] savedFlags;

    /**
     * Initializes the volume indicator with its name, curve count and a minimum of zero.
     */
    public final void init(GraphPanel owner, Hashtable params) {
        dataModel = owner;
        chart = dataModel.app;
        type = "10";
        savedParams = params;
        title = TextsManager.getString("indicatorcreation.Volumetitle");
        names = new String[1];
        names[0] = TextsManager.getString("indicatorcreation.Volumecourbe0title");
        // One flag slot per curve; allocateValues creates the inner arrays.
        risingFlags = new boolean[names.length][];
        savedFlags = new boolean[names.length][];
        isCourbeSource = true;
        initParams(0);
        initialize(0);
        // A minimum of zero keeps the volume axis starting at 0.
        hasMinOverride = true;
        minOverride = 0.0F;
        startIndices[0] = 0;
    }

    /** Always true for volume. */
    public final boolean isSeparateWindow() {
        return true;
    }

    /** No precomputation needed: volume values are read directly from the Quote array. */
    public final void computeValues() {
        startIndices[0] = 0;
    }

    /**
     * Returns the colour for the bar at {@code period} of sub-curve {@code index}.
     * Uses the up colour when the bar is rising, the down colour otherwise,
     * then adjusts it for the chart's colour settings.
     */
    public final Color getColorAt(int index, int period) {
        // risingFlags[index] must already cover period, which calculate or updateIncremental
        // ensures.
        Color rawColor = risingFlags[index][period] ? upColors[index] : downColors[index];
        return ColorUtils.contrastColor(rawColor, dataModel.chartBackground, dataModel.chartForeground);
    }

    /**
     * Updates the volume display incrementally when new bars are appended or the last bar
     * is updated.  Falls back to a full {@link #calculate} when the array sizes are
     * inconsistent.  When {@code quotes.length > values.length} the flag arrays are grown first;
     * then the superclass update runs with the saved flags swapped in, and the new tail is
     * copied back.
     */
    public final void updateIncremental(Quote[][] quotes) {
        // A full recalculation is needed when there are no values yet or the quote series got
        // shorter.
        if (values[0] == null || values[0].length > quotes[0].length) {
            calculate(quotes);
            return;
        }

        boolean[][] flagTemp = new boolean[values.length][];
        // The count of new bars plus the last existing bar, which may have changed: 100 values and
        // 103 quotes give 4.
        int bars_to_add = quotes[0].length - values[0].length + 1;
        // The flag arrays are grown to the new quote count, with the old flags kept at the front.
        if (quotes[0].length > values[0].length) {
            for (int k = 0; k < values.length; k++) {
                flagTemp[k] = risingFlags[k];
                risingFlags[k] = new boolean[quotes[0].length];
                System.arraycopy(flagTemp[k], 0, risingFlags[k], 0, flagTemp[k].length);
            }
        }

        // While the superclass update runs, risingFlags points at savedFlags, so its writes land
        // there; the kept arrays are restored afterwards.
        for (int k = 0; k < values.length; k++) {
            flagTemp[k] = risingFlags[k];
            risingFlags[k] = savedFlags[k];
        }
        super.updateIncremental(quotes);
        for (int k = 0; k < values.length; k++) {
            savedFlags[k] = risingFlags[k];
            risingFlags[k] = flagTemp[k];
            // Only the last bars_to_add flags are copied into the kept array; both arrays must
            // have at least that many entries.
            System.arraycopy(savedFlags[k], savedFlags[k].length - bars_to_add, risingFlags[k], risingFlags[k].length - bars_to_add, bars_to_add);
        }
    }

    /**
     * Allocates {@link #values} via the parent class and ensures {@link #risingFlags} has a
     * matching array slot, resizing when necessary.
     */
    public final void allocateValues(Quote[][] quotes) {
        super.allocateValues(quotes);
        // Only curve 0 is checked; a new array has every flag false until calculate fills it.
        if (risingFlags[0] == null || risingFlags[0].length != values[0].length) {
            risingFlags[0] = new boolean[quotes[0].length];
        }
    }

    /**
     * Full recalculation of volume values and direction flags.
     * Sets {@code values[0][i]} to {@code quotes[0][i].volume} and marks each bar as rising
     * when the computed price is at least the previous bar's price.
     */
    public final void calculate(Quote[][] quotes) {
        allocateValues(quotes);
        float[] prices = getValuesForQuotes(quotes);
        values[0][0] = quotes[0][0].volume;
        // The first bar has no predecessor, so it is compared with its own opening price. An empty
        // series throws on index 0.
        risingFlags[0][0] = prices[0] >= quotes[0][0].first;
        for (int i = 1; i < quotes[0].length; i++) {
            values[0][i] = quotes[0][i].volume;
            risingFlags[0][i] = prices[i] >= prices[i - 1];
        }
    }

    /**
     * Extends the base {@link Indicator#computeMinMax} by setting
     * {@code range.low} to 0.
     */
    public final boolean computeMinMax(PriceRange range) {
        boolean ok = super.computeMinMax(range);
        // The axis minimum is forced to 0 whatever the superclass computed.
        range.low = 0.0F;
        return ok;
    }
}
