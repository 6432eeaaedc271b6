/*
 * Adds each visited order whose isOrderPending() is true to the list passed in, then returns
 * whatever the base visitor answers.
 */
package app.ui;

import General.orders.Order;

final class PendingOrderCollector
  extends OrderVisitor
{
  private final ListStack orders;
  
  PendingOrderCollector(AccountFrame accountFrame, ListStack orders)
  {
    this.orders = orders;
  }
  
  public final boolean acceptsOrder(Order order)
  {
    if (order.isOrderPending()) {
      this.orders.add(order);
    }
    return super.acceptsOrder(order);
  }
}
