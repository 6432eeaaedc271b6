/*
 * Order tracker filter over an order table whose accepts method lets every order through.
 */
package app.ui;

import General.orders.Order;

public final class AcceptAllFilter extends AbstractOrderTracker{

    public AcceptAllFilter(OrderListTable2 orderTable)
    {
        super(orderTable);
        }

    public final boolean accepts(Order order)
    {
        return true;
        }

}
