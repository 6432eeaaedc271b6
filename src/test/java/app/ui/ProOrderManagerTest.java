/*
 * Feeds ProOrderManager with server-style documents and checks the accounts, orders, positions and
 * cash it builds from them. Each document holds tagged blocks with a def header of column names
 * and comma-separated DATA rows. doc parses such text and selects its STANDARD section. The result
 * goes to processResponse together with chartList, which holds the one instrument "1001" that the
 * rows' stockid column names. TestBroker empties subscribeAccount, so nothing is subscribed and
 * each test supplies the stream itself.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import General.Broker;
import General.orders.Order;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** A connected broker's stream (order lists, cancel, portfolio) read into the account. */
public class ProOrderManagerTest {
    /**
     * Column order of every order row in these tests; the $-prefixed columns are written as quoted
     * text in the rows, as with the usertype and reason fields.
     */
    private static final String DEF = "orderid,accountid,datetime,untildate,status,direction,qty,stockid,limit,stop,type,$usertype,doneqty,avgprice,convertedprice,tax,$reason,srd";
    private ProOrderManager manager;
    private Account account;
    /**
     * Instruments passed to each processResponse call; setUp adds the stock that the rows refer
     * to.
     */
    private final List chartList = new ArrayList();

    /**
     * The manager is built with this broker and null, and its subscribeAccount does nothing, so
     * the stream comes only from the test.
     */
    private static final class TestBroker extends Broker {
        ProOrderManager manager = new ProOrderManager(this, null) {
            public void subscribeAccount(Account account) { // the stream is fed by the test
            }
        };

        public PortfolioManager getManager() {
            return manager;
        }
    }

    /**
     * Parses the text and selects section STANDARD at index 0 before the document is handed to
     * processResponse.
     */
    private static SectionDocument doc(String text) {
        SectionDocument document = new SectionDocument();
        document.parse(text);
        document.selectSection("STANDARD", 0);
        return document;
    }

    /**
     * Wraps rows in a block of the given name that uses the DEF header, one row per line inside
     * DATA, so orders("CURRENT-ORDERS", row) reads like a current-orders answer.
     */
    private static String orders(String name, String... rows) {
        return "<" + name + " def=\"" + DEF + "\">\n<DATA>\n" + String.join("\n", rows) + "\n</DATA>\n</" + name + ">\n";
    }

    @Before
    public void setUp() {
        // A new TestBroker is made for each test, and account A1 is created on its manager.
        manager = new TestBroker().manager;
        account = manager.createAccount("A1");
        Instrument2 stock = new Instrument2();
        // isin, code and name are all "1001", the value the rows carry in their stockid column.
        stock.isin = stock.code = stock.name = "1001";
        stock.type = "STK";
        stock.decimals = 2;
        stock.contract = new Market();
        stock.contract.code = "1";
        chartList.add(stock);
    }

    @Test
    public void accountsOfTheStreamConnectTheBroker() {
        // A separate broker is used, so its manager starts with no accounts and the size counts
        // only the two streamed rows.
        TestBroker broker = new TestBroker();
        broker.manager.processResponse(chartList, doc("<ACCOUNTS def=\"id,currency,$name,moneyportfolio,srd\">\n<DATA>\n"
                + "B1,EUR,\"Main\",f,f\nB2,EUR,\"Cash\",t,f\n</DATA>\n</ACCOUNTS>\n"));
        assertEquals(2, broker.manager.getAccounts().size());
        // The first listed account, "Main", is expected to become selected.
        assertEquals("Main", broker.manager.getSelectedAccount().name);
        // The row with moneyportfolio t is expected to give a NonOpenablePosition, and reading
        // accounts sets the broker to connected.
        assertTrue(broker.manager.getAccount("B2") instanceof NonOpenablePosition);
        assertEquals(Broker.STATUS_CONNECTED, broker.getStatus());
    }

    @Test
    public void currentOrdersBecomePendingOrdersOfThePositionOnce() {
        String row = "A1-2,A1,261215:101500,-1,PENDING,BUY,5,1001,40.5,,LIM,\"\",0,0,0,0,\"\",f";
        manager.processResponse(chartList, doc(orders("CURRENT-ORDERS", row)));
        // The same row arrives twice, and only one order is expected, so a known order id is not
        // added a second time.
        manager.processResponse(chartList, doc(orders("CURRENT-ORDERS", row)));
        Position position = account.getPosition("1001");
        assertEquals(1, position.orders.size());
        Order order = position.findOrder("A1-2");
        assertTrue(order.isOrderPending());
        assertTrue(order.isBuy());
        assertEquals(40.5, order.getLimit(), 1e-9);
        // The row is BUY 5 with doneqty 0, so 5 is pending on the buy side at index 0.
        assertEquals(5.0, position.getPendingQuantities()[0], 1e-9);
    }

