/*
 * Draws orders and positions on the charts. accept2 starts following an added order's status and
 * gives it an order line, or takes the line away when the item is not an addition. Later status
 * changes remove the line of a terminated order. handleEvent and position property changes pass
 * each position to showPosition, which keeps one PositionPainter per position in painters. Every
 * public entry point ends by calling invalidateCharts(0) on all chart frames of the broker's
 * controller.
 */
package app.ui;

import General.orders.Order;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Keeps the charts in step with the broker's orders and positions: a pending limit or stop order
 * gets its order line on its instrument's layer "11" until it ends, an open position gets a
 * position label there, and any order, position or account event redraws the chart windows.
 */
public class OrderDrawingManager implements DataVisitor, IndicatorListener, PanelListener, PropertyChangeListener {
    private final OrderWindowManager manager;
    /** The position label of each open position. */
    private final java.util.Map painters = new java.util.HashMap();

    public OrderDrawingManager(OrderWindowManager manager) {
        this.manager = manager;
    }

    /**
     * Goes through every chart frame of the controller behind the broker, not only the frames
     * showing the changed instrument.
     */
    private void repaintCharts() {
        ChartController app = manager.getBroker().bourse;
        for (int i = 0; i < app.chartFrames.size(); i++)
            ((GraphPanel) app.chartFrames.get(i)).invalidateCharts(0);
    }

    /** An added order is followed until it ends. */
    public void accept2(PositionOrderItem item) {
        if (item.order != null) {
            // Removing first means an order accepted twice is still listened to only once.
            item.order.removePropertyChangeListener("status", this);
            // Only item type 0 adds a line; any other type removes it.
            if (item.type == 0) {
                item.order.addPropertyChangeListener("status", this);
                addLine(item.order);
            } else
                removeLine(item.order);
        }
        repaintCharts();
    }

    public void handleEvent(DataEvent event) {
        if (event.source != null)
            showPosition(event.source);
        if (event.items != null)
            for (java.util.Iterator i = event.items.iterator(); i.hasNext();)
                showPosition((Position) i.next());
        repaintCharts();
    }

    /** Puts, moves or takes off the label of a position as its quantity says. */
    private void showPosition(Position position) {
        PositionPainter painter = (PositionPainter) painters.get(position);
        // A position closed to quantity 0 loses its label; if it had none, nothing happens.
        if (position.quantity == 0) {
            if (painter != null) {
                painters.remove(position);
                painter.removeFromLayer("11", position.instrument.isin);
            }
            return;
        }
        if (painter == null) {
            painter = new PositionPainter(manager.getBroker().bourse);
            painter.order2 = position.instrument;
            painter.delayedPayment = position instanceof DelayedPosition;
            painters.put(position, painter);
            painter.addToLayer("11", position.instrument.isin);
        }
        painter.quantity = (float) position.quantity;
        painter.entryPrice = (float) position.initialPrice;
        painter.values[0] = painter.values[1] = (float) position.initialPrice;
    }

    /** A pending limit or stop order without a line gets one at its price. */
    private void addLine(Order order) {
        // Returns without drawing when the order already has a line, has no position or type, is
        // neither pending nor unsent, or is not a limit or stop order. The first check keeps a
        // second call from adding a duplicate line.
        if (order.getData("drawingObject") != null || order.getPosition() == null || order.getType() == null
                || !(order.isOrderPending() || order.getStatus() == Order.NOTSENT)
                || !(order.getType().equals(Order.LIMITORDER) || order.getType().equals(Order.STOPORDER)))
            return;
        LineDrawing line = new LineDrawing(manager.getBroker().bourse, 5, false);
        line.handle(order);
        // Stored on the order so that removeLine can find the line later.
        order.setData("drawingObject", line);
        line.addToLayer("11", order.getPosition().instrument.isin);
    }

    public void onSelect(AccountUpdateEvent entry) {
        repaintCharts();
    }

    public void onSelect(Account account) {
        repaintCharts();
    }

    /** Order status changes, and the manager's relay of position changes. */
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getSource() instanceof Position) {
            showPosition((Position) evt.getSource());
            repaintCharts();
            return;
        }
        // Any source that is not a Position is taken to be an Order.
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
        // The instanceof test also skips orders that never got a line.
        if (drawing instanceof DrawObject && order.getPosition() != null)
            ((DrawObject) drawing).removeFromLayer("11", order.getPosition().instrument.isin);
    }
}
