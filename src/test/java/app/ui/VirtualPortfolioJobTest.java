/*
 * Drives the paper-portfolio broker screens end to end in one test. It launches the application,
 * installs a VirtualBroker by hand and creates a portfolio through its dialog. It then places a
 * buy order whose instrument is picked through the search dialog, checks the resulting position,
 * table row and cash, and finally opens the cash history window. Buttons that open a window are
 * clicked with invokeLater so the test thread is free to poll with waitFor until that window
 * shows. Field edits that must be complete before the next step run with invokeAndWait.
 */
package app.ui;

import static app.ui.OrderTicketJobTest.button;
import static app.ui.OrderTicketJobTest.rawKeys;
import static app.ui.OrderTicketJobTest.shown;
import static app.ui.StubServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import General.StartApplet;
import General.TextsManager;
import General.orders.virtual.VirtualBroker;

import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/** With the local paper portfolios (no broker listed): portfolio, order through the search, position, cash. */
public class VirtualPortfolioJobTest {
    private StartApplet applet;

    @After
    public void stop() {
        // Only shuts down when the test got as far as creating the applet; terminate2 is run
        // through StubServer.shutDown.
        if (applet != null) {
            StubServer.shutDown(applet::terminate2);
        }
    }

    @Test
    public void portfolioOrderFromTheSearchShowsPositionAndCash() throws Exception {
        applet = new StartApplet("http://127.0.0.1:9/charts/", "KEY1", null, null);
        final ChartController c = AlertTest.launch(applet);
        // The broker is switched on and given the controller through init before its GUI manager
        // is asked for the portfolio panel below.
        c.brokerEnabled = true;
        c.broker = new VirtualBroker(c, "VIRTUAL");
        c.broker.init(c);
        // A minimal instrument: isin and code share one value, and a fresh Market carries the EUR
        // zone.
        final Instrument2 stock = new Instrument2();
        stock.isin = stock.code = "1001";
        stock.name = "Acme Industries";
        stock.type = "STOCK";
        stock.contract = new Market();
        stock.contract.zone = "EUR";
        final PortfolioPanel2 panel = (PortfolioPanel2) c.broker.getGuiManager().getPortfolioPanel();

        SwingUtilities.invokeLater(button(panel, TextsManager.getString("common.createtitle"))::doClick);
        assertTrue("no portfolio dialog", waitFor(() -> shown(PortfolioDialog.class) != null));
        final PortfolioDialog create = (PortfolioDialog) shown(PortfolioDialog.class);
        assertEquals("[]", rawKeys(panel, rawKeys(create, new ArrayList())).toString()); // the portfolio panel and its dialog
        SwingUtilities.invokeAndWait(() -> {
            ((JTextField) MenuJobsTest.get(create, "nameField")).setText("Paper");
            ((JTextField) MenuJobsTest.get(create, "capitalField")).setText("10000");
            ((JTextField) MenuJobsTest.get(create, "chargeField")).setText("0");
            button(create, TextsManager.getString("common.oktitle")).doClick();
        });
        // getItem is read after invokeAndWait has returned, so the OK click has already been
        // handled on the event thread.
        final Account folio = panel.getItem();
        assertEquals("Paper", folio.name);

        // The stock is left as the only entry of searchResults before the order dialog opens the
        // search.
        c.searchResults.clear();
        c.searchResults.add(stock);
        SwingUtilities.invokeLater(button(panel, TextsManager.getString("common.orderframetitle"))::doClick);
        assertTrue("no order dialog", waitFor(() -> shown(OrderDialog.class) != null));
        final OrderDialog order = (OrderDialog) shown(OrderDialog.class);
        SwingUtilities.invokeLater(((AbstractButton) MenuJobsTest.get(order, "instrumentButton"))::doClick);
        assertTrue("no search", waitFor(() -> c.searchDialog.isShowing()));
        // Simulates the user's pick by selecting the stock in the result view and applying it, on
        // the event thread like any Swing change.
        SwingUtilities.invokeLater(() -> {
            c.searchDialog.resultView.selectedItems.add(stock);
            c.searchDialog.resultView.applyData(false, true);
        });
        // The pick counts as returned only when the order dialog shows again and its instrument
        // button carries the stock's name.
        assertTrue("pick not back", waitFor(() -> order.isShowing() && stock.name.equals(((AbstractButton) MenuJobsTest.get(order, "instrumentButton")).getText())));
        SwingUtilities.invokeAndWait(() -> {
            ((JTextField) MenuJobsTest.get(order, "quantityField")).setText("10");
            ((JTextField) MenuJobsTest.get(order, "priceField")).setText("45");
            ((JTextField) MenuJobsTest.get(order, "chargeField")).setText("0");
        });
        SwingUtilities.invokeAndWait(button(order, TextsManager.getString("common.validatetitle"))::doClick);
        final Position position = c.broker.getManager().getOrCreatePosition(folio, stock);
        // A buy of 10 with no prior holding must leave a quantity of exactly 10.
        assertEquals(10, position.quantity, 0);
        final GridTable table = (GridTable) MenuJobsTest.get(panel, "portfolioTable");
        // Polled, since the row may reach the portfolio table only after the click has returned.
        assertTrue("position not listed", waitFor(() -> table.rows.contains(position)));
        // Cash is the capital minus the fill: 10000 - 10 × 45 = 9550, the charge being 0.
        assertEquals(10000 - 450, folio.getCashBalance(), 1e-6);

        SwingUtilities.invokeAndWait(button(panel, TextsManager.getString("common.cashtitle"))::doClick);
        assertTrue("no cash window", waitFor(() -> shown(CashHistoryFrame.class) != null));
        assertEquals("[]", rawKeys(shown(CashHistoryFrame.class), new ArrayList()).toString());
    }
}
