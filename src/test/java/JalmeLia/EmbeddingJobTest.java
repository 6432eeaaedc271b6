package JalmeLia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static app.ui.StubServer.waitFor;

import General.ApplicationInterface;
import General.MessageInterface;

import java.awt.BorderLayout;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JFrame;

import app.ui.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J2: a host embeds the charts through ITChartsAPI with a key of its own, against the stand-in
 * server of stubs/ (started here on 127.0.0.1), opens a chart panel, loads an instrument into it,
 * copies its state to a second panel and saves.
 */
public class EmbeddingJobTest {

    private static StubServer server;
    private static ITChartsAPI api;
    private static final List messages = new CopyOnWriteArrayList();

    @BeforeClass
    public static void start() throws Exception {
        server = StubServer.start("hostkey");
        System.setProperty("charts.codebase", server.base);
        api = new ITChartsAPI(new ApplicationInterface() {
            public void saveTemplates(String data) {
            }
            public String loadAllData() {
                return null;
            }
            public String loadTemplates() {
                return null;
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
            StubServer.shutDown(api::terminate);
        }
        System.clearProperty("charts.codebase");
        if (server != null) {
            server.stop();
        }
    }

    private static ChartPanel openChart() {
        ChartPanel chart = api.createChart();
        JFrame frame = new JFrame();
        frame.getContentPane().setLayout(new BorderLayout());
        frame.getContentPane().add("Center", chart);
        chart.init(true);
        frame.setSize(600, 400);
        frame.setVisible(true);
        return chart;
    }

    @Test
    public void j2HostEmbedsAChartLoadsAnInstrumentAndSaves() throws Exception {
        assertTrue(messages.toString(), api.isInitialized());
        final ChartPanel chart = openChart();
        final java.awt.Component strip = ((app.ui.DetailsPanel) chart.getComponent(1)).loadingDialog;
        assertTrue(waitFor(strip::isShowing));
        chart.applyState(null); // the default model: a price panel
        chart.loadInstrument("1002", "Paris", "Bolt Energy", "BOLT", 2, 1, 90000, 173000, 0.01, 0);
        assertTrue("the Loading strip stays", waitFor(() -> !strip.isShowing()));
        String state = chart.getState();
        assertTrue(state, state.contains("CHARTMODEL"));
        ChartPanel copy = openChart();
        copy.applyState(state);
        assertEquals(state, copy.getState());
        app.ui.LineDrawing line = new app.ui.LineDrawing(((app.ui.DetailsPanel) chart.getComponent(1)).app);
        line.values[0] = 12.5f; // a line placed on the price panel, registered as the line tool ends it
        line.values[1] = 14.25f;
        line.addToLayer("11", "1002");
        String saved = api.saveAllData();
        assertTrue(saved, saved.contains("@@INITIALMODEL@@"));
        String lines = saved.substring(saved.indexOf("<LINES def=\"stockid,graphid,") + 1);
        assertTrue(saved, lines.startsWith("LINES") && lines.contains("1002,11,") && lines.contains(",12.5,") && lines.contains(",14.25,"));
        String stored = new String(Files.readAllBytes(new File(server.store, "hostkey/workspace.txt").toPath()), "UTF-8");
        assertTrue(stored, stored.contains("0,\"@@INITIALMODEL@@\",f"));
    }
}
