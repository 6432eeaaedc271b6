/*
 * Reacts to the first change of an order's status property, then unregisters itself so it runs
 * only once. Unless the order is cancelled, it opens an OrderValidationFrame for that order with
 * the quantity stored at construction.
 */
package app.ui;

import General.orders.Order;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class OrderStatusListener2 implements PropertyChangeListener {

    private final OrderWindowManager panel;
    private final Order order;
    private final int quantity;

    OrderStatusListener2(OrderWindowManager panel, Order order, int quantity) {
        this.panel = panel;
        this.order = order;
        this.quantity = quantity;
    }

    public final void propertyChange(PropertyChangeEvent event) {
        order.removePropertyChangeListener("status", this);
        if (order.isOrderCancelled()) {
            return;
        }
        OrderValidationFrame validationFrame = new OrderValidationFrame(panel.broker);
        validationFrame.setOrder(order, quantity);
    }
}
