/*
 * An operand naming one price field of the price chart, timed by the period of a given chart. The
 * field index serves both as the name lookup and as the kind that getCount reports. The public
 * constructor copies the chart period into the inherited flag, index and count. copy uses the
 * private constructor and then copies every timing field.
 */
package app.ui;

/**
 * Price field operand of a condition on the price chart (type "11"): index 0 to 3 are the bar's
 * open, high, low and close, 4 to 7 today's and 8 to 11 yesterday's daily open, high, low and
 * close. The index is the kind that getCount() returns.
 */
public final class IndexedValue extends IndicatorBase
{
    /**
     * Indexed by field, so field 5 gives "DHigh(0)"; a field outside 0 to 11 makes getName throw.
     */
    private static final String[] NAMES = {"Open", "High", "Low", "Close", "DOpen(0)", "DHigh(0)", "DLow(0)",
        "DClose(0)", "DOpen(1)", "DHigh(1)", "DLow(1)", "DClose(1)"};
    private final int field;

    /** The period of the chart (controller) becomes the operand's timeframe. */
    public IndexedValue(int field, ChartController context, GraphPanel controller)
    {
        // Builds the base first, then takes flag, index and count from the chart's ChartPeriod.
        this(field, context);
        General.ChartPeriod period = controller.getChartPeriod();
        flag = period.isIntraday();
        index = period.getNbUnitsInMinutesOrDays();
        count = period.getNbunits();
    }

    /**
     * Leaves the timing fields at their defaults; only copy uses it, and copy fills them right
     * after.
     */
    private IndexedValue(int field, ChartController context)
    {
        super(context);
        this.field = field;
    }

    public final String getName()
    {
        return NAMES[field];
    }

    public final int getCount()
    {
        return field;
    }

    public final IndicatorBase copy()
    {
        // The copy shares the same context object; only the field and timing values are copied.
        IndexedValue v = new IndexedValue(field, context);
        v.flag = flag;
        v.index = index;
        v.count = count;
        v.hasDate = hasDate;
        v.hours = hours;
        v.minutes = minutes;
        return v;
    }
}
