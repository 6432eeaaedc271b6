package app.ui;

import static app.ui.StubServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import General.StartApplet;
import General.TextsManager;
import General.orders.Order;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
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
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Trading from a chart against the stand-in's DEMO broker (the page's broker parameter): the
 * chart menu's Buy opens the ticket, a wrong value is refused, the order is sent, listed and drawn;
 * modify and cancel from the order list; the order, log, history, portfolio, account
 * orders and cash windows show the connected account.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OrderTicketJobTest {
    /**
     * Started once, shared by every test, and stopped in stop.
     */
    private static StubServer server;
    private static StartApplet applet;
    private static ChartController app;
    private static IndicatorBase2 stock;
    /**
     * Collects the program's messages so that refusals can be checked by their text.
     */
    private static final List messages = new CopyOnWriteArrayList();

    @BeforeClass
    public static void startAndConnect() throws Exception {
        server = StubServer.start("local");
        applet = new StartApplet(server.base, "local", null, null);
        // Only the broker parameter is passed, and the broker must come out as DEMO.
        app = launchConnected(applet, messages, "broker", "DEMO");
        assertEquals("DEMO", app.broker.id);
        // The chart shows the stand-in's first Paris stock (its quotes stop at the expiry check: fed here).
        app.currentModel = new ModelState(app, "0", "@@INITIALMODEL@@", true);
        SwingUtilities.invokeAndWait(() -> AlertTest.showStock(app.mainChart.table, 44, 45, 46));
        stock = (IndicatorBase2) app.mainChart.table.mainStock;
        // The main stock gets a fixed identity and the market with id "1", so orders and window
        // titles refer to Acme Industries.
        stock.isin = stock.code = "1001";
        stock.name = "Acme Industries";
        stock.contract = (Market) app.marketsById.get("1");
    }

    /** Launches the program with these page parameters (name, value, ...) against the stand-in and connects its broker. */
    static ChartController launchConnected(StartApplet applet, List messages, String... page) throws Exception {
        // Replaces the private params field of StartApplet, by reflection, with a table of the
        // given name and value pairs. page must have an even length, or page[i + 1] runs past its
        // end.
        Field params = StartApplet.class.getDeclaredField("params");
        params.setAccessible(true);
        Hashtable table = new Hashtable();
        for (int i = 0; i < page.length; i += 2)
            table.put(page[i], page[i + 1]);
        params.set(applet, table);
        // The program is launched only after the parameters are in place, so the launch sees them.
        final ChartController app = StubServer.launch(applet, messages);
        // Connects with the given arguments, then waits until the status is 2 and there is a
        // current portfolio, the state these tests treat as connected.
        app.broker.connect("user", "", 0);
        assertTrue("not connected", waitFor(() -> app.broker.getStatus() == 2 && app.broker.getCurrentPortfolio() != null));
        return app;
    }

    @AfterClass
    public static void stop() {
        StubServer.stop(server, applet);
    }

    /**
     * Returns the first showing window of the given type in Window.getWindows order, or null.
     * Tests dispose their windows so that a stale one is not returned. Inside waitFor lambdas,
     * null simply means the window is not there yet.
     */
    static Window shown(Class type) {
        for (Window w : Window.getWindows()) {
            if (type.isInstance(w) && w.isShowing()) {
                return w;
            }
        }
        return null;
    }

    /**
     * Depth-first search for an AbstractButton whose text equals text exactly. A child is checked
     * before its own children, and null comes back when nothing matches. Menu items are
     * AbstractButtons, so popup items are also found by their translated text.
     */
    static AbstractButton button(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
                return (AbstractButton) child;
            }
            if (child instanceof Container) {
                AbstractButton b = button((Container) child, text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    /** Adds to found the window's title and the shown labels and buttons that read as a key of the texts (a missing one is shown raw). */
    static List rawKeys(Container c, List found) {
        // Only dialogs, frames, buttons and labels give a text; other containers are only walked
        // through.
        String text = c instanceof java.awt.Dialog ? ((java.awt.Dialog) c).getTitle() : c instanceof java.awt.Frame ? ((java.awt.Frame) c).getTitle()
                : c instanceof AbstractButton ? ((AbstractButton) c).getText() : c instanceof javax.swing.JLabel ? ((javax.swing.JLabel) c).getText() : null;
        // The pattern catches a lowercase word, a dot and another word: the shape of a text key
        // such as common.oktitle shown untranslated.
        if (text != null && text.matches(".*\\b[a-z]+\\.[A-Za-z]+\\b.*")) {
            found.add(text);
        }
        for (Component child : c.getComponents()) {
            // Hidden children and everything under them are skipped, so keys in invisible parts
            // are not reported.
            if (child instanceof Container && child.isVisible()) {
                rawKeys((Container) child, found);
            }
        }
        return found;
    }

    /** The DEMO broker's button (its account selector when it asks for one) is in the main window's bar. */
    @Test
    public void j16BrokerPanelIsInTheMainWindow() throws Exception {
        // The broker's connection light must end up inside the main frame and showing, with a
        // button labelled with the broker's name and a nonzero width.
        final javax.swing.JComponent light = app.broker.connectionLight.getComponent();
        assertTrue("not in the main window", waitFor(() -> SwingUtilities.isDescendingFrom(light, app.frame) && light.isShowing()));
        assertNotNull(button(light, app.broker.name));
        assertTrue(light.getWidth() > 0);
        // The data-mode button must still be showing beside it.
        assertTrue("the data-mode button is gone", app.modeController.modeButton.isShowing());
    }

    /**
     * Behind the push right (set here, as the vendor would): after a switch of account in the broker window the
     * panel is the account selector of the stand-in's two accounts, and picking the other one in it makes that current.
     */
    @Test
    public void j16BrokerPanelSelectsTheAccountWithThePushRight() throws Exception {
        final javax.swing.JComponent light = app.broker.connectionLight.getComponent();
        final javax.swing.JComboBox window = app.broker.getGuiManager().getBrokerFrame().accountCombo;
        final Account first = app.broker.getCurrentPortfolio();
        // pushEnabled is raised for this test only and lowered in finally.
        app.pushEnabled = true;
        try {
            // Picking index 1 in the broker window's account combo reloads the broker. The light's
            // first component must then become a ColorChoice that lists the two accounts.
            pick(window, 1); // the broker reloads, then the panel is rebuilt
            assertTrue("no account selector", waitFor(() -> light.getComponent(0) instanceof ColorChoice
                    && ((ColorChoice) light.getComponent(0)).getItemCount() == 2));
            // The second account's id is the first one's with 2 appended.
            assertEquals(first.accountId + "2", app.broker.getCurrentPortfolio().accountId);
            // Picking index 0 in the new selector must make the first account current again, as
            // the same object.
            pick((ColorChoice) light.getComponent(0), 0);
            assertTrue(first == app.broker.getCurrentPortfolio());
        } finally {
            app.pushEnabled = false;
            // Picking 1 and then 0 with the push right off forces two reloads. They end on the
            // first account, with the panel back to the broker-name button that the last wait
            // looks for.
            pick(window, 1);
            pick(window, 0);
        }
        assertTrue(waitFor(() -> button(light, app.broker.name) != null));
    }

    /** Picks the account at this index in a selector and waits until the broker has loaded it. */
    private static void pick(final javax.swing.JComboBox accounts, final int index) throws Exception {
        // The selection is set on the event thread. The wait then needs status 2 and the current
        // portfolio to be the manager's account at the same index, so that index must exist in
        // both lists.
        SwingUtilities.invokeAndWait(() -> accounts.setSelectedIndex(index));
        assertTrue("account " + index + " not loaded", waitFor(() -> app.broker.getStatus() == 2
                && app.broker.getCurrentPortfolio() == app.broker.getManager().getAccounts().get(index)));
    }

    /** Opens a Trading options dialog from the Trading menu (modal) with the DEMO broker picked in its "Broker :" list. */
    private static ManagedDialog tradingOption(final ManagedDialog dialog, String title) throws Exception {
        // Clicks the menu item carrying the translated title through invokeLater, since the dialog
        // it opens is modal, then waits for that dialog to show.
        SwingUtilities.invokeLater(button(app.sideMenu.tradingOptionsMenu.getPopupMenu(), TextsManager.getString(title))::doClick);
        assertTrue(title, waitFor(dialog::isShowing));
        // DEMO's index in the dialog's brokerIds list is used as the index to select in
        // brokerCombo.
        final int demo = ((ListStack) MenuJobsTest.get(dialog, "brokerIds")).indexOf("DEMO");
        assertTrue("no DEMO in the Broker list", demo >= 0);
        SwingUtilities.invokeAndWait(() -> ((SelectableComboBox) MenuJobsTest.get(dialog, "brokerCombo")).setSelectedIndex(demo));
        return dialog;
    }

    /** Clicks the button of the given text in the dialog (it may open a modal one). */
    private static void press(Container dialog, String key) {
        // invokeLater, so a modal dialog opened by the click does not block the test thread.
        SwingUtilities.invokeLater(button(dialog, TextsManager.getString(key))::doClick);
    }

    /**
     * Trading options of the DEMO broker: a validation switch and order info "none" are saved
     * after "I agree", the order info's sound box unticked turns order sounds off in the saved workspace;
     * "lots" as maximum value is refused with its message, a number is saved.
     */
    @Test
    public void j21TradingOptionsAreSavedThroughTheServer() throws Exception {
        final ManagedDialog validation = tradingOption(app.orderValidationFrame, "order.ordervalidationframetitle");
        SwingUtilities.invokeAndWait(((javax.swing.JCheckBox) MenuJobsTest.get(validation, "linesCheckBox"))::doClick);
        press(validation, "common.oktitle");
        final ManagedDialog sure = (ManagedDialog) MenuJobsTest.get(validation, "confirmDialog");
        assertTrue("no I agree / I refuse", waitFor(sure::isShowing));
        press(sure, "order.iagreetitle");
        assertTrue("validation not saved", waitFor(() -> app.broker.orderlineswithoutvalidation && !validation.isShowing()));

        final ManagedDialog info = tradingOption(app.orderInfoDialog, "order.orderinfooptionsframetitle");
        final javax.swing.JCheckBox sound = (javax.swing.JCheckBox) MenuJobsTest.get(info, "soundCheckBox");
        // Unticking the sound box turns the program's soundEnabled off right away, before OK is
        // pressed.
        SwingUtilities.invokeAndWait(sound::doClick);
        assertFalse("order sound still on", app.soundEnabled);
        // After choosing noOrdersRadio, pressing OK and agreeing, the broker's
        // orderinfodisplaymode reads 1.
        SwingUtilities.invokeAndWait(((javax.swing.JRadioButton) MenuJobsTest.get(info, "noOrdersRadio"))::doClick);
        press(info, "common.oktitle");
        final ManagedDialog agree = (ManagedDialog) MenuJobsTest.get(info, "warningDialog");
        assertTrue("no I agree / I refuse", waitFor(agree::isShowing));
        press(agree, "order.iagreetitle");
        assertTrue("order info not saved", waitFor(() -> app.broker.orderinfodisplaymode == 1 && !info.isShowing()));
        // The workspace save runs on a thread that is joined for up to 30 seconds. The file it
        // writes under the server's store must then contain ORDERSONG=f for the sound turned off.
        app.saveWorkspace().join(30000L);
        String saved = new String(java.nio.file.Files.readAllBytes(new java.io.File(server.store, "local/workspace.txt").toPath()), "UTF-8");
        assertTrue(saved, saved.contains("ORDERSONG=f"));

        final ManagedDialog max = tradingOption(app.maxTradingValueFrame, "order.maxtradingvalueframetitle");
        final javax.swing.JTextField value = (javax.swing.JTextField) MenuJobsTest.get(max, "minValueField");
        // lots is not a number, so OK shows a message with the maximum-value title and the dialog
        // stays open. Typing 100000 afterwards is saved as maxvaluesfororder.
        SwingUtilities.invokeAndWait(() -> value.setText("lots"));
        press(max, "common.oktitle");
        assertTrue(messages.toString(), waitFor(() -> messages.toString().contains(TextsManager.getString("order.maxvalueforinstrumentstitle"))));
        SwingUtilities.invokeAndWait(() -> value.setText("100000"));
        press(max, "common.oktitle");
        assertTrue("maximum not saved", waitFor(() -> app.broker.maxvaluesfororder == 100000f && !max.isShowing()));

        // All three settings are reset through the broker and the sound box is clicked again.
        // Later tests then start from no lines without validation, info mode 0, no maximum and
        // sound on.
        app.broker.logOrderValidation(false, false, false, false, false, false);
        app.broker.logOrderInfoMode(0);
        app.broker.logMaxTradingValues(0f, 0);
        SwingUtilities.invokeAndWait(sound::doClick);
        assertTrue(waitFor(() -> !app.broker.orderlineswithoutvalidation && app.broker.orderinfodisplaymode == 0 && app.broker.maxvaluesfororder == 0 && app.soundEnabled));
    }

    /**
     * On the main chart, made before the startup list chose the broker: it lays out the broker's order panel and
     * tick book, and a quote load into it (handed over as the load does past the expiry check) changes its instrument.
     */
    @Test
    public void j17MainChartHasTheOrderPanelAndTickBook() throws Exception {
        final GraphPanel g = app.mainChart.table;
        assertNotNull("no order panel", g.orderPanel);
        assertTrue("not laid out", SwingUtilities.isDescendingFrom(g.orderPanel, app.mainChart) && SwingUtilities.isDescendingFrom(g.tickBook, app.mainChart));
        final Instrument2 bolt = new Instrument2();
        bolt.isin = bolt.code = "1002";
        bolt.name = "Bolt Energy";
        bolt.type = "STOCK";
        bolt.contract = stock.contract;
        // Bolt Energy's entry from getEntry is loaded first and the test's usual stock second, so
        // the chart ends on the stock the other tests use. Each load must make the loaded entry
        // the main stock.
        for (IndicatorBase2 loaded : new IndicatorBase2[] {app.getEntry(bolt), stock}) {
            ListStack stocks = new ListStack();
            stocks.add(loaded);
            // Every onStocksLoaded argument other than the stock list and the GraphPanel is passed
            // as zero, null or false.
            app.onStocksLoaded(stocks, 0, null, null, false, false, g, null, null, 0, false, false, false, null, 0, 0, false);
            assertTrue(g.mainStock == loaded);
        }
        SwingUtilities.invokeAndWait(() -> AlertTest.feed(g, ((ChartPanel3) g.chartList.get(0)).selectedIndicator, AlertTest.quotes(44, 45, 46))); // the setup's quotes back
    }

    /** Templates made through the order panel's template button are offered by the panel at once, a deleted one is gone from it, the kept one's Buy opens its order. */
    @Test
    public void j17TemplatesMadeInTheirWindowReachTheOrderPanel() throws Exception {
        final OrderPanel panel = app.mainChart.table.orderPanel;
        // The combo's item count is compared against this count of defined orders, so the combo
        // holds one item per defined order.
        final int before = app.definedOrders.size();
        // searchIfNotEmpty with 29 is how this test presses the template button. It opens the
        // window that getOrderTemplateFrame returns.
        SwingUtilities.invokeAndWait(() -> panel.searchIfNotEmpty(29, false)); // the panel's template button
        final DefinedOrdersFrame templates = app.broker.getGuiManager().getOrderTemplateFrame();
        for (final String name : new String[] {"Buy 10", "Sell 4"}) {
            // Each New template click opens a modal name dialog, so the click is scheduled. The
            // name is then typed and OK pressed in a single event-thread task.
            SwingUtilities.invokeLater(button(templates, TextsManager.getString("order.newtemplatetitle"))::doClick); // its name dialog is modal
            assertTrue(waitFor(templates.editDialog::isShowing));
            SwingUtilities.invokeAndWait(() -> {
                ((javax.swing.JTextField) MenuJobsTest.get(templates.editDialog, "inputField")).setText(name);
                button(templates.editDialog, TextsManager.getString("common.oktitle")).doClick();
            });
        }
        assertEquals(before + 2, panel.orderTypeCombo.getItemCount());
        final QuantityPanel quantity = (QuantityPanel) MenuJobsTest.get(templates, "quantityPanel");
        // Delete removes the selected template, Sell 4, from both the defined orders and the order
        // panel's combo at once.
        SwingUtilities.invokeAndWait(button(templates, TextsManager.getString("common.deletetitle"))::doClick); // Sell 4, the selected one
        assertEquals(before + 1, app.definedOrders.size());
        assertEquals(before + 1, panel.orderTypeCombo.getItemCount());
        // Buy 10 becomes the selected template. Giving it a quantity of 10 and closing the window
        // leaves it with its quantity defined.
        SwingUtilities.invokeAndWait(() -> { // Buy 10, selected next, gets its quantity
            quantity.quantityRadio.doClick();
            quantity.quantityField.setText("10");
            button(templates, TextsManager.getString("common.closetitle")).doClick();
        });
        // Index before is the first template made, placed after the earlier ones. Because its
        // quantity is defined, the panel hides its quantity field.
        assertEquals(before, panel.orderTypeCombo.getSelectedIndex());
        assertFalse("the panel still asks for the quantity", ((Component) MenuJobsTest.get(panel, "quantityPanel")).isVisible());
        // Buy opens the modal validation dialog, whose currentOrder must be a buy of 10 taken from
        // the template. Cancel then closes the dialog.
        SwingUtilities.invokeLater(((AbstractButton) MenuJobsTest.get(panel, "buyButton"))::doClick);
        assertTrue("no validation", waitFor(() -> shown(OrderValidationFrame.class) != null));
        final Window validation = shown(OrderValidationFrame.class);
        final Order order = (Order) MenuJobsTest.get(validation, "currentOrder");
        assertEquals(10, order.getVolume(), 0);
        assertTrue(order.isBuy());
        SwingUtilities.invokeAndWait(((AbstractButton) MenuJobsTest.get(validation, "cancelButton"))::doClick);
        assertTrue(waitFor(() -> !validation.isShowing()));
    }

    /** Chart menu Buy -> ticket; quantity "abc" refused with its message; LIM 5 EOD sent, listed, drawn. */
    @Test
    public void j17TicketFromTheChartMenuSendsAListedOrder() throws Exception {
        final ChartPanel3 pane = (ChartPanel3) app.mainChart.table.chartList.get(0);
        // Opens the order popup on the chart pane for the main stock with a right-button press.
        // Its Buy item must be present and enabled.
        SwingUtilities.invokeAndWait(() -> app.orderPopup.open(new MouseEvent(pane, MouseEvent.MOUSE_PRESSED, 0, 0, 10, 10, 1, true, MouseEvent.BUTTON3), stock));
        final JMenuItem buy = (JMenuItem) button(app.orderPopup, TextsManager.getString("common.buybrokerordertitle"));
        assertNotNull("no Buy item in the chart menu", buy);
        assertTrue(buy.isEnabled());
        SwingUtilities.invokeAndWait(buy::doClick);
        assertTrue("no ticket", waitFor(() -> shown(OrderTicket.class) != null));
        final OrderTicket ticket = (OrderTicket) shown(OrderTicket.class);
        // Field names differ from what these panels hold here: pricePanel is the quantity panel
        // and volumePanel the validity panel.
        final QuantityPanel quantity = (QuantityPanel) MenuJobsTest.get(ticket, "pricePanel");
        final OrderTypePanel2 kind = (OrderTypePanel2) MenuJobsTest.get(ticket, "kindPanel");
        final OrderLimitPanel validity = (OrderLimitPanel) MenuJobsTest.get(ticket, "volumePanel");
        final AbstractButton ok = button(ticket, TextsManager.getString("order.buybutton"));
        SwingUtilities.invokeAndWait(() -> {
            // With abc as the quantity, Buy shows a message naming the quantity and leaves the
            // ticket open.
            quantity.quantityField.setText("abc");
            ok.doClick();
        });
        assertTrue(messages.toString(), messages.toString().contains(TextsManager.getString("common.quantitytitle")));
        assertTrue("a refused ticket closed", ticket.isShowing());
        SwingUtilities.invokeAndWait(() -> {
            // Quantity 7, a limit of 5 and end-of-day validity produce the LIM order checked
            // below.
            quantity.quantityField.setText("7");
            kind.getLimitRadio().doClick();
            kind.getLimitField().setText("5");
            validity.getEodBox().doClick();
        });
        SwingUtilities.invokeLater(ok::doClick); // the validation dialog is modal
        assertTrue("no validation", waitFor(() -> shown(OrderValidationFrame.class) != null));
        // confirm presses Validate in the modal dialog. The order must then appear, pending, as
        // the only order on the main stock's position in the current portfolio.
        confirm();
        final Position position = app.broker.getManager().getOrCreatePosition(app.broker.getCurrentPortfolio(), stock);
        assertTrue("not pending", waitFor(() -> position.orders.size() == 1 && ((Order) position.orders.iterator().next()).isOrderPending()));
        final Order order = (Order) position.orders.iterator().next();
        assertEquals(7, order.getVolume(), 0);
        assertEquals(5, order.getLimit(), 1e-9);
        assertEquals("LIM", order.getType());
        OrderListTable2 list = (OrderListTable2) MenuJobsTest.get(app.broker.getGuiManager().getOrderListFrame(), "ordersPanel");
        // The order must also appear in the order list window's table and get a DrawObject under
        // drawingObject, its line on the chart.
        assertTrue("not listed", waitFor(() -> list.rows.contains(order)));
        assertTrue("no line on the chart", waitFor(() -> order.getData("drawingObject") instanceof DrawObject));
    }

    /** Clicks, in a list, the cell of the row's order that gives the area (10 cancel, 11 modify, 12 history). */
    static boolean clickArea(final GridTable list, Object row, int area) throws Exception {
        // Scans the list's panel every 2 pixels in both directions for a point whose hover area is
        // area and whose getRowAt value minus 2 equals the row's index. getRowAt numbers the first
        // row 2.
        int index = list.rows.indexOf(row);
        java.awt.Dimension size = list.getPanel().getSize();
        for (int y = 0; y < size.height; y += 2) {
            for (int x = 0; x < size.width; x += 2) {
                int hit;
                try {
                    hit = list.getHoverArea(x, y);
                } catch (ArrayIndexOutOfBoundsException belowTheRows) {
                    continue;
                }
                if (hit == area && list.getRowAt(x, y) - 2 == index) {
                    final int cx = x, cy = y;
                    // The click is scheduled rather than waited for, because it may open a modal
                    // dialog. false is returned until a matching cell exists, so callers poll
                    // through waitFor until the list is laid out.
                    SwingUtilities.invokeLater(() -> list.handleClick(cx, cy, null)); // may open a modal dialog
                    return true;
                }
            }
        }
        return false;
    }

    /** Validates the order in the shown (modal) validation dialog, whatever its mode. */
    static void confirm() {
        // Looks the dialog up at call time, so callers first wait for it to show. The click is
        // scheduled because the dialog's modal loop holds the event thread.
        final AbstractButton validate = (AbstractButton) MenuJobsTest.get(shown(OrderValidationFrame.class), "validateButton");
        SwingUtilities.invokeLater(validate::doClick);
    }

    static Order pending(Position position) {
        // Walks an array copy of the position's orders and returns the first pending one, or null
        // when none is pending.
        for (Object o : position.orders.toArray()) {
            if (((Order) o).isOrderPending()) {
                return (Order) o;
            }
        }
        return null;
    }

    /** From the order list: modify the pending order (new limit, replaced), then cancel it. */
    @Test
    public void j18ModifyThenCancelFromTheOrderList() throws Exception {
        final OrdersFrame frame = app.broker.getGuiManager().getOrderListFrame();
        // The order list window is shown so its table is laid out and clickArea can find the
        // cells.
        SwingUtilities.invokeAndWait(() -> frame.setVisible(true));
        final OrderListTable2 list = (OrderListTable2) MenuJobsTest.get(frame, "ordersPanel");
        final Position position = app.broker.getManager().getOrCreatePosition(app.broker.getCurrentPortfolio(), stock);
        // Depends on the pending LIM order left by j17TicketFromTheChartMenuSendsAListedOrder,
        // which runs earlier in name order.
        final Order first = pending(position);
        assertNotNull(first);
        assertTrue("no modify cell", waitFor(() -> clickArea(list, first, 11)));
        assertTrue("no modification", waitFor(() -> shown(OrderModificationFrame.class) != null));
        final OrderModificationFrame modify = (OrderModificationFrame) shown(OrderModificationFrame.class);
        // The new limit of 6 goes into limitStopPanel. Validate then leads on to the modal
        // validation dialog.
        SwingUtilities.invokeAndWait(() -> ((OrderTypePanel2) MenuJobsTest.get(modify, "limitStopPanel")).getLimitField().setText("6"));
        SwingUtilities.invokeLater(() -> ((AbstractButton) MenuJobsTest.get(modify, "validateButton")).doClick());
        assertTrue("no validation", waitFor(() -> shown(OrderValidationFrame.class) != null));
        confirm();
        // A modification replaces the order: the first one ends cancelled, and a new pending order
        // with limit 6 takes its place in the list.
        assertTrue("not replaced", waitFor(() -> first.isOrderCancelled() && pending(position) != null));
        final Order replaced = pending(position);
        assertEquals(6, replaced.getLimit(), 1e-9);
        assertTrue("replaced order not listed", waitFor(() -> list.rows.contains(replaced)));

        // The cancel cell of the replacing order also asks for validation. Afterwards no order of
        // the position is pending.
        assertTrue("no cancel cell", waitFor(() -> clickArea(list, replaced, 10)));
        assertTrue("no validation", waitFor(() -> shown(OrderValidationFrame.class) != null));
        confirm();
        assertTrue("not cancelled", waitFor(() -> replaced.isOrderCancelled()));
        assertFalse(pending(position) != null);
    }

    /** True when the table's shown image has something drawn in its first row's band (the header alone leaves it blank). */
    static boolean drawsFirstRow(final GridTable table) throws Exception {
        // Paints the table into an RGB image of its own size on the event thread. It then gathers
        // every colour along the y rows where getRowAt, taken at the middle x, is 2, the band of
        // the first row.
        final java.awt.image.BufferedImage shown = new java.awt.image.BufferedImage(table.getWidth(), table.getHeight(), java.awt.image.BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(() -> table.paintComponent(shown.getGraphics()));
        java.util.Set colours = new java.util.HashSet();
        for (int y = 0; y < shown.getHeight(); y++) {
            if (table.getRowAt(shown.getWidth() / 2, y) == 2) {
                for (int x = 0; x < shown.getWidth(); x++) {
                    colours.add(shown.getRGB(x, y));
                }
            }
        }
        // More than two distinct colours in that band count as drawn content; fewer count as an
        // empty band.
        return colours.size() > 2;
    }

    /** A filled market order; the order tabs, log, history, portfolio, account orders and cash windows show it. */
    @Test
    public void j19j20WindowsShowTheConnectedAccount() throws Exception {
        final Position position = app.broker.getManager().getOrCreatePosition(app.broker.getCurrentPortfolio(), stock);
        // A market buy of 10 is made on the same position and sent through
        // ProOrderManager.sendOrder. It must fill and bring the quantity to 10.
        final Order market = app.broker.getManager().createOrder(position);
        market.setBuy(true);
        market.setType("MKT");
        market.setVolume(10);
        ((ProOrderManager) app.broker.getManager()).sendOrder(market);
        assertTrue("not filled", waitFor(() -> market.isOrderExecuted() && position.quantity == 10));

        final OrdersFrame orders = app.broker.getGuiManager().getOrderListFrame();
        final OrderListTable2 list = (OrderListTable2) MenuJobsTest.get(orders, "ordersPanel");
        SwingUtilities.invokeAndWait(() -> orders.setVisible(true));
        // Each of the four tabs is selected in turn. The market order must be listed in tabs 0 and
        // 2 only, and each tab must draw its first row exactly when it has rows.
        for (int tab = 0; tab < 4; tab++) {
            final int t = tab;
            SwingUtilities.invokeAndWait(() -> orders.tabs.setSelectedIndex(t));
            assertEquals("tab " + tab, tab == 0 || tab == 2, list.rows.contains(market));
            assertTrue("tab " + tab + " does not show its rows", waitFor(() -> drawsFirstRow(list) == !list.rows.isEmpty()));
        }
        // Two cancelled orders and one filled: none pending.
        final javax.swing.JLabel count = (javax.swing.JLabel) MenuJobsTest.get(orders, "countLabel");
        assertTrue("pending count " + count.getText(), waitFor(() -> "0".equals(count.getText())));
        LogOrdersFrame log = app.broker.getGuiManager().getOrderlogFrame();
        assertTrue("log", waitFor(() -> log.logPanel.rows.contains(market)));
        // The log window's toggle item must be among the Display menu's items.
        assertTrue("no log item in Display", java.util.Arrays.asList(app.sideMenu.displayMenu.getMenuComponents()).contains(log.toggleItem));

        // The market order's history must open in an OrderHistoryFrame holding at least one row.
        app.broker.getGuiManager().openOrderHistory(market);
        assertTrue("history", waitFor(() -> shown(OrderHistoryFrame.class) != null
                && !((OrderHistoryFrame) shown(OrderHistoryFrame.class)).history.rows.isEmpty()));

        final PortfolioPanel[] made = new PortfolioPanel[1]; // made on the event thread, as the portfolio window makes it
        SwingUtilities.invokeAndWait(() -> made[0] = (PortfolioPanel) app.broker.getGuiManager().getPortfolioPanel());
        final PortfolioPanel portfolio = made[0];
        final GridTable positions = (GridTable) MenuJobsTest.get(portfolio, "portfolioTable");
        // The portfolio table must list the position. The cash window must hold exactly one row,
        // and the account orders dialog must list the market order.
        assertTrue("positions", waitFor(() -> positions.rows.contains(position)));
        SwingUtilities.invokeAndWait(() -> ((AbstractButton) MenuJobsTest.get(portfolio, "cashButton")).doClick());
        assertTrue("cash", waitFor(() -> shown(CashHistoryFrame.class) != null));
        assertEquals(1, ((GridTable) MenuJobsTest.get(shown(CashHistoryFrame.class), "table")).rows.size());
        SwingUtilities.invokeAndWait(() -> ((AbstractButton) MenuJobsTest.get(portfolio, "histOrdersButton")).doClick());
        assertTrue("account orders", waitFor(() -> shown(RealOrdersListDialog.class) != null));
        assertTrue(((RealOrdersListDialog) shown(RealOrdersListDialog.class)).ordersPanel.rows.contains(market));
    }

    static MouseEvent at(ChartPanel3 pane, int id, int y) {
        // Always at x 200; only a press carries the left-button-down mask.
        return new MouseEvent(pane, id, 0, id == MouseEvent.MOUSE_PRESSED ? java.awt.event.InputEvent.BUTTON1_DOWN_MASK : 0, 200, y, 1, false, MouseEvent.BUTTON1);
    }

    /** Order line: the order panel's line tool (32) sends a LIM at the line; tool 7 moves the line down and the order is replaced at the lower price. */
    @Test
    public void rOrderLineToolSendsThenAMoveReplaces() throws Exception {
        final GraphPanel g = app.mainChart.table;
        final ChartPanel3 pane = (ChartPanel3) g.chartList.get(0);
        // A LIM buy template of 5 with its quantity defined is added to the defined orders and
        // selected, as the last one, in the order panel.
        final MarketOrder template = new MarketOrder();
        template.setName("LIM 5");
        template.setType("LIM");
        template.setBuy(true);
        template.setVolume(5);
        template.setQuantityDefined(true);
        app.definedOrders.add(template);
        // Bars are put on the chart and the pane is recalculated so that prices map to y
        // positions.
        NavigateTest.bars(g);
        pane.recalculate();
        SwingUtilities.invokeAndWait(() -> {
            g.orderPanel.refreshOrderTypes(app.definedOrders.size() - 1);
            // Mode 32 picks the line tool. Entering, moving to y 150 and painting all happen
            // before the press, so the line takes the template's order first.
            app.setMode(32);
            pane.mouseEntered(at(pane, MouseEvent.MOUSE_ENTERED, 150));
            pane.mouseMoved(at(pane, MouseEvent.MOUSE_MOVED, 150));
            pane.paintComponent(new java.awt.image.BufferedImage(pane.getWidth(), pane.getHeight(), 1).getGraphics()); // the line takes the template's order
        });
        // The press places the line and opens the modal validation dialog, so it is scheduled
        // rather than waited for.
        SwingUtilities.invokeLater(() -> pane.mousePressed(at(pane, MouseEvent.MOUSE_PRESSED, 150)));
        assertTrue("no validation", waitFor(() -> shown(OrderValidationFrame.class) != null));
        confirm();
        final Position position = app.broker.getManager().getOrCreatePosition(app.broker.getCurrentPortfolio(), stock);
        assertTrue("not pending", waitFor(() -> pending(position) != null));
        final Order placed = pending(position);
        assertEquals("LIM", placed.getType());
        assertTrue(placed.getData("drawingObject") instanceof LineDrawing);

        // The line's y is computed from its limit with valueToY. In mode 7, a press on that y
        // picks the line up, a move 250 pixels lower plus a paint moves it, and a second press
        // drops it there.
        final int y = (int) pane.valueToY((float) placed.getLimit(), 0);
        SwingUtilities.invokeAndWait(() -> app.setMode(7));
        SwingUtilities.invokeLater(() -> {
            pane.mousePressed(at(pane, MouseEvent.MOUSE_PRESSED, y));
            pane.mouseMoved(at(pane, MouseEvent.MOUSE_MOVED, y + 250));
            pane.paintComponent(new java.awt.image.BufferedImage(pane.getWidth(), pane.getHeight(), 1).getGraphics());
            pane.mousePressed(at(pane, MouseEvent.MOUSE_PRESSED, y + 250));
        });
        assertTrue("no validation of the move", waitFor(() -> shown(OrderValidationFrame.class) != null));
        confirm();
        assertTrue("not replaced", waitFor(() -> placed.isOrderCancelled() && pending(position) != null));
        // Screen y grows downward, so 250 pixels lower is a lower price, and the replacing order's
        // limit must be below the first one's.
        assertTrue(pending(position).getLimit() < placed.getLimit());
    }

    /** The order book's price row: its menu's Sell opens the ticket with that price as limit; the chart menu's next opening forgets it. */
    @Test
    public void rBookPriceBecomesTheTicketLimit() throws Exception {
        final ChartPanel3 pane = (ChartPanel3) app.mainChart.table.chartList.get(0);
        // The book is built directly rather than from the toolbar. Its ask panel's popup is shown
        // for a PriceTick of 47.5, then Sell is clicked and the book disposed, all in one
        // event-thread task.
        final OrderBookFrame book = new OrderBookFrame(app, stock);
        final OrderTablePanel asks = (OrderTablePanel) MenuJobsTest.get(book, "ariAskPanel");
        SwingUtilities.invokeAndWait(() -> {
            asks.showPopup(new MouseEvent(asks.getPanel(), MouseEvent.MOUSE_PRESSED, 0, 0, 10, 10, 1, true, MouseEvent.BUTTON3), new PriceTick(47.5f));
            ((JMenuItem) button(app.orderPopup, TextsManager.getString("common.sellbrokerordertitle"))).doClick();
            book.dispose();
        });
        assertTrue("no ticket", waitFor(() -> shown(OrderTicket.class) != null));
        final OrderTicket ticket = (OrderTicket) shown(OrderTicket.class);
        OrderTypePanel2 kind = (OrderTypePanel2) MenuJobsTest.get(ticket, "kindPanel");
        // The ticket must come with the limit choice ticked, the limit field at 47.5 and a Sell
        // button.
        assertTrue(kind.getLimitRadio().isSelected());
        assertEquals(47.5, Double.parseDouble(kind.getLimitField().getText().replace(',', '.')), 1e-9);
        assertTrue(button(ticket, TextsManager.getString("order.sellbutton")) != null);
        SwingUtilities.invokeAndWait(() -> {
            ticket.setVisible(false);
            // Opening and hiding the chart menu again must set the popup's threshold back to 0, so
            // the book's price is not carried into a later ticket.
            app.orderPopup.open(new MouseEvent(pane, MouseEvent.MOUSE_PRESSED, 0, 0, 10, 10, 1, true, MouseEvent.BUTTON3), stock);
            app.orderPopup.setVisible(false);
        });
        assertEquals(0, app.orderPopup.threshold, 0);
    }

    /** A limit order without a readable limit is refused (InputException), not sent at 0. */
    @Test
    public void rUnreadableLimitIsRefused() throws Exception {
        // Builds an OrderTypePanel2 on its own for the broker and the stock, with true as it
        // stands, plus a fresh order on the main stock's position.
        final OrderTypePanel2 kind = new OrderTypePanel2(app.broker, true, stock);
        final Order order = app.broker.getManager().createOrder(app.broker.getManager().getOrCreatePosition(app.broker.getCurrentPortfolio(), stock));
        final Exception[] refused = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            kind.getLimitRadio().doClick();
            kind.getLimitField().setText("abc");
            try {
                // applyTo runs on the event thread. The InputException is kept in the array so the
                // test thread can check it once invokeAndWait returns.
                kind.applyTo(order);
            } catch (InputException e) {
                refused[0] = e;
            }
        });
        assertNotNull("a limit order went through without a limit", refused[0]);
    }
}
