/*
 * Runs the application against a local HTTP server started once for the class and checks what
 * survives a restart. This covers models saved from the model dialog, the alert list's layout and
 * size, and study rows, plus model export and delete. Each test calls start to launch a fresh
 * StartApplet with a message sink that records every message, then waits until connectionState is
 * 2 and a data thread exists; stop shuts that applet down again. Persistence is checked by reading
 * the workspace.txt file the server keeps under its store for the key local. That file is polled
 * with waitFor, since a save may reach it after the UI call has returned.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static app.ui.StubServer.waitFor;

import General.MessageInterface;
import General.StartApplet;
import General.TextsManager;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Against the stand-in server of stubs/: a chart is opened, saved as a model through the model
 * dialog and with the workspace; at the next start the workspace and the model come back.
 */
public class WorkspaceJobsTest {

    private static StubServer server;
    private static StartApplet applet;
    /**
     * Shared by all tests and written from whatever thread shows a message, hence a copy-on-write
     * list; its text is used as the failure message of the waits.
     */
    private static final List messages = new CopyOnWriteArrayList();

    @BeforeClass
    public static void startServer() throws Exception {
        // The name local is also the key passed to every StartApplet and the folder that saved and
        // the exports check read from.
        server = StubServer.start("local");
    }

    private static ChartController start() throws Exception {
        applet = new StartApplet(server.base, "local", null, null);
        applet.launch(false, true, null, new MessageInterface() {
            public boolean showMessage(String text, String title, boolean incognito, int level, Throwable t) {
                // Each message is kept as "text | title", so assertions can search the joined list
                // for a known text.
                messages.add(text + " | " + title);
                return false;
            }
        });
        final ChartController app = applet.application;
        assertTrue(messages.toString(), waitFor(() -> app.connectionState == 2 && app.dataThread != null)); // the start has ended
        return app;
    }

    private static void stop() {
        if (applet != null) {
            StubServer.shutDown(applet::terminate2);
        }
        // Cleared so that a later stop or stopAll does not shut the same applet down twice.
        applet = null;
    }

    @AfterClass
    public static void stopAll() {
        stop();
        if (server != null) {
            server.stop();
        }
    }

    private static String saved() throws Exception {
        File f = new File(server.store, "local/workspace.txt");
        // A missing file reads as an empty string, so every waitFor on saved() simply stays false
        // until the first save lands.
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
    }

