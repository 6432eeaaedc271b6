/*
 * Tests APIBroker.getOrderFromAPIOrder against a position built fresh in setUp. Each test builds
 * an APIOrder with fixed stop and limit prices, then checks the side, type, volume, status and
 * validity of the converted order, or checks that a bad code raises InputException.
 */
package JalmeLia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import General.orders.Order;

import org.junit.Before;
import org.junit.Test;

import app.ui.InputException;
import app.ui.Instrument2;
import app.ui.Market;
import app.ui.Position;
import app.ui.TimeLimit;

/** Host orders (APIOrder) become orders of the API broker's portfolio. */
public class APIBrokerTest {

    private APIBroker broker;
    private Position position;

    @Before
    public void setUp() {
        broker = new APIBroker();
        Instrument2 stock = new Instrument2();
        // The chained assignment gives isin, code, symbol and name one shared value; the market
        // and the account use the ITChartsAPI identifiers.
        stock.isin = stock.code = stock.symbol = stock.name = "X1";
        stock.decimals = 4;
        stock.type = "OTHER";
        stock.contract = new Market();
        stock.contract.name = ITChartsAPI.MARKETID;
        // A new broker and account are made before every test, so no order or position carries
        // over between tests.
        position = broker.getManager().getOrCreatePosition(broker.getManager().createAccount(ITChartsAPI.PORTFOLIOID), stock);
    }

    private static APIOrder order(int type, double quantity, int timeInForce) {
        APIOrder order = new APIOrder();
        order.setType(type);
        order.setQuantity(quantity);
        order.setTimeInForce(timeInForce);
        // Both prices are always set, whatever the type, so a limit order can have 12.75 read back
        // as its limit.
        order.setStopPrice(12.5);
        order.setLimitPrice(12.75);
        return order;
    }

    @Test
    public void hostOrderBecomesAPendingOrder() throws InputException {
        Order o = broker.getOrderFromAPIOrder(position, order(APIOrder.LIMIT, 100, APIOrder.GTC));
        assertTrue(o.isBuy());
        assertEquals(Order.LIMITORDER, o.getType());
        assertEquals(12.75, o.getLimit(), 1e-9);
        assertEquals(100, o.getVolume(), 1e-9);
        assertEquals(Order.PENDING, o.getStatus());
        assertEquals(TimeLimit.GTC, o.getValidity());
    }

    @Test
    public void negativeQuantityIsASell() throws InputException {
        Order o = broker.getOrderFromAPIOrder(position, order(APIOrder.STOPLIMIT, -150, APIOrder.GTD));
        assertFalse(o.isBuy());
        // The sign carries the side: a quantity of -150 becomes a sell with volume 150.
        assertEquals(150, o.getVolume(), 1e-9);
        assertEquals(Order.STOPLIMITORDER, o.getType());
        assertEquals(TimeLimit.GTD, o.getValidity());
    }

    @Test
    public void dateWithoutExpirationFallsBackToGoodTillCancelled() throws InputException {
        Order o = broker.getOrderFromAPIOrder(position, order(APIOrder.STOP, 10, APIOrder.DATE));
        assertEquals(TimeLimit.GTC, o.getValidity());
    }

    @Test(expected = InputException.class)
    public void unknownOrderTypeIsRefused() throws InputException {
        // Type 7 must be rejected with InputException rather than mapped to some default.
        broker.getOrderFromAPIOrder(position, order(7, 10, APIOrder.GTC));
    }

    @Test(expected = InputException.class)
    public void unknownTimeInForceIsRefused() throws InputException {
        // In the same way, a time-in-force code of 9 must be refused.
        broker.getOrderFromAPIOrder(position, order(APIOrder.STOP, 10, 9));
    }
}
