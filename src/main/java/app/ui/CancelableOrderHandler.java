package app.ui;

import General.orders.Order;

/**
 * <p>This class cancels the orders that can be canceled and flags the others.
 */
final class CancelableOrderHandler extends OrderVisitor
{
  private final CancelOrdersDialog owner;

  CancelableOrderHandler( final CancelOrdersDialog dialog )
  {
    super();

    owner = dialog;
  }

  /**
   * Orders that cannot be cancelled set removalFailed, and nothing here resets it, so one such
   * order leaves it true. The result still comes from super.
   */
  public boolean acceptsOrder( final Order order )
  {
    if ( !order.canCancelOrder() )
    {
      owner.removalFailed = true;
    } /* end if */
    else
    {
      owner.broker.getManager().deleteOrder( order );
    } /* end else */

    return super.acceptsOrder( order );
  }
}
