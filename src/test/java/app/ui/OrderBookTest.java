/*
 * Drives the order book and tick-by-tick windows of a program launched against a StubServer with
 * the DEMO broker and a push server parameter, then checks the book sides and the tick table
 * directly. The class setup connects once and gives the chart's main stock a fixed identity. The
 * UI tests open windows through the toolbar, the search bar and the order popup, poll with waitFor
 * until they show, and dispose them at the end so that shown finds only the next test's window.
 * The last two tests build TickBuffer and TimeSeriesIndicator objects by hand, with no server
 * involved.
 */
package app.ui;

import static app.ui.StubServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import General.StartApplet;
import General.Tick;
import General.TextsManager;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The order book levels the push fills, and the tick table of the book and trades windows;
 * the book and tick windows opened by the program's buttons against the stand-in (DEMO broker).
 */
public class OrderBookTest {
    /**
     * Started once for the class and stopped in stop. Every UI test shares this server, program
     * and main stock, so any state a test leaves behind is seen by the next.
     */
    private static StubServer server;
    private static StartApplet applet;
    private static ChartController app;
    private static IndicatorBase2 stock;
    /**
     * Receives the program's messages through launchConnected and StubServer.launch. It is a
     * thread-safe list because assertion messages read it while the tests are still waiting.
     */
    private static final List messages = new CopyOnWriteArrayList();

    @BeforeClass
    public static void startAndConnect() throws Exception {
        server = StubServer.start("local");
        applet = new StartApplet(server.base, "local", null, null);
        // The extra page parameter pairs name the DEMO broker and a push server. The push server's
        // address is the server's base with its scheme prefix and its last character cut off. The
        // wait then requires the program to have asked for a push connection.
        app = OrderTicketJobTest.launchConnected(applet, messages, "broker", "DEMO", "pushserver", server.base.substring("http://".length(), server.base.length() - 1));
        assertTrue("no push", waitFor(() -> app.hasConnectionRequest));
        // The chart shows the stand-in's first Paris stock (its quotes stop at the expiry check: fed here).
        NavigateTest.fedChart(app);
        // The stock gets a fixed identity so that window titles end or start with this name.
        // Decimals 2 makes prices show two decimals, which the cell checks match with a pattern
        // accepting 45.10 or 45,10.
        stock = (IndicatorBase2) app.mainChart.table.mainStock;
        stock.isin = stock.code = "1001";
        stock.name = "Acme Industries";
        stock.contract = (Market) app.marketsById.get("1");
        stock.decimals = 2;
    }

    @AfterClass
    public static void stop() {
        // Stops the server and the program together after every test of the class has run.
        StubServer.stop(server, applet);
    }

    /**
     * Builds a trade at the given time and price with a nonzero volume of 100.
     */
    private static Tick trade(long date, float price) {
        Tick tick = new Tick();
        tick.date = date;
        tick.price = price;
        tick.volume = 100;
        return tick;
    }

