/*
 * Runs menu and dialog jobs against an applet launched with an AppletContext proxy as its browser
 * and a MessageInterface that records messages, on a main chart fed with eight prices by start().
 * Pages asked for land in opened and shown messages in messages; both are CopyOnWriteArrayList
 * because the event thread adds to them while the test thread reads. Modal dialogs are opened with
 * invokeLater and waited for with waitFor, and their buttons pressed with invokeAndWait. set and
 * get reach fields by name; print posts to a local HttpServer, and the sound test swaps the alert
 * clips for proxies that record each play.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static app.ui.StubServer.waitFor;

import General.MessageInterface;
import General.StartApplet;
import General.TextsManager;

import com.sun.net.httpserver.HttpServer;

import java.applet.AppletContext;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Menu and dialog jobs on a chart fed with quotes: print and image through the print dialog,
 * switch to cursor, alert sounds and the data-mode button, the export name rule and the
 * Export button, help links (pages go to a recording browser), visible icons.
 */
public class MenuJobsTest {
    StartApplet applet;
    ChartController c;
    GraphPanel g;
    /** The pages the program asked the browser to open. */
    final List<String> opened = new CopyOnWriteArrayList<String>();
    /** text + " | " + title of each message the program shows. */
    final List<String> messages = new CopyOnWriteArrayList<String>();

