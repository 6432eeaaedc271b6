/*
 * Checks a broker's order manager on its own, with no server or window. Market orders given to
 * addOrder fill at once and move the position's quantity, entry price, booked profit and account
 * cash. Each test gets a fresh TestBroker, manager and account from setUp, makes a stock by ISIN,
 * opens its position with getOrCreatePosition and adds orders built by the order helper. Later
 * tests check the limits on open positions, per portfolio and over all portfolios, and the closing
 * order a position builds for itself.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import General.Broker;
import General.orders.Order;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * The virtual broker's manager: orders fill at once and build the position.
 */
public class OrderManagerTest {
    private OrderManager manager;
    private Account account;

    /**
     * A Broker whose getManager returns an OrderManager built on the broker itself, so manager and
     * broker are paired from construction.
     */
    private static final class TestBroker extends Broker {
        OrderManager manager = new OrderManager(this);

        public PortfolioManager getManager() {
            return manager;
        }
    }

    private static Instrument2 stock(String isin) {
        Instrument2 instrument = new Instrument2();
        instrument.isin = isin;
        instrument.code = isin;
        instrument.name = isin;
        instrument.type = "STK";
        return instrument;
    }

    /**
     * Every order is a market order with the given side, volume and price, and the tests expect
     * addOrder to fill it at once.
     */
    private Order order(Position position, long date, boolean buy, double volume, double price) throws InputException {
        Order order = manager.createOrder(position);
        order.setDate(date);
        order.setBuy(buy);
        order.setVolume(volume);
        order.setPrice(price);
        order.setType(Order.MARKETORDER);
        return order;
    }

    @Before
    public void setUp() {
        // A new broker for each test keeps orders and positions from carrying over between tests.
        // createPosition returns the Account the tests trade in.
        manager = new TestBroker().manager;
        account = manager.createPosition();
    }

    @Test
    public void placedOrderFillsAndBuildsThePosition() throws Exception {
        final List events = new ArrayList();
        // Collects each PositionOrderItem the manager reports. A single buy must produce exactly
        // one item, of type 0.
        manager.addListener(new DataVisitor() {
            public void accept2(PositionOrderItem item) {
                events.add(item);
            }
        });
        Position position = manager.getOrCreatePosition(account, stock("FR0000000001"));
        Order buy = order(position, 20260115093000L, true, 10, 50);
        manager.addOrder(buy);

        assertTrue(buy.isOrderExecuted());
        assertEquals(10, buy.getDoneQuantity(), 0);
        assertEquals(10, position.quantity, 0);
        assertEquals(50, position.initialPrice, 0);
        assertEquals(1, manager.getOrders().size());
        // The account created in setUp becomes the selected one.
        assertSame(account, manager.getSelectedAccount());
        assertEquals(1, events.size());
        assertEquals(0, ((PositionOrderItem) events.get(0)).type);
    }

    @Test
    public void sellingPartBooksTheProfitAndKeepsTheEntryPrice() throws Exception {
        Position position = manager.getOrCreatePosition(account, stock("FR0000000002"));
        manager.addOrder(order(position, 20260115093000L, true, 10, 50));
        manager.addOrder(order(position, 20260116093000L, false, 4, 60));

        // 10 bought minus 4 sold leaves 6. The entry price stays 50, and the booked profit is 4 ×
        // (60 − 50) = 40.
        assertEquals(6, position.quantity, 0);
        assertEquals(50, position.initialPrice, 0);
        assertEquals(40, ((PositionStatistics) position).getPastProfit(), 1e-9);
        // 10 bought at 50, 4 sold at 60: 0 - 500 + 240.
        assertEquals(-260, account.getCashBalance(), 1e-9);
    }

