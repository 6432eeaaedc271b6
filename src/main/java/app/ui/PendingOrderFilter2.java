package app.ui;

import General.orders.Order;

/**
 * <p>This is an order tracker accepting only pending orders.
 */
public final class PendingOrderFilter2 extends AbstractOrderTracker
{   
  public PendingOrderFilter2( final OrderListTable2 b )
  {
    super( b );
  }

  /**
   * Keeps an order only while isOrderPending() is true.
   */
  public boolean accepts( final Order order )
  {
    return order.isOrderPending(  );
  }
}
