/*
 * Drives the indicator editor through the program's own listeners and action commands on the Swing
 * event thread, to create, change, save, reload, export and remove user indicators and one
 * backtest. start launches the program, either against a server from stubs/ that the test has
 * started or against a fixed local address with a blank initial model. It then feeds quotes
 * straight into the main chart. openDialog, write and remove are used in that order, as a user
 * would act; values and saved read back what reached the chart and the server's workspace file.
 * stop ends the program and the server after each test.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static app.ui.StubServer.waitFor;

import General.MessageInterface;
import General.StartApplet;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * Against the stand-in server of stubs/: a user indicator typed in the editor is drawn on a
 * chart (its data fed directly, behind the expiry checks), modified, saved with the workspace,
 * back at the next start and then removed.
 */
public class UserIndicatorJobTest {
    /**
     * Null unless the test starts a server; start then uses a fixed local address and does not
     * wait for a workspace model.
     */
    StubServer server;
    StartApplet applet;
    ChartController c;
    /**
     * Filled by the message hook on the program's threads and read by the test thread.
     */
    final List messages = new CopyOnWriteArrayList();

    @After
    public void stop() {
        StubServer.stop(server, applet);
    }

    void start() throws Exception {
        applet = new StartApplet(server != null ? server.base : "http://127.0.0.1:9/charts", "local", null, null);
        applet.launch(true, true, new PanelFactory(false), new MessageInterface() {
            public boolean showMessage(String text, String title, boolean incognito, int level, Throwable t) {
                messages.add(text);
                return false;
            }
        });
        c = applet.application;
        // Without a server the initial model is set by hand; with one, start waits until the data
        // thread runs and no model is pending or being applied.
        if (server == null)
            c.currentModel = new ModelState(c, "0", "@@INITIALMODEL@@", true);
        else
            assertTrue(messages.toString(), waitFor(() -> c.dataThread != null && c.pendingModel == null && c.applyingModel == null));
        // Six bars with closes 1 to 6 go straight into the main chart's table.
        AlertTest.showStock(c.mainChart.table, 1, 2, 3, 4, 5, 6);
    }

    String saved() throws Exception {
        File f = new File(server.store, "local/workspace.txt");
        // A missing file reads as empty text, so the "no longer contains" checks also hold before
        // the first save.
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
    }

    static void act(ActionListener target, String command) throws Exception {
        // Sends the command to the listener on the event thread and waits for it to finish.
        SwingUtilities.invokeAndWait(() -> target.actionPerformed(new ActionEvent(target, 0, command)));
    }

    /** Opens the add-indicator dialog (modal: its event loop runs the next steps), the indicator selected. */
    void openDialog(String id) throws Exception {
        // invokeLater is used because the dialog is modal and would block invokeAndWait until it
        // closes.
        SwingUtilities.invokeLater(() -> c.modelPanel.openModel(c.mainChart.table));
        assertTrue(waitFor(() -> c.modelPanel.editDialog != null && c.modelPanel.editDialog.isShowing()));
        IndicatorSelectionPanel tab = c.modelPanel.indicatorTab;
        // With an id, the list row is picked by the id's position in indicatorNames; with null,
        // nothing is selected.
        if (id != null)
            SwingUtilities.invokeAndWait(() -> tab.indicatorList.setSelectedIndex(tab.indicatorNames.indexOf(id)));
    }

