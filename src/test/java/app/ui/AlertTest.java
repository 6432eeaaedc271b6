/*
 * Tests alert creation, evaluation and removal on a controller launched with a PanelFactory and a
 * message hook that shows nothing. Each test gets a new applet and model. showStock and feed give
 * the main chart a synthetic stock and daily quotes by writing the chart's quote arrays and
 * recalculating the price curve directly. condition builds an alert with one price condition on a
 * study attached to the main chart; tests then change that study's quotes, wake the alert thread
 * and poll alert.state.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import General.MessageInterface;
import General.Quote;
import General.StartApplet;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JLabel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class AlertTest {
    StartApplet applet;
    ChartController c;
    GraphPanel study;
    Indicator price;

    /** Daily quotes before the chart's hidden date (the chart builds no bars past it). */
    static Quote[] quotes(float... closes) {
        Quote[] q = new Quote[closes.length];
        for (int i = 0; i < closes.length; i++)
            q[i] = new Quote(20100104000000L + i * 1000000L, closes[i], closes[i], closes[i] + 1, closes[i] - 1, 100);
        return q;
    }

    /** Feeds the quotes to the chart and its price curve, as a data load leaves them. */
    static void feed(GraphPanel g, Indicator price, Quote[] q) {
        g.quoteSeries[0] = q;
        // allTimes and dataTimes share one array, and lastIndex points at the last quote, so both
        // views see the same times.
        g.allTimes = g.dataTimes = new long[q.length];
        for (int i = 0; i < q.length; i++)
            g.allTimes[i] = q[i].date;
        g.lastIndex = q.length - 1;
        // The curve is recalculated from the same quotes so that its values match the new arrays.
        price.calculate(new Quote[][] {q});
    }

    static ChartController launch(StartApplet applet) {
        applet.launch(true, true, new PanelFactory(false), new MessageInterface() {
            public boolean showMessage(String from, String message, boolean incognito, int level, Throwable t) {
                // The hook shows nothing, so no dialog can block a test.
                return true;
            }
        });
        return applet.application;
    }

    /** Shows a stock on the chart (as its data load does), with its price curve; returns the curve. */
    static Indicator showStock(GraphPanel g, float... closes) {
        IndicatorBase2 stock = new IndicatorBase2(g.app);
        stock.isin = "FR0000000001";
        stock.code = "1";
        stock.symbol = "AB";
        stock.type = "STOCK";
        stock.contract = new Market();
        stock.contract.name = "XPAR";
        // lastQuote is element 0 of a one-quote array built from the final close.
        stock.lastQuote = quotes(closes[closes.length - 1])[0];
        g.mainStock = g.stocks[0] = stock;
        // The price curve is added only when the panel has none yet, so repeated calls reuse the
        // first curve.
        if (g.chartList.isEmpty())
            g.addIndicatorNamed((String) g.app.indicatorIdsByNumber.get("11"), false, 0);
        Indicator price = ((ChartPanel3) g.chartList.get(0)).selectedIndicator;
        feed(g, price, quotes(closes));
        return price;
    }

    @Before
    public void start() {
        applet = new StartApplet("http://127.0.0.1:9/charts", "KEY1", null, null);
        c = launch(applet);
        c.currentModel = new ModelState(c, "0", "@@INITIALMODEL@@", true);
        showStock(c.mainChart.table, 1, 2, 2, 2);
    }

    @After
    public void stop() {
        applet.terminate2();
    }

    /** A condition on the price curve of the main chart, built as addCondition does once the alert's study has its data. */
    AlertSeries condition(float threshold) {
        Alert alert = new Alert(c);
        AlertSeries item = new AlertSeries(c);
        item.chart = alert;
        ChartPanel3 source = (ChartPanel3) c.mainChart.table.chartList.get(0);
        // attach ties the item to the main chart's first pane and must succeed; the item's study
        // is then fed the same closes.
        assertTrue(item.attach(source.controller, source, c));
        study = item.study;
        price = showStock(study, 1, 2, 2, 2);
        alert.items.add(item);
        item.primary = price;
        item.secondaryIndex = -1;
        item.threshold = threshold;
        item.refreshValues();
        item.visible = item.primaryValue < item.secondaryValue;
        return item;
    }

    /** With the alert tool, a click on the price pane opens the creation window on a condition at the clicked price; OK registers and lists it. */
    @Test
    public void alertToolClickCreatesAndListsTheAlert() throws Exception {
        GraphPanel g = c.mainChart.table;
        NavigateTest.bars(g);
        ChartPanel3 pane = (ChartPanel3) g.chartList.get(0);
        // The scale is set by hand because no repaint runs, so the click's y is converted into a
        // price within 0 to 10.
        pane.valueRange.low = 0; // the scale as a repaint leaves it
        pane.valueRange.high = 10;
        pane.plotHeight = 100;
        c.setMode(12);
        // visibleXs[2] places the click on the third visible bar, 70 pixels below the plot's top
        // margin.
        pane.mousePressed(NavigateTest.mouse(pane, MouseEvent.MOUSE_PRESSED, g.visibleXs[2], ChartPanel3.topMargin + 70));
        final AlertCreationFrame frame = (AlertCreationFrame) c.alertFrame;
        AlertSeries item = (AlertSeries) frame.currentAlert.items.get(0);
        assertFalse(Float.isNaN(item.threshold));
        assertSame(g.mainStock, item.study.mainStock);
        assertTrue(c.chartFrames.contains(item.study));
        assertTrue(StubServer.waitFor(() -> frame.isVisible()));
        frame.actionPerformed(new ActionEvent(frame, 0, "MODEACTIONALERTVALIDATE"));
        assertEquals(1, c.alerts.size());
        assertSame(item, c.alertsTable.rows.get(0));
        // OK registers the alert in c.alerts and in the table; the frame then hides
        // asynchronously, which is why the test waits.
        assertTrue(StubServer.waitFor(() -> !frame.isVisible()));
    }

    /** The alert thread evaluates the registered alert when the price passes it and marks the chart with an arrow; removing it empties the list. */
    @Test
    public void alertThreadTriggersTheAlertAndRemovingItClearsTheList() throws Exception {
        Alert alert = condition(3).chart;
        alert.trigger(true, false);
        c.alertThread.wake();
        // With the last close at 2, below the threshold of 3, one wake leaves the state at 0.
        Thread.sleep(300);
        assertEquals(0, alert.state);
        c.displayAlert = true;
        // Appending a close of 4 lifts the price over 3. The thread is then woken up to 120 times,
        // 100 ms apart, until the state reaches 2.
        feed(study, price, quotes(1, 2, 2, 2, 4));
        for (int i = 0; i < 120 && alert.state != 2; i++) {
            c.alertThread.wake();
            Thread.sleep(100);
        }
        assertEquals(2, alert.state);
        assertTrue(alert.triggered);
        assertTrue(c.objectsByStock.containsKey("FR0000000001"));
        // fireForced(true) takes the alert out of both the list and the table.
        alert.fireForced(true);
        assertEquals(0, c.alerts.size());
        assertEquals(0, c.alertsTable.rows.size());
    }

    /** The fired alert's window opens its edit; saved disabled, it stays listed under its id; opened from the list and removed, it leaves the list and its line leaves the chart. */
    @Test
    public void firedAlertIsEditedDisabledAndDeletedThroughItsWindows() throws Exception {
        c.displayAlert = true;
        final Alert alert = condition(3).chart;
        alert.trigger(true, false);
        feed(study, price, quotes(1, 2, 2, 2, 4));
        // The window field is private, so reflection is used to reach the trigger dialog.
        final Field window = Alert.class.getDeclaredField("window");
        window.setAccessible(true);
        assertTrue(StubServer.waitFor(() -> {
            c.alertThread.wake();
            return window.get(alert) != null && ((AlertTriggerDialog) window.get(alert)).isVisible() && c.objectsByStock.containsKey("FR0000000001");
        }));
        // The mark on the chart is a SignalMarker filed under graph 11 for the stock.
        assertTrue(((List) ((Hashtable) c.objectsByStock.get("FR0000000001")).get("11")).get(0) instanceof SignalMarker);
        final AlertCreationFrame frame = (AlertCreationFrame) c.alertFrame;
        AlertTriggerDialog popup = (AlertTriggerDialog) window.get(alert);
        popup.actionPerformed(new ActionEvent(popup, 0, "MODEACTIONALERTMODIFY"));
        assertTrue(StubServer.waitFor(() -> frame.isVisible() && frame.currentAlert != null));
        frame.disabledRadio.setSelected(true);
        frame.actionPerformed(new ActionEvent(frame, 0, "MODEACTIONALERTVALIDATE"));
        Alert saved = (Alert) c.alerts.get(0);
        assertEquals(1, c.alerts.size());
        // Saving the edit puts a new Alert object in the list, one that keeps the old id.
        assertNotEquals(alert, saved);
        assertEquals(alert.id, saved.id);
        assertTrue(saved.disabled);
        assertEquals(1, c.alertsTable.rows.size());
        assertFalse(((List) ((Hashtable) c.linesByStock.get("FR0000000001")).get("11")).isEmpty());
        c.alertsTable.selectedItems.add(c.alertsTable.rows.get(0));
        // Selecting the row and applying the table's data opens the saved alert again in the
        // creation frame.
        c.alertsTable.applyData(false, false);
        assertTrue(StubServer.waitFor(() -> frame.isVisible() && frame.currentAlert != null && frame.currentAlert.disabled));
        frame.actionPerformed(new ActionEvent(frame, 0, "MODEACTIONALERTREMOVE"));
        assertEquals(0, c.alerts.size());
        assertEquals(0, c.alertsTable.rows.size());
        assertFalse(((Hashtable) c.linesByStock.get("FR0000000001")).containsKey("11"));
        // Every chart frame must also have dropped its alert flag.
        for (Object chart : c.chartFrames)
            assertFalse(((GraphPanel) chart).isGraphAlert);
    }

    /** The alert thread skips a disabled alert: in the round that fires an enabled one, the disabled one stays waiting. */
    @Test
    public void disabledAlertIsNotEvaluated() throws Exception {
        final Alert off = condition(3).chart;
        off.disabled = true;
        off.trigger(true, false);
        feed(study, price, quotes(1, 2, 2, 2, 4));
        final Alert on = condition(3).chart;
        on.trigger(true, false);
        feed(study, price, quotes(1, 2, 2, 2, 4));
        c.popupAlert = false;
        // The wait ends once the enabled alert reaches state 2, so the disabled alert has been
        // passed over in at least that round.
        assertTrue(StubServer.waitFor(() -> {
            c.alertThread.wake();
            return on.state == 2;
        }));
        assertEquals(0, off.state);
    }

    /** The fired alert's window shows the condition's operator: above-or-equal reads " > = ". */
    @Test
    public void triggerWindowShowsAboveOrEqual() {
        AlertSeries item = condition(2);
        item.visible = true;
        item.enabled = false;
        assertTrue(hasLabel(new AlertTriggerDialog(c, item.chart).getContentPane(), " > = "));
    }

    /** The fired alert's window has the chart background behind its labels (chart foreground), not black. */
    @Test
    public void triggerWindowBodyHasTheChartBackground() {
        AlertSeries item = condition(2);
        assertEquals(ChartDefaults.chartBackground, new AlertTriggerDialog(c, item.chart).getContentPane().getBackground());
    }

    /**
     * Searches the component tree depth first for a JLabel whose text matches exactly.
     */
    static boolean hasLabel(Container in, String text) {
        for (Component child : in.getComponents())
            if (child instanceof JLabel && text.equals(((JLabel) child).getText()) || child instanceof Container && hasLabel((Container) child, text))
                return true;
        return false;
    }

    @Test
    public void twentyActiveAlertsAreTheLimit() {
        // With 19 active alerts, checkLimit still allows one more; the 20th makes it refuse.
        for (int i = 0; i < 19; i++)
            condition(3 + i).chart.trigger(true, false);
        assertTrue(Alert.checkLimit(c));
        condition(30).chart.trigger(true, false);
        assertFalse(Alert.checkLimit(c));
        // At the limit, setMode(12) leaves the main chart in its current mode.
        c.setMode(12);
        assertNotEquals(12, c.mainChart.table.mode);
    }

    @Test
    public void aboveIsStrictOrInclusive() {
        AlertSeries item = condition(2);
        item.visible = true;
        // isEmpty returning true means the condition holds. With a last close of 2 against a
        // threshold of 2, it holds only when enabled is false (the above-or-equal form) and not in
        // the strict form.
        item.enabled = true;
        assertFalse(item.isEmpty());
        item.enabled = false;
        assertTrue(item.isEmpty());
    }

    /** A crossing condition latches once the line is crossed; cleared after firing, it waits for the crossing back. */
    @Test
    public void crossingLatchesAndThenWaitsForTheOppositeCrossing() {
        AlertSeries item = condition(3);
        item.selected = true;
        feed(study, price, quotes(1, 2, 2, 2, 4));
        // selected makes the item a crossing condition: the move from 2 to 4 across 3 makes it
        // hold, and it keeps holding after the price falls back to 2.
        assertTrue(item.isEmpty());
        feed(study, price, quotes(1, 2, 2, 2, 4, 2));
        assertTrue(item.isEmpty());
        feed(study, price, quotes(1, 2, 2, 2, 4, 2, 4));
        // After clear, a new upward crossing no longer counts; only the fall to 1 through 3 makes
        // the condition hold again.
        item.clear();
        assertFalse(item.isEmpty());
        feed(study, price, quotes(1, 2, 2, 2, 4, 2, 4, 1));
        assertTrue(item.isEmpty());
    }

    /** Without crossing, the condition follows the level: it stops holding when the price falls back. */
    @Test
    public void aboveFollowsThePriceLevel() {
        AlertSeries item = condition(3);
        feed(study, price, quotes(1, 2, 2, 2, 4));
        // Without crossing, a close of 4 above 3 makes the condition hold, and after the fall to 2
        // it no longer holds.
        assertTrue(item.isEmpty());
        feed(study, price, quotes(1, 2, 2, 2, 4, 2));
        assertFalse(item.isEmpty());
    }
}
