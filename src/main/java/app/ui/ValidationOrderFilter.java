/*
 * For each open position visited, builds an order from it and opens the broker's order validation
 * frame for it. An InputException is logged as a warning and the base visitor's answer is still
 * returned.
 */
package app.ui;

import General.Broker;
import General.orders.Order;

final class ValidationOrderFilter
  extends OrderVisitor
{
  private final Broker broker;
  
  ValidationOrderFilter(AccountFrame accountFrame, Broker broker)
  {
    this.broker = broker;
  }
  
  public final boolean acceptsPosition(Position position)
  {
    try
    {
      if (position.isOpen())
      {
        Order order = position.createOrder();
        this.broker.getGuiManager().showOrderValidationFrame(order, 0);
      }
    }
    catch (InputException exception)
    {
      ErrorLog.logWarning(AccountFrame.getLog(), exception);
    }
    return super.acceptsPosition(position);
  }
}
