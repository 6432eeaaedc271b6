/*
 * Starts a StubServer and a StartApplet once for the class and launches the controller through
 * StubServer.launch, then drives the RalviDor_2 plug-in directly. Toggle buttons are found by mode
 * across every toolbar panel and pressed with synthetic mouse events on the Swing event thread.
 * Results are read through getObjectsToDraw, whose graph-11 list of IndicatorSeries is what gets
 * counted.
 */
package RalviDor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static app.ui.StubServer.waitFor;

import General.StartApplet;
import General.TextsManager;

import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import app.ui.ChartController;
import app.ui.IndicatorBase2;
import app.ui.IndicatorSeries;
import app.ui.ListStack;
import app.ui.NavigateTest;
import app.ui.StubServer;
import app.ui.ToolBarPanel;
import app.ui.ToolbarButton;

/**
 * The lines plug-in, listed by the stand-in server's startup list, reads the lines of an
 * instrument from the lines reply; the toolbar toggles show and hide horizontal and oblique lines.
 */
public class LinesPluginJobTest {

    private static StubServer server;
    private static StartApplet applet;
    private static ChartController app;
    private static final List messages = new CopyOnWriteArrayList();
    /**
     * Holds exceptions from LinesUpdateThread threads, filled by the default handler that the
     * first test installs.
     */
    private static final List uncaught = new CopyOnWriteArrayList();

    @BeforeClass
    public static void start() throws Exception {
        server = StubServer.start("local");
        applet = new StartApplet(server.base, "local", null, null);
        app = StubServer.launch(applet, messages);
    }

    @AfterClass
    public static void stop() {
        // Clears the process-wide default handler so that it does not outlive this class.
        Thread.setDefaultUncaughtExceptionHandler(null);
        StubServer.stop(server, applet);
    }

    /**
     * Returns the first button with that mode across all toolbar panels, or null when no button
     * has it.
     */
    private static ToolbarButton toggle(int mode) {
        for (int i = 0; i < app.listPanels.size(); i++) {
            ListStack icons = ((ToolBarPanel) app.listPanels.get(i)).icons;
            for (int j = 0; j < icons.size(); j++) {
                if (((ToolbarButton) icons.get(j)).mode == mode) {
                    return (ToolbarButton) icons.get(j);
                }
            }
        }
        return null;
    }

    private static void press(ToolbarButton button) throws Exception {
        // invokeAndWait returns only after the press has run on the event thread, so the next
        // assertion sees the toggled state.
        javax.swing.SwingUtilities.invokeAndWait(() -> button.mousePressed(
            new MouseEvent(button, MouseEvent.MOUSE_PRESSED, 0L, 0, 1, 1, 1, false, MouseEvent.BUTTON1)));
    }

    /** Counts the horizontal (time-linear) and oblique lines the plug-in would draw for the stock. */
    private static String shown(RalviDor_2 plugin, IndicatorBase2 stock) {
        Hashtable objects = plugin.getObjectsToDraw(stock, null, false);
        int h = 0, o = 0;
        // A null result, or one with no graph-11 entry, counts as an empty list and gives an empty
        // string.
        ListStack lines = objects == null || !objects.containsKey("11") ? new ListStack() : (ListStack) objects.get("11");
        for (int i = 0; i < lines.size(); i++) {
            if (((IndicatorSeries) lines.get(i)).timeLinear) {
                h++;
            } else {
                o++;
            }
        }
        // For example, two time-linear lines and one other line give "HO", and oblique lines alone
        // give "O".
        return (h > 0 ? "H" : "") + (o > 0 ? "O" : "");
    }

    @Test
    public void linesAreReadAndFollowTheToggles() throws Exception {
        RalviDor_2 plugin = null;
        // If the list holds several RalviDor_2 instances, the loop keeps the last one.
        for (int i = 0; i < app.plugIns.size(); i++) {
            if (app.plugIns.get(i) instanceof RalviDor_2) {
                plugin = (RalviDor_2) app.plugIns.get(i);
            }
        }
        assertNotNull(plugin);
        ToolbarButton horizontal = toggle(105), oblique = toggle(106);
        assertNotNull(horizontal);
        assertNotNull(oblique);
        app.search.search("BOLT", 0, TextsManager.getString("common.TypeALL"), 0, 0);
        assertTrue(messages.toString(), waitFor(() -> app.searchDialog.isVisible()));
        final IndicatorBase2 stock = app.getEntry((app.ui.Instrument2) app.searchResults.get(0));
        // A final copy is needed for the lambdas, because plugin is reassigned in the loop.
        final RalviDor_2 lines = plugin;
        // Installed before the loads start, so exceptions on LinesUpdateThread threads are
        // recorded instead of lost, and the test then asserts there are none.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            if (t instanceof app.ui.LinesUpdateThread) {
                uncaught.add(e);
            }
        });
        plugin.loadAllLines(); // the main chart has no instrument yet
        plugin.changeSociety(app.activeChartFrame, null, stock);
        // Loading runs asynchronously, so the test waits until objectsById holds an entry under
        // the stock's ISIN.
        assertTrue(waitFor(() -> lines.objectsById.containsKey(stock.isin)));
        assertEquals("[]", uncaught.toString());
        assertEquals("O", shown(plugin, stock)); // the default: oblique lines only
        // Each press flips one kind of line, giving "O", then "HO", "H" and finally nothing; each
        // expected string depends on the state the previous press left.
        press(horizontal);
        assertEquals("HO", shown(plugin, stock));
        press(oblique);
        assertEquals("H", shown(plugin, stock));
        press(horizontal);
        assertEquals("", shown(plugin, stock));
    }

    /** On a chart fed with quotes whose instrument is ACME, asked for by its ISIN: its lines are read for it. */
    @Test
    public void linesAreReadForAFedAcmeChart() throws Exception {
        final RalviDor_2 plugin = (RalviDor_2) app.plugIns.stream().filter(p -> p instanceof RalviDor_2).findFirst().get();
        final IndicatorBase2 stock = NavigateTest.fedChart(app).mainStock;
        // Set before changeSociety so that the lookup uses this ISIN.
        stock.isin = "ZZ0000001001"; // ACME in stubs/instruments.txt
        // Another test may have switched oblique lines off, so the state is checked before
        // pressing rather than assumed.
        if (!RalviDor_2.isObliqLinesVisible(plugin)) {
            press(toggle(106)); // lines are fetched while some are shown
        }
        plugin.changeSociety(app.mainChart.table, null, stock);
        assertTrue(waitFor(() -> plugin.objectsById.containsKey(stock.isin)));
        assertFalse(((ListStack) ((Hashtable) plugin.objectsById.get(stock.isin)).get("11")).isEmpty());
    }
}
