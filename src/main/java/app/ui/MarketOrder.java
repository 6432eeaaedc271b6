/*
 * Holds an order that has no position yet, together with its template settings, each kept in a
 * field with a getter and a setter. Every setter fires notifyChange with the property name, the
 * old value and the new value, and only when the value really changes. copyFrom goes through these
 * setters, so listeners hear about each copied field that differs.
 */
package app.ui;

import General.orders.Order;

/**
 * An order not yet tied to a position: the order of a ticket, of an order line, or a named order
 * template. Besides the order fields it keeps the template's choices: side and limit chosen
 * automatically, a defined or undefined quantity, cash or deferred payment, and a static order.
 */
public class MarketOrder extends Order {
    /**
     * Template name; toString shows it, and falls back to Order's own text while it is null.
     */
    private String name;
    private boolean autoBuy;
    private boolean autoLimit;
    private boolean quantityDefined;
    private boolean staticOrder;
    /** Cash payment (true) or deferred settlement (false). */
    private boolean active = true;

    /** A new ticket or template starts as a market order. */
    public MarketOrder() {
        // Passes no position, so getBroker returns null until one is set.
        super(null);
        type = MARKETORDER;
    }

    public MarketOrder(Position position) {
        super(position);
        type = MARKETORDER;
    }

    /** Copies the order fields and, from another template, its choices and name. */
    public void copyFrom(Order order) throws InputException {
        super.copyFrom(order);
        // Template settings are copied only from another MarketOrder; from a plain Order, only the
        // base fields come over.
        if (order instanceof MarketOrder) {
            MarketOrder template = (MarketOrder) order;
            setName(template.name);
            setAutoBuy(template.autoBuy);
            setAutoLimit(template.autoLimit);
            setQuantityDefined(template.quantityDefined);
            setStaticOrder(template.staticOrder);
            // active defaults to true, so a template that never changed it copies cash payment.
            setActive(template.active);
        }
    }

    public String getName() {
        return name;
    }

    /** A ticket, line or template order has no position yet, so no broker (LineDrawing.isRegistrable). */
    public General.Broker getBroker() {
        return getPosition() == null ? null : super.getBroker();
    }

    public void setName(String name) {
        // Compares references, so an equal string held in another object still counts as a change
        // and notifies.
        if (this.name != name) {
            String old = this.name;
            this.name = name;
            notifyChange("name", old, name);
        }
    }

    public boolean isAutoBuy() {
        return autoBuy;
    }

    public void setAutoBuy(boolean autoBuy) {
        if (this.autoBuy != autoBuy) {
            this.autoBuy = autoBuy;
            // The field differed before the set, so the old boolean is always the negation of the
            // new one.
            notifyChange("autoBuy", !autoBuy, autoBuy);
        }
    }

    public boolean isAutoLimit() {
        return autoLimit;
    }

    public void setAutoLimit(boolean autoLimit) {
        if (this.autoLimit != autoLimit) {
            this.autoLimit = autoLimit;
            notifyChange("autoLimit", !autoLimit, autoLimit);
        }
    }

    public boolean isQuantityDefined() {
        return quantityDefined;
    }

    public void setQuantityDefined(boolean quantityDefined) {
        if (this.quantityDefined != quantityDefined) {
            this.quantityDefined = quantityDefined;
            notifyChange("quantityDefined", !quantityDefined, quantityDefined);
        }
    }

    public boolean isStaticOrder() {
        return staticOrder;
    }

    public void setStaticOrder(boolean staticOrder) {
        if (this.staticOrder != staticOrder) {
            this.staticOrder = staticOrder;
            notifyChange("staticOrder", !staticOrder, staticOrder);
        }
    }

    /** True for cash payment, false for deferred settlement. */
    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        if (this.active != active) {
            this.active = active;
            notifyChange("active", !active, active);
        }
    }

    public String toString() {
        return name != null ? name : super.toString();
    }
}
