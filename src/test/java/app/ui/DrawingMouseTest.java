package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import General.StartApplet;

import com.sun.net.httpserver.HttpServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Hashtable;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Drawing objects through the chart pane's own mouse handlers, on a chart of 100 daily quotes fed behind the expiry checks. */
public class DrawingMouseTest {
    static final String ISIN = "FR0000000001";
    StartApplet applet;
    ChartController c;
    GraphPanel g;
    ChartPanel3 pane;

    @Before
    public void start() throws Exception {
        applet = new StartApplet("http://127.0.0.1:9/charts/", "KEY1", null, null);
        c = AlertTest.launch(applet);
        g = NavigateTest.fedChart(c);
        pane = (ChartPanel3) g.chartList.get(0);
        render(g, pane, new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB));
    }

    /** Lays out a pane of g at the image's size: its first paint makes the buffers and lays out the bars in a refresh thread, then the range is computed. */
    static void render(GraphPanel g, ChartPanel3 pane, BufferedImage image) throws Exception {
        Field f = GraphPanel.class.getDeclaredField("averageWeight"); // as refreshStocks leaves it without bar weights of an indicator
        f.setAccessible(true);
        f.setFloat(g, 1);
        pane.setSize(image.getWidth(), image.getHeight());
        pane.paintComponent(image.getGraphics());
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t instanceof OwnerRefreshThread)
                t.join(5000);
        pane.recalculate();
    }

    @After
    public void stop() {
        applet.terminate2();
    }

    void click(int x, int y, boolean right) throws Exception {
        int mask = right ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK;
        int button = right ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1;
        SwingUtilities.invokeAndWait(() -> {
            pane.mousePressed(new MouseEvent(pane, MouseEvent.MOUSE_PRESSED, 0, mask, x, y, 1, right, button));
            pane.mouseReleased(new MouseEvent(pane, MouseEvent.MOUSE_RELEASED, 0, mask, x, y, 1, false, button));
        });
    }

    static ListStack drawings(Hashtable table) {
        Hashtable byPanel = (Hashtable) table.get(ISIN);
        return byPanel == null || !byPanel.containsKey("11") ? new ListStack() : (ListStack) byPanel.get("11");
    }

    float y(DrawObject d, int point) {
        return pane.valueToY(d.values[point], 0);
    }

    static Component find(Container in, Class type, String command) {
        for (Component child : in.getComponents()) {
            if (type.isInstance(child) && (command == null || command.equals(((AbstractButton) child).getActionCommand())))
                return child;
            Component inner = child instanceof Container ? find((Container) child, type, command) : null;
            if (inner != null)
                return inner;
        }
        return null;
    }

    /** Pick, place, select, move, configure, save/reload and delete a line and a triangle with the mouse. */
    @Test
    public void lineAndTriangleThroughTheMouseAndTheSavedWorkspace() throws Exception {
        // Pick the line from the drawing toolbar and place its two points.
        ToolbarButton lineButton = c.drawingToolbar.toolButtons[1];
        lineButton.mousePressed(new MouseEvent(lineButton, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, 2, 2, 1, false, MouseEvent.BUTTON1));
        assertEquals(1, g.mode);
        click(100, 100, false);
        click(300, 200, false);
        LineDrawing line = (LineDrawing) drawings(c.linesByStock).get(0);
        assertEquals(100, y(line, 0), 1);
        assertEquals(200, y(line, 1), 1);

        // Select: a right-click on it in the cursor tool gives its menu.
        c.setMode(11);
        click(200, 150, true);
        assertSame(line, c.chartOrderMenu.selectedObject);

        // Move (tool 7): pressed on its middle and released 100 pixels lower, both ends follow.
        c.setMode(7);
        click(200, 150, false);
        click(200, 250, false);
        line = (LineDrawing) drawings(c.linesByStock).get(0);
        assertEquals(1, drawings(c.linesByStock).size());
        assertEquals(200, y(line, 0), 1);
        assertEquals(300, y(line, 1), 1);

        // Configure from its menu: the panel shows it; a new first value and Close apply.
        c.setMode(11);
        click(200, 250, true);
        SwingUtilities.invokeAndWait(() -> c.chartOrderMenu.actionPerformed(new ActionEvent(c.chartOrderMenu, 0, "MODEMENUPROPERTIES")));
        assertTrue(c.popupWindow.isVisible());
        ObjectConfigPanel panel = (ObjectConfigPanel) c.popupWindow.getContentPane().getComponent(0);
        ((JTextField) find(panel, ThemedTextField.class, null)).setText("12.5"); // the first point's value (the dates are spinners)
        SwingUtilities.invokeAndWait(() -> ((AbstractButton) find(panel, AbstractButton.class, "MODEACTIONCLOSECONFIGURE")).doClick());
        assertEquals(12.5F, line.values[0], 0.0001F);
        assertFalse(c.popupWindow.isVisible());

        // A triangle (Objects menu tool 15) in the palette's colour: three points.
        c.setColorMode(5);
        c.setMode(15);
        click(100, 100, false);
        click(200, 300, false);
        click(300, 100, false);
        TriangleIndicator triangle = (TriangleIndicator) drawings(c.objectsByStock).get(0);
        assertEquals(5, triangle.minIndex);
        assertEquals(0, triangle.mode); // the palette gives the colour, not the weight
        assertEquals(300, y(triangle, 1), 1);

        // Configure (tool 10) on its left edge opens its own panel.
        c.setMode(10);
        click(150, 200, false);
        assertSame(triangle, c.triangleConfigPanel.selection);

        // Saved with the workspace and read back: the same points under the stock and the price panel.
        final StringBuilder posted = new StringBuilder();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            posted.append(new String(exchange.getRequestBody().readAllBytes()));
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("OK".getBytes());
            exchange.close();
        });
        server.start();
        try {
            assertEquals(0, c.services.dataSource.saveAllData("http://127.0.0.1:" + server.getAddress().getPort() + "/charts/applet_save.phtml", "KEY1", null));
        } finally {
            server.stop(0);
        }
        String data = posted.substring(posted.indexOf("&data=") + 6);
        SectionDocument document = new SectionDocument();
        document.parse(URLDecoder.decode(data, "UTF-8"));
        document.selectSection("STANDARD", 0); // as the start-up read (readAll) does
        c.linesByStock.clear();
        c.objectsByStock.clear();
        assertTrue(c.services.dataSource.readLines(document));
        assertTrue(c.services.dataSource.readObjects(document));
        LineDrawing savedLine = (LineDrawing) drawings(c.linesByStock).get(0);
        assertEquals(line.times[1], savedLine.times[1]);
        assertEquals(12.5F, savedLine.values[0], 0.001F);
        TriangleIndicator savedTriangle = (TriangleIndicator) drawings(c.objectsByStock).get(0);
        assertEquals(triangle.times[2], savedTriangle.times[2]);
        assertEquals(triangle.values[1], savedTriangle.values[1], 0.001F);
        assertEquals(5, savedTriangle.minIndex);

        // Delete (tool 9): an object without an alert goes at once.
        c.setMode(9);
        click(150, 200, false);
        assertTrue(drawings(c.objectsByStock).isEmpty());
        assertEquals(1, drawings(c.linesByStock).size());
    }

    /** A right-click steps a placement back one point, then cancels it; the tool stays picked. */
    @Test
    public void rightClickStepsBackThenCancelsThePlacement() throws Exception {
        c.setMode(15);
        click(100, 100, false);
        click(200, 300, false);
        click(250, 250, true);
        assertTrue(g.dragActive);
        assertEquals(1, g.dragState);
        click(250, 250, true);
        assertFalse(g.dragActive);
        assertEquals(15, g.mode);
        assertTrue(drawings(c.objectsByStock).isEmpty());

        // A tool that starts its next drawing at once (horizontal line) is ended instead: back to the cursor.
        c.setMode(2);
        click(100, 100, false);
        assertTrue(g.dragActive);
        click(100, 200, true);
        assertEquals(11, g.mode);
        assertFalse(g.dragActive);
        assertEquals(1, drawings(c.linesByStock).size());
    }

    /** Switch to cursor (Options menu): after one drawing the tool goes back to the cursor; without it the tool stays. */
    @Test
    public void switchToCursorEndsTheToolAfterOneDrawing() throws Exception {
        c.setMode(4);
        click(100, 100, false);
        click(300, 200, false);
        assertEquals(4, g.mode);
        c.orderPending = true;
        click(100, 300, false);
        click(300, 350, false);
        assertEquals(11, g.mode);
        assertEquals(2, drawings(c.linesByStock).size());
    }

    /** Tool 7 pressed on a handle moves that point alone; pressed elsewhere on the drawing it moves all points. */
    @Test
    public void moveToolDragsAHandleOrTheWholeDrawing() throws Exception {
        c.setMode(15);
        click(100, 100, false);
        click(200, 300, false);
        click(300, 100, false);
        TriangleIndicator before = (TriangleIndicator) drawings(c.objectsByStock).get(0);
        c.setMode(7);
        click(300, 100, false);
        assertTrue(g.snapToHandle);
        click(300, 150, false);
        TriangleIndicator after = (TriangleIndicator) drawings(c.objectsByStock).get(0);
        assertEquals(before.values[0], after.values[0], 0F);
        assertEquals(before.values[1], after.values[1], 0F);
        assertEquals(150, y(after, 2), 1);

        click(150, 200, false);
        assertFalse(g.snapToHandle);
        click(150, 250, false);
        TriangleIndicator moved = (TriangleIndicator) drawings(c.objectsByStock).get(0);
        float shift = y(moved, 0) - y(after, 0);
        for (int i = 1; i < 3; i++)
            assertEquals(y(after, i) + shift, y(moved, i), 1);
        assertEquals(250, (y(moved, 0) + y(moved, 1) + y(moved, 2)) / 3, 1); // its centre goes to the mouse
    }

    /** A price order line (the kind tool 32 draws) has no settings panel: tool 10 passes it by, tool 7 picks it up to move it. */
    @Test
    public void orderLineMovesButHasNoPanel() throws Exception {
        LineDrawing line = new LineDrawing(c, 5, true);
        line.surface = g.mainStock;
        line.layerId = g.getSelectedView();
        line.setValue(g.allTimes[20], 12, 0);
        line.setValue(g.allTimes[60], 12, 1);
        line.addToLayer("11", ISIN);
        int y = Math.round(pane.valueToY(12, 0));
        c.setMode(10);
        click(200, y, false);
        assertNull(g.selectedDrawing);
        assertFalse(c.popupWindow.isVisible());
        c.setMode(7);
        click(200, y, false);
        assertSame(line, g.selectedDrawing);
        assertTrue(g.dragActive);
    }

    /** Drawing assistance: a line end placed a few pixels off the price curve takes the price; without it, the pixel's value. */
    @Test
    public void drawingAssistanceSnapsAnEndToThePriceCurve() throws Exception {
        int x = g.visibleXs[16], nearPrice = Math.round(pane.valueToY(12, 0)) + 3;
        c.assistedDrawing = true;
        c.setMode(4);
        click(x, nearPrice, false);
        click(x + 100, 50, false);
        LineDrawing snapped = (LineDrawing) drawings(c.linesByStock).get(0);
        assertEquals(12F, snapped.values[0], 0F);
        assertTrue(snapped.linked[0]);

        c.assistedDrawing = false;
        click(x, nearPrice, false);
        click(x + 100, 50, false);
        LineDrawing free = (LineDrawing) drawings(c.linesByStock).get(1);
        assertTrue(free.values[0] < 12F);
        assertFalse(free.linked[0]);
    }

    /** "Set as default" in a line's panel (tool 10): the next line of that tool starts with its weight. */
    @Test
    public void panelDefaultIsTheNextLinesStyle() throws Exception {
        c.setMode(4);
        click(100, 100, false);
        click(300, 200, false);
        c.setMode(10);
        click(200, 150, false);
        ObjectConfigPanel panel = (ObjectConfigPanel) c.popupWindow.getContentPane().getComponent(0);
        ((SelectableComboBox) MenuJobsTest.get(panel, "weightCombo")).selectIndex(2);
        ((JCheckBox) MenuJobsTest.get(panel, "defaultConfigCheck")).setSelected(true);
        SwingUtilities.invokeAndWait(() -> ((AbstractButton) find(panel, AbstractButton.class, "MODEACTIONCLOSECONFIGURE")).doClick());
        c.setMode(4);
        click(100, 300, false);
        click(300, 350, false);
        ListStack lines = drawings(c.linesByStock);
        assertEquals(2, ((LineDrawing) lines.get(lines.size() - 1)).mode);
    }

    /** A pitchfork, a text, an ellipse and a regression channel drawn in the palette's red keep it when their panel is opened and closed. */
    @Test
    public void panelsKeepTheColourOfTheDrawing() throws Exception {
        c.setColorMode(5);
        for (int[] tool : new int[][] {{35, 3}, {6, 1}, {14, 2}, {21, 2}}) { // the tool and its points
            c.setMode(tool[0]);
            for (int i = 0; i < tool[1]; i++)
                click(100 + 100 * i, 100 + 50 * i, false);
            ListStack drawn = drawings(tool[0] == 6 ? c.textsByStock : c.objectsByStock);
            DrawObject drawing = (DrawObject) drawn.get(drawn.size() - 1);
            SwingUtilities.invokeAndWait(() -> {
                pane.showOrderDialog(drawing); // what tool 10 does on it
                ((AbstractButton) find(c.popupWindow.getContentPane(), AbstractButton.class, "MODEACTIONCLOSECONFIGURE")).doClick();
            });
            assertEquals(drawing.getName2(), 5, drawing.minIndex);
        }
    }

    /** A Gann line whose start was moved (tool 7 on its handle) keeps its new shape when the whole line is then moved. */
    @Test
    public void gannLineKeepsItsShapeWhenMovedAfterItsStart() throws Exception {
        c.setMode(16);
        click(200, 200, false);
        click(200, 200, true); // the tool restarts: a right-click ends it
        c.setMode(7);
        click(200, 200, false);
        click(100, 300, false);
        GannTool gann = (GannTool) drawings(c.objectsByStock).get(0);
        int bars = g.barOffsetAt(gann.times[1]) - g.barOffsetAt(gann.times[0]);
        float rise = y(gann, 0) - y(gann, 1);
        int midX = (g.screenXOf(pane, gann.times[0]) + g.screenXOf(pane, gann.times[1])) / 2;
        int midY = Math.round((y(gann, 0) + y(gann, 1)) / 2) + 2; // near the line: a hit at distance 0 is not taken
        click(midX, midY, false);
        assertFalse(g.snapToHandle);
        click(midX + 100, midY, false);
        gann = (GannTool) drawings(c.objectsByStock).get(0);
        assertEquals(bars, g.barOffsetAt(gann.times[1]) - g.barOffsetAt(gann.times[0]));
        assertEquals(rise, y(gann, 0) - y(gann, 1), 1);
    }

    /** Row 100, x 150 to 250, as the pane paints it now. */
    int[] paintedRow() {
        BufferedImage image = new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB);
        pane.paintComponent(image.getGraphics());
        return image.getRGB(150, 100, 101, 1, null, 0, 101);
    }

    /** How many pixels of that row the pane now paints unlike the given one. */
    int changedPixels(int[] before) {
        int[] now = paintedRow();
        int changed = 0;
        for (int x = 0; x < now.length; x++)
            if (now[x] != before[x])
                changed++;
        return changed;
    }

    /** Options > Display objects off takes a drawn segment off the pane, also under the mouse; on again, it is back. */
    @Test
    public void displayObjectsOptionHidesAndShowsTheDrawings() throws Exception {
        int[] row = paintedRow();
        c.setMode(4);
        click(100, 100, false);
        click(300, 100, false);
        assertTrue(StubServer.waitFor(() -> changedPixels(row) > 50));
        SwingUtilities.invokeAndWait(c.sideMenu.hideObjectsItem::doClick);
        SwingUtilities.invokeAndWait(() -> pane.mouseMoved(NavigateTest.mouse(pane, MouseEvent.MOUSE_MOVED, 500, 300))); // back over the chart
        assertTrue("the segment is still drawn", StubServer.waitFor(() -> changedPixels(row) == 0));
        SwingUtilities.invokeAndWait(c.sideMenu.hideObjectsItem::doClick);
        assertTrue(StubServer.waitFor(() -> changedPixels(row) > 50));
    }

    /** Picking a tool and a colour shows in the drawing toolbar: the tool's button and the palette's swatch; each button's help reads as words. */
    @Test
    public void toolbarShowsThePickedToolAndColour() {
        for (Object key : c.registeredComponents.values())
            if (!"".equals(key)) // a list registers "": its tips come from its rows
                assertFalse((String) key, c.helpTooltip.getHelpText((String) key).startsWith("help."));
        c.setMode(5);
        assertSame(c.drawingToolbar.toolButtons[5], c.drawingToolbar.selectedButton);
        assertTrue(c.drawingToolbar.toolButtons[5].selected);
        assertFalse(c.drawingToolbar.toolButtons[11].selected);
        c.setColorMode(14);
        assertEquals(ChartController.colorIndexes[14], c.drawingToolbar.sideView.getSelectedIndex());
        assertNotNull(c.drawingToolbar.sideView.getSelectedItem());
    }
}