    /** The chart toolbar's button of that code, pressed. */
    static void press(final int code) throws Exception {
        // Runs on the event thread and waits for it, so the window the press opens has been
        // requested before the caller starts polling. Every ToolbarButton in the top panel with
        // that mode gets a left-button press. A code that no button has does nothing, and the
        // caller's wait then fails.
        SwingUtilities.invokeAndWait(() -> {
            for (Component c : app.mainChart.table.topPanel.getComponents()) {
                if (c instanceof ToolbarButton && ((ToolbarButton) c).mode == code) {
                    c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK, 2, 2, 1, false, MouseEvent.BUTTON1));
                }
            }
        });
    }

    /** The chart toolbar's order book shows the stand-in's depth; a right click on a price, Sell, gives a ticket at that limit. */
    @Test
    public void toolbarBookShowsDepthAndAPriceFillsATicket() throws Exception {
        // Mode 18 is the toolbar button this test expects to open an OrderBookFrame.
        press(18);
        assertTrue("no order book", waitFor(() -> OrderTicketJobTest.shown(OrderBookFrame.class) != null));
        final OrderBookFrame book = (OrderBookFrame) OrderTicketJobTest.shown(OrderBookFrame.class);
        // The title must end with the stock name set in the class setup.
        assertTrue(book.getTitle(), book.getTitle().endsWith("Acme Industries"));
        // Its options button opens the (modal) options dialog, whose title and boxes read as words.
        SwingUtilities.invokeLater(() -> {
            // The options button is searched among the components of the content pane's first
            // child and matched by mode 15.
            for (Component c : ((java.awt.Container) book.getContentPane().getComponent(0)).getComponents()) {
                if (c instanceof ToolbarButton && ((ToolbarButton) c).mode == 15) {
                    c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK, 2, 2, 1, false, MouseEvent.BUTTON1));
                }
            }
        });
        assertTrue("no options dialog", waitFor(book.optionsDialog::isShowing));
        // rawKeys collects every title, label or button text shaped like a text key, so an empty
        // list means every text was found in the texts.
        assertEquals("[]", OrderTicketJobTest.rawKeys(book.optionsDialog, new java.util.ArrayList()).toString());
        // Hiding the modal dialog on the event thread ends its modal loop and lets the scheduled
        // press return.
        SwingUtilities.invokeAndWait(() -> book.optionsDialog.setVisible(false));
        // The chart's stock is subscribed to the push as DataFetcher.collectStock does in push mode (which
        // nothing turns on: pushAvailable is never set, and collectStockIds stops on GraphPanel.instruments).
        app.pushAvailable = true;
        // Push mode is on only while the stock is queued and the sync thread is started, then
        // turned off again so later tests keep the usual data mode. The sync request maps the
        // stock's isin to id "1".
        app.setPushMode(true);
        app.services.requestQueueB.add(stock);
        Hashtable ids = new Hashtable();
        ids.put(stock.isin, "1");
        new AlertSyncThread(app.services).startSync(ids, false);
        app.setPushMode(false);
        final OrderTablePanel asks = (OrderTablePanel) MenuJobsTest.get(book, "ariAskPanel");
        // The ask side is filled by the push from the server, and five rows is the depth the test
        // expects from it.
        assertTrue("no depth from the stand-in", waitFor(() -> asks.rows.size() == 5));
        // displayOrder maps shown rows to stored rows, so this reads column 1 of the top shown ask
        // row. With decimals 2 that price must have exactly two decimals.
        assertTrue(asks.cellTexts[asks.displayOrder[0]][1], asks.cellTexts[asks.displayOrder[0]][1].matches("\\d+[.,]\\d\\d"));
        // A one-element array, so the event-thread task can hand the level it finds back to the
        // test thread.
        final PriceTick[] level = new PriceTick[1];
        // The row search and the Sell click in the order popup run in one event-thread task, so
        // Sell is clicked right after the popup opens on the price.
        SwingUtilities.invokeAndWait(() -> {
            // Walks down the panel one pixel at a time at x 5 until a row holds a PriceTick, then
            // stops at that first hit. The right-button press, with popupTrigger true, opens the
            // order popup on that price.
            for (int y = 0; level[0] == null && y < asks.getHeight(); y++) {
                if (asks.getItemAt(5, y) instanceof PriceTick) {
                    level[0] = (PriceTick) asks.getItemAt(5, y);
                    asks.mousePressed(new MouseEvent(asks, MouseEvent.MOUSE_PRESSED, 0, 0, 5, y, 1, true, MouseEvent.BUTTON3));
                }
            }
            ((JMenuItem) OrderTicketJobTest.button(app.orderPopup, TextsManager.getString("common.sellbrokerordertitle"))).doClick();
        });
        // Checked after the task, so a panel without price rows fails here rather than on the
        // missing ticket.
        assertNotNull("no price row", level[0]);
        assertTrue("no ticket", waitFor(() -> OrderTicketJobTest.shown(OrderTicket.class) != null));
        final OrderTicket ticket = (OrderTicket) OrderTicketJobTest.shown(OrderTicket.class);
        OrderTypePanel2 kind = (OrderTypePanel2) MenuJobsTest.get(ticket, "kindPanel");
        // The ticket's limit must equal the clicked level's price. The comma is replaced so that a
        // locale writing 45,10 still parses, and the 1e-4 tolerance absorbs the float to double
        // difference.
        assertEquals(level[0].price, Double.parseDouble(kind.getLimitField().getText().replace(',', '.')), 1e-4);
        // Both windows are closed so that shown finds only the windows of later tests.
        SwingUtilities.invokeAndWait(() -> {
            ticket.setVisible(false);
            book.dispose();
        });
    }

    /** The search bar's order book button searches; the picked instrument's book opens. */
    @Test
    public void searchBarOpensTheBookOfThePick() throws Exception {
        final SearchPanel bar = app.search.searchPanel;
        final ToolbarButton bookButton = (ToolbarButton) MenuJobsTest.get(bar, "searchOrderBookButton");
        // The order book button must be a direct child of the search bar, not nested deeper, and
        // must be visible.
        assertTrue("order book button not in the search bar", bookButton.getParent() == bar && bookButton.isVisible());
        SwingUtilities.invokeAndWait(() -> {
            // Typing BOLT and then pressing the order book button starts a search rather than
            // opening a book at once.
            bar.searchField.setText("BOLT");
            bookButton.dispatchEvent(new MouseEvent(bookButton, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK, 2, 2, 1, false, MouseEvent.BUTTON1));
        });
        // The failure message includes the program's messages, to show why no result dialog came
        // up.
        assertTrue("no result dialog " + messages, waitFor(() -> app.searchDialog.isVisible()));
        final GridTable table = app.searchDialog.resultView;
        // Exactly one instrument from the server matches BOLT.
        assertEquals(1, table.rows.size());
        // Selecting the only row and applying it must open the order book of that pick, as
        // asserted next.
        table.selectedItems.add(table.rows.get(0));
        SwingUtilities.invokeAndWait(() -> table.applyData(false, true));
        assertTrue("no order book", waitFor(() -> OrderTicketJobTest.shown(OrderBookFrame.class) != null));
        final OrderBookFrame book = (OrderBookFrame) OrderTicketJobTest.shown(OrderBookFrame.class);
        assertTrue(book.getTitle(), book.getTitle().endsWith("Bolt Energy"));
        SwingUtilities.invokeAndWait(book::dispose);
    }

    /** The chart toolbar's tick-by-tick window lists the instrument's trades. */
    @Test
    public void toolbarTickWindowListsTrades() throws Exception {
        // Mode 17 is the toolbar button this test expects to open a TradesFrame.
        press(17);
        assertTrue("no tick window", waitFor(() -> OrderTicketJobTest.shown(TradesFrame.class) != null));
        final TradesFrame ticks = (TradesFrame) OrderTicketJobTest.shown(TradesFrame.class);
        assertTrue(ticks.getTitle(), ticks.getTitle().startsWith("Acme Industries"));
        // The table's own panel must be showing, not only the window around it.
        assertTrue("the table is shown without its scroll bar", ticks.table.getPanel().isShowing());
        // The trades the window asked the stand-in for stop at the expiry check: fed here as the load merges them.
        SeriesCache cache = (SeriesCache) ticks.stock.logic;
        cache.rawTicks = new Tick[] {trade(20261215100000L, 45.1f), trade(20261215100500L, 45.3f)};
        cache.mergeTicks(false);
        ListStack loaded = new ListStack();
        loaded.add(ticks.stock);
        SwingUtilities.invokeAndWait(() -> app.onTradesLoaded(loaded, new ListStack(), 0, 0, 3));
        // Two trades give two rows. Cell (1,1) holds a price that must show two decimals.
        assertEquals(2, ticks.table.rows.size());
        assertTrue(ticks.table.getCellText(1, 1), ticks.table.getCellText(1, 1).matches("\\d+[.,]\\d\\d"));
        SwingUtilities.invokeAndWait(ticks::dispose);
    }

    /** The tick window's menu searches another instrument; the pick (search mode 7) is shown in that window. */
    @Test
    public void tickWindowMenuSearchesAnotherInstrument() throws Exception {
        // Opens a fresh tick window with the same toolbar mode as toolbarTickWindowListsTrades.
        press(17);
        assertTrue("no tick window", waitFor(() -> OrderTicketJobTest.shown(TradesFrame.class) != null));
        final TradesFrame ticks = (TradesFrame) OrderTicketJobTest.shown(TradesFrame.class);
        // A right-button press with popupTrigger true in the table opens the shared order popup,
        // which must now offer a search item.
        SwingUtilities.invokeAndWait(() -> ticks.table.mousePressed(new MouseEvent(ticks.table, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, true, MouseEvent.BUTTON3)));
        final JMenuItem search = (JMenuItem) OrderTicketJobTest.button(app.orderPopup, TextsManager.getString("common.searchvaluetitle"));
        assertNotNull("no search in the tick window's menu", search);
        SwingUtilities.invokeLater(search::doClick); // the search dialog is modal
        // The wait also checks the search mode, so a search dialog already open in another mode
        // does not pass.
        assertTrue("no search dialog", waitFor(() -> app.searchDialog.isVisible() && app.searchDialog.searchMode == 7));
        SwingUtilities.invokeAndWait(() -> app.searchDialog.criteriaPanel.searchField.setText("BOLT"));
        // The search button is clicked later because the dialog is modal and holds the event
        // thread.
        SwingUtilities.invokeLater(((AbstractButton) MenuJobsTest.get(app.searchDialog.criteriaPanel, "searchButton"))::doClick);
        final GridTable table = app.searchDialog.resultView;
        // Rows are Instrument2 objects. The wait requires the single result to carry code BOLT.
        assertTrue("no result", waitFor(() -> table.rows.size() == 1 && "BOLT".equals(((Instrument2) table.rows.get(0)).code)));
        SwingUtilities.invokeAndWait(() -> {
            table.selectedItems.add(table.rows.get(0));
            table.applyData(false, true);
        });
        // The same TradesFrame object, not a new window, must now have a title starting with Bolt
        // Energy.
        assertTrue(ticks.getTitle(), ticks.getTitle().startsWith("Bolt Energy"));
        SwingUtilities.invokeAndWait(ticks::dispose);
    }

    /**
     * Builds a book level from a price, a quantity and an order count. The quantity goes in time
     * and the count in flags, the fields the book's totals read back.
     */
    private static PriceTick level(float price, long quantity, int orders) {
        PriceTick tick = new PriceTick();
        tick.price = price;
        tick.time = quantity;
        tick.flags = orders;
        return tick;
    }

    @Test
    public void bookSidesAreBestFirstLimitedAndTotalled() {
        // Bid slot 1 is left null, and slot 3 holds a market-order level with price -1 and
        // quantity -5.
        TickBuffer book = new TickBuffer();
        book.bids[0] = level(10.1f, 300, 2);
        book.bids[2] = level(9.9f, 100, 1);
        book.bids[3] = level(-1f, -5, 1); // market-order marker
        book.asks[0] = level(10.2f, 50, 1);
        // With limit 2, the null slot is skipped, so the two levels returned are 10.1 and 9.9.
        assertEquals(2, book.getTicksWithLimit(true, false, 2).size());
        assertEquals(9.9f, ((PriceTick) book.getTicksWithLimit(true, false, 2).get(1)).price, 0f);
        // getTicksBetween returns all three non-null bids, the market-order level included.
        assertEquals(3, book.getTicksBetween(true, false).size());
        // The snapshot totals 300 + 100 = 400 and 2 + 1 = 3 orders. The market-order level's -5
        // and its one order are left out; counting them would give 395 and 4.
        assertEquals(400, book.getSnapshot(true).time);
        assertEquals(3, book.getSnapshot(true).flags);
        // getTickCopy(true) begins with the ask level at 10.2.
        assertEquals(10.2f, ((PriceTick) book.getTickCopy(true).get(0)).price, 0f);
    }

    @Test
    public void tickTableShowsTheVolumeColumnOnlyWithVolumes() throws Exception {
        // allocateInstance on sun.misc.Unsafe makes a ChartController without running any
        // constructor, so every field starts null or zero. The three collections are then filled
        // in by hand before the table is built on this context.
        Field field = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        field.setAccessible(true);
        Object unsafe = field.get(null);
        ChartController context = (ChartController) unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, ChartController.class);
        context.marketTimeOffsets = new Hashtable();
        context.registeredComponents = new Hashtable();
        context.gridTables = new ListStack();
        TimeSeriesIndicator table = new TimeSeriesIndicator(context, 0, false);
        Instrument2 stock = new Instrument2();
        TickBuffer trades = new TickBuffer();
        Tick tick = new Tick();
        tick.price = 10.5f;
        tick.date = 20261215101500L;
        // The first trade has no volume, so after the update the table has one row and column 2 is
        // hidden.
        trades.addTick(tick, 0);
        table.updateWithData(stock, trades.getTicks());
        assertEquals(1, table.rows.size());
        assertFalse(table.columnVisible[2]);
        // The same Tick object is changed and added again, one time unit later and with volume 20.
        // Two rows and a visible column 2 show that a single trade with a volume is enough to show
        // the column.
        tick.date++;
        tick.volume = 20;
        trades.addTick(tick, 0);
        table.updateWithData(stock, trades.getTicks());
        assertEquals(2, table.rows.size());
        assertTrue(table.columnVisible[2]);
    }
}
