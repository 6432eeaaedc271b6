/*
 * Order visitor that adds every visited order to the given stack and then leaves the accept
 * decision to the base class.
 */
package app.ui;

import General.orders.Order;

final class OrderRecorder extends OrderVisitor {
	private final ListStack orders;

	OrderRecorder(RealOrdersListDialog owner, ListStack orders) {
		this.orders = orders;
	}

	@Override
	public final boolean acceptsOrder(Order order) {
		orders.add(order);

		return super.acceptsOrder(order);
	}
}
