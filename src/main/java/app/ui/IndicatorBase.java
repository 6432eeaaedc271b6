/*
 * The common base of condition operands: the controller they belong to and the timeframe fields
 * that copies carry over, with the subclass supplying the name, the kind and copy.
 */
package app.ui;

/**
 * Operand of an alert or backtest condition: a curve of an indicator, a price field, a fixed value
 * or a drawn line. getCount() tells the kind (0 to 13 price fields and modes, 14 value, 15
 * indicator curve, 16 line).
 */
public abstract class IndicatorBase
{
    public ChartController context;
    /** True for an intraday period; index is then its length in minutes, else in days. */
    public boolean flag;
    public int index;
    public int count;
    public boolean hasDate;
    public int hours;
    public int minutes;

    /**
     * Only the context is set here; the timing fields keep their defaults until a subclass fills
     * them.
     */
    public IndicatorBase(ChartController context)
    {
        this.context = context;
    }

    public abstract String getName();

    public abstract int getCount();

    public abstract IndicatorBase copy();
}
