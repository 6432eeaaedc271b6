/*
 * Adds one to the caller's one-element pendingCount for each pending order visited, and always
 * answers false from acceptsOrder.
 */
package app.ui;

import General.orders.Order;

final class PendingOrderCounter extends OrderVisitor {

	private final int[] pendingCount;
	PendingOrderCounter(final AbstractPortfolioManager  m , final int[] pendingCount)
	{
		super();
		this.pendingCount = pendingCount;
	}
	
	public boolean acceptsOrder(Order order)
	{
		if(order.isOrderPending())
		{
			pendingCount[0] = pendingCount[0] + 1 ;
		}
		return false ;
	}
}