    @Before
    public void start() throws Exception {
        // Every call on this proxy returns null; showDocument calls also record their first
        // argument as a string.
        AppletContext browser = (AppletContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {AppletContext.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("showDocument"))
                        opened.add(String.valueOf(args[0]));
                    return null;
                });
        applet = new StartApplet("http://127.0.0.1:9/charts/", "KEY1", null, browser);
        applet.launch(true, true, new PanelFactory(false), new MessageInterface() {
            public boolean showMessage(String text, String title, boolean incognito, int level, Throwable t) {
                messages.add(text + " | " + title);
                return false;
            }
        });
        c = applet.application;
        set(applet, "useNativeBrowser", false); // pages go to the context above, not to a browser of this machine
        c.currentModel = new ModelState(c, "0", "@@INITIALMODEL@@", true);
        g = c.mainChart.table;
        // Eight prices fed through AlertTest.showStock, then NavigateTest.bars lays out the chart.
        AlertTest.showStock(g, 10, 12, 11, 13, 12, 14, 13, 15);
        // The print test expects this name as the image file's name.
        g.mainStock.name = "Alpha Beta";
        NavigateTest.bars(g);
    }

    @After
    public void stop() {
        applet.terminate2();
    }

    /**
     * getDeclaredField looks only at the object's own class, not its superclasses, so the field
     * must be declared there.
     */
    static void set(Object on, String name, Object value) throws Exception {
        Field f = on.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(on, value);
    }

    /**
     * Any reflective failure becomes an AssertionError, so callers need no checked exception.
     */
    static Object get(Object on, String name) {
        try {
            Field f = on.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(on);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Toolbar print opens the print dialog; Print uploads the chart image and opens the
     * printable page the image server returns; Image asks for a file (the stock's name) and writes
     * the chart there as a PNG of the size asked.
     */
    @Test
    public void printOpensThePageAndImageWritesAPng() throws Exception {
        final List<byte[]> posted = new CopyOnWriteArrayList<byte[]>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every request body is recorded and answered with a relative page, which the program
        // resolves against codeBase.
        server.createContext("/", exchange -> {
            posted.add(exchange.getRequestBody().readAllBytes());
            byte[] reply = "applet_img.phtml?id=5".getBytes();
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        File dir = Files.createTempDirectory("print").toFile();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/charts/";
            // codeBase points at the local server, so the upload and the returned page both use
            // it.
            applet.codeBase = base;
            final PrintDialog dialog = c.printPanel;
            SwingUtilities.invokeLater(() -> g.searchIfNotEmpty(5, false)); // toolbar print (modal dialog)
            assertTrue(waitFor(() -> dialog.isShowing()));
            SwingUtilities.invokeAndWait(() -> {
                dialog.widthField.setText("400");
                dialog.heightField.setText("300");
                // 400 by 300 is asked, and the uploaded PNG is checked for that size.
                dialog.actionPerformed(new ActionEvent(dialog, 0, "MODEACTIONCONFIRMPRINT"));
            });
            assertTrue(waitFor(() -> opened.size() == 1));
            // Comparing as URL objects tests the resolved address, not the string form.
            assertEquals(new URL(base + "applet_img.phtml?id=5"), new URL(opened.get(0)));
            // The first body posted is the chart image itself, readable by ImageIO.
            BufferedImage page = ImageIO.read(new ByteArrayInputStream(posted.get(0)));
            assertEquals(400, page.getWidth());
            assertEquals(300, page.getHeight());

            // The file chooser then opens in the temporary directory.
            c.lastDirectory = dir.getAbsolutePath();
            SwingUtilities.invokeLater(() -> g.searchIfNotEmpty(5, false)); // the next print opens the dialog again
            assertTrue(waitFor(() -> dialog.isShowing()));
            final JFileChooser chooser = (JFileChooser) get(dialog, "fileChooser");
            // invokeLater, since the chooser it opens is modal and would block invokeAndWait.
            SwingUtilities.invokeLater(() -> dialog.actionPerformed(new ActionEvent(dialog, 0, "MODEACTIONIMAGEPRINT")));
            assertTrue(waitFor(() -> chooser.isShowing()));
            SwingUtilities.invokeAndWait(() -> {
                assertEquals("Alpha Beta.png", chooser.getSelectedFile().getName());
                // Selecting the file again with the chooser's directory before approving makes the
                // PNG go into dir.
                chooser.setSelectedFile(new File(chooser.getCurrentDirectory(), chooser.getSelectedFile().getName()));
                chooser.approveSelection();
            });
            final File png = new File(dir, "Alpha Beta.png");
            // The PNG is opened as well, its path ending the second entry.
            assertTrue(waitFor(() -> opened.size() == 2));
            BufferedImage image = ImageIO.read(png);
            assertNotNull(image);
            assertEquals(400, image.getWidth());
            assertEquals(300, image.getHeight());
            assertTrue(opened.get(1).endsWith(png.getAbsolutePath()));
            assertEquals(1, posted.size()); // the image stays local
        } finally {
            server.stop(0);
        }
    }

    /** Two clicks of the segment tool on the price pane: the segment is drawn; returns the tool then in use. */
    int drawSegment() throws Exception {
        ChartPanel3 pane = (ChartPanel3) g.chartList.get(0);
        // The pane gets a size before the clicks at bars 2 and 5, rows 100 and 150.
        pane.setSize(600, 300);
        SwingUtilities.invokeAndWait(() -> {
            c.setMode(4);
            pane.mousePressed(NavigateTest.mouse(pane, java.awt.event.MouseEvent.MOUSE_PRESSED, g.visibleXs[2], 100));
            pane.mouseReleased(NavigateTest.mouse(pane, java.awt.event.MouseEvent.MOUSE_RELEASED, g.visibleXs[2], 100));
            pane.mousePressed(NavigateTest.mouse(pane, java.awt.event.MouseEvent.MOUSE_PRESSED, g.visibleXs[5], 150));
            pane.mouseReleased(NavigateTest.mouse(pane, java.awt.event.MouseEvent.MOUSE_RELEASED, g.visibleXs[5], 150));
        });
        // The mode left after the second click, which tells whether the tool ended.
        return c.currentMode;
    }

    /** Options > switch to cursor: on, a drawing tool goes back to the cursor after one drawing; off, it stays. */
    @Test
    public void switchToCursorOptionEndsTheToolAfterOneDrawing() throws Exception {
        assertEquals(4, drawSegment());
        // Clicking magnetItem turns on going back to the cursor, so the next segment leaves mode
        // 11.
        SwingUtilities.invokeAndWait(() -> c.sideMenu.magnetItem.doClick());
        assertEquals(11, drawSegment());
    }

    /** Export refuses a model name over 18 characters (cleared, error shown, no confirmation); 18 go on to the confirmation. */
    @Test
    public void exportTakesModelNamesOf18CharactersAtMost() throws Exception {
        final ExportModelDialog dialog = c.exportDialog;
        final javax.swing.JTextField name = (javax.swing.JTextField) get(dialog, "nameField");
        final java.awt.Window confirm = (java.awt.Window) get(dialog, "confirmDialog");
        SwingUtilities.invokeAndWait(() -> {
            // "Nineteen characters" is 8 + 1 + 10 = 19 characters, one over the limit.
            name.setText("Nineteen characters");
            ((javax.swing.JTextArea) get(dialog, "helpArea")).setText("Prices and volumes");
            dialog.actionPerformed(new ActionEvent(dialog, 0, "MODEACTIONEXPORTMODELBUTTON"));
        });
        // The name is cleared, the error shows with its title, and no confirmation opens.
        assertEquals("", name.getText());
        assertTrue(messages.toString(), messages.contains(TextsManager.getString("common.modelnametoolongText") + " | " + TextsManager.getString("common.errortitle")));
        assertFalse(confirm.isShowing());
        // "Eighteen character" is 8 + 1 + 9 = 18 characters, the most allowed.
        SwingUtilities.invokeAndWait(() -> name.setText("Eighteen character"));
        // invokeLater, since the confirmation is modal.
        SwingUtilities.invokeLater(() -> dialog.actionPerformed(new ActionEvent(dialog, 0, "MODEACTIONEXPORTMODELBUTTON")));
        assertTrue(waitFor(() -> confirm.isShowing()));
        SwingUtilities.invokeAndWait(() -> dialog.actionPerformed(new ActionEvent(dialog, 0, "MODEACTIONCLOSECONFIRMMODEL")));
        // The single error message from the first attempt is all that was shown.
        assertEquals(1, messages.size());
    }

    /** The Model dialog (Model > Model...) shows Export..., which opens the export dialog. */
    @Test
    public void modelDialogExportOpensTheExportDialog() throws Exception {
        // The button is found by its label with "..." added.
        final javax.swing.AbstractButton export = OrderTicketJobTest.button(c.modelDialog.getContentPane(), TextsManager.getString("common.exportbuttontitle") + "...");
        assertNotNull(export);
        SwingUtilities.invokeLater(() -> export.doClick());
        assertTrue(waitFor(() -> c.exportDialog.isShowing()));
        SwingUtilities.invokeAndWait(() -> c.exportDialog.setVisible(false));
    }

    /** The data-mode button of the main window follows the connection state (the data-mode dialog tells why) and opens the data-mode dialog. */
    @Test
    public void dataModeButtonShowsTheConnectionStateAndOpensTheDialog() throws Exception {
        final ImageButton button = c.modeController.modeButton;
        assertTrue(SwingUtilities.isDescendingFrom(button, c.frame));
        // Disconnected: the button shows the not-connected title and the dialog's messageScroll is
        // visible; connected hides it again.
        SwingUtilities.invokeAndWait(() -> c.setConnectionStatus(false));
        assertEquals(TextsManager.getString("common.notconnectedmodetitle"), button.getText());
        assertTrue(((java.awt.Component) get(c.modeDialog, "messageScroll")).isVisible());
        SwingUtilities.invokeAndWait(() -> c.setConnectionStatus(true));
        assertEquals(TextsManager.getString("common.eodbuttonmodetitle"), button.getText());
        assertFalse(((java.awt.Component) get(c.modeDialog, "messageScroll")).isVisible());
        // invokeLater, since the dialog the click opens is modal.
        SwingUtilities.invokeLater(() -> button.doClick());
        assertTrue(waitFor(() -> c.modeDialog.isShowing()));
        SwingUtilities.invokeAndWait(() -> c.modeDialog.setVisible(false));
    }

    /**
     * Behind the real-time right (set here, as the vendor would): without it, push in the data-mode dialog
     * falls back to end of day and asks for the purchase page; with it, pull and push switch the mode.
     */
    @Test
    public void dataModeDialogChoiceChangesTheModeWithThePushRight() throws Exception {
        final List<String> logged = new CopyOnWriteArrayList<String>();
        java.util.logging.Handler log = new java.util.logging.Handler() {
            public void publish(java.util.logging.LogRecord r) { logged.add(r.getMessage()); }
            public void flush() {}
            public void close() {}
        };
        // A handler on StartApplet's logger records every logged message, and finally removes it.
        java.util.logging.Logger.getLogger(StartApplet.class.getName()).addHandler(log);
        final ImageButton button = c.modeController.modeButton;
        try {
            SwingUtilities.invokeAndWait(() -> c.setConnectionStatus(true));
            SwingUtilities.invokeLater(() -> button.doClick());
            assertTrue(waitFor(() -> c.modeDialog.isShowing()));
            // Without push available, choosing push falls back to end of day and neither push flag
            // is set.
            SwingUtilities.invokeAndWait(() -> RefreshModeDialog.getPushModeButton(c.modeDialog).doClick());
            assertTrue(RefreshModeDialog.getEodModeButton(c.modeDialog).isSelected());
            assertFalse(c.pushMode || c.userWantsPush);
            assertEquals(TextsManager.getString("common.eodbuttonmodetitle"), button.getText());
            // the purchase page (its link as written is only a query, so no page opens)
            assertTrue(logged.toString(), logged.stream().anyMatch(m -> m.contains("&appletkey=" + applet.key)));
            SwingUtilities.invokeAndWait(() -> c.modeDialog.setVisible(false));

            // pushAvailable and liveMode together give the right; finally clears both again.
            c.pushAvailable = c.liveMode = true;
            SwingUtilities.invokeLater(() -> button.doClick());
            assertTrue(waitFor(() -> c.modeDialog.isShowing()));
            // With the right, push sets both flags and pull clears them, showing the pull title.
            SwingUtilities.invokeAndWait(() -> RefreshModeDialog.getPushModeButton(c.modeDialog).doClick());
            assertTrue(c.userWantsPush && c.pushMode);
            SwingUtilities.invokeAndWait(() -> RefreshModeDialog.getPullModeButton(c.modeDialog).doClick());
            assertFalse(c.pushMode || c.userWantsPush);
            assertEquals(TextsManager.getString("common.pullmodetitle"), button.getText());
            SwingUtilities.invokeAndWait(() -> c.modeDialog.setVisible(false));
        } finally {
            c.pushAvailable = c.liveMode = false;
            java.util.logging.Logger.getLogger(StartApplet.class.getName()).removeHandler(log);
        }
    }

    /** Every toolbar and cell icon, and every piece of the buttons, shows something (placeholders, not fully transparent images). */
    @Test
    public void iconsAndButtonPiecesAreVisible() {
        ImageCache images = c.getEventQueue();
        for (int i = 0; i < IndicatorConstants.imageNames.length; i++)
            assertTrue(IndicatorConstants.imageNames[i], shows(images.getImageAt(i)));
        for (int k = 0; k < IndicatorConstants.folderNames.length; k++)
            for (int j = 0; j < IndicatorConstants.folderImageNames.length; j++)
                assertTrue(IndicatorConstants.folderNames[k] + "/" + IndicatorConstants.folderImageNames[j], shows(images.getChartImage(k, j)));
    }

    /**
     * Draws the image into an ARGB buffer and returns true at the first pixel whose alpha byte is
     * not 0, so only a fully transparent image gives false; the image must report positive sizes,
     * as the BufferedImage constructor refuses sizes under 1.
     */
    static boolean shows(java.awt.Image image) {
        BufferedImage drawn = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
        drawn.createGraphics().drawImage(image, 0, 0, null);
        for (int x = 0; x < drawn.getWidth(); x++)
            for (int y = 0; y < drawn.getHeight(); y++)
                if (drawn.getRGB(x, y) >>> 24 != 0)
                    return true;
        return false;
    }

    /** Help > interactive help and general help open the tutorial page and the help PDF. */
    @Test
    public void helpMenuLinksOpenTheTutorialAndTheHelpPdf() throws Exception {
        javax.swing.JMenuBar bar = c.sideMenu.getMenuBar();
        // Menu 5 of the bar is checked to be Help by its title.
        javax.swing.JMenu help = bar.getMenu(5);
        assertEquals(TextsManager.getString("common.helptitle"), help.getText());
        for (int i = 0; i < help.getItemCount(); i++) {
            final javax.swing.JMenuItem item = help.getItem(i);
            // Only items whose action is a PlaySoundAction are clicked; the two pages they open
            // are checked in order.
            if (item.getAction() instanceof PlaySoundAction)
                SwingUtilities.invokeAndWait(() -> item.doClick());
        }
        // Each page address must end with the language parameter of the current locale.
        String language = "&language=" + TextsManager.getLocale().getLanguage();
        assertEquals(2, opened.size());
        assertTrue(opened.get(0), opened.get(0).contains("page=man2_tutorial") && opened.get(0).endsWith(language));
        assertTrue(opened.get(1), opened.get(1).contains("/help_pdf.phtml?") && opened.get(1).endsWith(language));
    }

    /** A long-entry alert that fires plays the long-entry sound of the alert sound selection (the field it and the model set). */
    @Test
    public void firedAlertPlaysTheChosenSoundOfItsKind() {
        final List<String> played = new CopyOnWriteArrayList<String>();
        // Both clips are replaced by proxies, so playing records a name instead of sound.
        c.alertUpSound = clip("up", played);
        c.alertDownSound = clip("down", played);
        c.popupAlert = false;
        AlertTest alerts = new AlertTest();
        alerts.c = c;
        AlertSeries item = alerts.condition(3);
        // Alert type 1 with quotes 1, 2, 2, 2, 4; one evaluate must play the up clip alone.
        item.chart.alertType = 1;
        AlertTest.feed(alerts.study, alerts.price, AlertTest.quotes(1, 2, 2, 2, 4));
        item.chart.evaluate();
        assertEquals(java.util.Arrays.asList("up"), played);
    }

    /**
     * The proxy records its name on start or loop and returns null for every call.
     */
    static javax.sound.sampled.Clip clip(final String name, final List<String> played) {
        return (javax.sound.sampled.Clip) Proxy.newProxyInstance(MenuJobsTest.class.getClassLoader(), new Class[] {javax.sound.sampled.Clip.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("start") || method.getName().equals("loop"))
                        played.add(name);
                    return null;
                });
    }
}
