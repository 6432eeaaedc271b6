/*
 * Visitor that appends every order offered to it to the given list, whether or not the superclass
 * then accepts it.
 */
package app.ui;

import General.orders.Order;

final class OrderCollector2 extends OrderVisitor {
	private final ListStack orders;

	OrderCollector2(final ModeActionDialog dialog, ListStack orders) {
		super();
		this.orders = orders;
	}

	@Override
	public final boolean acceptsOrder(final Order order) {
		orders.add(order);
		return super.acceptsOrder(order);
	}
}
