/*
 * Order visitor that accepts only positions whose instrument isin is in allowedIds and gathers
 * their pending limit and stop orders into a list owned by the caller.
 */
package app.ui;

import General.orders.Order;

import java.util.List;

final class PendingOrderCollector2 extends OrderVisitor
{
    private final ListStack allowedIds;

    private final List pendingOrders;

    PendingOrderCollector2(OrderTablePanel orderTablePanel, ListStack allowedIds, List pendingOrders)
    {
        super();

        this.allowedIds = allowedIds;
        this.pendingOrders = pendingOrders;
    }

    public final boolean acceptsPosition(Position position)
    {
        return allowedIds.contains(position.instrument.isin);
    }

    public final boolean acceptsOrder(Order order)
    {
        //only pending limit and stop orders are collected
        if ((order.getType().equals("LIM") || order.getType().equals("STP")) && order.isOrderPending())
            pendingOrders.add(order);

        // Always false: the order is only recorded in pendingOrders, as a side effect.
        return false;
    }
}
