/*
 * Order subclass whose id and status can be set directly; its copyFrom takes the id and status
 * from the source before the base copy runs.
 */
package app.ui;

import General.orders.Order;

public final class OrderCopy extends Order {

    public OrderCopy(Position position) {
        super(position);
    }

    public final void setStatus(final int newStatus) {
        this.status = newStatus;
    }

    public final void copyFrom(final Order order) throws
            InputException {
        this.id = order.getId();
        this.status = order.getStatus();
        super.copyFrom(order);
    }

    public final void setId(final String newId) {
        this.id = newId;
    }
}
