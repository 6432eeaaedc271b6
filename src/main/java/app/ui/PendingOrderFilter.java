/*
 * Visits orders and appends every pending one to the given list, whatever the superclass then
 * decides to accept; the frame argument is unused.
 */
package app.ui;

import General.orders.Order;

final class PendingOrderFilter
	extends OrderVisitor {
	
	private final ListStack pendingOrders;
	
	PendingOrderFilter(final AccountFrame parent, final ListStack pendingOrders) {
		this.pendingOrders = pendingOrders;
	}

	public final boolean acceptsOrder(final Order order) {
		if(order.isOrderPending()) {
			pendingOrders.add(order);
		}
		return super.acceptsOrder(order);
	}
}
