/*
 * Deletes the selected user-defined order when the action fires, and does nothing if no order is
 * selected or the order is static. The order is removed from the list model, the order book's
 * defined orders are rebuilt from the list, selection moves up one row and the panels are
 * refreshed. An IllegalArgumentException is logged as a warning.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class AlertFilterListener implements ActionListener {
    private final DefinedOrdersFrame owner;

    AlertFilterListener(final DefinedOrdersFrame owner) {
        this.owner = owner;
    }

    public final void actionPerformed(final ActionEvent e) {
        try {
            final int index;
            if ((this.owner.selectedOrder == null) ||
                    this.owner.selectedOrder.isStaticOrder()) {
                return;
            }

            // sterge ordinul din lista
            index = this.owner.listModel.indexOf(this.owner.selectedOrder);

            this.owner.listModel.items.remove(this.owner.selectedOrder);
            this.owner.listModel.fireChanged();

            this.owner.orderBook.definedOrders.clear();
            this.owner.orderBook.definedOrders.addAll(this.owner.listModel.items);

            // The index was read before the removal, so index - 1 selects the row above the
            // deleted order; at index 0 the selection is left as it is.
            if (index > 0) {
                this.owner.orderList.setSelectedIndex(index - 1);
            }
            this.owner.refreshOrderPanels();
        } catch(final IllegalArgumentException ex) {
            ErrorLog.logWarning(DefinedOrdersFrame.getLogger(), ex);
        }
    }
}
