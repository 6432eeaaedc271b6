/*
 * Closes positions with the DEMO, VIRTUAL and a local paper broker through the program's own
 * dialogs, and checks a refused order, a confirmed warning and a chart redraw after a fill. One
 * program is started against a StubServer for the whole class and shared by every test, and the
 * tests run in name order. The helper connected connects a broker only when it has no portfolio
 * yet, so later tests reuse the connection. Orders are built by marketOrder and sent through the
 * broker's manager. Results are awaited with waitFor on the position, the order or the shown
 * windows, and dialogs are answered by click on the event thread.
 */
package app.ui;

import static app.ui.OrderTicketJobTest.button;
import static app.ui.OrderTicketJobTest.shown;
import static app.ui.StubServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import General.Broker;
import General.StartApplet;
import General.TextsManager;
import General.orders.Order;
import General.orders.virtual.VirtualBroker;

import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Closing positions with each kind of broker through the program's close paths: the account
 * window's "end all positions" (DEMO, with its validation), the chart summary's exit dialog
 * (VIRTUAL, validation switched off) and the order panel's end-positions dialog (local paper
 * portfolio); an order above the maximum value refused with the server's message.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BrokerCloseJobTest {
    /**
     * Set once before all tests and stopped once after them, so every test sees the brokers,
     * positions and windows left by those before it.
     */
    private static StubServer server;
    private static StartApplet applet;
    private static ChartController app;

    @BeforeClass
    public static void startProgram() throws Exception {
        server = StubServer.start("local");
        applet = new StartApplet(server.base, "local", null, null);
        app = StubServer.launch(applet, null);
    }

    @AfterClass
    public static void stop() {
        StubServer.stop(server, applet);
    }

    /**
     * Looks the broker up by name; an unknown id leaves it null and fails on the next call. It
     * connects only when no portfolio is current, then waits for status 2 and a portfolio.
     */
    private static Broker connected(String id) throws Exception {
        final Broker broker = (Broker) app.brokersByName.get(id);
        if (broker.getCurrentPortfolio() == null) {
            broker.connect("user", "", 0);
            assertTrue(id + " not connected", waitFor(() -> broker.getStatus() == 2 && broker.getCurrentPortfolio() != null));
        }
        return broker;
    }

    /**
     * A stock whose ISIN, code and name are all the id, on the market with id 1.
     */
    private static Instrument2 stock(String id) {
        Instrument2 instrument = new Instrument2();
        instrument.isin = instrument.code = instrument.name = id;
        instrument.type = "STK";
        instrument.contract = (Market) app.marketsById.get("1");
        return instrument;
    }

    /**
     * A market buy of the given volume with order-ticket origin; callers that sell flip it with
     * setBuy(false).
     */
    private static Order marketOrder(Broker broker, Position position, double volume) throws InputException {
        Order order = broker.getManager().createOrder(position);
        order.setType(Order.MARKETORDER);
        order.setBuy(true);
        order.setVolume(volume);
        order.setOrigin(Order.ORDERTICKETORIGIN);
        return order;
    }

    /** Buys on the server and waits until the stream shows the position, and no order of it pending. */
    private static Position bought(Broker broker, String id, double volume) throws Exception {
        final Position position = broker.getManager().getOrCreatePosition(broker.getCurrentPortfolio(), stock(id));
        broker.getManager().sendOrder(marketOrder(broker, position, volume));
        // Exactly one transaction is required, so this suits only a position with no earlier
        // fills; a second purchase of the same id would never satisfy it.
        assertTrue("not bought", waitFor(() -> position.quantity == volume && position.getTransactions().size() == 1
                && java.util.Arrays.stream(position.orders.toArray()).noneMatch(o -> ((Order) o).isOrderPending())));
        return position;
    }

    /**
     * Waits for a window of the class, finds the button with the given text, and clicks it with
     * invokeAndWait so its action has run before the caller goes on.
     */
    private static void click(Class window, String text) throws Exception {
        assertTrue("no " + window.getSimpleName(), waitFor(() -> shown(window) != null));
        final AbstractButton b = button(shown(window), text);
        assertNotNull(text, b);
        SwingUtilities.invokeAndWait(b::doClick);
    }

    /**
     * Returns the first order on the position whose origin is the close-position origin, or null
     * while none exists.
     */
    private static Order closeOrder(Position position) {
        for (Object o : position.orders.toArray()) {
            if (Order.CLOSEPOSITIONORIGIN.equals(((Order) o).getOrigin())) {
                return (Order) o;
            }
        }
        return null;
    }

    /** DEMO: account window, end all positions, OK, then the order is validated: flat, sold at the fill price. */
    @Test
    public void a1DemoPositionClosedFromTheAccountWindow() throws Exception {
        Broker demo = connected("DEMO");
        final Position position = bought(demo, "1001", 10);
        Account account = position.account;
        // Cash before the close, used below to check the proceeds.
        double cash = account.getCashBalance();
        final AccountFrame frame = demo.getGuiManager().getBrokerFrame();
        // Posted with invokeLater so the test thread stays free to find and click the validation
        // window this action leads to.
        SwingUtilities.invokeLater(() -> frame.actionPerformed(new ActionEvent(frame, 0, "MODEACTIONOKMESSAGE")));
        click(OrderValidationFrame.class, TextsManager.getString("order.validateordertitle"));

        // Requires a flat position, with the purchase and the close as its two transactions, and
        // the close order executed.
        assertTrue("not closed", waitFor(() -> position.quantity == 0 && position.getTransactions().size() == 2
                && closeOrder(position) != null && closeOrder(position).isOrderExecuted()));
        Order close = closeOrder(position);
        assertFalse(close.isBuy());
        assertEquals(10, close.getDoneQuantity(), 0);
        assertTrue(close.isOrderExecuted());
        assertEquals(0, position.initialPrice, 0);
        // Cash must rise by ten shares times the fill price, within 0.01; a fill at 50 would add
        // 500.
        assertTrue(waitFor(() -> Math.abs(account.getCashBalance() - cash - 10 * close.getPrice()) < 0.01));
    }

    /** DEMO: the trading options' maximum value is kept by the server, which refuses a larger order with its message. */
    @Test
    public void a2DemoOrderAboveTheMaximumValueIsRefused() throws Exception {
        final Broker demo = connected("DEMO");
        // Sets the maximum order value to 100; the finally block sets it back to 0 so the tests
        // after this one are not refused.
        demo.logMaxTradingValues(100f, 0);
        try {
            // The setting reaches the broker's maxvaluesfororder asynchronously, so it is awaited
            // before the order is sent.
            assertTrue(waitFor(() -> demo.maxvaluesfororder == 100f));
            Position position = demo.getManager().getOrCreatePosition(demo.getCurrentPortfolio(), stock("1004"));
            final Order order = marketOrder(demo, position, 10);
            demo.getManager().sendOrder(order);

            assertTrue("not refused", waitFor(() -> order.getStatus() == Order.REJECTED));
            assertEquals("Order value above the maximum amount 100.00", order.getReasonText());
            // A refused order opens no position.
            assertFalse(position.isOpen());
        } finally {
            demo.logMaxTradingValues(0f, 0);
        }
    }

    /** DEMO: the server warns about a buy above half the cash; ticked and confirmed, the answer goes through and the order is filled. */
    @Test
    public void a3DemoOrderWarningIsConfirmed() throws Exception {
        final Broker demo = connected("DEMO");
        final Position position = demo.getManager().getOrCreatePosition(demo.getCurrentPortfolio(), stock("1003"));
        final Order order = marketOrder(demo, position, 500);
        demo.getManager().sendOrder(order);

        // The buy of 500 shares draws the server's warning, and the order must still be unexecuted
        // while the warning is shown.
        assertTrue("no warning", waitFor(() -> shown(HtmlMessageDialog.class) != null));
        final HtmlMessageDialog warning = (HtmlMessageDialog) shown(HtmlMessageDialog.class);
        assertTrue(((javax.swing.JEditorPane) MenuJobsTest.get(warning, "editorPane")).getText().contains("half of your cash"));
        assertFalse(order.isOrderExecuted());
        // MenuJobsTest.get reads the dialog's checkBox field, which is ticked before OK is
        // pressed.
        SwingUtilities.invokeAndWait(((javax.swing.JCheckBox) MenuJobsTest.get(warning, "checkBox"))::doClick);
        click(HtmlMessageDialog.class, TextsManager.getString("common.oktitle"));
        assertTrue("not filled", waitFor(() -> order.isOrderExecuted() && position.quantity == 500));
    }

    /** DEMO: a sale filled on the stream redraws the chart's position label at once, not with the next quote. */
    @Test
    public void a4DemoFillRedrawsTheChartsPositionLabel() throws Exception {
        final Broker demo = connected("DEMO");
        final Position position = bought(demo, "1004", 10);
        final GraphPanel g = app.mainChart.table;
        final float price = (float) position.initialPrice; // the chart's quotes stop at the expiry check: fed here
        SwingUtilities.invokeAndWait(() -> {
            // Three closes around the bought price are shown, and the chart's stock is given the
            // position's ISIN so its label is drawn.
            AlertTest.showStock(g, price - 1, price + 1, price);
            g.mainStock.isin = "1004";
        });
        NavigateTest.bars(g);
        final ChartPanel3 pane = (ChartPanel3) g.chartList.get(0);
        final java.util.concurrent.Callable<int[]> shown = () -> { // the pane's last rendered image, as painted
            // The pane must already have a non-zero size, since BufferedImage refuses a zero width
            // or height; getRGB returns every pixel, row by row.
            final java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(pane.getWidth(), pane.getHeight(), java.awt.image.BufferedImage.TYPE_INT_RGB);
            SwingUtilities.invokeAndWait(() -> pane.paintComponent(image.getGraphics()));
            return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
        };
        final java.awt.Color buy = GridTable.BORDER_COLOR; // the label's fill is the buy colour lightened
        // Each channel is raised by 130 and capped at 255: a channel of 200 becomes 255, and one
        // of 40 becomes 170.
        final int fill = new java.awt.Color(Math.min(255, buy.getRed() + 130), Math.min(255, buy.getGreen() + 130), Math.min(255, buy.getBlue() + 130)).getRGB();
        // A one-element holder, because the lambda below cannot assign a local; it keeps the image
        // with the ten-share label.
        final int[][] ten = new int[1][];
        // Recalculates and repaints on every poll until a pixel of the label colour appears.
        assertTrue("no label", waitFor(() -> {
            pane.recalculate();
            return java.util.stream.IntStream.of(ten[0] = shown.call()).anyMatch(c -> c == fill);
        }));
        // Selling 4 of the 10 shares leaves 6.
        final Order sell = marketOrder(demo, position, 4);
        sell.setBuy(false);
        demo.getManager().sendOrder(sell);

        // There is no recalculation here: the image must change while the only new event is the
        // fill.
        assertTrue("label not redrawn", waitFor(() -> position.quantity == 6 && !java.util.Arrays.equals(shown.call(), ten[0])));
        final int[] six = shown.call();
        // A recalculation afterwards must leave the image as it was, so the redrawn label already
        // showed six shares.
        pane.recalculate();
        assertTrue("label not of the new quantity", java.util.Arrays.equals(shown.call(), six));
    }

    /** Local paper portfolio: order panel, end positions, OK: sold at the last price, profit and cash booked. */
    @Test
    public void b1PaperPositionClosedFromTheOrderPanel() throws Exception {
        // A paper broker is built here rather than taken from brokersByName; with validation off,
        // the close goes out without a validation window.
        final VirtualBroker paper = new VirtualBroker(app, "PAPER");
        paper.init(app);
        paper.closepositionwithoutvalidation = true;
        OrderManager manager = (OrderManager) paper.getManager();
        // createPosition returns the account that holds the position.
        final Account account = manager.createPosition();
        final Position position = manager.getOrCreatePosition(account, stock("1003"));
        Order buy = marketOrder(paper, position, 5);
        // Five shares bought at 20.
        buy.setPrice(20);
        manager.sendOrder(buy);
        // A last price of 26, set after the buy, for the close to use.
        position.instrument.lastQuote = new General.Quote();
        position.instrument.lastQuote.last = 26;

        SwingUtilities.invokeLater(() -> paper.getGuiManager().openRealOrderExitAllFrame(app.frame, account, position.instrument));
        click(EndPositionsDialog.class, TextsManager.getString("common.oktitle"));

        assertTrue("not closed", waitFor(() -> !position.isOpen()));
        assertEquals(26, closeOrder(position).getPrice(), 1e-9);
        assertEquals(2, position.getTransactions().size());
        // The profit is (26 - 20) × 5 = 30, and the account's cash equals it.
        assertEquals(30, ((PositionStatistics) position).getPastProfit(), 1e-9);
        assertEquals(30, account.getCashBalance(), 1e-9);
    }

    /** VIRTUAL: chart summary, exit dialog, close (validation off): the synchronised account is flat. */
    @Test
    public void c1VirtualPositionClosedFromTheChartSummary() throws Exception {
        Broker virtual = connected("VIRTUAL");
        // Validation is off, so the exit dialog's close button sends the order without a
        // validation window.
        virtual.closepositionwithoutvalidation = true;
        final Position position = bought(virtual, "1002", 4);
        // A fresh summary panel for the exit dialog to work with.
        final PortfolioSummaryPanel summary = new PortfolioSummaryPanel(app);
        SwingUtilities.invokeLater(() -> new ExitPositionDialog(app, app.frame, summary).open(position.instrument));
        click(ExitPositionDialog.class, TextsManager.getString("order.closepositiontitle"));

        assertTrue("not closed", waitFor(() -> position.quantity == 0 && position.getTransactions().size() == 2
                && closeOrder(position) != null && closeOrder(position).isOrderExecuted()));
        assertEquals(4, closeOrder(position).getVolume(), 0);
        assertTrue(closeOrder(position).isOrderExecuted());
    }
}