    @Test
    public void aUserTypeReplacesTheTypeAndKeepsTheServerOne() {
        // A1-3 has stop 39 and usertype "STP"; A1-4 has type MKT but usertype "AUTO", which is
        // expected to become its type while MKT is kept under the "Realtype" data key.
        manager.processResponse(chartList, doc(orders("CURRENT-ORDERS",
                "A1-3,A1,261215:101500,-1,PENDING,SELL,2,1001,,39,STP,\"STP\",0,0,0,0,\"\",f",
                "A1-4,A1,261215:101500,-1,PENDING,SELL,2,1001,,39,MKT,\"AUTO\",0,0,0,0,\"\",f")));
        Position position = account.getPosition("1001");
        assertEquals(39.0, position.findOrder("A1-3").getStop(), 1e-9);
        assertEquals("AUTO", position.findOrder("A1-4").getType());
        assertEquals("MKT", position.findOrder("A1-4").getData("Realtype"));
    }

    @Test
    public void aPastOrderCancelsTheKnownPendingOne() {
        manager.processResponse(chartList, doc(orders("CURRENT-ORDERS", "A1-5,A1,261215:101500,-1,PENDING,BUY,5,1001,40.5,,LIM,\"\",0,0,0,0,\"\",f")));
        Order pending = account.getPosition("1001").findOrder("A1-5");
        // A past order with a known id updates the same Order object, which moves to cancelled
        // rather than being replaced.
        manager.processResponse(chartList, doc(orders("PAST-ORDERS", "A1-5,A1,261215:101500,-1,CANCELLED,BUY,5,1001,40.5,,LIM,\"\",0,0,0,0,\"\",f")));
        assertSame(pending, account.getPosition("1001").findOrder("A1-5"));
        assertTrue(pending.isOrderCancelled());
    }

    @Test
    public void accountPositionsAndCashHistoryMakeThePortfolio() {
        manager.setSelectedAccount(account);
        // Cash balance is expected to equal the cover column, 99537.70, not the balance column,
        // -462.30. The position row gives quantity 10 at price 46.23.
        manager.processResponse(chartList, doc("<ACCOUNT def=\"id,balance,cover\">\n<DATA>\nA1,-462.30,99537.70\n</DATA>\n</ACCOUNT>\n"
                + "<POSITIONS def=\"accountid,stockid,srd,volume,price\">\n<DATA>\nA1,1001,f,10,46.23\n</DATA>\n</POSITIONS>\n"
                + "<CASHHISTORY def=\"accountid,transactionid,date,amount,$description\">\n<DATA>\nA1,1,261215:101500,100000,\"Opening balance\"\n</DATA>\n</CASHHISTORY>\n"));
        Position position = account.getPosition("1001");
        assertEquals(10.0, position.quantity, 1e-9);
        assertEquals(46.23, position.initialPrice, 1e-9);
        assertEquals(99537.70, account.getCashBalance(), 1e-6);
    }

    @Test
    public void cashHistoryRowsGoToTheirOwnAccounts() {
        Account other = manager.createAccount("A2");
        // Each row goes to the account named in its accountid column: 100000 to A1 and 500 to A2.
        manager.processResponse(chartList, doc("<CASHHISTORY def=\"accountid,transactionid,date,amount,$description\">\n<DATA>\n"
                + "A1,1,261215:101500,100000,\"Opening balance\"\nA2,2,261215:101500,500,\"Deposit\"\n</DATA>\n</CASHHISTORY>\n"));
        assertEquals(100000, account.getCashOperationsTotal(), 1e-6);
        assertEquals(500, other.getCashOperationsTotal(), 1e-6);
    }

    @Test
    public void aPositionNoLongerListedIsFlatWithItsFillsAsTransactions() {
        manager.setSelectedAccount(account);
        manager.processResponse(chartList, doc("<POSITIONS def=\"accountid,stockid,srd,volume,price\">\n<DATA>\nA1,1001,f,10,46.23\n</DATA>\n</POSITIONS>\n"));
        String fills = "<TRANSACTIONS def=\"accountid,date,volume,entryprice,convertedprice,tax,stockid,direction,srd\">\n<DATA>\n"
                + "A1,261215:101500,10,46.23,46.23,0,1001,BUY,f\nA1,261215:101500,10,47,47,0,1001,SELL,f\n</DATA>\n</TRANSACTIONS>\n";
        // An empty POSITIONS block after 1001 was held makes that position flat, with quantity and
        // initial price set to 0.
        manager.processResponse(chartList, doc("<POSITIONS def=\"accountid,stockid,srd,volume,price\">\n<DATA>\n</DATA>\n</POSITIONS>\n" + fills));
        manager.processResponse(chartList, doc(fills)); // the stream sends the fills again with each state
        Position position = account.getPosition("1001");
        assertEquals(0.0, position.quantity, 0);
        assertEquals(0.0, position.initialPrice, 0);
        List transactions = position.getTransactions();
        // Two transactions remain although the fills arrived twice; the buy at 46.23 comes first
        // and the sell at 47 second.
        assertEquals(2, transactions.size());
        assertTrue(((Transaction) transactions.get(0)).isBuy());
        assertEquals(47.0, ((Transaction) transactions.get(1)).getPrice(), 1e-9);
    }
}
