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
   * triggered order is removed, and its triggerPrice is replaced by the fill price.
   */
  public final PendingOrder findTriggeredOrder(int barIndex)
  {
    for (int i = this.pendingOrders.size() - 1; i >= 0; i--)
    {
      PendingOrder order = (PendingOrder)this.pendingOrders.get(i);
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
          if (order.triggerType == 0)
          {
            // Trigger type 0 fills at the bar's open for side 0 and at the close otherwise.
            price = order.side == 2 ? this.quoteData.close[order.barIndex] : order.side == 0 ? this.quoteData.open[order.barIndex] : this.quoteData.close[order.barIndex];
          }
          else if (Float.isNaN(order.triggerPrice))
          {
            price = Float.NaN;
          }
          else
          {
            if ((order.orderKind == 0) || (order.orderKind == 3))
            {
              if ((order.triggerType == 1) && (this.quoteData.low[order.barIndex] <= order.triggerPrice))
              {
                // Gaps fill at the open. With a trigger of 100, an open of 98 and a low of 95, the
                // fill is 98.
                price = Math.min(this.quoteData.open[order.barIndex], order.triggerPrice);
                break computed;
              }
              if ((order.triggerType == 2) && (this.quoteData.high[order.barIndex] >= order.triggerPrice))
              {
                price = Math.max(this.quoteData.open[order.barIndex], order.triggerPrice);
                break computed;
              }
            }
            if ((order.orderKind == 2) || (order.orderKind == 1))
            {
              if ((order.triggerType == 1) && (this.quoteData.high[order.barIndex] >= order.triggerPrice)) {
                price = Math.max(this.quoteData.open[order.barIndex], order.triggerPrice);
              } else if ((order.triggerType == 2) && (this.quoteData.low[order.barIndex] <= order.triggerPrice)) {
                price = Math.min(this.quoteData.open[order.barIndex], order.triggerPrice);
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
          // From here on, triggerPrice holds the fill price, not the trigger level.
          order.triggerPrice = price;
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
