package app.ui;

import General.orders.Order;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Keeps the charts in step with the broker's orders and positions: any order, position or account
 * event repaints the chart windows, and an order that ends takes its order line off the chart.
 */
public class OrderDrawingManager implements DataVisitor, IndicatorListener, PanelListener, PropertyChangeListener {
    private final OrderWindowManager manager;

    public OrderDrawingManager(OrderWindowManager manager) {
        this.manager = manager;
    }

    private void repaintCharts() {
        ChartController app = manager.getBroker().bourse;
        for (int i = 0; i < app.chartFrames.size(); i++)
            ((GraphPanel) app.chartFrames.get(i)).repaint();
    }

    /** An added order is followed until it ends. */
    public void accept2(PositionOrderItem item) {
        if (item.order != null) {
            item.order.removePropertyChangeListener("status", this);
            if (item.type == 0)
                item.order.addPropertyChangeListener("status", this);
            else
                removeLine(item.order);
        }
        repaintCharts();
    }

    public void handleEvent(DataEvent event) {
        repaintCharts();
    }

    public void onSelect(AccountUpdateEvent entry) {
        repaintCharts();
    }

    public void onSelect(Account account) {
        repaintCharts();
    }

    public void propertyChange(PropertyChangeEvent evt) {
        Order order = (Order) evt.getSource();
        if (order.isOrderTerminate()) {
            order.removePropertyChangeListener("status", this);
            removeLine(order);
        }
        repaintCharts();
    }

    /** Takes the order line of a finished order off its instrument's layer. */
    private void removeLine(Order order) {
        Object drawing = order.getData("drawingObject");
        if (drawing instanceof DrawObject && order.getPosition() != null)
            ((DrawObject) drawing).removeFromLayer("11", order.getPosition().instrument.isin);
    }
}
