/*
 * Adds each visited order whose canCancelOrder() is true to the list passed in, then returns
 * whatever the base visitor answers.
 */
package app.ui;

import General.orders.Order;

final class CancelableOrderCollector
  extends OrderVisitor
{
  private final ListStack orders;
  
  CancelableOrderCollector(AccountFrame accountFrame, ListStack orders)
  {
    this.orders = orders;
  }
  
  public final boolean acceptsOrder(Order order)
  {
    if (order.canCancelOrder()) {
      this.orders.add(order);
    }
    return super.acceptsOrder(order);
  }
}
