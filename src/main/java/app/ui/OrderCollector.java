/*
 * Adds each visited order that can be cancelled and is not modified to the given list, and always
 * returns false.
 */
package app.ui;

import General.orders.Order;

final class OrderCollector extends OrderVisitor {
	private final ListStack orders;
	OrderCollector(OrdersFrame _orderdialog, ListStack v) {
		orders = v;
	}
	public final boolean acceptsOrder(Order _order) {
		if(_order.canCancelOrder() && !_order.isOrderModified())
			orders.add(_order);
		return false;
	}
}
