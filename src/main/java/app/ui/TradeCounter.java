/*
 * Counts open positions into counter[0] during a visit; acceptsPosition returns false for every
 * position.
 */
package app.ui;

final class TradeCounter extends OrderVisitor
{
  private final int[] counter;
  
  TradeCounter(final StockPortfolio group, final int[] counter)
  {
    super();
    this.counter = counter;
  }
  
  public final boolean acceptsPosition(final Position position)
  {
    if ( position.isOpen() ) 
    {
      ++counter[0];
    }
    return false;
  }
}
