/*
 * Carries one order change of a manager, giving listeners the affected position and order.
 */
package app.ui;

import General.orders.Order;

/**
 * Order event of a manager: type 0 an order was added to its position, 1 removed, 2 the orders
 * were reloaded (position and order are then null).
 */
public class PositionOrderItem extends UpdateEvent {
    public final Position position;
    public final Order order;

    public PositionOrderItem(Object source, Position position, Order order, int type) {
        super(source, type);
        this.position = position;
        this.order = order;
    }

    /**
     * Prints the subclass name, the type name and both objects, which may be null for a reload
     * event.
     */
    public String toString() {
        return getClass().getName() + "[" + getTypeName() + " " + position + ";" + order + "]";
    }
}