    /** Model dialog save and workspace save; both come back at the next start. */
    @Test
    public void savedWorkspaceAndModelComeBackAtTheNextStart() throws Exception {
        final ChartController app = start();
        app.activeChartFrame.cachedRange = 4; // a chart without quotes keeps its start range (90 days)
        saveModel(app, "Mine");
        // The model saved with range 4 must appear with MAXDATA=90, as the comment above predicts.
        assertTrue(saved(), waitFor(() -> saved().contains("MAXDATA=90")));
        app.activeChartFrame.cachedRange = 5; // saved again under the same name: 365 days
        saveModel(app, "Mine");
        // Saving under the same name must replace the model's data rather than add a second copy,
        // so the old 90 has to be gone.
        assertTrue(saved(), waitFor(() -> saved().contains("MAXDATA=365") && !saved().contains("MAXDATA=90")));
        StubServer.shutDown(() -> {
            try {
                // Quit and the save choice run in one event-thread task inside shutDown, so the
                // save action reaches the exit window that quit has just set up.
                javax.swing.SwingUtilities.invokeAndWait(() -> { // Quit, then Yes (save first)
                    app.quit();
                    app.savingExitWindow.actionPerformed(new java.awt.event.ActionEvent(app.savingExitWindow, 0, "MODEACTIONSAVE"));
                });
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // The program ended by quitting, so the reference is dropped without a second shutdown.
        applet = null;
        final ChartController again = start();
        // The model must be back by title after the restart, before its menu entry is used.
        assertNotNull(again.findModelByTitle("Mine"));
        // The range is reset to 0 first, so reaching 5 below can only come from applying the
        // restored model.
        again.activeChartFrame.cachedRange = 0;
        final javax.swing.JMenuItem item = (javax.swing.JMenuItem) again.sideMenu.menuItems.get(0);
        assertEquals("Mine", item.getText());
        // The restored model is the first entry of the side menu and carries F1 with no modifiers
        // as its accelerator.
        assertEquals(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F1, 0), item.getAccelerator());
        javax.swing.SwingUtilities.invokeAndWait(() -> item.doClick());
        assertTrue(messages.toString(), waitFor(() -> again.activeChartFrame.cachedRange == 5));
    }

    /** Export: Model dialog > Export, name, help and password, confirm: the charts go to the export script as a template. */
    @Test
    public void exportedModelReachesTheExportScript() throws Exception {
        stop(); // a program another test left running
        final ChartController app = start();
        try {
            final ExportModelDialog dialog = app.exportDialog;
            // Fired with invokeLater so the test thread can poll for the dialog rather than wait
            // on the event thread.
            javax.swing.SwingUtilities.invokeLater(() -> app.modelDialog.actionPerformed(new java.awt.event.ActionEvent(app.modelDialog, 0, "MODEACTIONEXPORTMODEL")));
            assertTrue(waitFor(() -> dialog.isShowing()));
            javax.swing.SwingUtilities.invokeAndWait(() -> {
                ((javax.swing.JTextField) MenuJobsTest.get(dialog, "nameField")).setText("Two panes");
                ((javax.swing.JTextArea) MenuJobsTest.get(dialog, "helpArea")).setText("RSI under the prices");
                ((javax.swing.JCheckBox) MenuJobsTest.get(dialog, "passwordCheckBox")).setSelected(true);
                ((javax.swing.JTextField) MenuJobsTest.get(dialog, "passwordField")).setText("secret");
            });
            javax.swing.SwingUtilities.invokeLater(() -> dialog.actionPerformed(new java.awt.event.ActionEvent(dialog, 0, "MODEACTIONEXPORTMODELBUTTON")));
            // The confirmation window is read from the export dialog's field by name through
            // MenuJobsTest.get.
            final java.awt.Window confirm = (java.awt.Window) MenuJobsTest.get(dialog, "confirmDialog");
            assertTrue(waitFor(() -> confirm.isShowing()));
            javax.swing.SwingUtilities.invokeLater(() -> dialog.actionPerformed(new java.awt.event.ActionEvent(dialog, 0, "MODEACTIONCONFIRMEXPORTMODEL")));
            final File exports = new File(server.store, "local/exports.txt");
            // Success is detected through the recorded messages, and only then is exports.txt
            // read, so the file is known to exist.
            assertTrue(messages.toString(), waitFor(() -> messages.toString().contains(TextsManager.getString("common.exportsuccessmessage"))));
            String sent = new String(Files.readAllBytes(exports.toPath()), "UTF-8");
            // The posted template section declares its columns, with name, help and password as
            // quoted cells.
            assertTrue(sent, sent.contains("<TEMPLATES def=\"id,$name,$help,$password\">"));
            // The help text arrives form-encoded, so "RSI under the prices" is stored as
            // RSI+under+the+prices.
            assertTrue(sent, sent.contains(",\"Two panes\",\"RSI+under+the+prices\",\"secret\""));
        } finally {
            // The applet is shut down even when an assertion above failed, so the next test starts
            // clean.
            stop();
        }
    }

    /** Delete: Model dialog > Delete, confirm: the model leaves the Model menu and the server's store, and does not come back at the next start. */
    @Test
    public void deletedModelIsGoneAfterTheNextStart() throws Exception {
        stop(); // a program another test left running
        final ChartController app = start();
        saveModel(app, "Gone");
        // The model name shows up in the saved file as a quoted cell between commas.
        assertTrue(saved(), waitFor(() -> saved().contains(",\"Gone\",")));
        javax.swing.SwingUtilities.invokeLater(() -> { // the confirmation is modal
            app.modelDialog.nameField.setText("Gone");
            app.modelDialog.actionPerformed(new java.awt.event.ActionEvent(app.modelDialog, 0, "MODEACTIONDELETEMODELBUTTON"));
        });
        final java.awt.Window confirm = (java.awt.Window) MenuJobsTest.get(app.modelDialog, "confirmDialog");
        assertTrue(waitFor(() -> confirm.isShowing()));
        javax.swing.SwingUtilities.invokeAndWait(() -> app.modelDialog.actionPerformed(new java.awt.event.ActionEvent(app.modelDialog, 0, "MODEACTIONCONFIRMDELETEMODEL")));
        // The menu is checked right after the confirm action has run on the event thread, with no
        // waiting.
        for (Object item : app.sideMenu.menuItems) {
            assertTrue(!((javax.swing.JMenuItem) item).getText().equals("Gone"));
        }
        assertTrue(saved(), waitFor(() -> saved().contains("</TEMPLATESTOCKS>") && !saved().contains(",\"Gone\","))); // a whole file (the stand-in rewrites it)
        stop();
        // The applet created inside this line stays referenced, so the stop that follows ends it.
        assertEquals(null, start().findModelByTitle("Gone"));
        stop();
    }

    /** The alert list's columns, size and shown state are saved with the workspace and come back at the next start. */
    @Test
    public void alertListStateComesBackAtTheNextStart() throws Exception {
        stop(); // a program another test left running
        final ChartController app = start();
        // The alert table is reached through the dialog's field by name.
        final GridTable table = (GridTable) MenuJobsTest.get(app.alertsDialog, "alertTable");
        // A one-slot array lets the event-thread task hand the order string back to the test
        // thread.
        final String[] order = new String[1];
        javax.swing.SwingUtilities.invokeAndWait(() -> app.alertsDialog.toggleItem.doClick()); // Display > alert list
        final java.awt.Robot robot = new java.awt.Robot();
        assertTrue(waitFor(() -> { // the X server answers the showing with the first bounds, maybe after these
            robot.waitForIdle();
            // setBounds is repeated on every poll until the size sticks, with waitForIdle before
            // and after so pending window events settle first.
            javax.swing.SwingUtilities.invokeAndWait(() -> app.alertsDialog.setBounds(100, 120, 420, 260));
            robot.waitForIdle();
            return app.alertsDialog.getSize().equals(new java.awt.Dimension(420, 260));
        }));
        javax.swing.SwingUtilities.invokeAndWait(() -> {
            // Swaps the first two columns, so an order of 2,0,1 would become 0,2,1; visibility and
            // weights are reloaded unchanged.
            int[] columns = ValueCodec.parseInts(table.getOrderString());
            int first = columns[0];
            columns[0] = columns[1];
            columns[1] = first;
            table.loadLayout(ValueCodec.intsToString(columns), table.getVisibilityString(), table.getWeightString());
            // The order is read back after loadLayout, so the expected string is exactly what the
            // table itself reports.
            order[0] = table.getOrderString();
            // Asks for the workspace to be saved while the program keeps running; the next check
            // waits for the result in workspace.txt.
            app.setSaveAndExit(false);
        });
        // ALERTLISTPOS must hold the swapped column order and ALERTLISTWIDTH the width 420 set
        // above.
        assertTrue(saved(), waitFor(() -> saved().contains("ALERTLISTPOS=" + order[0]) && saved().contains("ALERTLISTWIDTH=420")));
        stop();
        final ChartController again = start();
        assertTrue(waitFor(() -> again.alertsDialog.isShowing() && again.alertsDialog.getSize().equals(new java.awt.Dimension(420, 260)))); // the place is where the X server puts it
        // The table of the new run must report the same column order as the one saved.
        assertEquals(order[0], ((GridTable) MenuJobsTest.get(again.alertsDialog, "alertTable")).getOrderString());
        stop();
    }

    /** Delete all objects, confirmed, on an instrument without a comment of its own: its study row is saved with the workspace. */
    @Test
    public void studyWithoutCommentIsSavedWithTheWorkspace() throws Exception {
        stop(); // a program another test left running
        final ChartController app = start();
        // the workspace's model is in place with its price pane, if it has one, which fedChart then feeds (or adds)
        assertTrue(waitFor(() -> app.initialized && app.pendingModel == null && app.applyingModel == null && (app.mainChart.table.chartList.isEmpty()
            || ((ChartPanel3) app.mainChart.table.chartList.get(0)).selectedIndicator != null)));
        // fedChart gives the table whose first pane is used as the target of the remove-all
        // dialog.
        final ChartPanel3 pane = (ChartPanel3) NavigateTest.fedChart(app).chartList.get(0);
        javax.swing.SwingUtilities.invokeLater(() -> app.removeAllDialog.showFor(pane)); // the confirmation is modal
        assertTrue(waitFor(() -> app.removeAllDialog.isShowing()));
        javax.swing.SwingUtilities.invokeAndWait(() -> {
            app.removeAllDialog.actionPerformed(new java.awt.event.ActionEvent(app.removeAllDialog, 0, "MODEACTIONCONFIRMREMOVEALLOBJECTS"));
            app.setSaveAndExit(false);
        });
        // The expected section has exactly one row: the instrument FR0000000001, public flag t and
        // an empty quoted comment, directly after the section header.
        assertTrue(saved(), waitFor(() -> saved().contains("<STUDIES def=\"stockid,public,$comments\">\n<DATA>\nFR0000000001,t,\"\"\n")));
        stop();
    }

    /**
     * Types the name and fires the dialog's save command in a single event-thread task; callers
     * then poll workspace.txt for the result.
     */
    private static void saveModel(final ChartController app, final String name) throws Exception {
        javax.swing.SwingUtilities.invokeAndWait(() -> {
            app.modelDialog.nameField.setText(name);
            app.modelDialog.actionPerformed(new java.awt.event.ActionEvent(app.modelDialog, 0, "MODEACTIONSAVEMODELBUTTON"));
        });
    }
}
