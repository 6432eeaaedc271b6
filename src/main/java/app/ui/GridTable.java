/*
 * Abstract Swing table that draws a header row and scrollable data rows into an off-screen image,
 * with column sorting, resizing, reordering and hiding, row selection, and per-row chart, buy and
 * sell icons. init allocates the per-column arrays, calls the subclass hooks initLayout and
 * rebuildLayout, then calls setRows. setRows keeps the given order in originalRows, calls
 * collectData(true), builds the sorted rows list through refreshSortedRows and asks paintTable for
 * a frame. paintTable draws into backImage and swaps it with frontImage under the object lock;
 * paintComponent only creates both buffers, applies pending scroll-bar changes and draws
 * frontImage. Mouse and key handlers change selection, drag state or column order, then call
 * paintTable.
 */
package app.ui;

import General.TextsManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * The class implements the mouse, wheel and key listener interfaces, but init registers
 * app.eventHandler on the component, not the table itself, so these handlers run only when
 * something else calls them.
 */
public abstract class GridTable extends JComponent implements KeyListener, MouseListener, MouseMotionListener,
        MouseWheelListener, SelectionListener {

    private static final Logger LOGGER = Logger.getLogger(GridTable.class.getName());

    /**
     * Base width scaled by fontSize / 30 in getMinimumSize, so a font size of 30 gives exactly
     * this many pixels.
     */
    public static int BASE_WIDTH = 25;

    /**
     * Guards initColors so the shared colours and tone tables are built once per class load,
     * however many tables call init.
     */
    private static boolean initialized = false;

    /**
     * Gradient table of [start colour][end colour][step]: the first index picks the top, mid or
     * bottom gradient colour, the second picks the even-row, odd-row or selection colour, and each
     * entry holds 7 steps filled by ColorUtils.fillGradient.
     */
    private static Color[][][] colorTable;
    public static Image SORT_ICON;
    public static Image EXPANDED_ICON;
    public static Image COLLAPSED_ICON;
    public static Image NEW_CHART_ICON;
    public static Image BUY_ICON;
    public static Image SELL_ICON;
    public static int initialState;

    /**
     * Copied from ChartDefaults flags in initColors; even with both off, paintTable still draws
     * the bottom line under the last row and the right-hand border line.
     */
    private static boolean showHorizontalLines;
    private static boolean showVerticalLines;

    protected static Color EVEN_ROW_COLOR;
    protected static Color ODD_ROW_COLOR;
    protected static Color HEADER_COLOR;
    private static Color SELECTION_COLOR;
    private static Color HIGHLIGHT_COLOR;

    public static Color CELL_COLOR;
    public static Color BORDER_COLOR;
    public static Color GRID_LINE_COLOR;
    public static Color TEXT_COLOR;
    public static Color HEADER_TEXT_COLOR;

    private static Color GRADIENT_TOP_COLOR;
    private static Color GRADIENT_MID_COLOR;
    public static Color GRADIENT_BOTTOM_COLOR;

    /**
     * Light and dark tones from ColorUtils.twoTones, used for the bevel effect: light tone on the
     * top and left edge of each cell row, dark tone on the bottom and right edge.
     */
    private static Color EVEN_LIGHT_COLOR;
    private static Color EVEN_DARK_COLOR;
    private static Color ODD_LIGHT_COLOR;
    private static Color ODD_DARK_COLOR;
    private static Color HEADER_LIGHT_COLOR;
    private static Color HEADER_DARK_COLOR;
    private static Color SELECTED_LIGHT_COLOR;
    private static Color SELECTED_DARK_COLOR;

    /**
     * rowCount counts the header too, so setRows sets it to the number of data rows plus one; an
     * empty table has rowCount 1.
     */
    public int columnCount;
    public int rowCount;

    /**
     * Panel size the column and row layout was last computed for; setRows sets both to 0 so the
     * next paintTable recomputes the layout and the scroll range. lastPanelHeight is capped at
     * rowSpacing * rowCount, so it can be smaller than the component.
     */
    private int lastPanelWidth;
    private int lastPanelHeight;
    /**
     * Size the two image buffers were created for; paintComponent recreates the buffers whenever
     * the component size differs, and paintTable does nothing until they match.
     */
    private int lastHeight;
    private int lastWidth;

    protected int scrollOffset;
    /**
     * Number of rows getMinimumSize asks room for; 0 or less makes it use rowCount instead.
     */
    public int visibleRowCount;
    /**
     * Width of the icon strip left of the first column, recomputed on each render and 0 when
     * showIcons is false.
     */
    private int leftMargin;
    /**
     * Both come from the font height: rowHeight = height + 5 sizes each row for the scroll range,
     * and rowSpacing = 2 * height + 5 limits the used panel height per row.
     */
    private int rowHeight;
    private int rowSpacing;
    /**
     * Display position of the column the rows are sorted by; refreshSortedRows and
     * updateSelectionIndex also use it directly as an index into columnTypes and sortKeys.
     */
    public int selectedRow;
    /**
     * Display column index under the last press or click, found from columnBounds; -1 when the
     * click lies in the left icon strip.
     */
    private int hoverRow;
    /**
     * When positive, getMinimumSize uses exactly this many rows of height instead of
     * visibleRowCount.
     */
    public int fixedRowCount;
    /**
     * Drag state: dragMode is 0 for none, 1 for resizing the divider right of column
     * pressedColumn, and 2 for moving column pressedColumn. dragStartX is the latest mouse x,
     * dragOffset the grab point inside the header cell, and dropTarget the columnBounds index
     * where a moved column would land.
     */
    private int pressedColumn;
    private int dragStartX;
    private int dragMode;
    private int dragOffset;
    private int dropTarget;
    public int fontSize;
    /**
     * Model index of the column that shows the sort button; paintTable maps it through
     * displayOrder, and a negative value hides the button.
     */
    public int markedColumn;

    /**
     * Pixel x of each visible column's left edge by display position, with columnBounds[0] =
     * leftMargin and the last entry the right edge; it has one more entry than there are visible
     * columns.
     */
    public int columnBounds[];
    /**
     * Pixel y of each drawn row band, entry 0 is the header top and entry n the bottom of the n-th
     * drawn row; sized rowCount + 1 by setRows.
     */
    private int rowBounds[];
    public int[] columnTypes;
    /**
     * displayOrder maps a model column to its on-screen position with hidden columns pushed to the
     * end; columnOrder holds each column's saved rank, hidden ones included, and is what
     * getOrderString and loadLayout store and restore.
     */
    public int displayOrder[];
    public int columnOrder[];

    /**
     * Relative column widths; a column's pixel width is its weight divided by the sum of visible
     * weights (totalWeight) times the width right of the icon strip.
     */
    private float totalWeight;
    private float[] columnWeights;

    /**
     * Indexed by display position: true draws the text 3 px from the left edge, false right-aligns
     * it 2 px from the right edge.
     */
    public boolean[] leftAligned;
    /**
     * loadLayout changes visibility only for enabled columns and never shows a column whose
     * columnAllowed entry is false.
     */
    public boolean columnVisible[];
    public boolean columnEnabled[];
    public boolean columnAllowed[];
    /**
     * Passed to IndexSorter when sorting; clicking the current sort header again flips it, while
     * picking another column sets it to whether that column's type is 4.
     */
    public boolean expanded;
    /**
     * When true, a click toggles a row in the selection, and mouseWheelMoved and keyReleased do
     * nothing.
     */
    public boolean multiSelect;

    /**
     * Fills the whole component with HIGHLIGHT_COLOR before the row stripes; the stripes cover it
     * down to lastPanelHeight, so it shows only below the rows.
     */
    private boolean highlightFirstColumn;
    public boolean showIcons;
    /**
     * Enables both the expand or collapse icon in the sort header and sorting by header click in
     * mouseClicked.
     */
    private boolean showSelectionIcon;
    /**
     * Enables both divider resizing and dragging a header to reorder columns.
     */
    private boolean resizable;
    /**
     * Set by setRows; while true, paintTable skips rendering, and paintComponent clears it after
     * updating the scroll range.
     */
    private boolean needsReload;
    /**
     * Set to true in init; while true, wheel and arrow-key moves call applyData(false, true) for
     * the new selection.
     */
    private boolean keyboardNavigation;

    public String[] columnTitles;
    public ChartController app;
    /**
     * Selected items, compared by identity in the wheel and key handlers; in single-select mode it
     * holds at most one item.
     */
    public List selectedItems;
    /**
     * Map from key to a List of IntPair, built by mergeSelections from collectData(false) and the
     * previous map.
     */
    public Hashtable previousSelection;

    /**
     * bufferA and bufferB own the two images and are flushed on resize or dispose; frontImage and
     * backImage are the same two images, swapped after each completed render.
     */
    private BufferedImage bufferA;
    private BufferedImage bufferB;
    private BufferedImage frontImage;
    private BufferedImage backImage;

    /**
     * Cell strings indexed [display column][row], where row 0 is the header and row r + 1 belongs
     * to originalRows index r; applyColumnOrder clears it before setRows so collectData rebuilds
     * it.
     */
    public String[][] cellTexts;
    /**
     * rows is the sorted view that is drawn and clicked; originalRows keeps the order passed to
     * setRows, and sortKeys and cellTexts are indexed by that order.
     */
    public ListStack rows;
    public ListStack originalRows;
    @SuppressWarnings("rawtypes")
	public List sortKeys;
    /**
     * Vertical scroll bar: its maximum is the number of data rows, its value the index in rows of
     * the first drawn data row, and its visible amount the number of data rows drawn.
     */
    public ThemedScrollBar scrollBar;

    /**
     * BorderLayout panel with the table in the centre and the scroll bar on the east side; callers
     * place getPanel() in their layout, not the table itself.
     */
    private JPanel wrapperPanel;

    /**
     * Maps each item in rows to its index in rows, rebuilt by refreshSortedRows and used to place
     * selection highlights.
     */
    public Hashtable rowIndexMap;

    /**
     * While non-null, mergeSelections does not paint; dispose cancels it.
     */
    public RefreshTask refreshTask;

    private ColumnChooserPanel columnChooser;

    /**
     * Set by paintTable when the scroll bar must be shown or hidden; paintComponent then applies
     * scrollVisible and revalidates the wrapper panel.
     */
    private boolean needsScrollLayout;
    private boolean scrollVisible;

    /**
     * Only its size is read: paintComponent starts a new render thread only while
     * paintQueue.size() is below 5.
     */
    private TaskQueue2 paintQueue;

    /**
     * Copies the shared colours and line flags from ChartDefaults, then derives gradient and bevel
     * tones from them; later calls return at once, so later changes to ChartDefaults are not
     * picked up.
     */
    public static void initColors() {
        if (initialized)
            return;
        initialized = true;
        colorTable = new Color[3][3][7];
        EVEN_ROW_COLOR = ChartDefaults.lightBlue;
        ODD_ROW_COLOR = ChartDefaults.paleGray;
        HEADER_COLOR = ChartDefaults.steelBlue;
        SELECTION_COLOR = ChartDefaults.orange;
        HIGHLIGHT_COLOR = ChartDefaults.lightBlue;
        CELL_COLOR = ChartDefaults.axisColor;
        HEADER_TEXT_COLOR = ChartDefaults.backgroundColor;
        BORDER_COLOR = ChartDefaults.gainColor;
        GRID_LINE_COLOR = ChartDefaults.lossColor;
        TEXT_COLOR = ChartDefaults.gridColor;
        GRADIENT_TOP_COLOR = ChartDefaults.upColor;
        GRADIENT_MID_COLOR = ChartDefaults.downColor;
        GRADIENT_BOTTOM_COLOR = ChartDefaults.highlightColor;
        showVerticalLines = ChartDefaults.showVolume;
        showHorizontalLines = ChartDefaults.showLegend;
        initialState = 1;
        ColorUtils.fillGradient(colorTable[0][0], GRADIENT_TOP_COLOR, EVEN_ROW_COLOR);
        ColorUtils.fillGradient(colorTable[0][1], GRADIENT_TOP_COLOR, ODD_ROW_COLOR);
        ColorUtils.fillGradient(colorTable[0][2], GRADIENT_TOP_COLOR, SELECTION_COLOR);
        ColorUtils.fillGradient(colorTable[1][0], GRADIENT_MID_COLOR, EVEN_ROW_COLOR);
        ColorUtils.fillGradient(colorTable[1][1], GRADIENT_MID_COLOR, ODD_ROW_COLOR);
        ColorUtils.fillGradient(colorTable[1][2], GRADIENT_MID_COLOR, SELECTION_COLOR);
        ColorUtils.fillGradient(colorTable[2][0], GRADIENT_BOTTOM_COLOR, EVEN_ROW_COLOR);
        ColorUtils.fillGradient(colorTable[2][1], GRADIENT_BOTTOM_COLOR, ODD_ROW_COLOR);
        ColorUtils.fillGradient(colorTable[2][2], GRADIENT_BOTTOM_COLOR, SELECTION_COLOR);
        // twoTones returns a light tone at index 0 and a dark tone at index 1; each base colour
        // gets its own pair for bevel edges.
        Color tones[] = ColorUtils.twoTones(EVEN_ROW_COLOR);
        EVEN_LIGHT_COLOR = tones[0];
        EVEN_DARK_COLOR = tones[1];
        tones = ColorUtils.twoTones(ODD_ROW_COLOR);
        ODD_LIGHT_COLOR = tones[0];
        ODD_DARK_COLOR = tones[1];
        tones = ColorUtils.twoTones(HEADER_COLOR);
        HEADER_LIGHT_COLOR = tones[0];
        HEADER_DARK_COLOR = tones[1];
        tones = ColorUtils.twoTones(SELECTION_COLOR);
        SELECTED_LIGHT_COLOR = tones[0];
        SELECTED_DARK_COLOR = tones[1];
    }

    public abstract void rebuildLayout();

    public abstract void initLayout();

    /**
     * Called with true from setRows and false from mergeSelections, which uses the returned map as
     * the new previousSelection; it may return null there.
     */
    public abstract Hashtable collectData(boolean flag);

    /**
     * Called with (area == 0, false) from handleClick and (false, true) after wheel or key moves.
     */
    public abstract void applyData(boolean flag, boolean flag1);

    /**
     * Returns the selection list, not the list of rows.
     */
    public final synchronized List getRows() {
        return selectedItems;
    }

    public final synchronized void setScrollOffset(int i) {
        scrollOffset = i;
    }

    /**
     * Returns the list in the order passed to setRows; applyColumnOrder feeds it back into setRows
     * to rebuild the table.
     */
    private synchronized ListStack getSortedRows() {
        return originalRows;
    }

    /**
     * Sets up a table with i columns; column_weights must hold at least i entries or the arraycopy
     * throws. The order matters: the arrays exist before initColumnState and initLayout fill them,
     * rebuildLayout runs after the column chooser exists, and updateSelectionIndex reads
     * columnTypes[0], so i must be at least 1.
     */
    public final void init(ChartController application, int i, boolean flag, int visibleRows, int fontsize, boolean flag1,
            boolean shows_icons, int sorted_col, boolean flag4, boolean column_resize, float column_weights[]) {
        initColors(); // once, after the page colours are applied to ChartDefaults
        app = application;
        columnCount = i;
        visibleRowCount = visibleRows;
        fontSize = fontsize;
        multiSelect = false;
        showSelectionIcon = flag4;
        dragMode = 0;
        resizable = column_resize;
        refreshTask = null;
        showIcons = shows_icons;
        markedColumn = sorted_col;
        originalRows = null;
        rowIndexMap = new Hashtable();
        setFocusable(true);
        addMouseListener(application.eventHandler);
        addMouseMotionListener(application.eventHandler);
        addMouseWheelListener(application.eventHandler);
        addKeyListener(application.eventHandler);
        rowCount = 0;
        highlightFirstColumn = flag1;
        selectedItems = new ListStack();
        hoverRow = 0;
        keyboardNavigation = true;
        // Font slot 2 drives row sizes; paintTable recomputes both values on each render so a font
        // change is picked up.
        rowHeight = FontManager.heights[2] + 5;
        rowSpacing = 2 * FontManager.heights[2] + 5;
        // Starts hidden; paintTable shows it only when there are more data rows than fit.
        scrollBar = new ThemedScrollBar(1, this);
        paintQueue = new TaskQueue2("TableUpdate");
        scrollBar.setVisible(false);
        wrapperPanel = new JPanel();
        wrapperPanel.setLayout(new BorderLayout());
        wrapperPanel.add("Center", this);
        wrapperPanel.add("East", scrollBar);
        // Private copy of the weights, so column resizing never changes the caller's array.
        columnWeights = new float[columnCount];
        System.arraycopy(column_weights, 0, columnWeights, 0, columnCount);
        columnTypes = new int[columnCount];
        leftAligned = new boolean[columnCount];
        displayOrder = new int[columnCount];
        columnOrder = new int[columnCount];
        columnVisible = new boolean[columnCount];
        columnEnabled = new boolean[columnCount];
        columnAllowed = new boolean[columnCount];
        columnTitles = new String[columnCount];
        // Every column starts enabled, allowed and visible, in model order.
        initColumnState();
        initLayout();
        columnChooser = createColumnChooser();
        // rebuildLayout runs after createColumnChooser, so it can use the chooser.
        rebuildLayout();
        updateSelectionIndex();
        app.registerComponentTitle(this, "");
        app.gridTables.add(this);
        // Builds an empty table that shows only the header row.
        setRows(new ArrayList());
    }

    public ColumnChooserPanel createColumnChooser() {
        return new ColumnChooserPanel(app, this);
    }

    /**
     * Cancels the refresh task, unregisters from the controller and drops both buffers; afterwards
     * paintTable only calls repaint until paintComponent recreates buffers.
     */
    public final void dispose() {
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
        app.gridTables.remove(this);
        removeMouseListener(app.eventHandler);
        removeMouseMotionListener(app.eventHandler);
        removeMouseWheelListener(app.eventHandler);
        removeKeyListener(app.eventHandler);
        frontImage = null;
        backImage = null;
        if (bufferA != null) {
            bufferA.flush();
            bufferA = null;
        }
        if (bufferB != null) {
            bufferB.flush();
            bufferB = null;
        }
    }

    public int[][] getSpans() {
        return null;
    }

    /**
     * Applies the font to the column chooser before the table, then renders a frame with it.
     */
    public void setFont(Font font) {
        if (columnChooser != null)
            FontManager.INSTANCE.applyFont(columnChooser, font, app);
        super.setFont(font);
        paintTable();
    }

    public void setBackground(Color c) {
        super.setBackground(c);
        ChartController.applyTheme(columnChooser);
    }

    /**
     * Resets every column to enabled, allowed and visible, with identical saved and display order
     * 0, 1, 2 and so on.
     */
    public void initColumnState() {
        for (int i = 0; i < columnCount; i++) {
            columnEnabled[i] = columnAllowed[i] = columnVisible[i] = true;
            columnOrder[i] = displayOrder[i] = i;
        }

    }

    /**
     * Sorts by display position 0; expanded starts true only when that column's type is 4.
     */
    public void updateSelectionIndex() {
        selectedRow = 0;
        expanded = columnTypes[selectedRow] == 4;
    }

    /**
     * Rebuilds displayOrder from columnOrder and moves each hidden column to the last slot,
     * closing the gap it left. Example with four columns in order 0,1,2,3 and column 1 hidden:
     * columns 2 and 3 move down to 1 and 2, column 1 goes to 3, giving [0,3,1,2], so the three
     * visible columns hold positions 0 to 2.
     */
    public final void recomputeOrder() {
        for (int i = 0; i < columnOrder.length; i++)
            displayOrder[i] = columnOrder[i];

        for (int i = 0; i < displayOrder.length; i++)
            if (!columnVisible[i]) {
                for (int j = 0; j < displayOrder.length; j++) {
                    if (displayOrder[j] <= displayOrder[i])
                        continue;
                    displayOrder[j]--;
                }

                displayOrder[i] = displayOrder.length - 1;
            }

    }

    /**
     * Number of true entries in columnVisible; paintTable calls it on every render, so it is never
     * cached.
     */
    private int countVisibleColumns() {
        int counter = 0;
        for (int j = 0; j < columnVisible.length; j++)
            if (columnVisible[j])
                counter++;

        return counter;
    }

    /**
     * Keeps the caller's array itself, which must have columnCount entries, and rebuilds the
     * table.
     */
    public final synchronized void setColumnVisibility(boolean visible[]) {
        columnVisible = visible;
        applyColumnOrder();
    }

    /**
     * Finds which model column sits at the sort position, recomputes the display order, then moves
     * selectedRow to that column's new position so sorting follows the column. Clearing cellTexts
     * and calling setRows with the unsorted rows rebuilds the bounds arrays, cell texts and sorted
     * rows for the new column set.
     */
    public final synchronized void applyColumnOrder() {
        int value = 0;
        for (int j = 0; j < columnCount; j++)
            if (displayOrder[j] == selectedRow) {
                value = j;
                break;
            }

        recomputeOrder();
        rebuildLayout();
        selectedRow = displayOrder[value];
        cellTexts = null;
        setRows(getSortedRows());
    }

    /**
     * These three strings are what loadLayout reads back to restore order, visibility and widths.
     */
    public final String getOrderString() {
        return ValueCodec.intsToString(columnOrder);
    }

    public final String getWeightString() {
        return ValueCodec.floatsToString(columnWeights);
    }

    public final String getVisibilityString() {
        return ValueCodec.booleansToString(columnVisible);
    }

    /**
     * Restores a saved layout only when all three lists have the same length and none is longer
     * than columnCount. A shorter saved layout sets the remaining columns' order to their own
     * index and leaves their visibility and weights as they were.
     */
    public final synchronized void loadLayout(String order_string, String visibility, String weights) {
        int orders[] = ValueCodec.parseInts(order_string);
        boolean visible[] = ValueCodec.parseBooleans(visibility);
        float column_weights[] = ValueCodec.parseFloats(weights);
        if (orders.length > columnCount || visible.length > columnCount || column_weights.length > columnCount)
            return;
        if (orders.length != visible.length || column_weights.length != visible.length)
            return;
        int i;
        for (i = 0; i < orders.length; i++) {
            columnOrder[i] = orders[i];
            // Visibility of a disabled column is never changed by a saved layout, and a column
            // whose columnAllowed entry is false stays hidden.
            if (columnEnabled[i])
                columnVisible[i] = visible[i] && columnAllowed[i];
            columnWeights[i] = column_weights[i];
        }

        for (; i < columnOrder.length; i++)
            columnOrder[i] = i;

        applyColumnOrder();
    }

    /**
     * Called from paintComponent when needsReload is set, so the range follows the latest setRows.
     */
    public void updateScrollRange() {
        scrollBar.setMinimum(0);
        scrollBar.setMaximum(rows.size());
    }

    /**
     * Replaces the displayed items and rebuilds sorting, bounds and cell texts. When exactly one
     * Instrument2 is selected, the selection moves to the new item with the same isin; then every
     * element of the new list must be an Instrument2 or the cast throws. Any other selection is
     * cleared.
     */
    public final synchronized void setRows(List rows) {
        if (rows != null && selectedItems.size() == 1 && (selectedItems.get(0) instanceof Instrument2)) {
            Instrument2 selected = (Instrument2) selectedItems.get(0);
            selectedItems.clear();
            for (int i = 0; i < rows.size(); i++)
                if (((Instrument2) rows.get(i)).isin.equals(selected.isin)) {
                    selectedItems.add(rows.get(i));
                    break;
                }

        } else {
            selectedItems.clear();
        }
        // Zeroing the cached panel size forces paintTable to recompute row heights and the scroll
        // range for the new row count.
        lastPanelHeight = lastPanelWidth = 0;
        this.rows = rows == null ? new ListStack() : new ListStack(rows);
        originalRows = (ListStack) this.rows.clone();
        needsReload = true;
        // One extra row for the header, so rowBounds gets rowCount + 1 entries.
        rowCount = this.rows.size() + 1;
        // Sized from the visible columns at this moment, so a visibility change must go through
        // setRows (as applyColumnOrder does) before painting.
        columnBounds = new int[countVisibleColumns() + 1];
        rowBounds = new int[rowCount + 1];
        // collectData must run before refreshSortedRows, which reads sortKeys, and both before
        // paintTable, which reads cellTexts.
        collectData(true);
        refreshSortedRows();
        paintTable();
    }

    /**
     * Renders the table into the back buffer and, when rendering completed, swaps it to the front.
     */
    public final void paintTable() {
        // Renders only once paintComponent has created both buffers at the current size; otherwise
        // only repaint is requested, and paintComponent then creates buffers and starts a render.
        if (backImage != null && frontImage != null && bufferA != null && bufferB != null
                && lastWidth == getSize().width && lastHeight == getSize().height) {
            boolean swapBuffers = false;
            synchronized (this) {
                String text = "";
                int textXOffset = 5;
                // Skips rendering while setRows' reload is pending, with no visible column, or at
                // zero size, and then leaves the front image as it is.
                if (!needsReload && rowCount != 0 && countVisibleColumns() != 0
                        && getSize().height > 0 && getSize().width > 0) {
                    // Leaving this block with break skips the buffer swap, so a render that cannot
                    // finish never replaces the front image.
                    render: {
                        try {
                            needsScrollLayout = false;
                            rowHeight = FontManager.heights[2] + 5;
                            rowSpacing = 2 * FontManager.heights[2] + 5;
                            // Sums the weights of the columns with a display position below the
                            // visible count, which after recomputeOrder are exactly the visible
                            // ones.
                            totalWeight = 0.0F;
                            for (int i = 0; i < columnCount; i++)
                                if (displayOrder[i] < countVisibleColumns())
                                    totalWeight += columnWeights[i];

                            Graphics g;
                            if ((g = backImage.getGraphics()) == null)
                                break render;
                            g.setFont(FontManager.INSTANCE.getFont(3, 2));
                            // The scroll range is recomputed only when the panel size changed
                            // since the last layout, which setRows forces by zeroing the cached
                            // size.
                            if (lastPanelWidth != getSize().width || lastPanelHeight != getSize().height) {
                                lastPanelHeight = getSize().height;
                                if (lastPanelHeight > rowSpacing * rowCount)
                                    lastPanelHeight = rowSpacing * rowCount;
                                // Example: 200 px of height, rowHeight 17 and 30 rows give 11
                                // visible rows; if the scroll value were 25, 25 + 11 > 30, so the
                                // value is pulled back to 30 - 11 = 19.
                                int visible_rows = Math.min(scrollBar.getMaximum(), lastPanelHeight / rowHeight);
                                if (scrollBar.getValue() + visible_rows > scrollBar.getMaximum())
                                    scrollBar.setRangeSilently(Math.max(0, scrollBar.getMaximum() - visible_rows),
                                            visible_rows, 0, scrollBar.getMaximum());
                                else // silently too: a reported change renders and swaps inside this render, which then swaps the stale buffer back
                                    scrollBar.setRangeSilently(scrollBar.getValue(), visible_rows, 0, scrollBar.getMaximum());
                                lastPanelWidth = getSize().width;
                            }
                            // When every row fits, the scroll bar must be hidden; otherwise it
                            // must be shown. The change is only recorded here and applied by
                            // paintComponent, and this pass draws nothing into the back image.
                            if (scrollBar.getVisibleAmount() >= scrollBar.getMaximum()) {
                                if (scrollBar.isVisible()) {
                                    scrollVisible = false;
                                    needsScrollLayout = true;
                                }
                            } else if (!scrollBar.isVisible()) {
                                scrollVisible = true;
                                needsScrollLayout = true;
                            }
                            if (!needsScrollLayout) {
                                int starting_row = scrollBar.getValue();
                                int rows_to_draw;
                                // With no data rows only the header band is drawn; otherwise the
                                // visible data rows plus the header.
                                if (rows.size() == 0)
                                    rows_to_draw = 1;
                                else
                                    rows_to_draw = scrollBar.getVisibleAmount() + 1;
                                int actual_columns = countVisibleColumns();
                                leftMargin = 0;
                                // The icon strip holds the new-chart icon plus 7 px, and, when
                                // trading is on and order icons apply, the buy and sell icons plus
                                // 4 px.
                                if (showIcons) {
                                    leftMargin = NEW_CHART_ICON.getWidth(this) + 7;
                                    if (app.tradingEnabled && showsOrderIcons())
                                        leftMargin += BUY_ICON.getWidth(this) + SELL_ICON.getWidth(this) + 4;
                                }
                                columnBounds[0] = leftMargin;
                                // For each display position the loop finds the model column shown
                                // there and adds its share of the width right of the icon strip.
                                // Example: weights 1, 1 and 2, width 401, no icon strip: the
                                // shares are 100.25, 100.25 and 200.5, rounded to 100, 100 and
                                // 201, giving bounds 0, 100, 200, 401.
                                for (int l = 1; l <= actual_columns; l++) {
                                    int index;
                                    for (index = 0; index < columnCount && displayOrder[index] != l - 1; index++)
                                        ;
                                    columnBounds[l] = columnBounds[l - 1]
                                            + Math.round((columnWeights[index] / (float) totalWeight)
                                                    * (float) (lastPanelWidth - leftMargin));
                                }

                                // The right edge is forced to one pixel inside the panel, which
                                // absorbs rounding; in the example above 401 becomes 400.
                                columnBounds[actual_columns] = lastPanelWidth - 1;
                                // Splits the used height evenly over the drawn rows. Example: 100
                                // px and 4 rows give bounds 0, 25, 50, 75 and 100.
                                for (int p = 0; p < rows_to_draw; p++)
                                    rowBounds[p] = Math.round(((float) p * (float) lastPanelHeight) / (float) rows_to_draw);

                                rowBounds[rows_to_draw] = lastPanelHeight;
                                g.setColor(getBackground());
                                g.fillRect(0, 0, getSize().width, getSize().height);
                                if (highlightFirstColumn) {
                                    g.setColor(HIGHLIGHT_COLOR);
                                    g.fillRect(0, 0, columnBounds[actual_columns], getSize().height);
                                }
                                // Stripes alternate from the first band, header included; the
                                // header band is then painted over with HEADER_COLOR.
                                for (int p1 = 1; p1 <= rows_to_draw; p1++) {
                                    if (NumberFormatter.isOdd(p1))
                                        g.setColor(EVEN_ROW_COLOR);
                                    else
                                        g.setColor(ODD_ROW_COLOR);
                                    g.fillRect(0, rowBounds[p1 - 1], columnBounds[actual_columns], rowBounds[p1] - rowBounds[p1 - 1]);
                                }

                                g.setColor(HEADER_COLOR);
                                g.fillRect(0, 0, columnBounds[actual_columns], rowBounds[1]);
                                // A selected item is drawn only when it lies in the visible
                                // window: its index in rows maps to band index + 1 - starting_row.
                                // Example: starting_row 5 and 11 drawn bands put rows 5 to 14 into
                                // bands 1 to 10, and an item at row 6 fills band 2.
                                for (int p2 = 0; p2 < selectedItems.size(); p2++) {
                                    Object item;
                                    int item_row;
                                    if ((item = selectedItems.get(p2)) == null || !rowIndexMap.containsKey(item))
                                        continue;
                                    if ((item_row = ((Integer) rowIndexMap.get(item)).intValue()) >= starting_row
                                            && item_row + 1 < starting_row + rows_to_draw) {
                                        g.setColor(SELECTION_COLOR);
                                        g.fillRect(0, rowBounds[(item_row + 1) - starting_row], columnBounds[actual_columns],
                                                rowBounds[(item_row + 2) - starting_row]
                                                - rowBounds[(item_row + 1) - starting_row]);
                                    }
                                }

                                new ListStack();
                                // Bevel for each data band: light lines along the top edge and
                                // left of each column, then dark lines along the bottom edge and
                                // right of each column.
                                for (int i1 = 1; i1 < rows_to_draw; i1++) {
                                    if (NumberFormatter.isOdd(i1))
                                        g.setColor(ODD_LIGHT_COLOR);
                                    else
                                        g.setColor(EVEN_LIGHT_COLOR);
                                    if (showHorizontalLines)
                                        g.drawLine(0, rowBounds[i1], columnBounds[actual_columns] - 1, rowBounds[i1]);
                                    if (showIcons)
                                        g.drawLine(0, rowBounds[i1], 0, rowBounds[i1 + 1] - 1);
                                    for (int q = 0; q < actual_columns; q++)
                                        if (showVerticalLines || !showIcons && q == 0)
                                            g.drawLine(columnBounds[q] + (!showIcons && q == 0 ? 0 : 1), rowBounds[i1],
                                                    columnBounds[q] + (!showIcons && q == 0 ? 0 : 1), rowBounds[i1 + 1] - 1);

                                    if (NumberFormatter.isOdd(i1))
                                        g.setColor(ODD_DARK_COLOR);
                                    else
                                        g.setColor(EVEN_DARK_COLOR);
                                    // The last band always gets its bottom line, so the table is
                                    // closed even with horizontal lines turned off.
                                    if (showHorizontalLines || i1 == rows_to_draw - 1)
                                        g.drawLine(0, rowBounds[i1 + 1] - 1, columnBounds[actual_columns] - 1,
                                                rowBounds[i1 + 1] - 1);
                                    for (int q1 = 0; q1 <= actual_columns; q1++)
                                        if (showVerticalLines || q1 == actual_columns)
                                            g.drawLine(columnBounds[q1], rowBounds[i1], columnBounds[q1], rowBounds[i1 + 1] - 1);

                                }

                                // Header bevel: light line at the top and left of each column,
                                // dark at the right of each column and along the header's bottom
                                // edge.
                                g.setColor(HEADER_LIGHT_COLOR);
                                if (showIcons)
                                    g.drawLine(0, 0, 0, rowBounds[1] - 1);
                                for (int i2 = 0; i2 < actual_columns; i2++)
                                    g.drawLine(columnBounds[i2] + (!showIcons && i2 == 0 ? 0 : 1), 0,
                                            columnBounds[i2] + (!showIcons && i2 == 0 ? 0 : 1), rowBounds[1] - 1);

                                g.drawLine(0, rowBounds[0], columnBounds[actual_columns] - 1, rowBounds[0]);
                                g.setColor(HEADER_DARK_COLOR);
                                for (int i3 = 1; i3 <= actual_columns; i3++)
                                    g.drawLine(columnBounds[i3], 0, columnBounds[i3], rowBounds[1] - 1);

                                g.drawLine(0, rowBounds[1] - 1, columnBounds[actual_columns] - 1, rowBounds[1] - 1);
                                // Selected rows get their own light and dark bevel in the
                                // selection tones, drawn over the row lines, using the same window
                                // mapping as the fill above.
                                for (int i4 = 0; i4 < selectedItems.size(); i4++) {
                                    Object item1;
                                    int row;
                                    if ((item1 = selectedItems.get(i4)) == null || !rowIndexMap.containsKey(item1))
                                        continue;
                                    if ((row = ((Integer) rowIndexMap.get(item1)).intValue()) >= starting_row
                                            && row + 1 < starting_row + rows_to_draw) {
                                        g.setColor(SELECTED_LIGHT_COLOR);
                                        if (showIcons)
                                            g.drawLine(0, rowBounds[(row + 1) - starting_row], 0,
                                                    rowBounds[(row + 2) - starting_row] - 1);
                                        for (int i = 0; i < actual_columns; i++)
                                            if (showVerticalLines || !showIcons && i == 0)
                                                g.drawLine(columnBounds[i] + (!showIcons && i == 0 ? 0 : 1),
                                                        rowBounds[(row + 1) - starting_row], columnBounds[i]
                                                        + (!showIcons && i == 0 ? 0 : 1),
                                                        rowBounds[(row + 2) - starting_row] - 1);

                                        g.drawLine(0, rowBounds[(row + 1) - starting_row], columnBounds[actual_columns] - 1,
                                                rowBounds[(row + 1) - starting_row]);
                                        g.setColor(SELECTED_DARK_COLOR);
                                        for (int j = 0; j <= actual_columns; j++)
                                            if (showVerticalLines || j == actual_columns)
                                                g.drawLine(columnBounds[j], rowBounds[(row + 1) - starting_row], columnBounds[j],
                                                        rowBounds[(row + 2) - starting_row] - 1);

                                        g.drawLine(0, rowBounds[(row + 2) - starting_row] - 1, columnBounds[actual_columns] - 1,
                                                rowBounds[(row + 2) - starting_row] - 1);
                                    }
                                }

                                // The drawCell hook gets the display column c and the row's index
                                // in originalRows plus one, the same row numbering as cellTexts;
                                // findRowPosition scans originalRows, so each drawn row costs a
                                // linear search.
                                for (int j1 = 1; j1 < rows_to_draw; j1++) {
                                    int item_row = findRowPosition(j1 + starting_row) + 1;
                                    for (int c = 0; c < actual_columns; c++)
                                        drawCell(g, c, item_row, columnBounds[c], rowBounds[j1], columnBounds[c + 1],
                                                rowBounds[j1 + 1]);

                                }

                                // Text and icon pass: band 0 is the header, whose cell row is 0;
                                // other bands map through findRowPosition to their cellTexts row.
                                for (int k1 = 0; k1 < rows_to_draw; k1++) {
                                    int item_row = k1 == 0 ? 0 : findRowPosition(k1 + starting_row) + 1;
                                    for (int l1 = 0; l1 < actual_columns; l1++) {
                                        // Baseline that centres the font height in the band:
                                        // ascent plus half the spare height plus 1.
                                        int text_y = FontManager.ascents[2]
                                                + rowBounds[k1]
                                                + (rowBounds[k1 + 1] - rowBounds[k1] - FontManager.heights[2])
                                                / 2 + 1;
                                        Image image = null;
                                        String value = null;
                                        // The column passed to getCellText, getCellImage,
                                        // getCellColor and getCellFont is the display position,
                                        // not the model index.
                                        if (k1 == 0) {
                                            g.setColor(HEADER_TEXT_COLOR);
                                            value = getCellText(l1, 0);
                                            g.setFont(getCellFont(l1, 0));
                                        } else if ((image = getCellImage(l1, item_row)) == null) {
                                            if ((value = getCellText(l1, item_row)) == null)
                                                value = "";
                                            g.setColor(getCellColor(l1, item_row));
                                            g.setFont(getCellFont(l1, item_row));
                                        }
                                        // A null header text stops the whole render without a
                                        // swap; a null data cell was already turned into an empty
                                        // string.
                                        if (image == null && value == null)
                                            break render;
                                        int text_x = columnBounds[l1];
                                        // In the sort column's header the text starts after the
                                        // sort icon and a 2 px gap.
                                        if (k1 == 0 && markedColumn >= 0 && !showIcons && l1 == displayOrder[markedColumn])
                                            text_x += SORT_ICON.getWidth(this) + 2;
                                        // Text is drawn only when more than 4 px remain, which
                                        // also ends the truncation loop before the string runs
                                        // out: an empty string needs 4 px, and more than that is
                                        // available. The loop drops the last character until the
                                        // text plus 4 px fits.
                                        if (columnBounds[l1 + 1] - text_x > 4) {
                                            if (image == null) {
                                                FontMetrics metrics;
                                                for (metrics = g.getFontMetrics(); metrics.stringWidth(value) + 4 > columnBounds[l1 + 1]
                                                        - text_x;
                                                        value = value.substring(0, value.length() - 1))
                                                    ;
                                            }
                                            int offset;
                                            // The header text is centred in the space after any
                                            // sort icon, an image is centred in the cell both
                                            // ways, and data text is left- or right-aligned
                                            // according to leftAligned.
                                            if (k1 == 0)
                                                offset = text_x
                                                        + (columnBounds[l1 + 1] - text_x - g.getFontMetrics().stringWidth(
                                                                value)) / 2;
                                            else if (image != null) {
                                                offset = columnBounds[l1] + 1
                                                        + (columnBounds[l1 + 1] - columnBounds[l1] - image.getWidth(this)) / 2;
                                                text_y = rowBounds[k1] + 1
                                                        + (rowBounds[k1 + 1] - rowBounds[k1] - image.getHeight(this)) / 2;
                                            } else if (leftAligned[l1])
                                                offset = text_x + 3;
                                            else
                                                offset = columnBounds[l1 + 1] - g.getFontMetrics().stringWidth(value) - 2;

                                            if (image != null)
                                                g.drawImage(image, offset, text_y, this);
                                            else
                                                g.drawString(value, offset, text_y);
                                            // Remembers the dragged column's header text and
                                            // offset so the floating copy drawn below matches it.
                                            if (dragMode == 2 && l1 == pressedColumn && k1 == 0) {
                                                text = value;
                                                textXOffset = offset - columnBounds[l1];
                                            }
                                        }
                                        // The expand or collapse icon sits at the right end of the
                                        // header of the sort column.
                                        if (showSelectionIcon && k1 == 0 && selectedRow == l1) {
                                            Image img = expanded ? EXPANDED_ICON : COLLAPSED_ICON;
                                            g.drawImage(img, (columnBounds[l1 + 1] - img.getWidth(this)) - 2, 1 + rowBounds[k1]
                                                    + (rowBounds[k1 + 1] - rowBounds[k1] - img.getHeight(this)) / 2, this);
                                        }
                                        // The sort button is drawn in its column's header only
                                        // when it fits inside the column.
                                        if (k1 == 0 && markedColumn >= 0 && !showIcons && l1 == displayOrder[markedColumn]) {
                                            Image sort_icon = SORT_ICON;
                                            int icon_x = columnBounds[l1] + 2;
                                            if (columnBounds[l1 + 1] - icon_x > sort_icon.getWidth(this))
                                                g.drawImage(sort_icon, icon_x, 1 + rowBounds[k1]
                                                        + (rowBounds[k1 + 1] - rowBounds[k1] - sort_icon.getHeight(this)) / 2, this);
                                        }
                                    }

                                    // With row icons on, the sort button moves into the header of
                                    // the icon strip, centred there.
                                    if (k1 == 0 && showIcons && markedColumn >= 0) {
                                        int icon_x = 1 + (columnBounds[0] - SORT_ICON.getWidth(this)) / 2;
                                        int icon_y = 1 + rowBounds[0]
                                                + (rowBounds[1] - rowBounds[0] - SORT_ICON.getHeight(this)) / 2;
                                        g.drawImage(SORT_ICON, icon_x, icon_y, this);
                                    }
                                    // Icon positions here match getHoverArea: new-chart icon at x
                                    // 4, buy icon 2 px after it, sell icon 2 px after the buy
                                    // icon.
                                    if (k1 > 0 && showIcons) {
                                        Image img = NEW_CHART_ICON;
                                        int c = 0;
                                        g.drawImage(img, 4, 1 + rowBounds[k1] + (rowBounds[k1 + 1] - rowBounds[k1] - img.getHeight(this))
                                                / 2, this);
                                        if (app.tradingEnabled && showsOrderIcons()) {
                                            c = 4 + (img.getWidth(this) + 2);
                                            Image buy_image = BUY_ICON;
                                            Object real;
                                            // When the broker is on and the instrument is not
                                            // eligible, the buy and sell icons are swapped for two
                                            // images from the controller's event queue.
                                            if ((real = rows.get((k1 + starting_row) - 1)) instanceof Instrument2)
                                                if (app.brokerEnabled && !((Instrument2) real).isEligibleFor(app))
                                                    buy_image = app.getEventQueue().getImageAt(0x40);
                                            g.drawImage(buy_image, c,
                                                    1 + rowBounds[k1] + (rowBounds[k1 + 1] - rowBounds[k1] - buy_image.getHeight(this)) / 2,
                                                    this);
                                            c += buy_image.getWidth(this) + 2;
                                            Image sell_image = SELL_ICON;
                                            if (real instanceof Instrument2)
                                                if (app.brokerEnabled && !((Instrument2) real).isEligibleFor(app))
                                                    sell_image = app.getEventQueue().getImageAt(0x41);
                                            g.drawImage(sell_image, c,
                                                    1 + rowBounds[k1] + (rowBounds[k1 + 1] - rowBounds[k1] - sell_image.getHeight(this)) / 2,
                                                    this);
                                        }
                                    }
                                }

                                // Floating copy of the dragged header: an XOR fill with a colour
                                // 60 levels darker per channel (floored at 0), an outline and the
                                // header text at the mouse position minus the grab offset.
                                if (dragMode == 2) {
                                    g.setXORMode(new Color(Math.max(0, HEADER_COLOR.getRed() - 60),
                                            Math.max(0, HEADER_COLOR.getGreen() - 60), Math.max(0,
                                                    HEADER_COLOR.getBlue() - 60)));
                                    g.setColor(HEADER_COLOR);
                                    g.fillRect(dragStartX - dragOffset, rowBounds[0] + 1,
                                            columnBounds[pressedColumn + 1] - columnBounds[pressedColumn], rowBounds[1] - 2);
                                    g.setPaintMode();
                                    g.setColor(HEADER_TEXT_COLOR);
                                    g.drawRect(dragStartX - dragOffset, rowBounds[0], columnBounds[pressedColumn + 1]
                                            - columnBounds[pressedColumn], rowBounds[1] - 1);
                                    g.drawString(text, dragStartX - dragOffset + textXOffset, FontManager.ascents[2]
                                            + rowBounds[0] + (rowBounds[1] - rowBounds[0] - FontManager.heights[2]) / 2 + 1);
                                    // Two-pixel insertion line on the boundary where the column
                                    // would land.
                                    g.setColor(SELECTION_COLOR);
                                    g.drawLine(columnBounds[dropTarget], rowBounds[0], columnBounds[dropTarget], rowBounds[1] - 1);
                                    g.drawLine(columnBounds[dropTarget] + 1, rowBounds[0], columnBounds[dropTarget] + 1,
                                            rowBounds[1] - 1);
                                }
                            }
                            g.dispose();
                        } catch (Exception ex) {
                            ErrorLog.logWarning(LOGGER, "", ex);
                        }
                        swapBuffers = true;
                    }
                }
                // Swapped inside the lock, so a render that follows can't swap its image back
                // behind this one. paintComponent always draws whichever image is currently front.
                if (swapBuffers) {
                    BufferedImage image = frontImage;
                    frontImage = backImage;
                    backImage = image;
                }
            }
        }
        repaint();
    }

    /**
     * Merges the earlier selection map into a fresh one from collectData(false). For a key in
     * both, earlier IntPairs are added when no new pair has the same low value; a key only in the
     * earlier map is kept when rows contains that key. The result replaces previousSelection, and
     * the rows are re-sorted.
     */
    public synchronized void mergeSelections() {
        Hashtable other_selection = collectData(false);
        if (previousSelection != null && !previousSelection.isEmpty()) {
            if (other_selection == null)
                other_selection = new Hashtable();
            Enumeration e = previousSelection.keys();
            while (e.hasMoreElements()) {
                Object isin;
                if (other_selection.containsKey(isin = e.nextElement())) {
                    List other_values = (List) other_selection.get(isin);
                    List previous = (List) previousSelection.get(isin);
                    for (int i = 0; i < previous.size(); i++) {
                        IntPair pair = (IntPair) previous.get(i);
                        boolean found = false;
                        for (int j1 = 0; j1 < other_values.size() && !found; j1++) {
                            IntPair pair2;
                            if ((pair2 = (IntPair) other_values.get(j1)).low == pair.low)
                                found = true;
                        }

                        if (!found)
                            other_values.add(pair);
                    }

                } else if (rows.contains(isin))
                    other_selection.put(isin, previousSelection.get(isin));
            }
        }
        previousSelection = other_selection;
        refreshSortedRows();
        // While a refresh task exists, painting is left to it.
        if (refreshTask == null)
            paintTable();
    }

    /**
     * Width is BASE_WIDTH scaled by fontSize / 30 plus the scroll bar width, at least 15 px; for
     * example 25 and font size 12 give 10 + 15 = 25 px when the bar is narrower than 15. Height is
     * rowHeight times the wanted rows, e.g. 17 * 10 = 170.
     */
    public Dimension getMinimumSize() {
        int width = 0;
        int max_height = rowHeight * (visibleRowCount > 0 ? visibleRowCount : rowCount);
        width = Math.round(((float) BASE_WIDTH * (float) fontSize) / 30F)
                + Math.max(15, scrollBar.getSize().width);
        Dimension dm = new Dimension(width, max_height);
        if (fixedRowCount > 0)
            dm.height = rowHeight * fixedRowCount;
        return dm;
    }

    public Dimension getPreferredSize() {
        return getMinimumSize();
    }

    public final JPanel getPanel() {
        return wrapperPanel;
    }

    @SuppressWarnings("unchecked")
	public synchronized void refreshSortedRows() {
        ListStack sorted = new ListStack(rowCount - 1);
        if (selectedRow >= 0 && selectedRow < columnTypes.length) {
            IndexSorter sorting_column;
            IndexSorter backup_column;
            // The cast must match the array stored in sortKeys for that column, or a
            // ClassCastException escapes this method.
            switch (columnTypes[selectedRow]) {
            case 0:
                int values1[] = ((int[]) sortKeys.get(selectedRow)).clone();
                sorting_column = new IndexSorter(values1, expanded);
                backup_column = new IndexSorter(values1.clone(), expanded);
                break;

            case 1:
                float values2[] = ((float[]) sortKeys.get(selectedRow)).clone();
                sorting_column = new IndexSorter(values2, expanded);
                backup_column = new IndexSorter(values2.clone(), expanded);
                break;

            case 2:
                long values3[] = ((long[]) sortKeys.get(selectedRow)).clone();
                sorting_column = new IndexSorter(values3, expanded);
                backup_column = new IndexSorter(values3.clone(), expanded);
                break;

            case 3:
                double values4[] = ((double[]) sortKeys.get(selectedRow)).clone();
                sorting_column = new IndexSorter(values4, expanded);
                backup_column = new IndexSorter(values4.clone(), expanded);
                break;

            default:
                String values5[] = ((String[]) sortKeys.get(selectedRow)).clone();
                sorting_column = new IndexSorter(values5, expanded);
                backup_column = new IndexSorter(values5.clone(), expanded);
                break;
            }
            try {
                // Any exception while sorting is dropped, and the rows are then built from
                // whatever order the sorter holds.
                sortRange(backup_column, sorting_column, 0, sorting_column.order.length);
            } catch (Exception ignored) {
            }
            // order lists originalRows indexes in sorted order, so the key arrays must have
            // exactly one entry per original row.
            for (int i = 0; i < sorting_column.order.length; i++)
                sorted.add(originalRows.get(sorting_column.order[i]));

            rows = sorted;
            rowIndexMap.clear();
            for (int i = 0; i < rows.size(); i++)
                rowIndexMap.put(rows.get(i), new Integer(i));

        }
    }

    /**
     * Merge sort over two copies of the same keys; the sorted keys and row order end up in keyB.
     */
    private static void sortRange(IndexSorter keyA, IndexSorter keyB, int start, int end) {
        int range_size;
        // Ranges shorter than 7 are insertion-sorted in place in keyB, swapping key and row index
        // together so the two stay paired.
        if ((range_size = end - start) < 7) {
            for (int i = start; i < end; i++) {
                for (int j1 = i; j1 > start && keyB.compare(j1 - 1, j1) > 0; j1--) {
                    int lower = j1 - 1;
                    int higher = j1;
                    IndexSorter c = keyB;
                    switch (keyB.kind) {
                    case 0:
                        int temp = c.intValues[higher];
                        c.intValues[higher] = c.intValues[lower];
                        c.intValues[lower] = temp;
                        break;

                    case 1:
                        float temp2 = c.floatValues[higher];
                        c.floatValues[higher] = c.floatValues[lower];
                        c.floatValues[lower] = temp2;
                        break;

                    case 2:
                        long temp3 = c.longValues[higher];
                        c.longValues[higher] = c.longValues[lower];
                        c.longValues[lower] = temp3;
                        break;

                    case 3:
                        double temp4 = c.doubleValues[higher];
                        c.doubleValues[higher] = c.doubleValues[lower];
                        c.doubleValues[lower] = temp4;
                        break;

                    default:
                        String temp5 = c.stringValues[higher];
                        c.stringValues[higher] = c.stringValues[lower];
                        c.stringValues[lower] = temp5;
                        break;
                    }
                    int temp1 = c.order[higher];
                    c.order[higher] = c.order[lower];
                    c.order[lower] = temp1;
                }

            }

            return;
        }
        // Addition binds tighter than the shift, so this is (start + end) / 2; for 0 and 10 it
        // gives 5.
        int half = start + end >> 1;
        // Each half is sorted into keyA by swapping the roles of the two copies, which is why both
        // must start with the same contents.
        sortRange(keyB, keyA, start, half);
        sortRange(keyB, keyA, half, end);
        // When the last left key is not greater than the first right key, the halves are already
        // in order and are copied across without merging.
        if (keyA.compare(half - 1, half) <= 0) {
            switch (keyA.kind) {
            case 0:
                System.arraycopy(keyA.intValues, start, keyB.intValues, start, range_size);
                break;

            case 1:
                System.arraycopy(keyA.floatValues, start, keyB.floatValues, start, range_size);
                break;

            case 2:
                System.arraycopy(keyA.longValues, start, keyB.longValues, start, range_size);
                break;

            case 3:
                System.arraycopy(keyA.doubleValues, start, keyB.doubleValues, start, range_size);
                break;

            default:
                System.arraycopy(keyA.stringValues, start, keyB.stringValues, start, range_size);
                break;
            }
            System.arraycopy(keyA.order, start, keyB.order, start, range_size);
            return;
        }
        // Merge into keyB: the left half wins ties (compare <= 0), so equal keys keep their
        // earlier order and the sort is stable.
        int first = start;
        int second = half;
        for (int i = start; i < end; i++)
            if (second >= end || (first < half && keyA.compare(first, second) <= 0))
                keyB.copyFrom(i, keyA, first++);
            else
                keyB.copyFrom(i, keyA, second++);

    }

    /**
     * Default hooks: no cell images, CELL_COLOR for all text, and font slot 3 at size index 2;
     * subclasses override them per display column and row.
     */
    protected Image getCellImage(int i, int j) {
        return null;
    }

    public Color getCellColor(int i, int j) {
        return CELL_COLOR;
    }

    protected Font getCellFont(int i, int j) {
        return FontManager.INSTANCE.getFont(3, 2);
    }

    /**
     * Maps a 1-based position in rows to the index of the same object in originalRows, found by
     * identity; position 0 gives 0, and an item missing from originalRows gives
     * originalRows.size().
     */
    private int findRowPosition(int index) {
        int key = 0;
        if (index > 0)
            for (key = 0; key < originalRows.size() && originalRows.get(key) != rows.get(index - 1); key++)
                ;
        return key;
    }

    /**
     * Reads the cached text; cellTexts must be filled for the display column and row, or this
     * throws.
     */
    public String getCellText(int i, int j) {
        return cellTexts[i][j];
    }

    public void drawCell(Graphics g, int i, int j, int k, int l, int i1, int j1) {
    }

    /**
     * Buy and sell icons are hidden only for a broker-enabled PortfolioTable that is not
     * filterable.
     */
    private boolean showsOrderIcons() {
        if (app.brokerEnabled && (this instanceof PortfolioTable) && !((PortfolioTable) this).isFilterable())
            return false;
        return true;
    }

    /**
     * Never renders itself: it creates the buffers, applies pending scroll-bar visibility, draws
     * the front image, and when a render is needed starts a thread with CallbackRunnable.
     */
    public void paintComponent(Graphics g) {
        boolean needs_buffer = false;
        boolean flag = false;
        // A pending reload updates the scroll range first, so the render this call starts sees the
        // new row count.
        if (needsReload) {
            updateScrollRange();
            needsReload = false;
            flag = true;
        }
        // New buffers are created whenever the size changed; both start as blank images until a
        // render fills one.
        if (bufferA == null || bufferB == null || lastWidth != getSize().width || lastHeight != getSize().height) {
            if (bufferA != null) {
                bufferA.flush();
                bufferA = null;
            }
            if (bufferB != null) {
                bufferB.flush();
                bufferB = null;
            }
            try {
                frontImage = bufferA = (BufferedImage) createImage(getSize().width, getSize().height);
                backImage = bufferB = (BufferedImage) createImage(getSize().width, getSize().height);
            } catch (Exception ex) {
                return;
            }
            lastHeight = getSize().height;
            lastWidth = getSize().width;
            needs_buffer = true;
        }
        // After a resize or reload a render thread starts, but only while fewer than 5 updates are
        // queued. On reload the old front image is drawn meanwhile; after a resize nothing is
        // drawn this time.
        if (needs_buffer || flag) {
            if (flag)
                g.drawImage(frontImage, 0, 0, this);
            if (paintQueue.size() < 5)
                (new Thread(new CallbackRunnable(this))).start();
        } else {
            g.drawImage(frontImage, 0, 0, this);
            // Scroll-bar visibility changes are applied here, on the paint call, and the wrapper
            // panel is revalidated so the table width adjusts.
            if (needsScrollLayout) {
                scrollBar.setVisible(scrollVisible);
                wrapperPanel.validate();
            }
        }
    }

    /**
     * Returns 0 outside the table or below the drawn bands, 1 for the header, and otherwise the
     * band index plus the scroll value, so row - 2 indexes rows. Example: scroll value 5 and a
     * click in band 3 give 8, and rows.get(6) is the item drawn there.
     */
    public final int getRowAt(int x, int y) {
        int row = 0;
        if (x <= columnBounds[countVisibleColumns()])
            if (rows.size() != 0) {
                for (int i = 1; i <= scrollBar.getVisibleAmount() + 1; i++)
                    if (rowBounds[i] > y) {
                        if (i == 1) {
                            row = 1;
                            break;
                        }
                        row = i + scrollBar.getValue();
                        break;
                    }

            } else if (rowBounds[1] > y) {
                row = 1;
            }
        return row;
    }

    /**
     * Hit test for the sort button in the header: inside the marked column, from 2 px to the icon
     * width plus 2 px from its left edge, or centred in the icon strip when row icons are shown.
     */
    private boolean isOnColumnButton(int x, int y) {
        boolean in_x = false;
        boolean in_y = false;
        int width = SORT_ICON.getWidth(this);
        int height = SORT_ICON.getHeight(this);
        if (columnBounds != null && rowBounds != null && markedColumn >= 0) {
            if (!showIcons) {
                for (int p = 0; p < columnBounds.length; p++)
                    if (columnBounds[p] > x) {
                        if (markedColumn >= 0 && p - 1 == displayOrder[markedColumn] && p > 0
                                && x - columnBounds[p - 1] >= 2 && x - columnBounds[p - 1] <= width + 2)
                            in_x = true;
                        break;
                    }

            } else {
                int icon_x = 1 + (columnBounds[0] - width) / 2;
                if (x >= icon_x && x <= icon_x + width)
                    in_x = true;
            }
            if (rowBounds[1] > y) {
                // Vertical icon offset measured from the header top, so the check below compares
                // offsets, not absolute y.
                int icon_y = 1 + rowBounds[0] + (rowBounds[1] - rowBounds[0] - height) / 2 - rowBounds[0];
                if (y - rowBounds[0] >= icon_y && y - rowBounds[0] <= icon_y + height)
                    in_y = true;
            }
            if (in_x && in_y)
                return true;
        }
        return false;
    }

    /**
     * Returns 0 for the new-chart icon, 2 for buy, 3 for sell and -1 otherwise. Buy and sell count
     * only when trading is on, order icons apply and the row's instrument is not blocked for the
     * broker.
     */
    public int getHoverArea(int x, int y) {
        if (rows.size() != 0 && showIcons) {
            boolean is_blocked = false;
            Object item;
            if ((item = getItemAt(x, y)) instanceof Instrument2)
                if (app.brokerEnabled && !((Instrument2) item).isEligibleFor(app))
                    is_blocked = true;
            if (isInsideArea(x, y, 4, NEW_CHART_ICON.getWidth(this), NEW_CHART_ICON.getHeight(this)))
                return 0;
            if (!is_blocked && app.tradingEnabled && showsOrderIcons()
                    && isInsideArea(x, y, 6 + NEW_CHART_ICON.getWidth(this), BUY_ICON.getWidth(this),
                            BUY_ICON.getHeight(this)))
                return 2;
            if (!is_blocked && app.tradingEnabled && showsOrderIcons()
                    && isInsideArea(x, y, 8 + NEW_CHART_ICON.getWidth(this) + BUY_ICON.getWidth(this),
                            SELL_ICON.getWidth(this), SELL_ICON.getHeight(this)))
                return 3;
        }
        return -1;
    }

    /**
     * True when x lies in [area_x, area_x + width] and y falls on an icon of the given height
     * centred vertically in a data band; the header band never counts.
     */
    public final boolean isInsideArea(int x, int y, int area_x, int width, int height) {
        boolean inside_x = false;
        boolean inside_y = false;
        if (x >= area_x && x <= area_x + width) {
            inside_x = true;
            for (int i = 1; i <= scrollBar.getVisibleAmount() + 1 && i < rowBounds.length; i++)
                if (rowBounds[i] > y) {
                    int center_y = 1 + rowBounds[i - 1] + (rowBounds[i] - rowBounds[i - 1] - height) / 2
                            - rowBounds[i - 1];
                    if (i > 1 && y - rowBounds[i - 1] >= center_y && y - rowBounds[i - 1] <= center_y + height)
                        inside_y = true;
                    break;
                }

        }
        if (inside_x && inside_y)
            return true;
        return false;
    }

    /**
     * Returns the display column left of an inner boundary within 2 px of x, or -1; the boundary
     * at the icon strip and the right edge never count.
     */
    private int getDividerAt(int x) {
        int pos = -1;
        for (int i = 1; i < columnBounds.length - 1; i++)
            if (Math.abs(x - columnBounds[i]) < 3) {
                pos = i - 1;
                break;
            }

        return pos;
    }

    /**
     * Resizing (mode 1) scales the pressed column's weight by new width / old width and spreads
     * the opposite change over the columns to its right. Moving (mode 2) only tracks the nearest
     * drop boundary and redraws.
     */
    public void mouseDragged(MouseEvent e) {
        if (SwingUtilities.isLeftMouseButton(e))
            if (dragMode == 1) {
                int x2 = e.getX();
                int order_i = 0;
                for (int j1 = 0; j1 < columnCount; j1++)
                    if (displayOrder[j1] == pressedColumn)
                        order_i = j1;

                int space_to_right = 0;
                // Shrinking stops when 10 px of the column remain; the columns to the right can
                // take the space in full.
                if (columnBounds[pressedColumn + 1] > x2) {
                    int min_width;
                    if ((min_width = Math.max(0, columnBounds[pressedColumn + 1] - columnBounds[pressedColumn] - 10)) < columnBounds[pressedColumn + 1]
                            - x2)
                        x2 = columnBounds[pressedColumn + 1] - min_width;
                    space_to_right = 0;
                    for (int i3 = pressedColumn + 1; i3 < countVisibleColumns(); i3++)
                        space_to_right += Math.max(0, columnBounds[i3 + 1] - columnBounds[i3]);

                } else {
                    // Growing is limited to the space the columns to the right have beyond 10 px
                    // each.
                    for (int k3 = pressedColumn + 1; k3 < countVisibleColumns(); k3++)
                        space_to_right += Math.max(0, columnBounds[k3 + 1] - columnBounds[k3] - 10);

                    if (space_to_right < x2 - columnBounds[pressedColumn + 1])
                        x2 = columnBounds[pressedColumn + 1] + space_to_right;
                }
                // An unchanged edge returns early, which also avoids dividing by zero free space
                // when nothing to the right can shrink.
                if (x2 == columnBounds[pressedColumn + 1])
                    return;
                // Example: a 100 px column with weight 1 dragged 20 px wider gets weight 1.2, a
                // change of 0.2.
                float old_width = columnWeights[order_i];
                columnWeights[order_i] = (columnWeights[order_i] * (float) (x2 - columnBounds[pressedColumn]))
                        / (float) (columnBounds[pressedColumn + 1] - columnBounds[pressedColumn]);
                float delta = columnWeights[order_i] - old_width;
                // The change is shared in proportion to each right column's free space. Example:
                // right columns 60 and 90 px wide give 50 and 80 px beyond 10 px, 130 in total, so
                // their weights drop by 0.2 * 50 / 130 and 0.2 * 80 / 130.
                for (int i1 = pressedColumn + 1; i1 < countVisibleColumns(); i1++) {
                    int column_i;
                    for (column_i = 0; column_i < columnCount && displayOrder[column_i] != i1; column_i++)
                        ;
                    int column_resizable_size;
                    if (delta > 0.0F)
                        column_resizable_size = columnBounds[i1 + 1] - columnBounds[i1] - 10;
                    else
                        column_resizable_size = columnBounds[i1 + 1] - columnBounds[i1];
                    if (column_resizable_size > 0)
                        columnWeights[column_i] -= column_resizable_size * delta / space_to_right;
                }

                paintTable();
            } else if (dragMode == 2) {
                dragStartX = e.getX();
                int x = 1;
                // Finds the first boundary right of the mouse, then takes it or the one before,
                // whichever is nearer.
                while (x < columnBounds.length - 1 && dragStartX >= columnBounds[x])
                    x++;
                if (columnBounds[x] - dragStartX < dragStartX - columnBounds[x - 1])
                    dropTarget = x;
                else
                    dropTarget = x - 1;
                paintTable();
            }
    }

    /**
     * Returns the instrument's name, not its code, or null when the point is not on an Instrument2
     * row.
     */
    public final String getItemCode(int x, int y) {
        String code = null;
        Object item;
        if ((item = getItemAt(x, y)) != null && (item instanceof Instrument2)) {
            Instrument2 ins;
            code = (ins = (Instrument2) item).name;
        }
        return code;
    }

    /**
     * Icon areas get a fixed tooltip text. Over an instrument row the tooltip lists code, contract
     * and type, and, when a quote with a positive date exists, its time and first, max, min, last
     * and volume, plus the previous value and variation when change is not zero.
     */
    public String getTooltip(int x, int y) {
        String label = null;
        int area;
        if ((area = getHoverArea(x, y)) == 2)
            label = app.tooltipTexts.getText("orderbuyicon");
        else if (area == 3)
            label = app.tooltipTexts.getText("ordersellicon");
        else if (area == 0) {
            label = app.tooltipTexts.getText("newcharticon");
        } else {
            Object item;
            if ((item = getItemAt(x, y)) != null && (item instanceof Instrument2)) {
                Instrument2 ins = (Instrument2) item;
                StringBuffer buffer = new StringBuffer();
                buffer.append((new StringBuffer())
                        .append(TextsManager.getString("common.CodeListtitle")).append(": ")
                        .append(ins.symbol.length() > 0 ? (new StringBuffer()).append(ins.symbol).append(" / ")
                                .toString() : "").append(ins.code).append("\n").toString());
                buffer.append((new StringBuffer()).append(ins.contract != null ? ins.contract.code : "").append(" - ")
                        .append(ins.getTypeLabel(app.typeMap)).append("\n").toString());
                if (ins.lastQuote != null && ins.lastQuote.date > 0L) {
                    int time_offset;
                    long display_time;
                    // With a price offset the displayed time is shifted by that many minutes of
                    // addTimeSpan, and the unshifted time follows in brackets.
                    if ((time_offset = ins.getPriceOffset(app)) != 0)
                        display_time = DateUtils.addTimeSpan(ins.lastQuote.date, 0, 0, time_offset);
                    else
                        display_time = ins.lastQuote.date;
                    buffer.append(DateUtils.format(display_time, 3));
                    // For an alert instrument the hour and minute are replaced by " (c)".
                    if (ins.alert)
                        buffer.append(" (c)\n");
                    else {
                        buffer.append(" ").append(DateUtils.getHour(display_time)).append(":")
                                .append(DateUtils.formatMinute(display_time));
                        if (time_offset != 0)
                            buffer.append(" (").append(DateUtils.getHour(ins.lastQuote.date)).append(":")
                                    .append(DateUtils.formatMinute(ins.lastQuote.date)).append(")");
                        buffer.append("\n");
                    }
                    buffer.append((new StringBuffer())
                            .append(TextsManager.getString("common.firsttitle"))
                            .append(": ")
                            .append(NumberFormatter.formatValue(ins.lastQuote.first, ins.decimals, true, false,
                                    false)).append("\n").toString());
                    buffer.append((new StringBuffer()).append(TextsManager.getString("common.maxtitle")).append(": ")
                            .append(NumberFormatter.formatValue(ins.lastQuote.max, ins.decimals, true, false, false))
                            .append("\n").toString());
                    buffer.append((new StringBuffer()).append(TextsManager.getString("common.mintitle")).append(": ")
                            .append(NumberFormatter.formatValue(ins.lastQuote.min, ins.decimals, true, false, false))
                            .append("\n").toString());
                    buffer.append((new StringBuffer()).append(TextsManager.getString("common.lasttitle")).append(": ")
                            .append(NumberFormatter.formatValue(ins.lastQuote.last, ins.decimals, true, false, false))
                            .append("\n").toString());
                    buffer.append((new StringBuffer()).append(TextsManager.getString("indicatorcreation.Volumetitle"))
                            .append(": ")
                            .append(NumberFormatter.formatValue(ins.lastQuote.volume, -1, true, false, false))
                            .toString());
                    // Variation is (last - change) / change before formatting, with a "+" when
                    // last is at least change. Example: last 110 and change 100 give 0.1.
                    if (ins.change != 0.0F) {
                        buffer.append((new StringBuffer()).append("\n")
                                .append(TextsManager.getString("common.prevtitle")).append(": ")
                                .append(NumberFormatter.formatValue(ins.change, ins.decimals, true, false, false))
                                .append("\n").toString());
                        buffer.append((new StringBuffer())
                                .append(TextsManager.getString("common.variationtitle"))
                                .append(": ")
                                .append(ins.lastQuote.last >= ins.change ? "+" : "")
                                .append(NumberFormatter.formatValue((ins.lastQuote.last - ins.change) / ins.change, 2,
                                        true, true, false)).toString());
                    }
                }
                label = buffer.toString();
            }
        }
        return label;
    }

    /**
     * Resize cursor over a header divider, hand cursor over any clickable icon or the sort button,
     * arrow otherwise. Exceptions are ignored because this can run before the first layout has
     * filled the bounds arrays.
     */
    public void mouseMoved(MouseEvent e) {
        try {
            int y = e.getY();
            int row = getRowAt(e.getX(), y);
            if (resizable && row == 1 && getDividerAt(e.getX()) != -1)
                setCursor(ChartController.resizeCursor);
            else if (getHoverArea(e.getX(), y) != -1 || isOnColumnButton(e.getX(), y))
                setCursor(ChartController.handCursor);
            else
                setCursor(ChartController.arrowCursor);
        } catch (Exception ignored) {
        }
    }

    /**
     * A left click on a header cell, outside the sort button and only while showSelectionIcon is
     * set, selects that column for sorting and re-sorts.
     */
    public void mouseClicked(MouseEvent e) {
        hoverRow = 0;
        int row2;
        for (row2 = 0; row2 < columnBounds.length; row2++)
            if (columnBounds[row2] > e.getX()) {
                hoverRow = row2 - 1;
                break;
            }

        int y = e.getY();
        int row = getRowAt(e.getX(), y);
        if (row == 1 && e.getX() >= columnBounds[0] && !isOnColumnButton(e.getX(), y)
                && SwingUtilities.isLeftMouseButton(e))
            if (showSelectionIcon) {
                // Clicking the current sort column again flips the direction; another column
                // starts with expanded true only when its type is 4.
                if (selectedRow == hoverRow)
                    expanded = !expanded;
                else
                    expanded = columnTypes[hoverRow] == 4;
                selectedRow = hoverRow;
                refreshSortedRows();
                paintTable();
            }
    }

    /**
     * Shows the popup when the platform reports the release as a popup trigger; otherwise finishes
     * a column move by rewriting columnOrder ranks and rebuilding the table.
     */
    public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger())
            showPopup(e, getItemAt(e.getX(), e.getY()));
        else if (dragMode == 2) {
            int dragged_index_slot = 0;
            int dragged_index = 0;
            // Dropping right of the column's own position lands one slot left of the boundary,
            // since the column leaves its old slot. Example: ranks [0,1,2,3], dragging display
            // column 0 to boundary 3 targets slot 2; ranks 1 and 2 drop to 0 and 1 and the dragged
            // column takes 2, giving [2,0,1,3].
            if (pressedColumn < dropTarget)
                dropTarget--;
            if (pressedColumn < dropTarget) {
                for (int j1 = 0; j1 < columnOrder.length; j1++) {
                    if (displayOrder[j1] == pressedColumn)
                        dragged_index = columnOrder[j1];
                    if (displayOrder[j1] == dropTarget)
                        dragged_index_slot = columnOrder[j1];
                }

                // Moving right: ranks between the dragged one and the target slot shift down by
                // one, and the dragged column takes the target rank.
                for (int j1 = 0; j1 < columnOrder.length; j1++)
                    if (columnOrder[j1] > dragged_index && columnOrder[j1] <= dragged_index_slot)
                        columnOrder[j1]--;
                    else if (columnOrder[j1] == dragged_index)
                        columnOrder[j1] = dragged_index_slot;

                applyColumnOrder();
            } else if (pressedColumn > dropTarget) {
                for (int k1 = 0; k1 < columnOrder.length; k1++) {
                    if (displayOrder[k1] == pressedColumn)
                        dragged_index_slot = columnOrder[k1];
                    if (displayOrder[k1] == dropTarget)
                        dragged_index = columnOrder[k1];
                }

                // Moving left: ranks from the target up to the dragged one shift up by one, and
                // the dragged column takes the target rank.
                for (int k1 = 0; k1 < columnOrder.length; k1++)
                    if (columnOrder[k1] >= dragged_index && columnOrder[k1] < dragged_index_slot)
                        columnOrder[k1]++;
                    else if (columnOrder[k1] == dragged_index_slot)
                        columnOrder[k1] = dragged_index;

                applyColumnOrder();
            }
            dragMode = 0;
            paintTable();
        }
        dragMode = 0;
    }

    public void mouseEntered(MouseEvent mouseevent) {
        setCursor(ChartController.arrowCursor);
    }

    /**
     * Replaces the selection with the item under the pointer before opening the popup; instruments
     * whose isin passes isNegativeNumber and non-instrument rows open the popup with no
     * instrument.
     */
    public void showPopup(MouseEvent e, Object item) {
        selectedItems.clear();
        selectedItems.add(item);
        paintTable();
        if ((item instanceof Instrument2) && !Instrument2.isNegativeNumber(((Instrument2) item).isin)) {
            app.orderPopup.open(e, (Instrument2) item);
            return;
        } else {
            app.orderPopup.open(e, null);
            return;
        }
    }

    public void mouseExited(MouseEvent mouseevent) {
        setCursor(ChartController.arrowCursor);
    }

    /**
     * A buy or sell icon with a selection starts an order (buy for area 2) for the row item; a
     * click on the new-chart icon or elsewhere calls applyData with true only for the icon.
     */
    public void handleClick(int x, int y, Object item) {
        int area;
        if (((area = getHoverArea(x, y)) != 2 && area != 3) || selectedItems.size() <= 0) {
            if (area == 0 || area == -1)
                applyData(area == 0, false);
            return;
        } else {
            app.startOrder((Instrument2) item, area == 2);
            return;
        }
    }

    /**
     * Refreshes the chooser's check boxes from the current titles and visibility in group order,
     * then shows it in a new non-modal dialog owned by the table's top frame. The chooser is
     * removed from its old dialog first, since a component can have only one parent.
     */
    public void showColumnDialog() {
        ColumnChooserPanel chooser = columnChooser;
        chooser.rebuild();
        int slot = 0;
        for (int group = 0; group < chooser.columnGroups.length; group++) {
            for (int entry = 0; entry < chooser.columnGroups[group].length; entry++) {
                int col_index = chooser.columnGroups[group][entry];
                chooser.checkBoxes[slot].setText(chooser.table.columnTitles[col_index]);
                chooser.checkBoxes[slot].setSelected(chooser.table.columnVisible[col_index]);
                slot++;
            }

        }

        if (chooser.dialog != null)
            chooser.dialog.remove(chooser);
        chooser.dialog = new ManagedDialog(chooser.context,
                (Frame) ChartController.findTopContainer((Component) chooser.table), false, true);
        chooser.dialog.setResizable(false);
        chooser.dialog.getContentPane().setLayout(new BorderLayout());
        chooser.dialog.getContentPane().add("Center", chooser);
        chooser.dialog.setTitle(TextsManager.getString("common.columnstitle"));
        chooser.dialog.setVisible(true);
    }

    /**
     * Press handling order: popup trigger, then divider press starting a resize, then header press
     * (sort button opens the column dialog, any other header cell starts a column move when
     * resizing is allowed), then data-row selection.
     */
    public synchronized void mousePressed(MouseEvent e) {
        if (e.isPopupTrigger()) {
            showPopup(e, getItemAt(e.getX(), e.getY()));
            return;
        }
        requestFocusInWindow();
        hoverRow = 0;
        int y = e.getY();
        int row = getRowAt(e.getX(), y);
        int divider;
        if (resizable && row == 1 && (divider = getDividerAt(e.getX())) != -1) {
            dragStartX = e.getX();
            pressedColumn = divider;
            dragMode = 1;
            return;
        }
        // Uses >= here, unlike mouseClicked, so a press exactly on a boundary maps to the column
        // on its left.
        for (divider = 0; divider < columnBounds.length; divider++)
            if (columnBounds[divider] >= e.getX()) {
                hoverRow = divider - 1;
                break;
            }

        if (row == 1) {
            if (isOnColumnButton(e.getX(), y)) {
                showColumnDialog();
                return;
            }
            if (e.getX() >= columnBounds[0] && resizable) {
                dragMode = 2;
                dropTarget = pressedColumn = hoverRow;
                dragOffset = e.getX() - columnBounds[pressedColumn];
                dragStartX = e.getX();
            }
        } else if (row - 2 >= 0 && row - 2 < rows.size()) {
            // A left click either toggles the row (multiSelect) or makes it the only selection,
            // repaints, and then handles icon clicks for that row.
            Object item = rows.get(row - 2);
            if (SwingUtilities.isLeftMouseButton(e)) {
                if (multiSelect) {
                    if (selectedItems.contains(item))
                        selectedItems.remove(item);
                    else
                        selectedItems.add(item);
                } else {
                    selectedItems.clear();
                    selectedItems.add(item);
                }
                paintTable();
                handleClick(e.getX(), y, item);
            }
        }
    }

    public final synchronized void onSelect(int index) {
        paintTable();
    }

    /**
     * Same row numbering as getRowAt: row - 2 indexes rows, and the header or empty space gives
     * null.
     */
    public final synchronized Object getItemAt(int x, int y) {
        Object item = null;
        int row;
        if ((row = getRowAt(x, y)) - 2 >= 0 && row - 2 < rows.size())
            item = rows.get(row - 2);
        return item;
    }

    /**
     * Writes the formatted value to cellTexts[col][row + 1], since row 0 is the header. When a
     * previous non-null text differs, an IntPair of col and item_id goes into dirty_cells. A value
     * of exactly 0 is shown as "-" and never reported as changed.
     */
    public final void updateCell(int col, int row, ListStack dirty_cells, double value, int decimal_places,
            int item_id, boolean show_sign) {
        if (value != 0.0D) {
            String sign = "";
            if (show_sign && value > 0.0D)
                sign = "+";
            String formatted_value = (new StringBuffer()).append(sign).append(
                    NumberFormatter.formatValue(value, decimal_places, true, show_sign, false)).toString();
            if (cellTexts[col][row + 1] != null && !formatted_value.equals(cellTexts[col][row + 1])
                    && dirty_cells != null)
                dirty_cells.add(new IntPair(col, item_id));
            cellTexts[col][row + 1] = formatted_value;
        } else {
            cellTexts[col][row + 1] = "-";
        }
    }

    /**
     * Returns "-" for exactly 0, otherwise the number formatted with the given decimals.
     */
    public static String formatPercent(double percentage, int decimals, boolean show_sign) {
        String percentage_change = "";
        if (percentage != 0.0D)
            percentage_change = (new StringBuffer()).append("").append(
                    NumberFormatter.formatValue(percentage, decimals, true, false, false)).toString();
        else
            percentage_change = "-";
        return percentage_change;
    }

    /**
     * Moves the single selection one row up or down and scrolls by one row when it would leave the
     * window. The first selected item is found by identity in rows, and nothing selected counts as
     * index 0.
     */
    public synchronized void mouseWheelMoved(MouseWheelEvent e) {
        if (rows == null || multiSelect)
            return;
        int index = 0;
        if (!selectedItems.isEmpty())
            for (int i = 0; i < rows.size(); i++)
                if (rows.get(i) == selectedItems.get(0)) {
                    index = i;
                    break;
                }

        // Scrolls up when the selection is at most one row below the first visible row and the
        // view is not at the top.
        if (e.getWheelRotation() < 0 && scrollBar.getValue() >= index - 1 && scrollBar.getValue() > 0)
            scrollBar.setValue(scrollBar.getValue() - 1);
        // Scrolls down when the selection is at or just above the last visible row.
        if (e.getWheelRotation() > 0 && scrollBar.getValue() + scrollBar.getVisibleAmount() <= index + 2
                && scrollBar.getValue() < scrollBar.getMaximum())
            scrollBar.setValue(scrollBar.getValue() + 1);
        // index becomes the getRowAt-style row number (rows index + 2) so the bounds check below
        // matches the rest of the class; with nothing selected, a downward wheel selects
        // rows.get(1).
        index += 2;
        if (e.getWheelRotation() < 0)
            index--;
        else if (e.getWheelRotation() > 0)
            index++;
        if (index - 2 >= 0 && index - 2 < rows.size()) {
            selectedItems.clear();
            selectedItems.add(rows.get(index - 2));
            paintTable();
            if (keyboardNavigation)
                applyData(false, true);
        }
    }

    public void keyPressed(KeyEvent keyevent) {
    }

    /**
     * Handles the key codes KeyEvent defines for up, down, page up and page down; all four move
     * the selection by exactly one row.
     */
    public synchronized void keyReleased(KeyEvent e) {
        if (rows == null || multiSelect)
            return;
        if (e.getKeyCode() == 38 || e.getKeyCode() == 40 || e.getKeyCode() == 33 || e.getKeyCode() == 34) {
            int index = 0;
            if (!selectedItems.isEmpty())
                for (int i = 0; i < rows.size(); i++)
                    if (rows.get(i) == selectedItems.get(0)) {
                        index = i;
                        break;
                    }

            index += 2;
            if (e.getKeyCode() == 38 || e.getKeyCode() == 33)
                index--;
            else if (e.getKeyCode() == 40 || e.getKeyCode() == 34)
                index++;
            if (index - 2 >= 0 && index - 2 < rows.size()) {
                // The view scrolls by one row without notifying listeners when the new selection
                // falls past the last visible row or above the first.
                if (index - 1 > scrollBar.getValue() + scrollBar.getVisibleAmount())
                    scrollBar.setValueSilently(scrollBar.getValue() + 1);
                else if (index - 2 < scrollBar.getValue())
                    scrollBar.setValueSilently(scrollBar.getValue() - 1);
                selectedItems.clear();
                selectedItems.add(rows.get(index - 2));
                paintTable();
                if (keyboardNavigation)
                    applyData(false, true);
            }
        }
    }

    public void keyTyped(KeyEvent keyevent) {
    }

}
