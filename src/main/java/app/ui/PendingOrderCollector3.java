/*
 * Order visitor that appends each visited order whose isOrderPending is true to the caller's list,
 * then returns whatever the base visitor's acceptsOrder decides.
 */
package app.ui;

import General.orders.Order;

import java.util.List;

public final class PendingOrderCollector3 extends OrderVisitor
{
    private final List pendingOrders;
    
    public PendingOrderCollector3(final List pendingOrders) {
        super();
        this.pendingOrders = pendingOrders;
    }
    
    public final boolean acceptsOrder(final Order order) {
        if (order.isOrderPending()) {
            this.pendingOrders.add(order);
        }
        return super.acceptsOrder(order);
    }
}
