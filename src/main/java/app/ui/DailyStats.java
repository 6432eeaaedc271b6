/*
 * A plain holder filled in one constructor call, with public fields that callers may read and
 * overwrite directly.
 */
package app.ui;

/**
 * Day statistics of one instrument from a pushed 'E' frame, kept in ChartServices.quoteCache
 * under the instrument id. Prices are integers scaled by 10^decimals; 0 means no value.
 */
public final class DailyStats
{
    public int open;
    public int high;
    public int low;
    public int last;
    public int previous;
    public long volume;

    /**
     * The arguments come in a different order from the fields: volume is passed before previous.
     */
    public DailyStats(final int open, final int high, final int low, final int last, final long volume, final int previous)
    {
        this.open = open;
        this.high = high;
        this.low = low;
        this.last = last;
        this.volume = volume;
        this.previous = previous;
    }
}
