package app.ui;

/**
 * Holds pending orders and checks them bar by bar against quoteData for a fill price.
 */
public final class OrderTriggerChecker
{
  IndicatorSeries2 quoteData;
  ListStack pendingOrders;
  
  public OrderTriggerChecker(IndicatorSeries2 quoteData)
  {
    this.quoteData = quoteData;
    this.pendingOrders = new ListStack();
  }
  
  /**
   * Scans from the end of the list. Orders for earlier bars are dropped, and the scan returns null
   * at the first order for a later bar, so orders nearer the end must be for earlier bars. A
   * triggered order is removed, and its limitPrice is replaced by the fill price.
   */
  public final QueuedOrder findTriggeredOrder(int barIndex)
  {
    for (int i = this.pendingOrders.size() - 1; i >= 0; i--)
    {
      QueuedOrder order = (QueuedOrder)this.pendingOrders.get(i);
      if (order.barIndex < barIndex)
      {
        this.pendingOrders.remove(i);
      }
      else if (order.barIndex == barIndex)
      {
        // Fill price of the order on this bar, NaN if it does not trigger
        float price;
        computed:
        {
          if (order.limitType == 0)
          {
            // Trigger type 0 fills at the bar's open for subIndex 0 and at the close otherwise.
            price = order.subIndex == 2 ? this.quoteData.close[order.barIndex] : order.subIndex == 0 ? this.quoteData.open[order.barIndex] : this.quoteData.close[order.barIndex];
          }
          else if (Float.isNaN(order.limitPrice))
          {
            price = Float.NaN;
          }
          else
          {
            if ((order.orderClass == 0) || (order.orderClass == 3))
            {
              if ((order.limitType == 1) && (this.quoteData.low[order.barIndex] <= order.limitPrice))
              {
                // Gaps fill at the open. With a trigger of 100, an open of 98 and a low of 95, the
                // fill is 98.
                price = Math.min(this.quoteData.open[order.barIndex], order.limitPrice);
                break computed;
              }
              if ((order.limitType == 2) && (this.quoteData.high[order.barIndex] >= order.limitPrice))
              {
                price = Math.max(this.quoteData.open[order.barIndex], order.limitPrice);
                break computed;
              }
            }
            if ((order.orderClass == 2) || (order.orderClass == 1))
            {
              if ((order.limitType == 1) && (this.quoteData.high[order.barIndex] >= order.limitPrice)) {
                price = Math.max(this.quoteData.open[order.barIndex], order.limitPrice);
              } else if ((order.limitType == 2) && (this.quoteData.low[order.barIndex] <= order.limitPrice)) {
                price = Math.min(this.quoteData.open[order.barIndex], order.limitPrice);
              } else {
                price = Float.NaN;
              }
            }
            else
            {
              price = Float.NaN;
            }
          }
        }
        if (!Float.isNaN(price))
        {
          // From here on, limitPrice holds the fill price, not the trigger level.
          order.limitPrice = price;
          this.pendingOrders.remove(i);
          return order;
        }
      }
      else if (order.barIndex > barIndex)
      {
        return null;
      }
    }
    return null;
  }
}
