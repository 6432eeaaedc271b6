package app.ui;

import General.orders.Order;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Handles updates of an OrderInfoFrame
 * on the basis of properties changes
 * for the underlying order.
 */
public final class OrderInfoFrameUpdater 
        implements PropertyChangeListener, DataVisitor 
{

    private final OrderWindowManager orderInfoFrames;

    /**
     * Constructs a new instance of this class.
     */
    public OrderInfoFrameUpdater(OrderWindowManager orderInfoFrames) 
    {
        this.orderInfoFrames = orderInfoFrames;
    }

    public final void accept2(PositionOrderItem item) 
    {
        // Only type 0 items are watched: the order's status and done quantity changes are
        // subscribed, and its frame is refreshed once now. Other types are ignored.
        switch (item.type) 
        {
            case 0:
                item.order.addPropertyChangeListener("status", this);
                item.order.addPropertyChangeListener("donequantity", this);
                this.orderInfoFrames.getOrderInfoFrame(item.order, true).refreshDetails();
            break;
            default:
            // do nothing
        }
    }

    /**
     * Refreshes the info frame of the order
     * whose property changed.
     *
     * @param arg0 the property change event that holds order information.
     */
    public final void propertyChange(PropertyChangeEvent arg0) 
    {
        // Events from non-Order sources are ignored.
        if (!(arg0.getSource() instanceof Order)) 
        {
            return;
        }
        Order order = (Order) arg0.getSource();
        this.orderInfoFrames.getOrderInfoFrame(order, true).refreshDetails();
    }
}
