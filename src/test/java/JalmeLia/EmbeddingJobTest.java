/*
 * Starts one StubServer for the class, points charts.codebase and charts.pushserver at it, and
 * builds one ITChartsAPI whose host hooks record each call in hostCalls and whose message hook
 * collects texts. Tests open chart panels in real frames and use waitFor for asynchronous loading,
 * so they need a display. The API and the server live across tests, so hook calls and saved state
 * build up in whatever order the tests run.
 */
package JalmeLia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static app.ui.StubServer.waitFor;

import General.ApplicationInterface;
import General.MessageInterface;

import java.awt.BorderLayout;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.JFrame;

import app.ui.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A host embeds the charts through ITChartsAPI with a key of its own, against the stand-in
 * server of stubs/ (started here on 127.0.0.1), opens a chart panel, loads an instrument into it,
 * copies its state to a second panel and saves.
 */
public class EmbeddingJobTest {

    private static StubServer server;
    private static ITChartsAPI api;
    /**
     * CopyOnWriteArrayList lets callbacks on other threads append while the test thread reads the
     * list.
     */
    private static final List messages = new CopyOnWriteArrayList();
    /** The host's hooks as the program calls them: the hook's name, and what saveTemplates received. */
    private static final List hostCalls = new CopyOnWriteArrayList();
    /** The templates and the data the host keeps from an earlier session. */
    private static final String HOST_TEMPLATES = "<TEMPLATES def=\"id,$name,static\">\n<DATA>\n7,\"Host model\",f\n</DATA>\n</TEMPLATES>\n";
    /**
     * Holds one line on stock 1002, graph 11, with first value 33.5, which the second test looks
     * up in linesByStock.
     */
    private static final String HOST_DATA = "<LINES def=\"stockid,graphid,lineid,period,datetime1,value1,datetime2,value2,color\">\n<DATA>\n"
        + "1002,11,1,0,250106:000001,33.5,250307:000001,34.75,16\n</DATA>\n</LINES>\n";

    @BeforeClass
    public static void start() throws Exception {
        server = StubServer.start("hostkey");
        System.setProperty("charts.codebase", server.base);
        System.setProperty("charts.pushserver", server.base.substring(7, server.base.length() - 1));
        api = new ITChartsAPI(new ApplicationInterface() {
            public void saveTemplates(String data) {
                hostCalls.add(data);
            }
            public String loadAllData() {
                hostCalls.add("loadAllData");
                return HOST_DATA;
            }
            public String loadTemplates() {
                hostCalls.add("loadTemplates");
                return HOST_TEMPLATES;
            }
            public void terminate(boolean saveState) {
            }
        }, "hostkey", null, new MessageInterface() {
            public boolean showMessage(String text, String title, boolean incognito, int level, Throwable t) {
                messages.add(text + " | " + title);
                return false;
            }
        });
    }

    @AfterClass
    public static void stop() {
        if (api != null) {
            // terminate runs through StubServer.shutDown, and the properties are cleared
            // afterwards, so later test classes find no leftover settings.
            StubServer.shutDown(api::terminate);
        }
        System.clearProperty("charts.codebase");
        System.clearProperty("charts.pushserver");
        if (server != null) {
            server.stop();
        }
    }

    private static ChartPanel openChart() {
        ChartPanel chart = api.createChart();
        // A shown frame is needed because the test waits for the loading strip to be showing, and
        // a component in a window that is not shown never is.
        JFrame frame = new JFrame();
        frame.getContentPane().setLayout(new BorderLayout());
        frame.getContentPane().add("Center", chart);
        chart.init(true);
        frame.setSize(600, 400);
        frame.setVisible(true);
        return chart;
    }

