/*
 * Drives the main chart of a launched applet through zoom, scrolling, axis drags, pane menus,
 * scale, rendering, period codes and network-backed actions; every test starts from the same chart
 * fed with 100 daily closes. start builds the applet, launches its controller, feeds the chart
 * through fedChart and bars, and keeps the first pane as pricePane; stop disposes any window that
 * show opened and then terminates the applet. Tests that need a real layout call show first, which
 * waits until the price pane has a usable value range. Tests that need replies point
 * applet.codeBase at a local HttpServer or StubServer and poll until requests or replies arrive
 * before asserting.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import General.Quote;
import General.StartApplet;
import General.orders.virtual.VirtualBroker;

import com.sun.net.httpserver.HttpServer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Chart navigation and view on a chart fed with 100 daily quotes. */
public class NavigateTest {
    StartApplet applet;
    ChartController c;
    GraphPanel g;
    /**
     * First pane of the fed chart; the pane tests compare chart order and window membership
     * against this instance.
     */
    ChartPanel3 pricePane;
    javax.swing.JFrame frame;

    @Before
    public void start() throws Exception {
        // The initial codeBase is a loopback address; tests that need answers overwrite
        // applet.codeBase with a started server's base before triggering any request.
        applet = new StartApplet("http://127.0.0.1:9/charts/", "KEY1", null, null);
        c = AlertTest.launch(applet);
        g = fedChart(c);
        pricePane = (ChartPanel3) g.chartList.get(0);
    }

    /** The main chart of c, showing 100 daily quotes, with its bars laid out (see bars). */
    public static GraphPanel fedChart(ChartController c) throws Exception {
        c.currentModel = new ModelState(c, "0", "@@INITIALMODEL@@", true);
        GraphPanel g = c.mainChart.table;
        // i % 7 cycles 0..6, so closes run 10,11,...,16,10,...; bar 20 is 16, bar 40 is 15 and bar
        // 41 is 16, values the compare test relies on.
        float[] closes = new float[100];
        for (int i = 0; i < closes.length; i++)
            closes[i] = 10 + i % 7;
        AlertTest.showStock(g, closes);
        bars(g);
        return g;
    }

    @After
    public void stop() {
        if (frame != null)
            frame.dispose();
        applet.terminate2();
    }

    /** The bar arrays and the full range as rebuildBars leaves them past the hidden-date check. */
    static void bars(GraphPanel g) throws Exception {
        // All three time arrays share one array, so with no hidden dates index i means the same
        // bar in each.
        g.displayTimes = g.allTimes = g.dataTimes;
        // barWeights is private and is set by reflection to one weight of 1 per bar, so every bar
        // gets the same share of the width.
        Field f = GraphPanel.class.getDeclaredField("barWeights");
        f.setAccessible(true);
        float[] w = new float[g.allTimes.length];
        Arrays.fill(w, 1);
        f.set(g, w);
        // The 600 pixel width is set by hand before any layout; the range 0..lastIndex then shows
        // all 100 bars as 0..99, the start the zoom and drag tests assume.
        g.pixelWidth = 600;
        g.setVisibleRange(0, g.lastIndex, 0, true);
    }

    /** Shows the chart in a window on the given scale (2 percent, from the first visible bar) until the price pane has published a value range for that view. */
    void show(int scale) throws Exception {
        // Kept in the field so stop disposes the window even when an assertion fails.
        frame = new javax.swing.JFrame();
        frame.add(c.mainChart);
        frame.setSize(800, 600);
        frame.setVisible(true);
        pricePane.setScaleAndDecimals(scale, 3);
        // With refMode 1 and the range below starting at bar 20, bar 20 is the reference the
        // compare test expects to format as 100.
        pricePane.refMode = 1;
        g.setVisibleRange(20, 99, 0, true);
        // Always recalculates at least once, then stops once high exceeds low and the plot has
        // height; after 40 rounds of 50 ms (about 2 seconds) it gives up silently and the test's
        // own assertions report the failure.
        for (int i = 0; i < 40 && (i == 0 || !(pricePane.valueRange.high > pricePane.valueRange.low && pricePane.plotHeight > 0)); i++) {
            Thread.sleep(50);
            pricePane.recalculate();
        }
    }

    static MouseEvent mouse(Component on, int id, int x, int y) {
        // A single left-button click at the given point, at time 0, never a popup trigger.
        return new MouseEvent(on, id, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1);
    }

