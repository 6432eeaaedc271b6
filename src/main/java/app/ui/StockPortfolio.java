/*
 * Account whose cash operations are mirrored into the OrderManager held in context: an added one
 * also goes to archivedPositions, and a removed one leaves it and goes to rejectedOrders. It also
 * sums position figures under the positions lock and derives a cash balance and a relative gain.
 */
package app.ui;

import java.util.Iterator;

public final class StockPortfolio extends Account
{
    protected StockPortfolio(OrderManager orderManager, String id)
    {
        super (orderManager, id);
    }

    public final boolean addCashOperation(OrderNotification order)
    {
        boolean added;

        // Mirrored only when the base class accepted the operation, so a refused add changes
        // neither list.
        if (added = super.addCashOperation(order))
            ((OrderManager)context).archivedPositions.add(order);

        return added;
    }

    public final boolean removeCashOperation(OrderNotification order)
    {
        boolean removed;
        if (removed = super.removeCashOperation(order))
        {
            ((OrderManager)context).archivedPositions.remove(order);

            ((OrderManager)context).rejectedOrders.add(order);
        }

        return removed;
    }

    /**
     * sum of the past profit of all positions of the account
     */
    public final double getOpenPositions()
    {
        double value = 0;

        // Holds the positions lock for the whole sum, as the cash balance below does.
        synchronized(positions)
        {
            for (Iterator it = positions.values().iterator(); it.hasNext(); )
                value += ((PositionStatistics)it.next()).getPastProfit();
        }

        return value;
    }

    /**
     * calculate cash balance of account
     *
     * @return cash balance
     */
    public final double getCashBalance()
    {
        double value = cash + getCashOperationsTotal();

        synchronized(positions)
        {
            for (Iterator it = positions.values().iterator(); it.hasNext(); )
                value += ((PositionStatistics)it.next()).getUsedCash();
        }

        return value;
    }

    /**
     * @return double (total worth - reserved cash - amount invested) / (reserved cash + amount invested)
     */
    public final double getExtraValue()
    {
        double value = 0;
        double portfolioReserved = getReserved();
        double portfolioWorth = getTotalWorth();
        double portfolioInvested = getCashOperationsTotal();

        // Example: worth 1200, reserved 200 and invested 800 give (1200 - 200 - 800) / 1000 = 0.2;
        // a base of zero or less returns 0.
        if (portfolioInvested + portfolioReserved > 0)
            value = (portfolioWorth - portfolioReserved - portfolioInvested) / (portfolioReserved + portfolioInvested);

        return value;
    }
}
