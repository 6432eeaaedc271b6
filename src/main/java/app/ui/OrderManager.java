/*
 * Keeps simulated orders and portfolios in memory on top of AbstractPortfolioManager. Positions
 * move between the open and closed lists as they are attached or closed. addOrder gives each order
 * an id from a static counter, fills it at once at its full volume and records a matching
 * transaction on its position. deleteOrder removes that transaction and moves the order from
 * pending to executed, and updateOrder is a delete followed by a fresh add.
 */
package app.ui;

import General.Broker;
import General.orders.Order;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class OrderManager extends AbstractPortfolioManager {
    private static final Logger logger4=Logger.getLogger(OrderManager.class.getName());
    private final PropertyChangeListener propertyListener=new PortfolioNameListener(this);
    /**
     * Shared by every instance and post-incremented, so the first id is 0. The order counter names
     * orders, the position counter cash operations, and the portfolio counter new positions.
     */
    private static int orderIdCounter=0,positionIdCounter=0,portfolioIdCounter=0;
    private List openPositions=new ArrayList(),closedPositions=new ArrayList(),pendingOrders=new ArrayList(),executedOrders=new ArrayList();
    List pendingPositions=new ArrayList(),archivedPositions=new ArrayList(),rejectedOrders=new ArrayList();
    public OrderManager(final Broker context) {
        super(context);
    }
    /**
     * A position is moved from closed to open and listened to only when the superclass accepts it.
     * The first attached position becomes selected even if it was rejected.
     */
    protected final boolean attachPosition(final Account position) {
        final boolean flag;
        if(flag=super.attachPosition(position)) {
            closedPositions.remove(position);
            openPositions.add(position);
            position.addPropertyListener(propertyListener);
        }
        if(selectedAccount==null) {
            setSelectedAccount(position);
        }
        return flag;
    }
    /**
     * Only the local lists are cleared; the static counters keep counting.
     */
    public final void reset() {
        openPositions.clear();
        closedPositions.clear();
        pendingPositions.clear();
        pendingOrders.clear();
        executedOrders.clear();
        archivedPositions.clear();
        rejectedOrders.clear();
    }
    public final OrderNotification createCashOperation(final Account position) {
        final OrderNotification order=super.createCashOperation(position);
        order.setId(Integer.toString(positionIdCounter++));
        return order;
    }
    public final Order createMarketOrder(final Position position) throws InputException {
        final Order order=super.createMarketOrder(position);
        order.setType("MKT");
        return order;
    }
    public final Account createPosition() {
        return createNamedPosition(Integer.toString(portfolioIdCounter++));
    }
    public final Account createNamedPosition(final String name) {
        final StockPortfolio position=new StockPortfolio(this,name);
        position.setName(name);
        attachPosition(position);
        return position;
    }
    public final Transaction createTransaction(final Position position) {
        OrderManager.logger4.finest("Create new Transaction for "+position);
        return new SequencedTransaction(position);
    }
    /**
     * Looks the order up again by id on its position, so the stored instance is the one removed.
     * If removal fails nothing else changes; otherwise its transaction is dropped and it moves
     * from pending to executed.
     */
    public final void deleteOrder(final Order order) {
        final Order savedOrder=order.getPosition().findOrder(order.getId());
        if(order.getPosition().removeOrder(savedOrder)) {
            final Transaction transaction=(Transaction)savedOrder.getData("transaction");
            if(transaction!=null) {
                savedOrder.getPosition().removeTransaction(transaction);
            }
            pendingOrders.remove(savedOrder);
            executedOrders.add(savedOrder);
        }
    }
    public final Account closePosition(final String id) {
        final Account position;
        if((position=super.closePosition(id))!=null) {
            openPositions.remove(position);
            pendingPositions.remove(position);
            closedPositions.add(position);
            position.removePropertyListener(propertyListener);
        }
        return position;
    }
    public final List findPositionsFor(final Order order) {
        return null;
    }
    public final int countPortfolios() {
        return 0;
    }
    /**
     * Returns the existing position for the instrument's isin, or creates, watches and adds a new
     * one. Returns null when either argument is null.
     */
    public final Position getOrCreatePosition(final Account position,final Instrument2 tradable) {
        if(position!=null&&tradable!=null) {
            Position positionOfTrade;
            if((positionOfTrade=position.getPosition(tradable.isin))!=null) {
                return positionOfTrade;
            }
            positionOfTrade=new PositionStatistics(position,tradable);
            watchPosition(positionOfTrade);
            position.addPosition(positionOfTrade);
            return positionOfTrade;
        }
        return null;
    }
    /**
     * A virtual order is placed as it is added.
     */
    public final void sendOrder(final Order order) {
        addOrder(order);
    }
    /**
     * The id is assigned first. The limits apply only when the order's position is not open: a
     * count above 50 in its portfolio, or above 120 across this manager, throws
     * IllegalArgumentException, which this method does not catch.
     */
    public final void addOrder(final Order order) {
        try {
            order.setId(Integer.toString(OrderManager.orderIdCounter++));
            if(!order.getPosition().isOpen()) {
                final StockPortfolio portfolio=(StockPortfolio)order.getPortfolio();
                final int[] counterTotal=new int[1];
                new TradeCounter(portfolio,counterTotal).visitAll(portfolio.getPositions());
                if(counterTotal[0]>50) {
                    throw new IllegalArgumentException("You cannot have more than 50 open positions in your portfolio");
                }
                final OrderManager orderManager=this;
                final int[] counterTotal2=new int[1];
                new ActiveCounter(orderManager,counterTotal2).visitItem(orderManager);
                if(counterTotal2[0]>120) {
                    throw new IllegalArgumentException("You cannot have more than 120 open positions in all portfolios");
                }
            }
            // The order is filled at once, with done quantity equal to volume and status 14. A
            // transaction copying side, date, price, charge and done volume is linked both ways,
            // and deleteOrder reads it back from the order's transaction data.
            pendingOrders.add(order);
            order.setDoneQuantity(order.getVolume());
            order.setStatus(14);
            order.getPosition().addOrder(order);
            final Position position=order.getPosition();
            final Order saved=order;
            final Transaction transaction=createTransaction(saved.getPosition());
            transaction.setBuy(saved.isBuy());
            transaction.setDate(saved.getDate());
            transaction.setPrice(saved.getPrice());
            transaction.setTax(saved.getCharge());
            transaction.setVolume(saved.getDoneQuantity());
            transaction.setRefOrder(saved);
            saved.setData("transaction",transaction);
            position.addTransaction(transaction);
        }
        catch(InputException i) {
            ErrorLog.logWarning(OrderManager.logger4,i);
        }
        catch(TradeException t) {
            ErrorLog.logWarning(OrderManager.logger4,t);
        }
    }
    public final void acceptOrder(final Order order) {
        try {
            order.setStatus(1);
        }
        catch(InputException e14) {
            ErrorLog.logWarning(OrderManager.logger4,e14);
        }
    }
    /**
     * Replaces any stored order with the same id. The old one goes through deleteOrder, and the
     * new one gets status 17 and is added. addOrder then overwrites its id with a new counter
     * value and its status with 14.
     */
    public final void updateOrder(final Order order) {
        final Order originalOrder=getOrderById(order.getId());
        if(originalOrder!=null) {
            deleteOrder(originalOrder);
        }
        try {
            order.setStatus(17);
        }
        catch(InputException e12) {
            ErrorLog.logWarning(OrderManager.logger4,e12);
        }
        addOrder(order);
    }
}
