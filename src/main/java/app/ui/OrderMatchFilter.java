/*
 * Keeps only the orders that report themselves as executed, using the tracking that the base class
 * does for the given order table.
 */
package app.ui;

import General.orders.Order;

/**
 * Tracker of the executed orders.
 */
public final class OrderMatchFilter extends AbstractOrderTracker {
    public OrderMatchFilter(OrderListTable2 table) {
        super(table);
    }

    /**
     * The decision rests only on Order.isOrderExecuted, so an order is accepted once it reports an
     * execution.
     */
    public final boolean accepts(Order order) {
        return order.isOrderExecuted();
    }
}
