package JalmeLia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import General.ApplicationInterface;
import General.MessageInterface;

import java.awt.BorderLayout;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JFrame;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J2: a host embeds the charts through ITChartsAPI with a key of its own, against the stand-in
 * server of stubs/ (started here on 127.0.0.1), opens a chart panel, loads an instrument into it,
 * copies its state to a second panel and saves.
 */
public class EmbeddingJobTest {

    private static Process server;
    private static File store;
    private static ITChartsAPI api;
    private static final List messages = new CopyOnWriteArrayList();

    @BeforeClass
    public static void start() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        store = Files.createTempDirectory("store").toFile();
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dstubs.store=" + store,
            "stubs/VendorServer.java", String.valueOf(port), "hostkey")
            .redirectErrorStream(true).redirectOutput(new File(store, "server.log")).start();
        String base = "http://127.0.0.1:" + port + "/";
        for (int i = 0; i < 120 && !answers(base); i++) {
            Thread.sleep(250);
        }
        System.setProperty("charts.codebase", base);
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

    private static boolean answers(String base) {
        try {
            return ((HttpURLConnection) new URL(base + "?search=x").openConnection()).getResponseCode() == 200;
        } catch (Exception e) {
            return false;
        }
    }

    @AfterClass
    public static void stop() {
        java.io.PrintStream out = System.out, err = System.err;
        if (api != null) {
            api.terminate(); // sets System.out and System.err to null
        }
        System.setOut(out);
        System.setErr(err);
        System.clearProperty("charts.codebase");
        if (server != null) {
            server.destroy();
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

    private static boolean waitFor(java.util.concurrent.Callable condition) throws Exception {
        for (int i = 0; i < 80; i++) {
            if (Boolean.TRUE.equals(condition.call())) {
                return true;
            }
            Thread.sleep(250);
        }
        return false;
    }

    @Test
    public void j2HostEmbedsAChartLoadsAnInstrumentAndSaves() throws Exception {
        assertTrue(messages.toString(), api.isInitialized());
        final ChartPanel chart = openChart();
        final java.awt.Component strip = ((app.ui.DetailsPanel) chart.getComponent(1)).loadingDialog;
        assertTrue(strip.isShowing());
        chart.applyState(null); // the default model: a price panel
        chart.loadInstrument("1002", "Paris", "Bolt Energy", "BOLT", 2, 1, 90000, 173000, 0.01, 0);
        assertTrue("the Loading strip stays", waitFor(() -> !strip.isShowing()));
        String state = chart.getState();
        assertTrue(state, state.contains("CHARTMODEL"));
        ChartPanel copy = openChart();
        copy.applyState(state);
        assertEquals(state, copy.getState());
        String saved = api.saveAllData();
        assertTrue(saved, saved.contains("@@INITIALMODEL@@"));
        String stored = new String(Files.readAllBytes(new File(store, "hostkey/workspace.txt").toPath()), "UTF-8");
        assertTrue(stored, stored.contains("0,\"@@INITIALMODEL@@\",f"));
    }
}
