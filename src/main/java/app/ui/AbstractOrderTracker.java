/*
 * Keeps an order table in step with a portfolio through two visitors, a PendingVisitor and an
 * ExecutedVisitor, both built around this tracker; after each pass the shared orders list is
 * pushed to the table through setRows. applyFirstVisitor runs the first visitor over the portfolio
 * and stops listening to it. applySecondVisitor runs the second, refreshes the table and starts
 * listening, so later changes arrive through propertyChange and accept2. Subclasses decide which
 * orders count through accepts.
 */
package app.ui;

import General.orders.Order;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public abstract  class AbstractOrderTracker extends OrderVisitor implements PropertyChangeListener, DataVisitor {
    private OrderVisitor firstVisitor;
    private OrderVisitor secondVisitor;
    ListStack orders;
    private final OrderListTable2 callback;

    public AbstractOrderTracker(OrderListTable2 table) {
        super();
        firstVisitor = new PendingVisitor(this);
        secondVisitor = new ExecutedVisitor(this);
        orders = new ListStack();
        callback = table;
    }

    public final void applyFirstVisitor(PortfolioManager portfolio) {
        if (portfolio == null) {
            return;
        }
        (portfolio).accept(firstVisitor);
        portfolio.removeListener(this);
    }

    public final void applySecondVisitor(PortfolioManager portfolio) {
        if (portfolio == null) {
            return;
        }
        (portfolio).accept(secondVisitor);
        callback.setRows(orders);
        portfolio.addListener(this);
    }

    public abstract boolean accepts(Order order);

    /**
     * Type 0 replays the order through the second visitor, type 1 through the first, and type 2
     * empties the list before replaying the item's source; other types change nothing, yet the
     * table is still reset from the list.
     */
    public final void accept2(PositionOrderItem positionOrderItem) {
        switch (positionOrderItem.type) {
            case 0: {
                secondVisitor.visitItem((Visitor) positionOrderItem.order);
                break;
            }
            case 1: {
                firstVisitor.visitItem((Visitor) positionOrderItem.order);
                break;
            }
            case 2: {
                orders.clear();
                secondVisitor.visitItem((Visitor)(positionOrderItem).getSource());
                break;
            }
            default: {
                break;
            }
        }

        callback.setRows(orders);
    }

    public void propertyChange(PropertyChangeEvent evt) {
        // Only an order with a non-null id is replayed; any other source is ignored without
        // touching the table.
        if (!(evt.getSource() instanceof Order)) {
            return;
        }
        Order order;
        if ((order = (Order) evt.getSource()).getId() != null) {
            (order).accept(secondVisitor);
            callback.setRows(orders);
        }
    }
}
