/*
 * Holds one broker's accounts in an insertion-ordered map that also serves as their lock, tracks
 * the selected account, and creates orders, positions, cash operations and transactions. Four
 * listener lists (orders, positions, accounts, coverage) are synchronized lists. Every fire method
 * copies its list to an array before calling out, so a listener may add or remove listeners while
 * it is being called. Each position built or watched here gets one shared relay listener that
 * re-fires its property changes through the manager's PropertyChangeSupport. The order queries
 * lock each position's orders list, and each account's positions list, while reading them.
 */
package app.ui;

import General.Broker;
import General.orders.Order;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Base of the broker managers: keeps the accounts by id and the selected one, builds positions,
 * orders and transactions, and tells the listeners about them. Sending orders is left to the
 * manager of each broker.
 */
public abstract class AbstractPortfolioManager implements PortfolioManager {
    static final Logger logger = Logger.getLogger(AbstractPortfolioManager.class.getName());

    /**
     * The broker is fixed at construction; subclasses use it to reach their broker.
     */
    protected final Broker broker;
    /** Accounts keyed by id, in the order they were added; also the lock for them. */
    private final Map accounts = new LinkedHashMap();
    /**
     * Read and written without the accounts lock; setSelectedAccount is the way to change it that
     * also tells the account listeners.
     */
    protected Account selectedAccount;
    /** Credit coverage per instrument isin. */
    protected final Map sortKeys = new HashMap();

