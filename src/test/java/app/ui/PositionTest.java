/*
 * Checks how a Position made by an OrderManager reports its orders and figures: pending quantities
 * per side, lookup and removal of orders by id, open and closed state, and profit and value from
 * the last quote and exchange rate. It also checks that the manager clears the selection when the
 * selected account is closed. Each test starts from a fresh manager, account "A1" and one stock
 * position built in setUp.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import General.Broker;
import General.orders.Order;

import org.junit.Before;
import org.junit.Test;

/**
 * Orders and figures of a position as a broker's server reports them.
 */
public class PositionTest {
    private AbstractPortfolioManager manager;
    private Account account;
    private Position position;

    @Before
    public void setUp() {
        // The broker reads the manager field when it is called, so it returns the manager assigned
        // on the next line even though that manager is created after the broker.
        Broker broker = new Broker() {
            public PortfolioManager getManager() {
                return manager;
            }
        };
        manager = new OrderManager(broker);
        account = manager.createAccount("A1");
        Instrument2 instrument = new Instrument2();
        instrument.isin = "FR0000000009";
        instrument.code = "X";
        instrument.type = "STK";
        position = manager.getOrCreatePosition(account, instrument);
    }

    /**
     * Builds a PENDING order on the position but does not add it, so each test calls addOrder
     * itself.
     */
    private Order pending(boolean buy, double volume, double done) throws InputException {
        Order order = manager.createOrder(position);
        order.setBuy(buy);
        order.setVolume(volume);
        order.setDoneQuantity(done);
        order.setStatus(Order.PENDING);
        return order;
    }

    @Test
    public void pendingQuantitiesCountWhatIsLeftOfEachSide() throws Exception {
        position.addOrder(pending(true, 10, 4));
        position.addOrder(pending(false, 3, 0));
        Order done = pending(true, 5, 5);
        done.setStatus(Order.DONE);
        position.addOrder(done);

        // The buy of 10 with 4 done leaves 6 at index 0, the sell of 3 leaves 3 at index 1, and
        // the DONE buy of 5 counts nowhere.
        float[] left = position.getPendingQuantities();

        assertEquals(6, left[0], 0);
        assertEquals(3, left[1], 0);
    }

    @Test
    public void anOrderIsFoundByTheIdItGetsAfterBeingAdded() throws Exception {
        Order order = pending(true, 1, 0);
        position.addOrder(order);
        // The id is set only after the order is added, yet findOrder finds it, so lookup reads the
        // order's current id.
        order.setId("42");

        assertSame(order, position.findOrder("42"));
        assertTrue(position.removeOrder(order));
        assertNull(position.findOrder("42"));
    }

    @Test
    public void aFlatPositionWithAPendingOrderIsNotClosed() throws Exception {
        Order order = pending(true, 1, 0);
        position.addOrder(order);
        // A flat position with a live order is neither open nor closed; it counts as closed only
        // once that order is cancelled.
        assertFalse(position.isOpen());
        assertFalse(position.isClosed());

        order.setStatus(Order.CANCELLED);
        assertTrue(position.isClosed());
    }

    @Test
    public void profitFollowsTheLastPriceAndTheRate() {
        position.setQuantity(-10);
        position.setPrice(20);
        position.instrument.lastQuote = new General.Quote();
        position.instrument.lastQuote.last = 18;

        // Short 10 at 20, last 18: a gain of 20.
        assertEquals(20, position.getProfit(), 1e-6);
        // Value is -10 × 18 = -180, and at rate 0.5 that gives -90.
        position.setExchangeRate(0.5);
        assertEquals(-90, position.getValue(), 1e-6);
    }

    @Test
    public void removingTheSelectedAccountClearsTheSelection() {
        manager.setSelectedAccount(account);

        // Closing by the account id "A1" is expected to return the removed account.
        assertSame(account, manager.closePosition("A1"));

        assertNull(manager.getSelectedAccount());
        assertTrue(manager.getAccounts().isEmpty());
    }
}
