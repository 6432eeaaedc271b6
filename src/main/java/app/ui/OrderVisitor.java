/*
 * Double dispatch: visitItem and visitAll pass this object to each Visitor's accept, and every
 * accepts method and isEnabled return true here, so nothing is filtered unless a subclass
 * overrides them.
 */
package app.ui;

import General.orders.Order;

import java.util.Collection;
import java.util.Iterator;

// Visitor base that accepts every kind of item; items are visited through accept(visitor).
public class OrderVisitor extends SignalFilter {

    public final void visitItem(Visitor visitor) {
        // A null visitor is skipped instead of being dereferenced.
        if (visitor == null) {
            return;
        }
        visitor.accept(this);
    }

    public final void visitAll(Collection orders) {
        Iterator it = orders.iterator();
        // Every element must be a Visitor, or the cast throws ClassCastException.
        while (it.hasNext()) {
            Visitor visitor;
            (visitor = (Visitor) it.next()).accept(this);
        }
    }

    public boolean acceptsOrder(Order order) {
        return true;
    }

    public boolean acceptsPortfolio(PortfolioManager manager) {
        return true;
    }

    public boolean isEnabled() {
        return true;
    }

    public boolean acceptsPosition(Position pos) {
        return true;
    }

    public boolean acceptsTransaction(Transaction txn) {
        return true;
    }
}
