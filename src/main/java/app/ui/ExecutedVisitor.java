/*
 * Brings one tracker's order list in line with its accepts test while an OrderVisitor walks the
 * orders.
 */
package app.ui;

import General.orders.Order;

/**
 * Puts each visited order that its tracker accepts in the tracker's list, once, and has the
 * tracker listen to it; an order the tracker no longer accepts leaves the list.
 */
final class ExecutedVisitor extends OrderVisitor {
    private final AbstractOrderTracker tracker;

    ExecutedVisitor(AbstractOrderTracker tracker) {
        this.tracker = tracker;
    }

    public boolean acceptsOrder(Order order) {
        // The tracker is removed before being added again, so repeated visits don't register it
        // twice.
        order.removePropertyChangeListener(tracker);
        order.addPropertyChangeListener(tracker);
        if (tracker.accepts(order)) {
            if (!tracker.orders.contains(order))
                tracker.orders.add(order);
        } else {
            tracker.orders.remove(order);
        }
        // False is returned for every order, whatever the tracker decided.
        return false;
    }
}
