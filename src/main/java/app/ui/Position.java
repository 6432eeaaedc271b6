/*
 * Tracks one instrument in an account: a signed quantity, an entry price and a rate to the
 * account's currency, together with the position's orders and transactions. The orders set and the
 * transactions and history sets each act as their own lock, and every read copies or iterates them
 * under that lock. Order additions and removals go through the account's manager as
 * PositionOrderItem events. Quantity, price, rate and transaction changes go out as property
 * change events. Value and profit figures are computed on demand from the last quote, falling back
 * to the entry price.
 */
package app.ui;

import General.orders.Order;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * The position of one instrument in an account: the quantity held and its entry price, the orders
 * placed on it and the transactions that built it. Each setter fires a property change event when
 * its value changes; the manager relays these events to its property listeners.
 */
public class Position implements Comparable, Visitor {

    public final Account account;
    public final Instrument2 instrument;
    /** Signed quantity: above zero for a long position, below zero for a short one. */
    public double quantity;
    /** Average entry price, in the account's currency. */
    public double initialPrice;
    /** Rate that turns the instrument's price into the account's currency. */
    public double exchangeRate = 1.0;
    /**
     * Orders of this position, by identity: an order keeps its place when it gets its id. The set
     * is also the lock for order access.
     */
    public final Set orders = Collections.newSetFromMap(new IdentityHashMap());
    /** Transactions in date order. The set is also the lock for transaction access. */
    protected final Set transactions = new TreeSet();
    /** Transactions of the history, shown but not counted in the quantity. */
    protected final Set history = new TreeSet();

    /**
     * Events carry this position as their source.
     */
    private final transient PropertyChangeSupport listeners = new PropertyChangeSupport(this);

    public Position(Account account, Instrument2 instrument) {
        this.account = account;
        this.instrument = instrument;
    }

    /**
     * The filter sees the position first; its orders and transactions are visited only when it
     * accepts the position.
     */
    public void accept(SignalFilter filter) {
        if (!filter.acceptsPosition(this))
            return;
        List items = new ArrayList();
        // Orders and transactions are copied under their locks and visited after the locks are
        // released, so the filter never runs while a lock is held. Orders are visited before
        // transactions.
        synchronized (orders) {
            items.addAll(orders);
        }
        synchronized (transactions) {
            items.addAll(transactions);
        }
        for (Iterator i = items.iterator(); i.hasNext();)
            ((Visitor) i.next()).accept(filter);
    }

    /** Positions sort by instrument. */
    public int compareTo(Object o) {
        // Two positions on instruments that compare equal also compare equal.
        return instrument.compareTo(((Position) o).instrument);
    }

    public final void addPropertyChangeListener(PropertyChangeListener listener) {
        listeners.addPropertyChangeListener(listener);
    }

    public final void addPropertyChangeListener(String property, PropertyChangeListener listener) {
        listeners.addPropertyChangeListener(property, listener);
    }

    public final void removePropertyChangeListener(PropertyChangeListener listener) {
        listeners.removePropertyChangeListener(listener);
    }

    public final void removePropertyChangeListener(String property, PropertyChangeListener listener) {
        listeners.removePropertyChangeListener(property, listener);
    }

    protected final void fireNumericChange(String property, double oldValue, double newValue) {
        // Old and new values are boxed; PropertyChangeSupport skips the event when the two are
        // equal and non-null.
        listeners.firePropertyChange(property, new Double(oldValue), new Double(newValue));
    }

    /** Registers the listener once on this position for the property. */
    public final void tagPosition(String property, PropertyChangeListener listener) {
        // PropertyChangeSupport accepts the same listener more than once, so it is removed first
        // to avoid receiving each event twice.
        listeners.removePropertyChangeListener(property, listener);
        listeners.addPropertyChangeListener(property, listener);
    }

    /** Takes the listener off this position and off the status of its orders. */
    public final void tagOrders(String property, PropertyChangeListener listener) {
        // Only the "status" listeners of the orders held at this moment are removed; orders added
        // later are untouched.
        listeners.removePropertyChangeListener(property, listener);
        synchronized (orders) {
            for (Iterator i = orders.iterator(); i.hasNext();)
                ((Order) i.next()).removePropertyChangeListener("status", listener);
        }
    }

