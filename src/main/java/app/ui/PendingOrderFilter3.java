/*
 * Visitor that adds each visited order with status 18 to the given list, then defers to the base
 * acceptance.
 */
package app.ui;

import General.orders.Order;

import java.util.List;

final class PendingOrderFilter3
  extends OrderVisitor
{
  private final List collected;
  
  PendingOrderFilter3(ChartController controller, List collected)
  {
    this.collected = collected;
  }
  
  public final boolean acceptsOrder(Order order)
  {
    if (order.getStatus() == 18) collected.add(order);
    // The acceptance result is the base class's; collecting does not change it.
    return super.acceptsOrder(order);
  }
}
