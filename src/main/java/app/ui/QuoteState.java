/*
 * Holds counters and a period range for a quote series. The constructor ignores its argument and
 * always runs reset(true), which zeros the counters, marks the state ready and selects intraday
 * bounds, while reset(false) selects daily bounds instead.
 */
package app.ui;

public final class QuoteState
{

    public boolean ready;
    public int lowerBound;
    public int upperBound;
    public long totalTicks;
    public long elapsedTicks;
    public int barCount;
    public int position;
    public int cursor;

    public QuoteState(boolean flag)
    {
        reset(true);
    }

    public final void reset(boolean flag)
    {
        totalTicks = 0L;
        elapsedTicks = 0L;
        position = 0;
        barCount = 0;
        cursor = 0;
        ready = true;
        if(flag)
        {
            // Each bound is the index of the entry in the given GraphPanel period table that is
            // nearest to the given value.
            lowerBound = GraphPanel.nearestIndex(5, GraphPanel.intradayPeriods);
            upperBound = GraphPanel.nearestIndex(7, GraphPanel.startDataPeriods);
            return;
        } else
        {
            lowerBound = GraphPanel.nearestIndex(1, GraphPanel.dailyPeriods);
            upperBound = GraphPanel.nearestIndex(730, GraphPanel.startDataPeriods);
            return;
        }
    }
}