    /** The zoom buttons halve and widen the visible range; the end stays on the last quote. */
    @Test
    public void zoomButtonsNarrowAndWidenTheRange() {
        // From the full 0..99 view, action 6 keeps the end at 99 and halves the span to 50 bars,
        // 50..99.
        g.searchIfNotEmpty(6, false);
        assertEquals(50, g.firstVisibleIndex);
        assertEquals(99, g.endVisibleIndex);
        // Action 7 widens again; only the end is pinned, so the start is allowed any value up to
        // 2.
        g.searchIfNotEmpty(7, false);
        assertEquals(99, g.endVisibleIndex);
        assertTrue(g.firstVisibleIndex <= 2);
    }

    @Test
    public void zoomingInKeepsTheLastTwoQuotesInView() {
        // Twelve halvings of a 100-bar span would go below one bar; the view must stop at two or
        // three bars, ending on the last quote.
        for (int i = 0; i < 12; i++)
            g.zoomIn(2);
        assertEquals(99, g.endVisibleIndex);
        assertTrue(g.firstVisibleIndex >= 97 && g.firstVisibleIndex <= 98);
    }

    /** Zoom tool (mode 0): the bars between press and release become the view. */
    @Test
    public void zoomDragShowsTheSelectedBars() {
        // With the first visible bar at 0 the anchor is bar 60; scrollBy(10) with an anchor set
        // gives the view 10..60, the two bars becoming its ends.
        g.dragAnchor = g.firstVisibleIndex + 60;
        g.scrollBy(10);
        assertEquals(10, g.firstVisibleIndex);
        assertEquals(60, g.endVisibleIndex);
    }

    /** Dragging the time axis from its right half to the right pulls the end back. */
    @Test
    public void timeAxisDragMovesTheEnd() throws Exception {
        // The time axis is private to GraphPanel and is read by reflection.
        Field f = GraphPanel.class.getDeclaredField("chartPanel");
        f.setAccessible(true);
        ChartPanel2 axis = (ChartPanel2) f.get(g);
        // Press at bar 80's x (right half of 0..99), drag ten bars right; the end falls by ten, 99
        // to 89, and the start stays 0.
        int from = g.visibleXs[80], to = g.visibleXs[90];
        axis.mousePressed(mouse(axis, MouseEvent.MOUSE_PRESSED, from, 5));
        axis.mouseDragged(mouse(axis, MouseEvent.MOUSE_DRAGGED, to, 5));
        axis.mouseReleased(mouse(axis, MouseEvent.MOUSE_RELEASED, to, 5));
        assertEquals(0, g.firstVisibleIndex);
        assertEquals(89, g.endVisibleIndex);
    }

    /** The time axis under the panes is laid out with the height of its labels, measured at the start. */
    @Test
    public void timeAxisIsLaidOutUnderThePanes() throws Exception {
        show(2);
        ChartPanel2 axis = (ChartPanel2) MenuJobsTest.get(g, "chartPanel");
        assertTrue(axis.isShowing());
        // Expected height is the label font height FontManager.heights[1] plus 4 pixels.
        assertEquals(FontManager.heights[1] + 4, axis.getHeight());
    }

    /**
     * Choosing "Tick by tick" asks the stand-in's ticks script for the day before the ticks the
     * chart's entry holds (back to the start date, here the maximum); they go in front of them.
     */
    @Test
    public void tickByTickAsksForTheEarlierTicks() throws Exception {
        StubServer server = StubServer.start("KEY1");
        try {
            applet.codeBase = server.base;
            g.stocks[0].isin = "1001";
            final SeriesCache cache = (SeriesCache) g.stocks[0].logic;
            General.Tick held = new General.Tick();
            // The date's part above the last six digits is the day; the wait below expects the
            // first fetched tick to fall on the day before the held tick's day.
            held.date = 20160106100000L;
            cache.ticks = new General.Tick[] {held};
            cache.active = true;
            // Index 19 selects the furthest start date, so nothing limits how far back the request
            // may go.
            g.startDataCombo.selectIndex(19);
            SwingUtilities.invokeAndWait(() -> g.dateScaleCombo.setSelectedItem(g.tickByTickItem));
            assertTrue(StubServer.waitFor(() -> cache.ticks.length > 1 && cache.ticks[0].date / 1000000L == 20160105L));
            // The held tick stays last and by identity: fetched ticks are placed in front, not
            // merged over it.
            assertSame(held, cache.ticks[cache.ticks.length - 1]);
        } finally {
            server.stop();
        }
    }

