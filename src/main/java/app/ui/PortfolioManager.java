/*
 * Defines the broker-side store of accounts, positions and orders. Positions call back into it:
 * Position.getManager returns it, and Position.addOrder and removeOrder report through fireEvent.
 * The UI creates positions and orders through it, as OrderQuantityDialog and Position.createOrder
 * do. Listener registration comes in add/remove pairs, one overload per listener type.
 */
package app.ui;

import General.Broker;
import General.orders.Order;

import java.beans.PropertyChangeListener;
import java.util.List;

/**
 * The order and portfolio manager of a broker: its accounts and their positions, the orders sent
 * through it, and the listeners told about them.
 */
public interface PortfolioManager extends Visitor {

    Broker getBroker();

    /** The accounts, in the order they were added. */
    List getAccounts();

    /**
     * Looks up an account by its id.
     */
    Account getAccount(String accountId);

    Account getSelectedAccount();

    void setSelectedAccount(Account account);

    Account createAccount(String accountId);

    /** Removes the account with this id and returns it, or null. */
    Account closePosition(String accountId);

    /** The position of the instrument in the account, created when there is none. */
    Position getOrCreatePosition(Account account, Instrument2 instrument);

    /**
     * Position.createOrder calls this and then sets the type, side, volume, price and origin
     * itself, so callers must fill in an order created here.
     */
    Order createOrder(Position position);

    /** A new market order (type MKT) of the position. */
    Order createMarketOrder(Position position) throws InputException;

    Transaction createTransaction(Position position);

    /** Adds the order to its position without sending it. */
    void addOrder(Order order);

    void sendOrder(Order order);

    void updateOrder(Order order);

    void deleteOrder(Order order);

    /** The pending order of the position, or null. */
    Order findOrder(Position position);

    Order getOrderById(String id);

    List getOrders();

    int getOrderCount();

    int countPositions();

    /** Status history of the order, as order copies. */
    List fetchOrderHistory(Order order);

    /** Credit coverage of an instrument, or null. */
    SortKey getSortKey(String isin);

    /**
     * Position.addOrder and removeOrder use the PositionOrderItem overload, and
     * PortfolioNameListener uses the AccountUpdateEvent overload.
     */
    void fireEvent(DataEvent event);

    void fireEvent(PositionOrderItem event);

    void fireEvent(AccountUpdateEvent event);

    void addListener(DataVisitor listener);

    void addListener(IndicatorListener listener);

    void addListener(PanelListener listener);

    void addListener(Marker2 listener);

    void removeListener(DataVisitor listener);

    void removeListener(IndicatorListener listener);

    void removeListener(PanelListener listener);

    void removeListener(Marker2 listener);

    boolean hasListener(Marker2 listener);

    /** The listener gets the property changes of every position. */
    void addPropertyListener(PropertyChangeListener listener);

    void removePropertyListener(PropertyChangeListener listener);
}
