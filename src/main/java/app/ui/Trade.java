/*
 * Plain record of a closed trade; the constructor fills its public fields in the same order as its
 * arguments.
 */
package app.ui;

/**
 * One closed backtest trade, built by TradeStatistics from the position events: its length in
 * bars, its profit, its performance in percent, the fees paid on it, its dates and its side.
 */
public final class Trade {
    public int bars;
    public float profit;
    public float relativePerformance;
    public float tax;
    public long entryDate;
    public long exitDate;
    /**
     * True for a long trade, false for a short one.
     */
    public boolean isLong;

    public Trade(int bars, float profit, float relativePerformance, float tax, long entryDate, long exitDate, boolean isLong) {
        this.bars = bars;
        this.profit = profit;
        this.relativePerformance = relativePerformance;
        this.tax = tax;
        this.entryDate = entryDate;
        this.exitDate = exitDate;
        this.isLong = isLong;
    }
}
