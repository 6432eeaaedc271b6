/*
 * Lets a visitor walk through orders and remove each visited order from a tracker's order list
 * while unregistering the tracker as that order's listener.
 */
package app.ui;

import General.orders.Order;

/**
 * Takes each visited order out of its tracker's list and stops the tracker listening to it.
 */
final class PendingVisitor extends OrderVisitor {
    private final AbstractOrderTracker tracker;

    PendingVisitor(AbstractOrderTracker tracker) {
        this.tracker = tracker;
    }

    /**
     * Returns false for every order, so after the list and listener cleanup the visitor keeps
     * nothing.
     */
    public boolean acceptsOrder(Order order) {
        tracker.orders.remove(order);
        order.removePropertyChangeListener(tracker);
        return false;
    }
}
