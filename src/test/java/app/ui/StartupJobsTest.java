package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static app.ui.StubServer.waitFor;

import General.StartApplet;
import General.TextsManager;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The jobs that run from the program's start, against the stand-in server of stubs/ (started here
 * on a free port, with its own store): start and connect, search, open a chart (up to the
 * expiry check), options kept in the model, saving the workspace and the Quit question.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartupJobsTest {

    private static final String NOTICE = "Stand-in notice";
    private static StubServer server;
    private static StartApplet applet;
    private static ChartController app;
    /** text + " | " + title of each message the program shows. */
    private static final List messages = new CopyOnWriteArrayList();

    @BeforeClass
    public static void startServerAndProgram() throws Exception {
        server = StubServer.start("local", "-Dstubs.message=" + NOTICE);
        applet = new StartApplet(server.base, "local", null, null);
        app = StubServer.launch(applet, messages);
    }

    @AfterClass
    public static void stop() {
        StubServer.stop(server, applet);
    }

    /** The startup list is read: the search bar offers the shown markets and the instrument types. */
    @Test
    public void j1StartReadsMarketsIntoTheSearchBar() {
        assertEquals(2, app.connectionState);
        assertEquals(1 + app.marketsById.size(), app.search.searchPanel.allMarketsList.getItemCount());
        assertEquals(TextsManager.getString("common.TypeALL"), app.search.searchPanel.typeList.selectedText());
        assertEquals(TextsManager.getString("common.TypeSTOCK"), app.typeMap.get("STOCK"));
    }

    /** A search lists the instrument; picking it loads its quotes; the reply's notice is shown. */
    @Test
    public void j4SearchListsTheInstrumentAndOpensItsChart() throws Exception {
        app.search.search("ACME", 0, TextsManager.getString("common.TypeALL"), 0, 0);
        assertTrue("no result dialog " + messages + app.searchResults + app.pendingCommands[6],
            waitFor(() -> app.searchDialog.isVisible()));
        final GridTable table = app.searchDialog.resultView;
        assertEquals(1, table.rows.size());
        assertEquals("ACME", table.cellTexts[1][1]);
        assertEquals("Paris", table.cellTexts[3][1]);
        assertNotNull("table colours not set", GridTable.HEADER_COLOR);
        table.selectedItems.add(table.rows.get(0));
        javax.swing.SwingUtilities.invokeAndWait(() -> table.applyData(false, true));
        assertTrue(messages.toString(), waitFor(() -> messages.toString().contains(NOTICE)));
    }

    /** The push-sync command (state 32) frees its slot also when there is no feed manager. */
    @Test
    public void j4aPushSyncCommandWithoutFeedManagerFreesItsSlot() {
        ChartServices services = (ChartServices) app.services;
        UpdateThread feed = services.feedManager;
        services.feedManager = null;
        try {
            DataFetcher command = app.createCommand();
            app.pendingCommands[2] = command;
            command.state = 32;
            command.execute();
            assertNull(app.pendingCommands[2]);
        } finally {
            services.feedManager = feed;
        }
    }

    /** A search without match shows the no-result notice, not a connection error. */
    @Test
    public void j4bSearchWithoutMatchShowsTheNoResultNotice() throws Exception {
        final MessageDialog2 info = (MessageDialog2) MenuJobsTest.get(app.searchDialog, "infoDialog");
        app.search.search("QQQQ", 0, TextsManager.getString("common.TypeALL"), 0, 0);
        assertTrue("no notice", waitFor(() -> info.isVisible()));
        assertEquals(TextsManager.getString("common.nosearchresult"), info.messageArea.getText());
        javax.swing.SwingUtilities.invokeAndWait(() -> info.setVisible(false));
        assertTrue(messages.toString(), !messages.toString().contains(TextsManager.getString("common.connectionerrortitle")));
    }

    /** And the workspace: an option changed in the Options menu is saved in the user's workspace model. */
    @Test
    public void j5SaveWritesTheOptionsIntoTheWorkspaceModel() throws Exception {
        javax.swing.SwingUtilities.invokeAndWait(() -> app.sideMenu.magnetItem.doClick());
        app.saveWorkspace().join(30000L);
        String saved = new String(Files.readAllBytes(new File(server.store, "local/workspace.txt").toPath()), "UTF-8");
        assertTrue(saved, saved.contains("0,\"@@INITIALMODEL@@\",f"));
        assertTrue(saved, saved.contains("SWITCHTOCURSOR=" + (app.orderPending ? "t" : "f")));
    }

    /** Markets timeframe: custom hours validated in the dialog become the market's trading range (its end one second before). */
    @Test
    public void j6MarketsTimeframeSetsTheMarketsHours() throws Exception {
        final MarketTimeDialog dialog = app.watchlistPanel;
        javax.swing.SwingUtilities.invokeAndWait(() -> {
            dialog.refreshList();
            dialog.list.setSelectedIndex(0);
            ((javax.swing.JRadioButton) MenuJobsTest.get(dialog, "customRadio")).setSelected(true);
            ((javax.swing.JSpinner) MenuJobsTest.get(dialog, "fromHour")).setValue(9);
            ((javax.swing.JSpinner) MenuJobsTest.get(dialog, "fromMinute")).setValue(5);
            ((javax.swing.JSpinner) MenuJobsTest.get(dialog, "toHour")).setValue(17);
            ((javax.swing.JSpinner) MenuJobsTest.get(dialog, "toMinute")).setValue(30);
            dialog.actionPerformed(new java.awt.event.ActionEvent(dialog, 0, "MODEACTIONVALIDATEMARKETTIME"));
        });
        Market market = (Market) MenuJobsTest.get(dialog, "selected");
        assertNotNull(market);
        assertEquals(90500, market.parseLow(app));
        assertEquals(172959, market.parseHigh(app));
    }

    /** Help > Console and Help > About open their windows. */
    @Test
    public void j7HelpMenuOpensTheConsoleAndAbout() throws Exception {
        javax.swing.JMenu help = null;
        javax.swing.JMenuBar bar = app.frame.getJMenuBar();
        for (int i = 0; i < bar.getMenuCount(); i++) {
            if (TextsManager.getString("common.helptitle").equals(bar.getMenu(i).getText())) {
                help = bar.getMenu(i);
            }
        }
        assertNotNull(help);
        for (int i = 0; i < help.getItemCount(); i++) {
            final javax.swing.JMenuItem item = help.getItem(i);
            if (item != null && !(item.getAction() instanceof PlaySoundAction)) {
                javax.swing.SwingUtilities.invokeLater(() -> item.doClick());
            }
        }
        assertTrue("console", waitFor(() -> app.console.isShowing()));
        assertTrue("about", waitFor(() -> app.aboutWindow.isShowing()));
        javax.swing.SwingUtilities.invokeAndWait(() -> {
            app.aboutWindow.setVisible(false);
            app.console.setVisible(false);
        });
    }

    /** The console's Mail button posts the report (keyed by the user's login) and the server answers OK. */
    @Test
    public void j7consoleMailIsAnsweredOk() throws Exception {
        javax.swing.SwingUtilities.invokeAndWait(() -> ConsoleDialog.getMailButton(app.console).doClick());
        String sent = TextsManager.getString("mail.sendingemail");
        assertTrue(messages.toString(), waitFor(() -> messages.contains(sent + ": " + TextsManager.getString("common.oktitle") + " | " + sent)));
    }

    /** About shows the copyright panel of the plug-in JalmeLia, listed by the server. */
    @Test
    public void j7aboutShowsThePluginsCopyrightPanel() throws Exception {
        javax.swing.SwingUtilities.invokeLater(() -> app.aboutWindow.setVisible(true));
        assertTrue(waitFor(() -> app.aboutWindow.isShowing()));
        final String[] first = new String[1]; // the first line of the window
        javax.swing.SwingUtilities.invokeAndWait(() -> {
            first[0] = ((javax.swing.JLabel) ((java.awt.Container) app.aboutWindow.getContentPane().getComponent(0)).getComponent(0)).getText();
            app.aboutWindow.setVisible(false);
        });
        assertTrue(first[0], first[0].startsWith("Copyright (c) 2001-"));
    }

    /** Quit asks whether to save first. */
    @Test
    public void j8QuitAsksWhetherToSave() throws Exception {
        messages.clear();
        javax.swing.SwingUtilities.invokeAndWait(() -> app.quit());
        assertTrue(messages.toString(), messages.contains(TextsManager.getString("common.saveexittitle") + " | "
            + TextsManager.getString("common.quittitle")));
    }
}
