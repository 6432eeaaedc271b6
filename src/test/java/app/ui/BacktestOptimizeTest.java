/*
 * Checks backtest optimisation end to end: each test launches the program through AlertTest, puts
 * quotes on the main chart and adds a backtest made by the static helper backtest. It then either
 * calls optimize or feeds new quotes. The helper fills BacktestSettings as the creation dialog
 * would, with one parameter p running from min to max by step, so the number of optimisation rows
 * follows from those three strings. Every test stops the program with terminate2 in a finally
 * block, so a failed assertion still shuts it down.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import General.StartApplet;

import java.awt.Window;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class BacktestOptimizeTest {

    /** Optimising a backtest tries every value of its parameter and shows them in the optimisation window. */
    @Test
    public void optimisationListsEveryParameterValueAndFreesTheChartForTheNextOne() throws Exception {
        StartApplet applet = new StartApplet("http://127.0.0.1:9/charts", "KEY1", null, null);
        try {
            ChartController c = AlertTest.launch(applet);
            GraphPanel g = c.mainChart.table;
            AlertTest.showStock(g, 1, 2, 4, 5, 6, 2, 1, 1, 5, 6, 1);
            // p from 1 to 5 by 1 gives the values 1, 2, 3, 4 and 5, hence the five rows expected
            // below.
            BacktestPanel backtest = backtest(c, g, "1", "5", "1");

            backtest.optimize(true);
            // Polls up to 100 times at 100 ms, about ten seconds, until the optimisation window
            // exists and is visible; the loop ends without failing, so a timeout shows up in the
            // assertions that follow.
            for (int i = 0; i < 100 && (c.optimizeFrame == null || !c.optimizeFrame.isVisible()); i++)
                Thread.sleep(100);
            // Once the window is up, the controller is expected to hold no optimizeStatistics.
            assertNull(c.optimizeStatistics);
            assertEquals(5, ((OptimizeFrame) c.optimizeFrame).panel.rows.size());
        } finally {
            applet.terminate2();
        }
    }

    /** A backtest that trades, optimised on p from 10 to 30 by 5, shows one row per value and takes the best one. */
    @Test
    public void optimisationOfATradingBacktestShowsItsGridAndTakesTheBestRow() throws Exception {
        StartApplet applet = new StartApplet("http://127.0.0.1:9/charts", "KEY1", null, null);
        try {
            ChartController c = AlertTest.launch(applet);
            // The values 10, 15, 20, 25 and 30: five values, so five rows.
            BacktestPanel backtest = backtest(c, NavigateTest.fedChart(c), "10", "30", "5");

            backtest.optimize(true);
            assertTrue(StubServer.waitFor(() -> c.optimizeFrame != null && c.optimizeFrame.isVisible()));
            ListStack rows = ((OptimizeFrame) c.optimizeFrame).panel.rows;
            assertEquals(5, rows.size());
            // Sums the order count of every row; a total above zero proves that at least one value
            // of p traded.
            int orders = 0;
            for (int i = 0; i < rows.size(); i++)
                orders += ((PriceStats) rows.get(i)).count;
            assertTrue(orders > 0);
            // p 10 and 15 trade at a loss on this chart; 20 is the first value with the best net change
            assertEquals(20, ((NumericParameter) backtest.params[0]).getFloatValue(), 0);
        } finally {
            applet.terminate2();
        }
    }

    /** With Options > "Alert and backtest popup" off, a new quote that makes a trade opens no signal window; with it on, it does. */
    @Test
    public void alertPopupOptionGovernsTheSignalWindowOfANewTrade() throws Exception {
        StartApplet applet = new StartApplet("http://127.0.0.1:9/charts", "KEY1", null, null);
        try {
            ChartController c = AlertTest.launch(applet);
            GraphPanel g = NavigateTest.fedChart(c);
            Indicator price = ((ChartPanel3) g.chartList.get(0)).selectedIndicator;
            // Minimum and maximum are both 10.5, so p has that single value.
            BacktestPanel backtest = backtest(c, g, "10.5", "10.5", "1");
            // Waits for the backtest's first trade on the fed chart, and for its graph state to be
            // 0, before any new quote arrives.
            assertTrue(StubServer.waitFor(() -> backtest.lastTrade != null && backtest.graph.state == 0));
            // True when any backtest signal window is on screen; it is a Callable so it can be
            // checked once or polled by waitFor.
            Callable<Boolean> signalShown = () -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof BacktestAlertFrame && w.isShowing());
            float[] closes = new float[102];
            for (int i = 0; i < closes.length; i++)
                closes[i] = 10 + i % 7; // the fed chart's quotes and two more; with p 10.5 each new one completes a trade
            for (int n = 101; n <= 102; n++) {
                SwingUtilities.invokeAndWait(c.sideMenu.gridItem::doClick); // off for the first quote, on again for the second
                assertEquals(n == 102, c.popupAlert);
                AlertTest.feed(g, price, AlertTest.quotes(Arrays.copyOf(closes, n)));
                NavigateTest.bars(g);
                g.invalidateCharts(1); // a new quote: the panes update incrementally
                assertEquals(n - 2, backtest.lastTrade.index); // the trade the quote made
                SwingUtilities.invokeAndWait(() -> { }); // a signal window is shown on the event thread, after this
                // For the second quote the window may appear later, so it is polled; for the
                // first, one check after the event queue is flushed is enough, since waiting for a
                // window that should not appear would only time out.
                assertEquals(n == 102, n == 102 ? StubServer.waitFor(signalShown) : signalShown.call());
            }
        } finally {
            applet.terminate2();
        }
    }

    /** A backtest as the creation dialog stores it, with parameter p from min to max by step, added to the chart. */
    static BacktestPanel backtest(ChartController c, GraphPanel g, String min, String max, String step) {
        BacktestSettings settings = new BacktestSettings(c);
        settings.name = "OPT";
        settings.options = "";
        settings.capital.reset(); // the capital management dialog's defaults
        // Buys one share when the close rises above p while flat, and sells when long and the
        // close falls below p.
        settings.script = "IF close > p AND NOT LongOnMarket THEN\n BUY 1 SHARES AT MARKET\nENDIF\nIF LongOnMarket AND close < p THEN\n SELL AT MARKET\nENDIF";
        // Parameter 0 is named and labelled p, with its maximum, minimum and step taken from the
        // arguments.
        String[] params = {"PARAMNAME0", "p", "PARAMLABEL0", "p", "PARAMMAX0", max, "PARAMMIN0", min, "PARAMSTEP0", step};
        // PARAM0 starts the backtest at the minimum; the other entries are stored as given.
        String[] values = {"PARAM0", min, "EXTRAPARAM0", "f", "EXTRAPARAM1", "f", "EXTRAPARAM2", "f", "COLOR0", "0.0.0", "WIDTH0", "1",
            "STYLE0", "0", "EXTRAPARAM3", "0", "EXTRAPARAM4", "3", "EXTRAPARAM5", "5", "EXTRAPARAM6", "7", "EXTRAPARAM7", "4",
            "EXTRAPARAM8", "6", "EXTRAPARAM9", "0.5"};
        // Both arrays hold a key followed by its value, so they are read two at a time into the
        // settings maps.
        for (int i = 0; i < params.length; i += 2)
            settings.params.put(params[i], params[i + 1]);
        for (int i = 0; i < values.length; i += 2)
            settings.values.put(values[i], values[i + 1]);
        // The settings must register, or the test fails here; the id used on the next line is read
        // from the settings after this call.
        assertTrue(BacktestSettings.runAndRegister(c, settings));
        BacktestPanel backtest = (BacktestPanel) g.addIndicatorNamed(settings.id, false, 0);
        c.loadState.ready = true;
        return backtest;
    }
}
