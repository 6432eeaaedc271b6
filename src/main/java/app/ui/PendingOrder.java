/*
 * An Order that also counts as pending when its status equals 18, besides whatever the base class
 * treats as pending.
 */
package app.ui;

import General.orders.Order;

public final class PendingOrder extends Order
{
    protected PendingOrder(Position position)
    {
        super(position);
    }

    public final boolean isOrderPending()
    {
        if(!super.isOrderPending() && status != 18)
            return false;
        else
            return true;
    }
}