    @Test
    public void deletedOrderUndoesItsTransaction() throws Exception {
        Position position = manager.getOrCreatePosition(account, stock("FR0000000003"));
        manager.addOrder(order(position, 20260115093000L, true, 10, 50));
        Order sell = order(position, 20260116093000L, false, 10, 60);
        manager.addOrder(sell);
        // Selling all 10 closes the position. Deleting that sell must reopen it with the 10 bought
        // and leave only the buy in the order list.
        assertFalse(position.isOpen());

        manager.deleteOrder(sell);

        assertEquals(10, position.quantity, 0);
        assertEquals(1, manager.getOrders().size());
    }

    @Test
    public void aPortfolioHoldsAtMostFiftyOpenPositions() throws Exception {
        // i runs from 0 to 50, so 51 one-share positions are opened and all must be accepted
        // before the next one is expected to throw.
        for (int i = 0; i <= 50; i++) {
            Position position = manager.getOrCreatePosition(account, stock("XX" + (1000 + i)));
            manager.addOrder(order(position, 20260115093000L, true, 1, 10));
        }
        Position extra = manager.getOrCreatePosition(account, stock("XX2000"));
        try {
            manager.addOrder(order(extra, 20260115093000L, true, 1, 10));
            fail("a 52nd open position was accepted");
        } catch (IllegalArgumentException e) {
            // A refused order leaves its position closed.
            assertFalse(extra.isOpen());
        }
    }

    @Test
    public void closingOrderSellsTheWholeLongPosition() throws Exception {
        Position position = manager.getOrCreatePosition(account, stock("FR0000000004"));
        manager.addOrder(order(position, 20260115093000L, true, 7, 20));

        // createOrder on a long position of 7 gives a sell of 7 marked with the close-position
        // origin.
        Order close = position.createOrder();

        assertFalse(close.isBuy());
        assertEquals(7, close.getVolume(), 0);
        assertEquals(Order.CLOSEPOSITIONORIGIN, close.getOrigin());
    }

    @Test
    public void allPortfoliosHoldAtMostHundredTwentyOpenPositions() throws Exception {
        int count = 0;
        // At most 41 buys go into each new portfolio: 41 + 41 + 39 = 121 positions over three
        // portfolios. Each portfolio stays under its own limit, so the refusal in a fourth
        // portfolio comes from the overall limit, and its message is checked word for word.
        while (count < 121) {
            Account portfolio = manager.createPosition();
            for (int i = 0; i < 41 && count < 121; i++, count++) {
                manager.addOrder(order(manager.getOrCreatePosition(portfolio, stock("YY" + count)), 20260115093000L, true, 1, 10));
            }
        }
        Position extra = manager.getOrCreatePosition(manager.createPosition(), stock("YY2000"));
        try {
            manager.addOrder(order(extra, 20260115093000L, true, 1, 10));
            fail("a 122nd open position was accepted");
        } catch (IllegalArgumentException e) {
            assertEquals("You cannot have more than 120 open positions in all portfolios", e.getMessage());
            assertFalse(extra.isOpen());
        }
    }

    @Test
    public void closingAShortPositionBuysItBackAtTheLastPrice() throws Exception {
        Position position = manager.getOrCreatePosition(account, stock("FR0000000005"));
        // A sell with nothing held opens a short position of 5 at 30. The closing order is
        // expected to take the instrument's last price, set here to 25.
        manager.addOrder(order(position, 20260115093000L, false, 5, 30));
        position.instrument.lastQuote = new General.Quote();
        position.instrument.lastQuote.last = 25;

        Order close = position.createOrder();
        // The closing order is sent with sendOrder and must come out as a buy that fills and
        // closes the position.
        manager.sendOrder(close);

        assertTrue(close.isBuy());
        assertTrue(close.isOrderExecuted());
        assertFalse(position.isOpen());
        assertEquals(2, position.getTransactions().size());
        // 5 sold short at 30, bought back at 25.
        assertEquals(25, ((PositionStatistics) position).getPastProfit(), 1e-9);
        // Cash works out as 5 × 30 = 150 received for the short sale, minus 5 × 25 = 125 paid to
        // buy back, which leaves 25. That equals the profit, since cash in these tests starts at
        // 0.
        assertEquals(25, account.getCashBalance(), 1e-9);
    }
}
