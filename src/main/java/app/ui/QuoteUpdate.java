/*
 * Carries one order-book level update as public fields, with no logic.
 */
package app.ui;

/**
 * One pushed order-book level ('A' bid, 'B' ask frame). kind is the 0-based level; rawPrice is
 * scaled by 10^decimals (-1 and -2 are markers); flags is the number of orders, time the quantity
 * and tickDate the hhmmss time of the update, as PriceTick keeps them for a level.
 */
public final class QuoteUpdate
{
    public boolean isBid;
    public int kind;
    public long rawPrice;
    public int flags;
    public long time;
    public int tickDate;

    /**
     * Arguments are stored under other names: quantity goes into time, time into tickDate and
     * orders into flags. price is widened from int to long.
     */
    public QuoteUpdate(final boolean bid, final int level, final int price, final int quantity, final int time, final int orders)
    {
        this.isBid = bid;
        this.kind = level;
        this.rawPrice = price;
        this.time = quantity;
        this.tickDate = time;
        this.flags = orders;
    }
}
