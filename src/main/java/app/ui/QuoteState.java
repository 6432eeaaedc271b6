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

    /**
     * The flag is not used; a new state always starts with the reset(true) bounds.
     */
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
        // True selects 5 intraday bars to 7 days; false selects 1 daily bar to 730 days.
        if(flag)
        {
            lowerBound = GraphPanel.period(5, GraphPanel.INTRADAY_BAR_UNIT);
            upperBound = GraphPanel.period(7, GraphPanel.DAY_UNIT);
            return;
        } else
        {
            lowerBound = GraphPanel.period(1, GraphPanel.DAILY_BAR_UNIT);
            upperBound = GraphPanel.period(730, GraphPanel.DAY_UNIT);
            return;
        }
    }
}