    public final PortfolioManager getManager() {
        return account.context;
    }

    /**
     * Adds the order once. The manager tells its order listeners (event type 0) only when the
     * order was new to this position.
     */
    public boolean addOrder(Order order) {
        boolean added;
        synchronized (orders) {
            // The identity set returns false for an order that is already present, so adding the
            // same order twice fires one event.
            added = orders.add(order);
        }
        if (added)
            getManager().fireEvent(new PositionOrderItem(getManager(), this, order, 0));
        return added;
    }

    /** Takes the order off; the manager tells its order listeners (event type 1). */
    public boolean removeOrder(Order order) {
        boolean removed;
        synchronized (orders) {
            removed = orders.remove(order);
        }
        if (removed)
            getManager().fireEvent(new PositionOrderItem(getManager(), this, order, 1));
        return removed;
    }

    /** The order with the given id, or null. */
    public final Order findOrder(String id) {
        // A null id matches nothing, including orders that have no id yet.
        if (id == null)
            return null;
        synchronized (orders) {
            for (Iterator i = orders.iterator(); i.hasNext();) {
                Order order = (Order) i.next();
                if (id.equals(order.getId()))
                    return order;
            }
        }
        return null;
    }

    /**
     * An order that closes this position: a market order on the opposite side for the whole
     * quantity.
     */
    public Order createOrder() throws InputException {
        // Example: a quantity of -50 gives a buy of 50, and a quantity of 20 gives a sell of 20,
        // both priced at the current price.
        Order order = getManager().createOrder(this);
        order.setType(Order.MARKETORDER);
        order.setBuy(quantity < 0);
        order.setVolume(Math.abs(quantity));
        order.setPrice(getCurrentPrice());
        order.setOrigin(Order.CLOSEPOSITIONORIGIN);
        return order;
    }

    /**
     * Adds the transaction and recomputes the position from its transactions.
     */
    public void addTransaction(Transaction transaction) throws TradeException {
        // The check compares by identity, so the transaction must point at this very position
        // object.
        if (transaction.getSecurity() != this)
            throw new TradeException("Transaction does not belong to this position");
        synchronized (transactions) {
            transactions.add(transaction);
        }
        // recompute runs before the event, so listeners see the updated figures.
        recompute();
        // The old value is null, so this event always fires.
        listeners.firePropertyChange("transactions", null, transaction);
    }

    public void removeTransaction(Transaction transaction) {
        boolean removed;
        synchronized (transactions) {
            removed = transactions.remove(transaction);
        }
        // A transaction that was not in the set changes nothing and fires no event.
        if (removed) {
            recompute();
            listeners.firePropertyChange("transactions", transaction, null);
        }
    }

    /** Adds a transaction of the history; the quantity and price stay as they are. */
    public void addHistoricalTransaction(Transaction transaction) throws TradeException {
        if (transaction.getSecurity() != this)
            throw new TradeException("Transaction does not belong to this position");
        synchronized (history) {
            history.add(transaction);
        }
        // recompute is not called, so history never changes the quantity or price.
        listeners.firePropertyChange("history", null, transaction);
    }

    /** A copy of the transactions, in date order. */
    public final List getTransactions() {
        synchronized (transactions) {
            return new ArrayList(transactions);
        }
    }

    /** A copy of the history transactions, in date order. */
    public final List getHistory() {
        synchronized (history) {
            return new ArrayList(history);
        }
    }

    /**
     * Derives quantity and price from the transactions. Here they come from the broker, so nothing
     * is derived; subclasses that replay transactions override this.
     */
    protected void recompute() {
    }

    public void setQuantity(double quantity) {
        // A setter that receives the current value does nothing and fires nothing.
        if (this.quantity != quantity) {
            double old = this.quantity;
            this.quantity = quantity;
            fireNumericChange("quantity", old, quantity);
        }
    }