    private final List orderListeners = Collections.synchronizedList(new ArrayList());
    private final List positionListeners = Collections.synchronizedList(new ArrayList());
    private final List accountListeners = Collections.synchronizedList(new ArrayList());
    private final List coverageListeners = Collections.synchronizedList(new ArrayList());
    /**
     * Listeners registered with addPropertyListener receive, through the relay, the changes of
     * every position this manager watches.
     */
    private final PropertyChangeSupport propertyListeners = new PropertyChangeSupport(this);
    /** Relays the property changes of every position to the manager's property listeners. */
    private final PropertyChangeListener positionRelay = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
            // The event is passed on unchanged, so its source stays the position;
            // PropertyChangeSupport drops it when the old and new values are equal and not null.
            propertyListeners.firePropertyChange(evt);
        }
    };

    public AbstractPortfolioManager(Broker broker) {
        this.broker = broker;
    }

    public Broker getBroker() {
        return broker;
    }

    public void accept(SignalFilter filter) {
        // A filter that refuses the portfolio skips all its accounts; otherwise each account in
        // the snapshot returned by getAccounts is visited.
        if (!filter.acceptsPortfolio(this))
            return;
        for (Iterator i = getAccounts().iterator(); i.hasNext();)
            ((Account) i.next()).accept(filter);
    }

    public List getAccounts() {
        synchronized (accounts) {
            // A copy is made under the lock, so callers can iterate it without holding the lock
            // while other threads add or remove accounts.
            return new ArrayList(accounts.values());
        }
    }

    public Account getAccount(String accountId) {
        synchronized (accounts) {
            // Returns null for an unknown id.
            return (Account) accounts.get(accountId);
        }
    }

    public Account getSelectedAccount() {
        return selectedAccount;
    }

    /** The account listeners are told through onSelect(Account), also for null. */
    public void setSelectedAccount(Account account) {
        selectedAccount = account;
        // The notification runs on the calling thread, after the field has been written.
        notifyGeneralListeners();
    }

    /** Tells the account listeners which account is selected. */
    protected final void notifyGeneralListeners() {
        // The field is read once, so every listener gets the same account even if another thread
        // changes the selection during the loop.
        Account account = selectedAccount;
        Object[] list = accountListeners.toArray();
        for (int i = 0; i < list.length; i++)
            ((PanelListener) list[i]).onSelect(account);
    }

    /**
     * Adds the account once. Account listeners get an event of type 0 for a new account.
     */
    protected boolean attachPosition(Account account) {
        // The check and the insert run under one lock, so when two threads add the same id only
        // one of them succeeds.
        synchronized (accounts) {
            if (accounts.containsKey(account.accountId))
                return false;
            accounts.put(account.accountId, account);
        }
        // The event is fired after the lock is released, so listeners never run while the accounts
        // lock is held.
        fireEvent(new AccountUpdateEvent(this, account, 0));
        return true;
    }

    public Account createAccount(String accountId) {
        // A new Account is built before it is known whether the id is taken; when it is, the
        // stored account is returned and the new one is dropped.
        Account account = new Account(this, accountId);
        if (!attachPosition(account)) {
            Account existing = getAccount(accountId);
            // existing is null only if the id was removed between the failed attach and this
            // lookup; the unregistered new account is then returned.
            if (existing != null)
                return existing;
        }
        return account;
    }

    public Account closePosition(String accountId) {
        Account account;
        synchronized (accounts) {
            // Removal under the lock returns null for an unknown id, and then no event is fired.
            account = (Account) accounts.remove(accountId);
        }
        if (account != null) {
            // The selection is cleared first, so account listeners receive onSelect(null) before
            // the removal event of type 1.
            if (account.equals(selectedAccount))
                setSelectedAccount(null);
            fireEvent(new AccountUpdateEvent(this, account, 1));
        }
        return account;
    }

    /**
     * A missing account or instrument gives null. A new position is registered in the account and
     * its changes reach the property listeners.
     */
    public Position getOrCreatePosition(Account account, Instrument2 instrument) {
        if (account == null || instrument == null)
            return null;
        // Positions are found by the instrument's isin, so an account holds at most one position
        // per instrument as far as this method is concerned.
        Position position = account.getPosition(instrument.isin);
        if (position != null)
            return position;
        // Callers get whatever addPosition returns, not necessarily the object createPosition
        // built.
        position = account.addPosition(createPosition(account, instrument));
        return position;
    }

    /** Builds a position for getOrCreatePosition; the relay listener is attached here. */
    protected Position createPosition(Account account, Instrument2 instrument) {
        Position position = new Position(account, instrument);
        // Attaching the relay here is what makes the changes of new positions reach the property
        // listeners; an override that skips super must attach it itself, for example through
        // watchPosition.
        position.addPropertyChangeListener(positionRelay);
        return position;
    }

    /** Attaches the relay to a position built elsewhere. */
    protected final void watchPosition(Position position) {
        // Removing before adding means repeated calls for the same position leave a single relay
        // registration, so each change is relayed once.
        position.removePropertyChangeListener(positionRelay);
        position.addPropertyChangeListener(positionRelay);
    }

    /** A new order is dated now; a broker's reply or the order form may set another date. */
    public Order createOrder(Position position) {
        Order order = new Order(position);
        // The date is the current local time from Calendar.getInstance, packed by DateUtils.
        order.setDate(DateUtils.packCalendar(java.util.Calendar.getInstance()));
        return order;
    }

    public Order createMarketOrder(Position position) throws InputException {
        // Returns exactly what createOrder returns; the InputException in the signature leaves
        // room for overrides.
        return createOrder(position);
    }

    public OrderNotification createCashOperation(Account account) {
        return new OrderNotification(account);
    }

    public Transaction createTransaction(Position position) {
        return new Transaction(position);
    }

    public void addOrder(Order order) {
        order.getPosition().addOrder(order);
    }

    public Order findOrder(Position position) {
        // Locked on the position's orders list, the same monitor getOrders takes, so the list
        // cannot change during the scan.
        synchronized (position.orders) {
            for (Iterator i = position.orders.iterator(); i.hasNext();) {
                Order order = (Order) i.next();
                // The first order in list order that is pending or not yet sent wins; with none,
                // the method falls through to null.
                if (order.isOrderPending() || order.getStatus() == Order.NOTSENT)
                    return order;
            }
        }
        return null;
    }

    /** Every order of every position of every account. */
    public List getOrders() {
        List result = new ArrayList();
        for (Iterator a = getAccounts().iterator(); a.hasNext();) {
            Account account = (Account) a.next();
            List positions;
            // The positions are copied under the account's lock, and each position's orders are
            // then copied under that position's own lock, so the loop never holds both locks at
            // once.
            synchronized (account.positions) {
                positions = new ArrayList(account.getPositions());
            }
            for (Iterator p = positions.iterator(); p.hasNext();) {
                Position position = (Position) p.next();
                synchronized (position.orders) {
                    result.addAll(position.orders);
                }
            }
        }
        return result;
    }

    public Order getOrderById(String id) {
        for (Iterator i = getOrders().iterator(); i.hasNext();) {
            Order order = (Order) i.next();
            // A null id never matches, and an order whose id is null never matches either, because
            // equals(null) is false.
            if (id != null && id.equals(order.getId()))
                return order;
        }
        return null;
    }

    /** Pending orders of every account (the orders window's count label). */
    public int getOrderCount() {
        // The one-element array lets PendingOrderCounter write its total back, and element 0 is
        // read once the visit returns.
        int[] pending = new int[1];
        new PendingOrderCounter(this, pending).visitItem(this);
        return pending[0];
    }

    /** Positions of all accounts that are not closed. */
    public int countPositions() {
        int count = 0;
        for (Iterator a = getAccounts().iterator(); a.hasNext();) {
            Account account = (Account) a.next();
            // Unlike getOrders, this loop counts while holding the account's positions lock
            // instead of copying first.
            synchronized (account.positions) {
                for (Iterator p = account.getPositions().iterator(); p.hasNext();)
                    if (!((Position) p.next()).isClosed())
                        count++;
            }
        }
        return count;
    }

    public List fetchOrderHistory(Order order) {
        // By default there is no history: a new, empty, modifiable list on each call.
        return new ArrayList();
    }

    public SortKey getSortKey(String isin) {
        synchronized (sortKeys) {
            // Read under the map's own lock; an isin with no entry gives null.
            return (SortKey) sortKeys.get(isin);
        }
    }

    public void fireEvent(DataEvent event) {
        // Each fire method snapshots its listener list with toArray, so listeners added or removed
        // during delivery take effect from the next event on.
        Object[] list = positionListeners.toArray();
        for (int i = 0; i < list.length; i++)
            ((IndicatorListener) list[i]).handleEvent(event);
    }

    public void fireEvent(PositionOrderItem event) {
        Object[] list = orderListeners.toArray();
        for (int i = 0; i < list.length; i++)
            ((DataVisitor) list[i]).accept2(event);
    }

    public void fireEvent(AccountUpdateEvent event) {
        Object[] list = accountListeners.toArray();
        for (int i = 0; i < list.length; i++)
            ((PanelListener) list[i]).onSelect(event);
    }

    public void addListener(DataVisitor listener) {
        // A listener already in the list is not added again, so it is called once per event;
        // removal uses equals through the list's remove.
        if (!orderListeners.contains(listener))
            orderListeners.add(listener);
    }

    public void addListener(IndicatorListener listener) {
        if (!positionListeners.contains(listener))
            positionListeners.add(listener);
    }

    public void addListener(PanelListener listener) {
        if (!accountListeners.contains(listener))
            accountListeners.add(listener);
    }

    public void addListener(Marker2 listener) {
        if (!coverageListeners.contains(listener))
            coverageListeners.add(listener);
    }

    public void removeListener(DataVisitor listener) {
        orderListeners.remove(listener);
    }

    public void removeListener(IndicatorListener listener) {
        positionListeners.remove(listener);
    }

    public void removeListener(PanelListener listener) {
        accountListeners.remove(listener);
    }

    public void removeListener(Marker2 listener) {
        coverageListeners.remove(listener);
    }

    public boolean hasListener(Marker2 listener) {
        // Only the coverage listeners can be queried this way.
        return coverageListeners.contains(listener);
    }

    public void addPropertyListener(PropertyChangeListener listener) {
        propertyListeners.addPropertyChangeListener(listener);
    }

    public void removePropertyListener(PropertyChangeListener listener) {
        propertyListeners.removePropertyChangeListener(listener);
    }
}