    @Test
    public void hostEmbedsAChartLoadsAnInstrumentAndSaves() throws Exception {
        assertTrue(messages.toString(), api.isInitialized());
        final ChartPanel chart = openChart();
        // Component 1 of the panel is cast to DetailsPanel. Its loadingDialog strip must appear
        // before the instrument loads and disappear after it.
        final java.awt.Component strip = ((app.ui.DetailsPanel) chart.getComponent(1)).loadingDialog;
        assertTrue(waitFor(strip::isShowing));
        chart.applyState(null); // the default model: a price panel
        chart.loadInstrument("1002", "Paris", "Bolt Energy", "BOLT", 2, 1, 90000, 173000, 0.01, 0);
        assertTrue("the Loading strip stays", waitFor(() -> !strip.isShowing()));
        String state = chart.getState();
        assertTrue(state, state.contains("CHARTMODEL"));
        ChartPanel copy = openChart();
        // Applying one panel's state to a second panel must round-trip exactly, so the copy's
        // getState equals the original string.
        copy.applyState(state);
        assertEquals(state, copy.getState());
        app.ui.LineDrawing line = new app.ui.LineDrawing(((app.ui.DetailsPanel) chart.getComponent(1)).app);
        line.values[0] = 12.5f; // a line placed on the price panel, registered as the line tool ends it
        line.values[1] = 14.25f;
        // Files the line under graph 11 of stock 1002, the two keys that the LINES output rows
        // begin with.
        line.addToLayer("11", "1002");
        String saved = api.saveAllData();
        assertTrue(saved, saved.contains("@@INITIALMODEL@@"));
        // Skips the leading '<' so the check can require the LINES section to start right there
        // and to hold the new line's values 12.5 and 14.25.
        String lines = saved.substring(saved.indexOf("<LINES def=\"stockid,graphid,") + 1);
        assertTrue(saved, lines.startsWith("LINES") && lines.contains("1002,11,") && lines.contains(",12.5,") && lines.contains(",14.25,"));
        // The save also reaches the server's store under the key's directory, where the model row
        // with id 0 must appear.
        String stored = new String(Files.readAllBytes(new File(server.store, "hostkey/workspace.txt").toPath()), "UTF-8");
        assertTrue(stored, stored.contains("0,\"@@INITIALMODEL@@\",f"));
    }

    /** Host hooks: the host's templates and data are read at start, and saving hands the templates to the host. */
    @Test
    public void hostTemplatesAndDataAreReadAndTheSaveIsHandedBack() throws Exception {
        // Relies on state left by start: both load hooks must already have been called before this
        // test opens its chart.
        assertTrue(hostCalls.toString(), hostCalls.contains("loadTemplates") && hostCalls.contains("loadAllData"));
        app.ui.ChartController c = ((app.ui.DetailsPanel) openChart().getComponent(1)).app;
        assertTrue(c.modelList.toString(), c.modelList.stream().anyMatch(m -> "Host model".equals(((app.ui.ModelState) m).name)));
        // linesByStock maps a stock code to a table from graph id to a line list; the HOST_DATA
        // row is found by its first value, 33.5.
        List lines = (List) ((java.util.Hashtable) c.linesByStock.get("1002")).get("11");
        assertTrue(lines.stream().anyMatch(l -> ((app.ui.LineDrawing) l).values[0] == 33.5f));
        String saved = api.saveAllData();
        // saveTemplates must be the last hook called, and it must receive exactly the string that
        // saveAllData returned.
        assertEquals(saved, hostCalls.get(hostCalls.size() - 1));
    }

    /**
     * The key request as IWBankDemo makes it, before any program has started (here in a class loader of
     * its own): three tries, each logged, then the refusal.
     */
    @Test
    public void keyRequestBeforeTheStartTriesThreeTimesAndRefuses() throws Exception {
        final List tries = new CopyOnWriteArrayList();
        Handler log = new Handler() {
            public void publish(LogRecord record) {
                if (record.getMessage().startsWith("URL connection failed")) {
                    tries.add(record.getMessage());
                }
            }
            public void flush() {
            }
            public void close() {
            }
        };
        // The handler is registered by logger name, which the JDK shares across class loaders, so
        // records from the fresh copy still reach it.
        Logger.getLogger("app.ui.WorkspaceSync").addHandler(log);
        // The session server is set to a loopback port where nothing listens, so every try fails.
        System.setProperty("charts.sessionserver", "http://127.0.0.1:9/"); // nothing listens there
        // A separate class loader over the same code location, with the platform loader as parent,
        // loads new copies of the classes. The API already running therefore has no effect on
        // them, and getKey has to be reached by reflection.
        try (URLClassLoader fresh = new URLClassLoader(new URL[] { ITChartsAPI.class.getProtectionDomain().getCodeSource().getLocation() },
                ClassLoader.getPlatformClassLoader())) {
            assertNull(fresh.loadClass("JalmeLia.ITChartsAPI").getMethod("getKey", String.class, String.class, String.class)
                .invoke(null, "YOUR_PUBLISHER_ID", null, "EN"));
        } finally {
            // The handler and the property are removed in finally, so a failure leaves no setting
            // behind for other tests.
            Logger.getLogger("app.ui.WorkspaceSync").removeHandler(log);
            System.clearProperty("charts.sessionserver");
        }
        assertEquals(tries.toString(), 3, tries.size());
    }

    /** Push: the setting charts.pushserver points the embedded feed at the stand-in, which it connects to. */
    @Test
    public void pushFeedConnectsToTheSetServer() throws Exception {
        final app.ui.ChartController c = ((app.ui.DetailsPanel) openChart().getComponent(1)).app;
        assertTrue(waitFor(() -> c.hasConnectionRequest));
    }
}
