package RalviDor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import General.MessageInterface;
import General.StartApplet;
import General.TextsManager;

import java.awt.event.MouseEvent;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import app.ui.ChartController;
import app.ui.IndicatorBase2;
import app.ui.IndicatorSeries;
import app.ui.ListStack;
import app.ui.ToolBarPanel;
import app.ui.ToolbarButton;

/**
 * J27: the lines plug-in, listed by the stand-in server's startup list, reads the lines of an
 * instrument from the lines reply; the toolbar toggles show and hide horizontal and oblique lines.
 */
public class LinesPluginJobTest {

    private static Process server;
    private static StartApplet applet;
    private static ChartController app;
    private static final List messages = new CopyOnWriteArrayList();
    private static final List uncaught = new CopyOnWriteArrayList();

    @BeforeClass
    public static void start() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        File store = Files.createTempDirectory("store").toFile();
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dstubs.store=" + store,
            "stubs/VendorServer.java", String.valueOf(port), "local")
            .redirectErrorStream(true).redirectOutput(new File(store, "server.log")).start();
        String base = "http://127.0.0.1:" + port + "/";
        for (int i = 0; i < 120 && !answers(base); i++) {
            Thread.sleep(250);
        }
        applet = new StartApplet(base, "local", null, null);
        applet.launch(false, true, null, new MessageInterface() {
            public boolean showMessage(String text, String title, boolean incognito, int level, Throwable t) {
                messages.add(text + " | " + title);
                return false;
            }
        });
        app = applet.application;
        assertTrue(messages.toString(), waitFor(() -> app.connectionState == 2 && app.dataThread != null));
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
        Thread.setDefaultUncaughtExceptionHandler(null);
        java.io.PrintStream out = System.out, err = System.err;
        if (applet != null) {
            applet.terminate2(); // sets System.out and System.err to null
        }
        System.setOut(out);
        System.setErr(err);
        if (server != null) {
            server.destroy();
        }
    }

    private static boolean waitFor(Callable condition) throws Exception {
        for (int i = 0; i < 80; i++) {
            if (Boolean.TRUE.equals(condition.call())) {
                return true;
            }
            Thread.sleep(250);
        }
        return false;
    }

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
        javax.swing.SwingUtilities.invokeAndWait(() -> button.mousePressed(
            new MouseEvent(button, MouseEvent.MOUSE_PRESSED, 0L, 0, 1, 1, 1, false, MouseEvent.BUTTON1)));
    }

    /** Counts the horizontal (time-linear) and oblique lines the plug-in would draw for the stock. */
    private static String shown(RalviDor_2 plugin, IndicatorBase2 stock) {
        Hashtable objects = plugin.getObjectsToDraw(stock, null, false);
        int h = 0, o = 0;
        ListStack lines = objects == null || !objects.containsKey("11") ? new ListStack() : (ListStack) objects.get("11");
        for (int i = 0; i < lines.size(); i++) {
            if (((IndicatorSeries) lines.get(i)).timeLinear) {
                h++;
            } else {
                o++;
            }
        }
        return (h > 0 ? "H" : "") + (o > 0 ? "O" : "");
    }

    @Test
    public void j27LinesAreReadAndFollowTheToggles() throws Exception {
        RalviDor_2 plugin = null;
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
        final RalviDor_2 lines = plugin;
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            if (t instanceof app.ui.LinesUpdateThread) {
                uncaught.add(e);
            }
        });
        plugin.loadAllLines(); // the main chart has no instrument yet
        plugin.changeSociety(app.activeChartFrame, null, stock);
        assertTrue(waitFor(() -> lines.objectsById.containsKey(stock.isin)));
        assertEquals("[]", uncaught.toString());
        assertEquals("O", shown(plugin, stock)); // the default: oblique lines only
        press(horizontal);
        assertEquals("HO", shown(plugin, stock));
        press(oblique);
        assertEquals("H", shown(plugin, stock));
        press(horizontal);
        assertEquals("", shown(plugin, stock));
    }
}