    /** The load that follows choosing "Tick by tick" on a daily chart asks the trades script for the ticks, not the old scale's quotes. */
    @Test
    public void tickByTickLoadAsksForTheTicks() throws Exception {
        final List<String> asked = new CopyOnWriteArrayList<String>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Records every request URI and answers 200 with no body, so only the first request's URI
        // matters to the assertion.
        server.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().toString());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            applet.codeBase = "http://127.0.0.1:" + server.getAddress().getPort() + "/charts/";
            g.stocks[0].isin = "1001";
            SwingUtilities.invokeAndWait(() -> g.dateScaleCombo.setSelectedItem(g.tickByTickItem));
            assertTrue(StubServer.waitFor(() -> !asked.isEmpty()));
        } finally {
            server.stop(0);
        }
        // The URI is the failure message, so a wrong script or parameters show up directly.
        assertTrue(asked.get(0), asked.get(0).startsWith("/charts/applet_trades_push.cgi?key=KEY1&id0=1001"));
    }

    /** The pane menu's maximise/reduce item, as a right click on the pane's title shows it. */
    javax.swing.JMenuItem maxMinItemOf(final ChartPanel3 pane) throws Exception {
        final ChartPopupMenu2 menu = c.chartPopupMenu;
        // The menu's target fields are filled on the event thread before showMenu, which sets up
        // the item for this pane.
        SwingUtilities.invokeAndWait(() -> {
            menu.seriesItem = pane;
            menu.indicator = pane.selectedIndicator;
            menu.chartIndex = 0;
            menu.window = g;
            menu.showMenu(mouse(pane, MouseEvent.MOUSE_PRESSED, 5, 5));
        });
        // Read after showMenu, so the item reflects the pane's current maximised or reduced state.
        return (javax.swing.JMenuItem) MenuJobsTest.get(menu, "maxMinItem");
    }

    /** The pane menu maximises one pane, then reduces to all again; removing a pane drops it. */
    @Test
    public void maximiseReduceAndRemovePane() throws Exception {
        // Indicator 8 opens in a second pane, index 1 of chartList.
        g.addIndicatorNamed((String) c.indicatorIdsByNumber.get("8"), false, -1);
        ChartPanel3 rsiPane = (ChartPanel3) g.chartList.get(1);
        // Maximising leaves the RSI pane as the only pane inside g.
        SwingUtilities.invokeAndWait(maxMinItemOf(rsiPane)::doClick);
        assertTrue(SwingUtilities.isDescendingFrom(rsiPane, g));
        assertFalse(SwingUtilities.isDescendingFrom(pricePane, g));
        // The menu is shown again, so the same item now acts as reduce and must be enabled.
        javax.swing.JMenuItem reduce = maxMinItemOf(rsiPane);
        assertTrue("Reduce chart is greyed out", reduce.isEnabled());
        SwingUtilities.invokeAndWait(reduce::doClick);
        assertTrue(SwingUtilities.isDescendingFrom(pricePane, g));
        // Removal drops the pane both from chartList and from the component tree.
        rsiPane.removeFromChart(false);
        assertEquals(Arrays.asList(pricePane), new java.util.ArrayList<Object>(g.chartList));
        assertFalse(SwingUtilities.isDescendingFrom(rsiPane, g));
    }

    /** Dropping a dragged pane header on another pane swaps the two panes. */
    @Test
    public void draggingAPaneOntoAnotherSwapsThem() throws Exception {
        g.addIndicatorNamed((String) c.indicatorIdsByNumber.get("8"), false, -1);
        ChartPanel3 rsiPane = (ChartPanel3) g.chartList.get(1);
        show(0);
        g.mode = 103;
        // The drop point is converted into pricePane's coordinates: 10 pixels below the RSI pane's
        // top on screen.
        int y = rsiPane.getLocationOnScreen().y + 10 - pricePane.getLocationOnScreen().y;
        // With g.mode set to 103 the release is handled as a header drop on the pane lying under
        // that point.
        pricePane.mouseReleased(mouse(pricePane, MouseEvent.MOUSE_RELEASED, 10, y));
        assertEquals(Arrays.asList(rsiPane, pricePane), new java.util.ArrayList<Object>(g.chartList));
        // The moved pane's position field follows its new index 1.
        assertEquals(1, pricePane.position);
    }

    /** Hiding the objects toolbar of a chart survives the next layout rebuild. */
    @Test
    public void objectsToolbarStaysAsSet() throws Exception {
        // On the event thread: the shown window's layout raced with the rebuild from the test thread.
        SwingUtilities.invokeAndWait(() -> {
            // The inactive state must survive rebuildLayout, not be reset by it.
            c.mainChart.setActive(false);
            c.mainChart.rebuildLayout();
        });
        assertFalse(c.mainChart.isActive());
    }

    /** A narrow broker window puts the order panel under the header, a wide one beside it. */
    @Test
    public void resizingAnIndicatorWindowPlacesTheOrderPanel() throws Exception {
        // A VirtualBroker makes the indicator window build an order panel whose placement is
        // checked.
        c.brokerEnabled = true;
        c.broker = new VirtualBroker(c, "VIRTUAL");
        c.broker.init(c);
        // On the event thread, where Swing lays the window out; from the test thread the layout raced with it.
        SwingUtilities.invokeAndWait(() -> {
            IndicatorWindow w = new IndicatorWindow(c, true);
            BorderLayout layout = (BorderLayout) w.centerPanel.getLayout();
            // The resize handler is called directly after each setSize, so placement is checked
            // without waiting for queued events.
            w.setSize(200, 300);
            w.componentResized(new ComponentEvent(w, ComponentEvent.COMPONENT_RESIZED));
            // The layout is fetched again after each resize instead of reusing the first
            // reference.
            layout = (BorderLayout) w.centerPanel.getLayout();
            assertEquals(BorderLayout.CENTER, layout.getConstraints(w.panel.orderPanel));
            w.setSize(3000, 300);
            w.componentResized(new ComponentEvent(w, ComponentEvent.COMPONENT_RESIZED));
            layout = (BorderLayout) w.centerPanel.getLayout();
            assertEquals(BorderLayout.EAST, layout.getConstraints(w.panel.orderPanel));
            w.dispose();
        });
    }

    /** A compared series on the percent scale is rebased onto the main one at the first visible bar. */
    @Test
    public void compareRebasesTheSecondSeries() throws Exception {
        // Indicator 43 joins the price pane and gets its own series slot n.
        Indicator compare = g.addIndicatorNamed((String) c.indicatorIdsByNumber.get("43"), false, -1);
        assertSame(pricePane, compare.graph);
        int n = compare.stockNumber;
        Quote[] main = g.quoteSeries[0];
        Quote[] other = new Quote[main.length];
        for (int i = 0; i < main.length; i++)
            other[i] = new Quote(main[i].date, main[i].last * 3, main[i].last * 3, main[i].last * 3, main[i].last * 3, 100);
        g.quoteSeries[n] = other;
        show(2);
        // Bars 40 and 41 (15 and 16) must be at least a pixel apart, proving the scale isn't flat.
        assertNotEquals(pricePane.valueToY(main[40].last, 0), pricePane.valueToY(main[41].last, 0), 1f);
        // Rebased at bar 20: main 15/16 and other 45/48 are the same percentage, so both land on
        // the same y.
        assertEquals(pricePane.valueToY(main[40].last, 0), pricePane.valueToY(other[40].last, n), 0.01f);
        // At the reference bar the second series formats as 100.
        assertEquals("100", pricePane.formatValue(other[20].last, 0, false, n).trim());
    }

    /** Adding Price compare, or Spread, opens the search; the instrument picked there is asked from the stand-in into the indicator's slot. */
    @Test
    public void compareAndSpreadAskForTheirInstrument() throws Exception {
        StubServer server = StubServer.start("KEY1");
        try {
            // The applet from start is shut down and replaced by one whose codeBase is the
            // server's.
            StubServer.shutDown(applet::terminate2);
            applet = new StartApplet(server.base, "KEY1", null, null);
            c = StubServer.launch(applet, null);
            // the workspace's model has built the price pane, which fedChart then feeds
            assertTrue(StubServer.waitFor(() -> c.pendingModel == null && c.applyingModel == null && c.mainChart.table.chartList.size() > 0
                && ((ChartPanel3) c.mainChart.table.chartList.get(0)).selectedIndicator != null));
            g = fedChart(c);
            // Each job pairs an indicator number with the instrument code typed into the search:
            // 43 with BOLT, 53 with ACME.
            for (String[] job : new String[][] {{"43", "BOLT"}, {"53", "ACME"}}) {
                final String type = job[0], code = job[1];
                // A one-slot array carries the indicator created on the event thread back to the
                // test thread.
                final Indicator[] added = new Indicator[1];
                SwingUtilities.invokeAndWait(() -> added[0] = g.addIndicatorNamed((String) c.indicatorIdsByNumber.get(type), true, -1));
                // the indicator's own opening (after its pane's render), not the last search's window, which its reply may show again
                assertTrue(type, StubServer.waitFor(() -> c.searchDialog.isShowing() && c.searchDialog.searchMode == 5 && c.searchDialog.selectionIndex == added[0].stockNumber
                    && General.TextsManager.getString("common.searchvaluetitle").equals(c.searchDialog.getTitle())));
                final GridTable results = c.searchDialog.resultView;
                // The old rows object is kept so new results are recognised by identity, not by
                // content.
                final ListStack before = results.rows;
                SwingUtilities.invokeAndWait(() -> {
                    c.searchDialog.criteriaPanel.searchField.setText(code);
                    new SearchButtonAction(c.searchDialog.criteriaPanel).actionPerformed(null);
                });
                assertTrue(type, StubServer.waitFor(() -> results.rows != before && results.rows.size() == 1 && c.searchDialog.isShowing()));
                final DataFetcher[] load = new DataFetcher[1];
                SwingUtilities.invokeAndWait(() -> {
                    // Selecting the only row and applying queues a load; the first pending command
                    // is taken as that DataFetcher.
                    results.selectedItems.add(results.rows.get(0));
                    results.applyData(false, true);
                    load[0] = (DataFetcher) c.pendingCommands[0];
                });
                // The load must fill the indicator's own series slot.
                assertEquals(added[0].stockNumber, load[0].targetIndex);
                final Instrument2 asked = (Instrument2) load[0].stocks.get(0);
                assertEquals(code, asked.code);
                // the stand-in's reply was read (its previous close); its quotes then meet the expiry check
                assertTrue(type, StubServer.waitFor(() -> asked.change != 0));
            }
        } finally {
            StubServer.stop(server, applet);
        }
    }

    /** Dragging the upper half of the value axis fixes the scale and moves its top; release unlocks it. */
    @Test
    public void valueAxisDragMovesTheTopOfTheScale() throws Exception {
        show(0);
        // The value axis is private and is read by reflection.
        Field f = ChartPanel3.class.getDeclaredField("rightAxis");
        f.setAccessible(true);
        ScaleCanvas axis = (ScaleCanvas) f.get(pricePane);
        assertFalse(pricePane.scaleLocked);
        float high = pricePane.valueRange.high;
        // The press at y 20 lies in the upper half; dragging 100 pixels down locks the scale and
        // raises its top above the earlier high.
        axis.mousePressed(mouse(axis, MouseEvent.MOUSE_PRESSED, 5, 20));
        axis.mouseDragged(mouse(axis, MouseEvent.MOUSE_DRAGGED, 5, 120));
        assertTrue(pricePane.scaleLocked);
        assertTrue(pricePane.maxBound > high);
        // Release clears the lock, while manualScale stays set so the moved top is kept.
        axis.mouseReleased(mouse(axis, MouseEvent.MOUSE_RELEASED, 5, 120));
        assertFalse(pricePane.scaleLocked);
        assertTrue(pricePane.manualScale);
    }

    /** The chart renders to an image of the asked size with the price curve drawn on it. */
    @Test
    public void chartRendersToAnImage() {
        BufferedImage image = (BufferedImage) g.renderChartImage(400, 300, false);
        assertEquals(400, image.getWidth());
        assertEquals(300, image.getHeight());
        // The corner pixel serves as background; any pixel differing from it counts as drawn, and
        // both loops stop at the first one.
        int corner = image.getRGB(0, 0);
        boolean drawn = false;
        for (int x = 0; x < 400 && !drawn; x++)
            for (int y = 0; y < 300 && !drawn; y++)
                drawn = image.getRGB(x, y) != corner;
        assertTrue(drawn);
    }

    /** Sending the mail uploads the chart image, then asks the mail script with the recipients and subject. */
    @Test
    public void mailSendsTheImageThenTheMailRequest() throws Exception {
        final List<String> asked = new CopyOnWriteArrayList<String>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The body is read fully; the image upload gets back a page reference with id 77 and every
        // other request gets OK, so 77 must reappear in the mail request.
        server.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI().toString());
            exchange.getRequestBody().readAllBytes();
            byte[] reply = (exchange.getRequestURI().getPath().endsWith("applet_img.phtml") ? "preview.phtml?id=77" : "OK").getBytes();
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        try {
            applet.codeBase = "http://127.0.0.1:" + server.getAddress().getPort() + "/charts/";
            c.mailContacts.add("a@b.fr");
            // Posted without waiting; the test thread polls up to 100 times 50 ms, about 5
            // seconds, for both requests.
            SwingUtilities.invokeLater(() -> {
                c.mailDialog.loadTarget(g);
                c.mailDialog.contactList.setSelectedIndex(0);
                c.mailDialog.actionPerformed(new ActionEvent(c.mailDialog, 0, "MODEACTIONSENDMAIL"));
            });
            for (int i = 0; i < 100 && asked.size() < 2; i++)
                Thread.sleep(50);
        } finally {
            server.stop(0);
        }
        // Order matters: the image upload comes first, then the mail request.
        assertTrue(asked.get(0).startsWith("/charts/applet_img.phtml?key=KEY1"));
        assertTrue(asked.get(1), asked.get(1).startsWith("/charts/applet_email.phtml?key=KEY1"));
        // The recipient appears URL-encoded, with its at sign as %40.
        assertTrue(asked.get(1).contains("&id=77&emails=a%40b.fr&subject="));
    }

    /** The chart toolbar holds the link, options and mail buttons; mail opens the mail dialog, whose contact list refuses an invalid address and sends to the two chosen. */
    @Test
    public void toolbarMailOpensTheDialogThatTakesTwoValidAddresses() throws Exception {
        ToolbarButton mail = null;
        List<Integer> modes = new java.util.ArrayList<Integer>();
        // Collects the modes of all toolbar buttons; the button with mode 22 is the mail button.
        for (Component k : g.topPanel.getComponents())
            if (k instanceof ToolbarButton) {
                modes.add(((ToolbarButton) k).mode);
                if (((ToolbarButton) k).mode == 22)
                    mail = (ToolbarButton) k;
            }
        assertTrue(modes.toString(), modes.containsAll(Arrays.asList(13, 20, 22)));
        final ToolbarButton button = mail;
        final MailDialog dialog = c.mailDialog;
        final javax.swing.JTextField address = (javax.swing.JTextField) MenuJobsTest.get(dialog, "newContactField");
        SwingUtilities.invokeAndWait(() -> button.mousePressed(mouse(button, MouseEvent.MOUSE_PRESSED, 5, 5)));
        assertTrue(dialog.isVisible());
        // Three entries are confirmed in turn; the invalid middle one must be refused and the two
        // valid ones kept in order.
        for (String typed : new String[] {"a@b.fr", "not an address", "c@d.fr"})
            SwingUtilities.invokeAndWait(() -> {
                address.setText(typed);
                dialog.actionPerformed(new ActionEvent(dialog, 0, "MODEACTIONCONFIRMADDCONTACT"));
            });
        assertEquals(Arrays.asList("a@b.fr", "c@d.fr"), c.mailContacts);
        // Selecting both contacts fills the message area with them joined by a comma.
        SwingUtilities.invokeAndWait(() -> dialog.contactList.setSelectionInterval(0, 1));
        assertEquals("a@b.fr,c@d.fr", dialog.messageArea.getText());
    }

    @Test
    public void periodCodesMapToChartPeriods() {
        // Intraday code 120 with one unit maps to period 2 with 2 units; code 45 maps to period
        // -4.
        assertEquals(2, GraphPanel.toChartPeriod(true, 120, 1).getPeriod());
        assertEquals(2, GraphPanel.toChartPeriod(true, 120, 1).getNbunits());
        assertEquals(-4, GraphPanel.toChartPeriod(true, 45, 1).getPeriod());
        // Non-intraday codes map too: 7 gives period 4, while 3 with 3 units gives -6.
        assertEquals(4, GraphPanel.toChartPeriod(false, 7, 1).getPeriod());
        assertEquals(-6, GraphPanel.toChartPeriod(false, 3, 3).getPeriod());
        assertNotEquals(GraphPanel.toChartPeriod(true, 5, 1).getPeriod(), GraphPanel.toChartPeriod(true, 7, 1).getPeriod());
    }
}
