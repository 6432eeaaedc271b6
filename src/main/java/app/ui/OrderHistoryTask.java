/*
 * Fetches an order's history through the broker's manager. When the result is non-null, it copies
 * the history into a ListStack and shows it as the rows of a new order history frame. A null
 * result shows nothing.
 */
package app.ui;

import General.orders.Order;

import java.util.List;

final class OrderHistoryTask implements Runnable {

    private final OrderWindowManager panel;
    private final Order order;

    OrderHistoryTask(OrderWindowManager panel, Order order) {
        this.panel = panel;
        this.order = order;
    }

    public final void run() {
        List history;
        if ((history = panel.getBroker().getManager().fetchOrderHistory(order)) == null)
        {
            return;
        }
        ListStack historyRecords = new ListStack();
        historyRecords.addAll(history);
        OrderHistoryFrame historyFrame = panel.createOrderHistoryFrame();
        historyFrame.history.setRows(historyRecords);
        historyFrame.setVisible(true);
    }

}
