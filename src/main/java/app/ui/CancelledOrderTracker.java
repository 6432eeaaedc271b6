/*
 * Order tracker bound to a table that accepts an order only when the order reports itself
 * cancelled.
 */
package app.ui;

import General.orders.Order;

public final class CancelledOrderTracker extends AbstractOrderTracker {

	public CancelledOrderTracker(OrderListTable2 t) {
		super(t);
	}

	public final boolean accepts(Order o) {
		return o.isOrderCancelled();
	}

}//end CancelledOrderTracker