    public void setPrice(double price) {
        if (initialPrice != price) {
            double old = initialPrice;
            initialPrice = price;
            fireNumericChange("price", old, price);
        }
    }

    public final void setExchangeRate(double rate) {
        if (exchangeRate != rate) {
            double old = exchangeRate;
            exchangeRate = rate;
            fireNumericChange("exchangerate", old, rate);
        }
    }

    /** Last price of the instrument, or the entry price while no quote has come. */
    public final double getCurrentPrice() {
        // With no quote yet, value and profit are computed at the entry price.
        if (instrument.lastQuote != null)
            return instrument.lastQuote.last;
        return initialPrice;
    }

    /** Market value in the account's currency: last × quantity × point value × rate. */
    public double getValue() {
        // Example: a last price of 10, a rate of 1.1, a quantity of 100 and a point value of 1
        // give 1100. A short position gives a negative value.
        return getCurrentPrice() * exchangeRate * quantity * instrument.getPointValue();
    }

    /** Gain of the open quantity against its entry price. */
    public double getUnrealizedProfit() {
        // A flat position returns 0 before any price is read.
        if (quantity == 0)
            return 0;
        // Example: a current price of 10, a rate of 1, an entry price of 8, a quantity of 5 and a
        // point value of 1 give 10. With a quantity of -5 the result is -10.
        return (getCurrentPrice() * exchangeRate - initialPrice) * quantity * instrument.getPointValue();
    }

    public double getProfit() {
        return getUnrealizedProfit();
    }

    /** Gain of the quantity held since the reference price of the day. */
    public double getTodayProfit() {
        // Returns 0 when nothing is held, no quote has arrived or the instrument's change is zero.
        if (quantity == 0 || instrument.lastQuote == null || instrument.change == 0.0f)
            return 0;
        return (instrument.lastQuote.last - instrument.change) * exchangeRate * quantity * instrument.getPointValue();
    }

    /** Performance needs an entry price to compare with. */
    public final boolean isPerformanceAvailable() {
        // An entry price of zero is treated as unknown.
        return initialPrice != 0.0;
    }

    public final boolean isOpen() {
        return quantity != 0.0;
    }

    /** Closed: nothing held and no pending order. */
    public final boolean isClosed() {
        if (isOpen())
            return false;
        synchronized (orders) {
            for (Iterator i = orders.iterator(); i.hasNext();)
                if (((Order) i.next()).isOrderPending())
                    return false;
        }
        return true;
    }

    /** Remaining volume of the pending orders: [0] buy, [1] sell. */
    public final float[] getPendingQuantities() {
        float[] result = new float[2];
        synchronized (orders) {
            for (Iterator i = orders.iterator(); i.hasNext();) {
                Order order = (Order) i.next();
                // Only pending orders count, each for its volume minus its done quantity. A buy of
                // 100 with 30 done adds 70 to index 0.
                if (order.isOrderPending())
                    result[order.isBuy() ? 0 : 1] += (float) (order.getVolume() - order.getDoneQuantity());
            }
        }
        return result;
    }

    /** Volume traded today: [0] bought, [1] sold. Dates are yyyyMMddhhmmss longs. */
    public final float[] getTodayExecuted() {
        Calendar now = Calendar.getInstance();
        // Calendar months start at 0, hence the +1; the result has the form yyyyMMdd.
        long today = now.get(Calendar.YEAR) * 10000L + (now.get(Calendar.MONTH) + 1) * 100L + now.get(Calendar.DAY_OF_MONTH);
        float[] result = new float[2];
        synchronized (transactions) {
            for (Iterator i = transactions.iterator(); i.hasNext();) {
                Transaction t = (Transaction) i.next();
                // Dividing by 1,000,000 drops the six hhmmss digits, leaving the yyyyMMdd day that
                // is compared with today.
                if (t.getDate() / 1000000L == today)
                    result[t.isBuy() ? 0 : 1] += (float) t.getVolume();
            }
        }
        return result;
    }

    public String toString() {
        return "Position " + (instrument != null ? instrument.isin : null) + " qty:" + quantity + " p:" + initialPrice;
    }
}