    /** Types the program (and its parameter p, through the parameter window) and presses OK. */
    void write(String name, String code, String parameterDefault) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            ((JTextField) ((Container) ((BorderLayout) c.indicatorFrame.getContentPane().getLayout()).getLayoutComponent(BorderLayout.NORTH)).getComponent(1)).setText(name);
            c.indicatorFrame.programPane.setText(code);
            // The parameter is added through the parameter window owned by this editor, named p,
            // labelled Period and given the default.
            if (parameterDefault != null)
                for (Window w : Window.getWindows())
                    if (w instanceof AddParameterFrame && ((AddParameterFrame) w).owner == c.indicatorFrame) {
                        AddParameterFrame p = (AddParameterFrame) w;
                        p.nameField.setText("p");
                        p.labelField.setText("Period");
                        p.defaultField.setText(parameterDefault);
                        new CreateIndicatorListener(p).actionPerformed(null);
                    }
        });
        // OK compiles the program and registers the indicator or updates it; refusals and errors
        // come back as messages.
        act(c.indicatorFrame, "MODEACTIONCREATEINDICATOROK");
    }

    /** The remove button of the dialog, then OK in its warning window (modal too). */
    void remove() throws Exception {
        // Run later because the warning window it opens is modal; the test waits until a dialog
        // with the warning title shows and then sends the validate command as its OK.
        SwingUtilities.invokeLater(() -> new IndicatorRemoveListener(c.modelPanel.indicatorTab).actionPerformed(null));
        final String title = General.TextsManager.getString("common.warningtitle");
        assertTrue(waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof ManagedDialog && w.isShowing() && title.equals(((ManagedDialog) w).getTitle()))
                    return true;
            return false;
        }));
        act(c.modelPanel, "MODEACTIONVALIDATEREMOVEINDICATOR");
    }

    /** The help text area of the editor (its one JTextArea). */
    javax.swing.JTextArea helpArea() {
        // Walks the component tree breadth-first by appending each container's children to the
        // list being scanned, and returns the first JTextArea found, or null.
        List<java.awt.Component> all = new ArrayList<>(List.of(c.indicatorFrame.getContentPane().getComponents()));
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i) instanceof javax.swing.JTextArea)
                return (javax.swing.JTextArea) all.get(i);
            if (all.get(i) instanceof Container)
                all.addAll(List.of(((Container) all.get(i)).getComponents()));
        }
        return null;
    }

    /** The values of the user indicator's instances on the main chart, once computed. */
    List<float[]> values(String id) {
        List<float[]> found = new ArrayList<>();
        // Only instances whose first value series is computed are counted, so an empty list means
        // none is drawn yet.
        for (Object p : c.mainChart.table.chartList)
            for (Object i : ((ChartPanel3) p).indicators)
                if (((Indicator) i).type.equals(id) && ((Indicator) i).values != null && ((Indicator) i).values[0] != null)
                    found.add(((Indicator) i).values[0]);
        return found;
    }

    @Test
    public void typedIndicatorIsDrawnModifiedSavedAndRemoved() throws Exception {
        server = StubServer.start("local");
        start();
        openDialog(null);
        act(c.modelPanel, "MODEACTIONCREATEINDICATOR");
        SwingUtilities.invokeAndWait(() -> helpArea().setText("Average of the closes"));
        // p defaults to 3, so on closes 1 to 6 the average at bar 5 is (4+5+6)/3 = 5.
        write("MyAvg", "RETURN Average[p](close) AS \"avg\"", "3");
        // The first user indicator gets index 1.
        final String id = "USERINDICATOR-1";
        assertTrue(messages.toString(), c.userIndicators.containsKey(id));
        assertTrue(waitFor(() -> values(id).size() == 1 && values(id).get(0)[5] == 5f));

        openDialog(id); // listed with its help text; modify: the same indicator, recomputed on the chart
        assertEquals("Average of the closes", c.modelPanel.indicatorTab.descriptionArea.getText());
        // SelectItemListener2 loads the selected indicator into the editor, whose code reads back
        // with a final newline.
        SwingUtilities.invokeAndWait(() -> new SelectItemListener2(c.modelPanel.indicatorTab).actionPerformed(null));
        assertEquals("RETURN Average[p](close) AS \"avg\"\n", c.indicatorFrame.programPane.getText());
        // No parameter is passed, so p stays 3 and the doubled average at bar 5 is 10; the id and
        // the next index stay the same.
        write("MyAvg", "RETURN Average[p](close) * 2 AS \"avg\"", null);
        assertEquals(1, c.userIndicators.size());
        assertEquals(2, c.nextIndicatorIndex);
        assertTrue(waitFor(() -> values(id).size() == 1 && values(id).get(0)[5] == 10f));

        // After the join, the file is also polled until the indicator's name appears in it.
        c.saveWorkspace().join(20000);
        assertTrue(saved(), waitFor(() -> saved().contains("MyAvg")));
        // Ending the program and starting it again against the same server reads the saved
        // indicator back.
        StubServer.shutDown(applet::terminate2);
        start(); // read back with the list: compiled, listed, with its code and parameter
        assertTrue(c.modelPanel.indicatorTab.indicatorNames.contains(id));
        UserIndicator back = (UserIndicator) c.userIndicators.get(id);
        assertEquals("RETURN Average[p](close) * 2 AS \"avg\"\n", back.code);
        assertEquals("Period", back.getParams()[0].getDisplayText());
        openDialog(id); // listed with its help text, and added to the chart from the list
        assertEquals("Average of the closes", c.modelPanel.indicatorTab.descriptionArea.getText());
        // OpenSelectedListener adds the listed indicator to the chart, again with 10 at bar 5.
        SwingUtilities.invokeAndWait(() -> new OpenSelectedListener(c.modelPanel.indicatorTab).actionPerformed(null));
        assertTrue(waitFor(() -> values(id).size() == 1 && values(id).get(0)[5] == 10f));

        openDialog(id); // remove: confirmed in the warning window
        remove();
        // Removing takes the instance off the chart and the id out of the list; the next save
        // leaves it out of the workspace file.
        assertEquals(0, values(id).size());
        assertFalse(c.modelPanel.indicatorTab.indicatorNames.contains(id));
        c.saveWorkspace().join(20000);
        assertTrue(saved(), waitFor(() -> !saved().contains("MyAvg")));
    }

    /** An average of 10 closes shown over its whole history gets its scale (from bar 9 on) in its pane. */
    @Test
    public void indicatorWithAWarmUpIsScaledOverTheWholeHistory() throws Exception {
        start();
        // Closes 1 to 40: an average of 10 first has a value at bar 9, (1+…+10)/10 = 5.5, and it
        // ends at (31+…+40)/10 = 35.5.
        float[] closes = new float[40];
        for (int i = 0; i < closes.length; i++)
            closes[i] = 1 + i;
        AlertTest.showStock(c.mainChart.table, closes);
        NavigateTest.bars(c.mainChart.table);
        openDialog(null);
        act(c.modelPanel, "MODEACTIONCREATEINDICATOR");
        write("MyAvg", "RETURN Average[p](close) AS \"avg\"", "10");
        assertTrue(messages.toString(), waitFor(() -> values("USERINDICATOR-1").size() == 1));
        // The indicator gets its own pane, the second entry in chartList, and is that pane's
        // selected indicator.
        ChartPanel3 pane = (ChartPanel3) c.mainChart.table.chartList.get(1);
        assertEquals("USERINDICATOR-1", pane.selectedIndicator.type);
        // With bar 0 as the first visible bar, the nine bars without a value lie inside the range
        // being scaled.
        assertEquals(0, c.mainChart.table.firstVisibleIndex);
        // The chart is placed in a shown frame so the pane has a size; recalculate is retried
        // until the range is not empty.
        javax.swing.JFrame frame = new javax.swing.JFrame();
        frame.add(c.mainChart);
        frame.setSize(800, 600);
        frame.setVisible(true);
        try {
            assertTrue(waitFor(() -> {
                pane.recalculate();
                return pane.valueRange.high > pane.valueRange.low;
            }));
            // 5.5 (bar 9) to 35.5 (bar 39), with the pane's margins; the bars before 9 have no value.
            assertTrue(pane.valueRange.low > 0 && pane.valueRange.low <= 5.5f && pane.valueRange.high >= 35.5f);
        } finally {
            frame.dispose();
        }
    }

    /** Export: a key typed in the editor's password field ticks export and password; OK posts the indicator with it. */
    @Test
    public void indicatorExportedFromTheEditorReachesTheExportScriptWithItsPassword() throws Exception {
        server = StubServer.start("local");
        start();
        openDialog(null);
        act(c.modelPanel, "MODEACTIONCREATEINDICATOR");
        SwingUtilities.invokeAndWait(() -> {
            PaintablePasswordField field = (PaintablePasswordField) MenuJobsTest.get(c.indicatorFrame, "passwordField");
            // The key event comes before setText, so export and password are ticked by the
            // editor's own key handler.
            c.indicatorFrame.keyTyped(new java.awt.event.KeyEvent(field, java.awt.event.KeyEvent.KEY_TYPED, 0, 0, java.awt.event.KeyEvent.VK_UNDEFINED, 's'));
            field.setText("secret");
            helpArea().setText("The closes");
        });
        write("Mine", "RETURN close", null);
        final File exports = new File(server.store, "local/exports.txt");
        // The export lands in local/exports.txt in the server's store, which is polled until the
        // quoted password is there.
        assertTrue(messages.toString(), waitFor(() -> exports.exists() && new String(Files.readAllBytes(exports.toPath()), "UTF-8").contains("\"secret\"")));
        String sent = new String(Files.readAllBytes(exports.toPath()), "UTF-8");
        assertTrue(sent, sent.contains("<INDICATORS def=\"$name,readonly,$formula,$password,$help,$settings,$definition\">"));
        // The formula is sent form-encoded, with a space written as +, and readonly is sent as f.
        assertTrue(sent, sent.contains("\"Mine\",f,\"RETURN+close"));
    }

    /** A program with a fault is refused: its line is marked in the editor, the error shown, and the id it took given back. */
    @Test
    public void faultyProgramMarksItsLineAndRegistersNothing() throws Exception {
        start();
        openDialog(null);
        act(c.modelPanel, "MODEACTIONCREATEINDICATOR");
        // The fault is in the second line, "a +* 2"; parsing the same code here gives the error
        // text that the editor must have shown.
        String code = "a = close\nb = a +* 2\nRETURN b";
        write("Bad", code, null);
        IndicatorParser parser = new IndicatorParser(new java.io.StringReader(code));
        assertFalse(parser.parse(new FunctionLinker(null), "Bad", 101, new String[0], new float[0], true));
        assertTrue(messages.toString(), messages.contains(parser.errorMessage));
        assertTrue(c.userIndicators.isEmpty());
        // nextIndicatorIndex is back at 1 because the id taken by the failed program was given
        // back.
        assertEquals(1, c.nextIndicatorIndex);
        javax.swing.text.StyledDocument doc = c.indicatorFrame.programPane.getStyledDocument();
        java.awt.Color error = javax.swing.text.StyleConstants.getBackground(doc.getStyle("Error"));
        String text = c.indicatorFrame.programPane.getText();
        // Only the characters of the faulty line take the Error style's background; the lines
        // before and after it do not.
        assertEquals(error, javax.swing.text.StyleConstants.getBackground(doc.getCharacterElement(text.indexOf("b =")).getAttributes()));
        assertFalse(error.equals(javax.swing.text.StyleConstants.getBackground(doc.getCharacterElement(text.indexOf("a =")).getAttributes())));
        assertFalse(error.equals(javax.swing.text.StyleConstants.getBackground(doc.getCharacterElement(text.indexOf("RETURN")).getAttributes())));
    }

    /** An indicator saved and then removed in the same session is removed on the server too. */
    @Test
    public void indicatorRemovedAfterASaveIsRemovedOnTheServer() throws Exception {
        server = StubServer.start("local");
        start();
        openDialog(null);
        act(c.modelPanel, "MODEACTIONCREATEINDICATOR");
        write("Mine", "RETURN close", null);
        // Once saved, the indicator is in the workspace file; the second save, after the removal,
        // must leave it out.
        c.saveWorkspace().join(20000);
        assertTrue(saved(), waitFor(() -> saved().contains("Mine")));
        openDialog("USERINDICATOR-1");
        remove();
        c.saveWorkspace().join(20000);
        assertTrue(saved(), waitFor(() -> !saved().contains("Mine")));
    }

    /** Two user indicators cannot share a name (whatever its case) until the first is removed. */
    @Test
    public void nameInUseIsRefusedUntilItsIndicatorIsRemoved() throws Exception {
        start();
        openDialog(null);
        act(c.modelPanel, "MODEACTIONCREATEINDICATOR");
        write("Mine", "RETURN close", null);
        openDialog(null);
        act(c.modelPanel, "MODEACTIONCREATEINDICATOR");
        // The name differs only in case and is refused with the name-exists message, so the list
        // still holds one indicator.
        write("MINE", "RETURN open", null);
        assertTrue(messages.toString(), messages.contains(General.TextsManager.getString("indicatorcreation.indicatornameexist")));
        assertEquals(1, c.userIndicators.size());
        openDialog("USERINDICATOR-1");
        remove();
        openDialog(null);
        act(c.modelPanel, "MODEACTIONCREATEINDICATOR");
        write("MINE", "RETURN open", null);
        // After the removal the same name is accepted under id 2, so the removed indicator's id is
        // not used again.
        assertEquals("MINE", ((UserIndicator) c.userIndicators.get("USERINDICATOR-2")).name);
    }

    /** The backtests saved with the workspace are read back the same way: compiled and listed at the next start. */
    @Test
    public void backtestSavedWithTheWorkspaceIsListedAtTheNextStart() throws Exception {
        server = StubServer.start("local");
        start();
        // The backtest is built from settings without the editor; runAndRegister returns true when
        // it has run and been registered.
        BacktestSettings settings = new BacktestSettings(c);
        settings.name = "Trend";
        settings.options = "";
        settings.script = "IF close > 3 THEN\n BUY 1 SHARES AT MARKET\nENDIF\n";
        assertTrue(BacktestSettings.runAndRegister(c, settings));
        c.saveWorkspace().join(20000);
        StubServer.shutDown(applet::terminate2);
        start();
        assertTrue(c.modelPanel.backtestTab.backtestKeys.contains(settings.id));
        // After the restart its key is in the backtest list and its name is again a function in
        // the linker.
        assertTrue(((FunctionLinker) c.linker).hasFunction("Trend"));
    }
}
