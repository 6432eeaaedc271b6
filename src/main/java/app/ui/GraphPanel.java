/*
 * Hosts one chart window: a vertical stack of ChartPanel3 panels above a shared ChartPanel2 date
 * scale, plus the toolbar, the start-data and date-scale combos and the units spinner. Stocks
 * arrive through applyStocks, refreshStocks loads their quotes into quoteSeries, and rebuildBars
 * turns them into the dataTimes, allTimes and barWeights arrays. setVisibleRange then picks the
 * visible window, updates periodSettings and calls layoutBars to place bars and date labels before
 * the panels redraw. Scrolling, zooming and dragging all end in setVisibleRange, and most updates
 * of this shared state hold syncLock. The static period tables built by loadDefaults must exist
 * before the combos are filled, because combo indices are used as indices into those tables.
 */
package app.ui;

import General.ChartPeriod;
import General.PlugInInterface;
import General.Quote;
import General.TextsManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Hashtable;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Listens to its own combos, buttons and spinner: actionPerformed and stateChanged turn a new
 * selection into setPeriodIndex or applyChanges calls, and onSelect forwards a position to the
 * application's event queue.
 */
public final class GraphPanel extends JPanel implements ActionListener, ChangeListener, SelectionListener, SelectionHandler
{
    private static final Logger log = Logger.getLogger(GraphPanel.class.getName());

    /**
     * Controls whether the toolbar save icon is visible.
     */
    public static boolean showSaveIcon = true;

    /**
     * Set by the first loadDefaults call so the shared tables are built once; it is static, so
     * every later panel reuses the tables the first panel built.
     */
    private static boolean defaultsLoaded;

    /**
     * Day count of each daily date-scale item in combo order from dailyStartIndex on: 1, 7, 30, 90
     * and 365. dailyPeriodFor and periodIndex index it by the offset from that start.
     */
    public static int[] dailyPeriods;
    /**
     * Period code of each date-scale item before the daily block, one entry per combo item: -5, -2
     * and -3 for tick by tick, ticks and volume, 0 for one-second items, -4 for the custom minutes
     * item, then minutes for the minute and hour intervals, so 2 hours is stored as 120.
     */
    public static int[] intradayPeriods;
    /**
     * Span of each start-data combo item: indices 0 to 9 hold positive day counts from 1 to 10950,
     * 10 to 18 hold negative values that computeStartRange reads as bar counts, and
     * computeStartRange and rebuildBars handle index 19 by its index.
     */
    public static int[] startDataPeriods;
    public static int[] barCounts;
    /**
     * Combo index of the first daily item, set by fillDateScaleItems to the number of items before
     * it; it equals intradayPeriods.length, so both are used to split intraday from daily indices.
     */
    public static int dailyStartIndex;

    public ChartController app;
    public JTextArea titleArea;
    private JScrollPane titleScroll;
    public Container container;
    public Dismissable toolPanel;
    private ThemedScrollBar scrollBar;
    public IndicatorListDialog drawingLayer;
    /**
     * Level given to the last buildState call; it is also copied into the returned range's
     * startIndex.
     */
    public int chartLevel;
    /**
     * Indicator owning each compared-stock slot, parallel to stocks and quoteSeries; assignSlot
     * fills slots 1 to 7, and an explicit slot number is used as given.
     */
    public Indicator[] indicatorSlots;
    /**
     * True when the last updatePeriodState saw the same unit and combo index as before, and set
     * true again at the end of every rebuildBars. While it holds, rebuildBars keeps
     * periodSettings.barCount and position, so future bars survive a rebuild, and the view end may
     * extend by barCount.
     */
    public boolean modeChanged;
    public boolean scaleHLines;
    public boolean scaleVLines;
    /**
     * Set when the user scrolls, zooms or drags, so the start no longer follows the start-data
     * item; rebuildBars then applies startTime only if the data end at or before the stored first
     * date.
     */
    public boolean customFirst;
    /**
     * Committed copy of customFirst, restored by syncControls and cleared by setPeriodIndex when a
     * reload is needed.
     */
    public boolean prevCustomFirst;
    public boolean highLowMode;
    /**
     * Marks the window that follows the application's main stock; dispose2 hands the role to
     * another non-alert window, and markAsMain updates the link button and title.
     */
    public boolean isMain;
    public boolean selectionMode;
    /**
     * Set by setGraphAlert. Such panels are registered in alertFrames instead of frames,
     * buildState stores their Instrument when no main stock is set, and they are skipped when a
     * new main window is chosen or combined images are built.
     */
    public boolean isGraphAlert;
    /**
     * Lets isActiveGraph follow the active window's stock even when app.linkAll is off.
     */
    public boolean alwaysShow;
    /**
     * True when the last refreshStocks found per-bar weights (extraWeights); screenXOf sums exact
     * weights only while it holds.
     */
    public boolean ready;
    public boolean hasData;
    public JPanel topPanel;
    private JPanel brokerPanel;
    public OrderPanel orderPanel;
    public PortfolioSummaryPanel tickBook;
    public ProgressDialog statusBar;
    public SelectableComboBox startDataCombo;
    public SelectableComboBox dateScaleCombo;
    /**
     * Persistent view state: upperBound is the start-data index, lowerBound the date-scale index
     * within its block, elapsedTicks and totalTicks the first and last visible quote dates,
     * position the number of future bars, barCount how many of them are visible, ready whether the
     * last quote is in view and cursor the visible span.
     */
    public QuoteState periodSettings;
    /**
     * Count for the ticks, volume, custom minutes and multi-day scales; setDateScaleUnits shows it
     * only for those items, and its value is changed with this listener detached so no
     * stateChanged call follows.
     */
    public JSpinner unitsSpinner;
    /**
     * The combo entries are kept as objects so a selection is tested by identity, as
     * isTicksSelected does, rather than by index.
     */
    public IndicatorCell ticksItem;
    public IndicatorCell volumeItem;
    private IndicatorCell minutesItem;
    public IndicatorCell tickByTickItem;
    private IndicatorCell xDailyItem;
    public JButton addIndicatorButton;
    private JButton buyBrokerButton;
    private JButton sellBrokerButton;
    /**
     * The only panel laid out while selectionMode is on; cleared whenever indicators are added.
     */
    public ChartPanel3 focusedChart;
    public ChartPanel3 linkedChart;
    private ToolbarButton tickByTickButton;
    public ToolbarButton linkButton;
    public ToolbarButton resetScaleButton;
    private ToolbarButton orderBookButton;
    private ToolbarButton printButton;
    public ToolbarButton addIndicatorToolButton;
    private ToolbarButton modelsButton;
    private ToolbarButton drawingObjectsButton;
    private ToolbarButton mailButton;
    private ToolbarButton optionsButton;
    private ToolbarButton graphPropertiesButton;
    /**
     * Monitor guarding the chart list and the quote and bar arrays during placement, loading,
     * rebuilding and scrolling; applyStocks and the methods it calls enter it again, which Java's
     * reentrant monitors allow.
     */
    public final Integer syncLock = new Integer(777);
    /**
     * Start of the start-data span computed by computeStartRange, or, for start-data codes -7 to
     * -1, a time set by rebuildBars before the last bar; rebuildBars starts the view at the first
     * bar at or after it.
     */
    private long startTime;
    /**
     * Date of the main stock's first quote at the last load with more than one quote;
     * refreshStocks compares each new load with it to detect earlier history and force a reload.
     */
    private long firstQuoteTime;
    /**
     * Date-scale panel below the charts; layoutBars fills its label lists and renderChartImage
     * draws it at the bottom of exported images.
     */
    private final ChartPanel2 chartPanel;
    public ListStack referenceDialogs;
    public ListStack secondaryList;
    public ListStack secondaryRefs;
    public Instrument instrument;
    /**
     * Read by buildState for graph alerts without a main stock; only element 0 is used.
     */
    public Instrument2[] instruments;
    public int[] instrumentSlots;
    public boolean pendingLayout;
    public boolean pendingRepaint;
    /**
     * Committed intraday flag of the last applied period, restored into intraday by syncControls;
     * isIntraday reports it instead of the live field.
     */
    public boolean wasIntraday;
    public boolean useLeftScale;
    public boolean useRightScale;
    /**
     * Committed combo indices: the selection in effect for the loaded data, while the combos may
     * briefly show another item until a reload applies it.
     */
    public int startDataIndex;
    public int dateScaleIndex;
    /**
     * Index just after the last minute interval shorter than five minutes, or just after the
     * custom item when there is none; items below it are reported by isIntradayPeriod and disabled
     * for hidden contracts.
     */
    private int firstDailyIndex;
    /**
     * Range code reused by computeStartRange when useCached is set and it is non-zero; buildState
     * also reads it as a startDataPeriods index when no quotes are loaded.
     */
    public int cachedRange;
    public int verticalScaleDensity;
    public int displayTitleMode;
    /**
     * Centre x of each visible data bar, indexed from firstVisibleIndex; barWidths holds the
     * matching widths and visibleXs the centres of all visible bars, fillers included, indexed
     * from firstBar. layoutBars fills all three.
     */
    public int[] barXs;
    public int[] barWidths;
    public int[] visibleXs;
    /**
     * Bar times with real data: the merged quote dates of the main and compared stocks plus
     * periodSettings.position future bars; firstVisibleIndex, endVisibleIndex and lastIndex index
     * this array.
     */
    public long[] dataTimes;
    /**
     * dataTimes with empty filler bars inserted between intraday quotes; firstBar and lastBar
     * index it, and every dataTimes value appears in it in the same order.
     */
    public long[] allTimes;
    /**
     * allTimes shifted by the main stock's price offset in hours on intraday scales, otherwise the
     * same array; it feeds the date labels only.
     */
    public long[] displayTimes;
    public ListStack chartList;
    /**
     * Index in dataTimes of the last real quote, before the future bars.
     */
    public int lastIndex;
    public int firstVisibleIndex;
    public int endVisibleIndex;
    public int pendingIndex;
    /**
     * Data index where a range selection started; scrollBy spans from it to the pointer.
     */
    public int dragAnchor;
    /**
     * Number of hour changes (intraday) or month changes (daily) across the visible bars, counted
     * by setVisibleRange.
     */
    private int visibleBarGroups;
    public int dragState;
    /**
     * First and last visible indices in allTimes, derived by setVisibleRange from
     * firstVisibleIndex and endVisibleIndex.
     */
    public int firstBar;
    public int lastBar;
    /**
     * Unit of the committed date scale from updatePeriodState: 0 ticks and seconds, 1 minutes, 2
     * hours, 3 to 7 daily, weekly, monthly, quarterly and yearly.
     */
    public int intradayUnit;
    /**
     * Bar offset under the pointer at the previous dragBars step; together with dragStartPrice it
     * lets each step move by the difference only.
     */
    public int dragStartIndex;
    /**
     * Number of visible bars minus one, saved and restored around dragBars and scrollTo so the
     * window keeps its width while it moves.
     */
    private int visibleBars;
    /**
     * Combo index seen by the previous updatePeriodState; getBarMinutes reads it, so bar length
     * follows the committed scale rather than the live combo.
     */
    private int lastDateIndex;
    public int mode;
    public int customUnits;
    public int lastCustomUnits;
    public int rangeStart;
    public float dragStartPrice;
    /**
     * Plot width last given to layoutBars; setVisibleRange lays out again with it.
     */
    public float pixelWidth;
    /**
     * Mean of extraWeights, or 1 without them; filler bars take it as their weight and screenXOf
     * uses it for far estimates.
     */
    private float averageWeight;
    /**
     * Sum of the weights of the visible bars from firstBar to lastBar, the divisor in screenXOf.
     */
    private float totalWeight;
    public DrawObject selectedDrawing;
    /**
     * Drawing, panel, action code, point and drag flag of a drawing action deferred until a
     * refreshStocks with finishDrawing set, which passes them to applyDrawing; applyDrawing then
     * clears them.
     */
    public DrawObject pendingDrawing;
    public DrawObject drawingPreview;
    public ChartPanel3 dragChart;
    public int dragAction;
    public int dragX;
    public int dragY;
    /**
     * When set, clearCursor with b true refreshes every panel instead of only resetting cursors.
     */
    public boolean cursorPending;
    public boolean intraday;
    public boolean snapEnabled;
    public boolean snapToHandle; // tool 7 grabbed a handle of the drawing (ChartPanel3.startOrder); snapEnabled keeps applyDrawing's snap
    public boolean secondaryMode;
    public boolean hasDragged;
    public boolean dragActive;
    public boolean pendingRefresh;
    public boolean lockedView;
    public boolean showTicks;
    public ChartPanel3 chartLeft;
    public ChartPanel3 chartRight;
    public ChartPanel3 chartTop;
    public ChartPanel3 chartBottom;
    /**
     * Mouse state of the panels: the panel a drawing is made on, the swap target under the mouse,
     * the tool to return to after a resize or swap, a zoom rectangle or hand drag in progress, a
     * pending order from a line, and whether a panel drew the crosshair on this paint.
     */
    public ChartPanel3 drawingPanel;
    public ChartPanel3 swapTarget;
    public int previousTool;
    public boolean panning;
    public boolean selecting;
    public boolean orderPending;
    public boolean hasDrawn;
    /**
     * Stock per slot, 0 the main one and 1 to 7 compared ones; setStock writes it and fires a
     * property change for each actual change.
     */
    public IndicatorBase2[] stocks;
    /**
     * Kept alongside stocks[0]; applyStocks assigns both for slot 0.
     */
    public IndicatorBase2 mainStock;
    /**
     * Quotes per slot, filled by refreshStocks; assignSlot can make a slot share slot 0's array,
     * and a chart-type indicator may replace the whole array with transformed quotes.
     */
    public Quote[][] quoteSeries;
    /**
     * Per-quote widths supplied by an indicator, or null; rebuildBars copies them into barWeights,
     * one entry per allTimes bar.
     */
    private float[] extraWeights;
    private float[] barWeights;
    public boolean closing;
    public GraphPropertiesDialog propertiesDialog;
    /**
     * Derived from chartBackground by updateColors, which must run again after the background
     * changes.
     */
    public Color shadeLight;
    public Color shadeLighter;
    public Color chartBackground;
    public Color oddBackground;
    public Color chartForeground;
    public Color scaleBackground;
    public Color scaleText;
    /** Weight of a colour blended with the chart background (ColorUtils.blend), out of 255. */
    public int blendAlpha = 160;
    /**
     * Holds chartPanel with side insets matching the scale widths; layoutChartPanel rebuilds it.
     */
    public JPanel containerPanel;

    /**
     * Initializes the shared period tables once.
     */
    public static void loadDefaults()
    {
        if (!defaultsLoaded)
        {
            defaultsLoaded = true;
            // Sized to ZoomLevels.zoomCount but filled up to index 19, so that count must be at
            // least 20. The order matches fillStartDataItems: ten fixed spans, then one item per
            // zoom level, then the maximum.
            startDataPeriods = new int[ZoomLevels.zoomCount];
            startDataPeriods[0] = 1;
            startDataPeriods[1] = 2;
            startDataPeriods[2] = 7;
            startDataPeriods[3] = 30;
            startDataPeriods[4] = 90;
            startDataPeriods[5] = 365;
            startDataPeriods[6] = 730;
            startDataPeriods[7] = 1825;
            startDataPeriods[8] = 3650;
            startDataPeriods[9] = 10950;
            // Negative entries are bar counts: computeStartRange uses the negated value with a
            // floor of 100, so -25 becomes 100 bars and -500 becomes 500.
            startDataPeriods[10] = -25;
            startDataPeriods[11] = -30;
            startDataPeriods[12] = -50;
            startDataPeriods[13] = -75;
            startDataPeriods[14] = -100;
            startDataPeriods[15] = -120;
            startDataPeriods[16] = -150;
            startDataPeriods[17] = -200;
            startDataPeriods[18] = -500;
            startDataPeriods[19] = 109500;
            barCounts = new int[10];
            barCounts[0] = 1;
            barCounts[1] = 2;
            barCounts[2] = 5;
            barCounts[3] = 22;
            barCounts[4] = 66;
            barCounts[5] = 260;
            barCounts[6] = 520;
            barCounts[7] = 1300;
            barCounts[8] = 2600;
            barCounts[9] = 7800;
            // One entry per date-scale item before the daily block: the tick and second items, the
            // custom minutes item (the extra count), the minute intervals and the hour intervals;
            // fillDateScaleItems adds items in the same order, so the two stay index-aligned.
            int count = ChartDefaults.defaultZoomLevels.length + ChartDefaults.minuteIntervals.length + ChartDefaults.shortIntervals.length;
            count++;
            intradayPeriods = new int[count];
            int pos = 0;
            for (int i = 0; i < ChartDefaults.defaultZoomLevels.length; i++, pos++)
            {
                // In the first block, slot 0 is tick by tick, the third and second from last are
                // ticks and volume, and every other slot is a one-second item, matching the labels
                // fillDateScaleItems gives them.
                if (i == 0)
                {
                    intradayPeriods[pos] = -5;
                }
                else if (i == ChartDefaults.defaultZoomLevels.length - 3)
                {
                    intradayPeriods[pos] = -2;
                }
                else if (i == ChartDefaults.defaultZoomLevels.length - 2)
                {
                    intradayPeriods[pos] = -3;
                }
                else
                {
                    intradayPeriods[pos] = 0;
                }
            }
            // The custom minutes item sits right after the first block, at index
            // defaultZoomLevels.length, which isCustomSelected and periodUnitsFor test for.
            intradayPeriods[pos] = -4;
            pos++;
            for (int i = 0; i < ChartDefaults.minuteIntervals.length; i++, pos++)
            {
                intradayPeriods[pos] = ChartDefaults.minuteIntervals[i];
            }
            for (int i = 0; i < ChartDefaults.shortIntervals.length; i++, pos++)
            {
                // Hour intervals are stored in minutes, so 4 hours becomes 240; describePeriod and
                // getBarHours divide by 60 to get hours back.
                intradayPeriods[pos] = 60 * ChartDefaults.shortIntervals[i];
            }
            // Yields five entries, 1, 7, 30, 90 and 365, one per daily combo item from
            // dailyStartIndex on.
            int[] daily = new int[6];
            daily[0] = 1;
            daily[2] = 7;
            daily[3] = 30;
            daily[4] = 90;
            daily[5] = 365;
            dailyPeriods = new int[5];
            dailyPeriods[0] = daily[0]; // the combo has no item for slot 1 (0): Daily, Weekly, Monthly, Quarterly, Yearly
            System.arraycopy(daily, 2, dailyPeriods, 1, 4);
        }
    }

    /**
     * Builds the panel in dependency order: date scale and container, scroll bar and toolbar,
     * combos filled from periodSettings, committed period state, then colours. The title area is
     * created only by refreshLayout with create set, which must run before markAsMain or
     * setTitleVisible use it.
     */
    public GraphPanel(final ChartController c, final Container parentContainer, final Dismissable panel)
    {
        // The shared period tables must exist before QuoteState and the combos read them.
        loadDefaults();
        app = c;
        // Custom minute bars start at 10 minutes, both live and committed.
        customUnits = 10;
        lastCustomUnits = 10;
        periodSettings = new QuoteState(true);
        mode = app.currentMode;
        container = parentContainer;
        toolPanel = panel;
        verticalScaleDensity = 1;
        displayTitleMode = 0;
        // Eight slots: 0 for the main stock and 1 to 7 for compared stocks; all per-slot arrays
        // share this size.
        stocks = new IndicatorBase2[8];
        indicatorSlots = new Indicator[8];
        // The order panel exists only when a broker is configured at construction, and it starts
        // hidden.
        if (app.brokerEnabled && app.broker != null)
        {
            orderPanel = app.broker.getGuiManager().createChartOrderPanel(this);
            orderPanel.setVisible(false);
        }
        tickBook = new PortfolioSummaryPanel(app);
        tickBook.setVisible(false);
        useLeftScale = false;
        useRightScale = true;
        dragActive = false;
        selectionMode = false;
        selectedDrawing = null;
        barXs = null;
        quoteSeries = new Quote[8][];
        chartList = new ListStack();
        new Hashtable<>();
        referenceDialogs = new ListStack();
        propertiesDialog = new GraphPropertiesDialog(app, this);
        final Container topContainer = ChartController.findTopContainer((Component) container);
        // The progress dialog is owned by the enclosing frame when there is one, otherwise it has
        // no owner.
        statusBar = new ProgressDialog(app, topContainer instanceof Frame ? (Frame) topContainer : null);
        chartPanel = new ChartPanel2(this, app);
        containerPanel = new JPanel();
        // Needs chartPanel and containerPanel, created just above.
        layoutChartPanel();
        // Resets the stored bounds before the combos are filled, since fillStartDataItems and
        // fillDateScaleItems select periodSettings.upperBound and lowerBound.
        periodSettings.reset(false);
        intraday = false;
        // Created before buildToolbar, which sets its layout constraints and adds it to the
        // toolbar.
        scrollBar = new ThemedScrollBar(0, 0, 1, 0, 1, this);
        scrollBar.setBlockIncrement(10);
        buildToolbar();
        // The label depends on ChartDefaults.autoScale; either way the button sends
        // MODEACTIONSHOWINDICATOR, which actionPerformed answers by opening the model panel.
        addIndicatorButton = new ImageButton(ChartDefaults.autoScale ? TextsManager.getString("common.addindicatorandbacktesttitle")
                : TextsManager.getString("common.addindicatortitle"), app);
        addIndicatorButton.addActionListener(this);
        addIndicatorButton.setActionCommand("MODEACTIONSHOWINDICATOR");
        addIndicatorToolButton = new ToolbarButton(app, this, 26, "addindicator");
        // Starts at 100 with range 1 to 10,000,000 in steps of 1; setDateScaleUnits replaces the
        // value when a count-based scale is selected.
        unitsSpinner = new JSpinner(new SpinnerNumberModel(100, 1, 10000000, 1));
        final JSpinner.NumberEditor editor = (JSpinner.NumberEditor) unitsSpinner.getEditor();
        editor.getTextField().setColumns(7);
        final Dimension preferredSize = editor.getTextField().getPreferredSize();
        // The text field height is the first font height plus 4 pixels.
        editor.getTextField().setPreferredSize(new Dimension(preferredSize.width, FontManager.heights[0] + 4));
        unitsSpinner.addChangeListener(this);
        startDataCombo = new SelectableComboBox("MODEITEMSTARTDATA");
        app.registerComponentTitle(startDataCombo, "limitdataloaded");
        startDataCombo.addActionListener(this);
        // The start-data combo is filled before the date-scale combo because updatePeriodState
        // reads both selections.
        fillStartDataItems();
        dateScaleCombo = new SelectableComboBox("MODEITEMDATESCALE");
        app.registerComponentTitle(dateScaleCombo, "periodmode");
        dateScaleCombo.addActionListener(this);
        fillDateScaleItems();
        // Commits the initial selections into startDataIndex, dateScaleIndex, intradayUnit and
        // intraday, which computeStartRange reads next.
        updatePeriodState();
        scaleBackground = ChartController.scaleBackgroundColor;
        scaleText = ChartController.scaleTextColor;
        chartBackground = ChartController.chartBackgroundColor;
        oddBackground = ChartController.oddBackgroundColor;
        chartForeground = ChartController.chartForegroundColor;
        // Shade colours are derived only after chartBackground is set.
        updateColors();
        // The returned array is ignored; the call stores startTime for the initial start-data
        // selection.
        computeStartRange(null, false);
    }

    public final void createDrawingLayer()
    {
        // dispose2 disposes drawingLayer, so this must have run before a panel is disposed.
        drawingLayer = new IndicatorListDialog(app, this);
    }

    /**
     * Adds an indicator; indicators without their own chart are attached to the price chart,
     * which is created when missing.
     */
    public final Indicator addIndicator(final Indicator indicator, final boolean b, final int n)
    {
        // Indicators that cannot have their own panel join the first panel whose main indicator
        // has type 11; when none exists, a type-11 indicator is first placed in a new top panel
        // and the indicator is attached to it.
        if (!indicator.supportsDrawing())
        {
            boolean attached = false;
            for (int i = 0; i < chartList.size(); i++)
            {
                final ChartPanel3 chart = (ChartPanel3) chartList.get(i);
                if (!chart.selectedIndicator.type.equals("11"))
                {
                    continue;
                }
                // Leaving focus mode before attaching makes every panel visible again in the
                // refreshed layout.
                selectionMode = false;
                focusedChart = null;
                refreshLayout(false, true);
                // pendingUpdate is requested only when both b and ChartDefaults.autoScale hold.
                attachIndicator(indicator, chart, b && ChartDefaults.autoScale);
                attached = true;
                break;
            }
            if (!attached)
            {
                final Indicator price = Indicator.createIndicator(app, (String) app.indicatorIdsByNumber.get("11"));
                // Position 0 inserts the new panel above all others.
                placeIndicator(price, false, 0);
                attachIndicator(indicator, price.graph, b && ChartDefaults.autoScale);
            }
        }
        else
        {
            placeIndicator(indicator, b, n);
        }
        // A type 76 indicator triggers the application's chart command after insertion, as
        // applyStocks does when one is present.
        if (indicator.type.equals("76"))
        {
            app.getCommandForChart().execute();
        }
        // Indicators carrying validity periods make the main stock reopen so the periods apply to
        // freshly loaded data.
        if (indicator.indicatorList != null && indicator.indicatorList.size() > 0)
        {
            app.openStock(mainStock, 0, false, false, this, true, false, 0);
        }
        return indicator;
    }

    public final Indicator addIndicatorNamed(final String s, final boolean b, final int n)
    {
        // Creates the indicator from its identifier and adds it through addIndicator, returning
        // the new instance.
        return addIndicator(Indicator.createIndicator(app, s), b, n);
    }

    /**
     * Creates a new chart panel for the indicator, inserted at the given position (-1 to append).
     */
    public final void placeIndicator(final Indicator indicator, final boolean b, final int position)
    {
        if (indicator != null)
        {
            synchronized (syncLock)
            {
                final ChartPanel3 graph = new ChartPanel3(this);
                indicator.setGraph(graph, true);
                // Any position other than -1 moves the panel there and adds one to the stored
                // position of every later panel: inserting at 1 among panels at 0 and 1 gives
                // positions 0, 1 and 2, with the old second panel now at 2.
                if (position != -1)
                {
                    // Removing first ensures the panel appears only once in chartList after the
                    // insert.
                    chartList.remove(graph);
                    chartList.add(position, graph);
                    for (int i = position + 1; i < chartList.size(); ++i)
                    {
                        ((ChartPanel3) chartList.get(i)).position++;
                    }
                    graph.position = position;
                }
                indicator.init(this, null);
                // A seriesIndex of -1 after init means the indicator could not be set up, so its
                // new panel is dropped and nothing else changes.
                if (indicator.seriesIndex == -1)
                {
                    removeChart(graph);
                    return;
                }
                indicator.addToGraph(true);
                graph.setMainIndicator(indicator);
                selectionMode = false;
                focusedChart = null;
                // Weights of all panels are renormalized unless the new indicator is a backtest
                // owner.
                refreshLayout(false, !indicator.isBacktestOwner);
                indicator.pendingUpdate = b && ChartDefaults.autoScale;
                indicator.computeValues();
                indicator.resetDisplayNames();
                graph.requestRefresh(2);
                Indicator separate;
                // The first chart-type main indicator in the list, unless it is the new indicator
                // itself, loses its whole panel.
                if ((separate = findSeparateDayIndicator()) != null && separate != indicator)
                {
                    separate.graph.removeFromChart(false);
                }
                // Overlays trigger refreshStocks with reload set, which rebuilds bars at level 2;
                // other indicators with validity periods reopen the main stock only when b is set
                // and a main stock exists.
                if (indicator.isOverlay())
                {
                    refreshStocks(true, false, false, false);
                }
                else if (indicator.indicatorList != null && indicator.indicatorList.size() > 0 && b && mainStock != null)
                {
                    app.openStock(mainStock, 0, false, false, this, true, false, 0);
                }
            }
        }
    }

    /**
     * Attaches the given indicator to an existing chart panel.
     */
    public final void attachIndicator(final Indicator indicator, final ChartPanel3 graph, final boolean pendingUpdate)
    {
        if (indicator != null)
        {
            synchronized (syncLock)
            {
                indicator.setGraph(graph, false);
                indicator.init(this, null);
                // On a failed init the existing panel is left as it is and pendingUpdate is not
                // set.
                if (indicator.seriesIndex == -1)
                {
                    return;
                }
                indicator.addToGraph(false);
                graph.requestRefresh(2);
            }
            // Set after the lock is released; reached only when init succeeded.
            indicator.pendingUpdate = pendingUpdate;
        }
    }

    /**
     * Collects the distinct validity periods of all displayed indicators.
     */
    public final ListStack collectIndicators()
    {
        final ListStack list = new ListStack();
        for (int i = 0; i < chartList.size(); ++i)
        {
            final ChartPanel3 chart = (ChartPanel3) chartList.get(i);
            for (int j = 0; j < chart.indicators.size(); ++j)
            {
                final Indicator indicator;
                if ((indicator = (Indicator) chart.indicators.get(j)).indicatorList != null)
                {
                    for (int k = 0; k < indicator.indicatorList.size(); ++k)
                    {
                        final ValidityPeriod period = (ValidityPeriod) indicator.indicatorList.get(k);
                        boolean found = false;
                        for (int m = 0; m < list.size() && !found; ++m)
                        {
                            final ValidityPeriod other = (ValidityPeriod) list.get(m);
                            // Two periods are duplicates when type, count, start time and days all
                            // match; the first one met is kept, and list order follows panel order
                            // and then indicator order.
                            if (period.type == other.type && period.count == other.count && period.startTime == other.startTime && period.days == other.days)
                            {
                                found = true;
                            }
                        }
                        if (!found)
                        {
                            list.add(period);
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * Releases all resources held by this chart panel and deregisters it from the application.
     */
    public final void dispose2()
    {
        closing = true;
        // Each plug-in gets closeGraph while the panel is still fully built.
        for (int i = 0; i < app.plugIns.size(); ++i)
        {
            ((PlugInInterface) app.plugIns.get(i)).closeGraph(this);
        }
        // The panel leaves chartFrames before the main-window hand-over below, so the loop there
        // cannot choose this panel.
        app.chartFrames.remove(this);
        if (isGraphAlert)
        {
            app.alertFrames.remove(container);
        }
        else
        {
            app.frames.remove(container);
        }
        if (isMain)
        {
            // Keeps an edited title: a changed text is written into the stock label and the
            // stock's isin is added to modifiedStocks once.
            if (mainStock != null && !mainStock.label.equals(titleArea.getText()))
            {
                mainStock.label = titleArea.getText();
                if (!app.modifiedStocks.contains(mainStock.isin))
                {
                    app.modifiedStocks.add(mainStock.isin);
                }
            }
            boolean found = false;
            // The first remaining non-alert panel becomes main and active; with none left, the
            // chart items are captured into lastModelState and no frame is active.
            for (int j = 0; j < app.chartFrames.size(); ++j)
            {
                final GraphPanel other;
                if (!(other = (GraphPanel) app.chartFrames.get(j)).isGraphAlert)
                {
                    found = true;
                    other.markAsMain(true);
                    app.setActiveChartFrame(other);
                    break;
                }
            }
            if (!found)
            {
                app.lastModelState = ModelState.collectChartItems(this, null, true);
                app.setActiveChartFrame((GraphPanel) null);
            }
        }
        // Iterates a copy so the loop is unaffected if removeFromChart modifies chartList.
        final ListStack clone = (ListStack) chartList.clone();
        for (int k = 0; k < clone.size(); ++k)
        {
            ((ChartPanel3) clone.get(k)).removeFromChart(true);
        }
        final ChartPanel2 scale = chartPanel;
        // The scale panel's mouse handler is detached before its images are cleared.
        scale.removeMouseListener(scale.chart.eventHandler);
        scale.removeMouseMotionListener(scale.chart.eventHandler);
        scale.clearImages();
        if (container instanceof ManagedWindow)
        {
            ManagedWindow.removeFromWindows((ManagedWindow) container, app);
        }
        for (int n = 0; n < referenceDialogs.size(); ++n)
        {
            ((ReferenceDialog) referenceDialogs.get(n)).dispose();
        }
        // The lists are cleared only after every entry has been released.
        chartList.clear();
        referenceDialogs.clear();
        drawingLayer.dispose();
        propertiesDialog.dispose();
        statusBar.dispose();
    }

    /**
     * Assigns the given indicator to a slot; slot 0 picks the first free slot (1-7).
     *
     * @return the assigned slot number, or -1 if no slot was available
     */
    public final int assignSlot(final Indicator indicator, final int n)
    {
        int slot = -1;
        // With n 0 the first empty slot from 1 to 7 is taken: slots 1 and 2 in use gives 3, and
        // all seven in use gives -1 with nothing changed. Any other n is used as given and
        // replaces its current indicator.
        if (n == 0)
        {
            for (int i = 1; i < 8; ++i)
            {
                if (indicatorSlots[i] == null)
                {
                    slot = i;
                    break;
                }
            }
        }
        else
        {
            slot = n;
        }
        if (slot != -1)
        {
            indicatorSlots[slot] = indicator;
            // A new slot starts with the main stock and shares slot 0's quote array until
            // applyStocks assigns its own stock.
            setStock(slot, stocks[0]);
            quoteSeries[slot] = quoteSeries[0];
            if (stocks[slot] != null)
            {
                indicatorSlots[slot].setButtonText(stocks[slot].name);
            }
        }
        return slot;
    }

    /**
     * Removes the indicator at the given slot.
     */
    public final void clearSlot(final int n)
    {
        // setStock fires a stock-change event only if the slot held a stock.
        indicatorSlots[n] = null;
        setStock(n, (IndicatorBase2) null);
    }

    /**
     * Recalculates the shading colors from the chart background.
     */
    public final void updateColors()
    {
        // A background whose channel sum is below 255 counts as dark and is lightened: each
        // channel is raised to at least 60, then 30 or 90 is added, capped at 255, so black gives
        // (90,90,90) and (150,150,150).
        if (chartBackground.getRed() + chartBackground.getGreen() + chartBackground.getBlue() < 255)
        {
            shadeLight = new Color(Math.min(255, Math.max(chartBackground.getRed(), 60) + 30), Math.min(255, Math.max(chartBackground.getGreen(), 60) + 30), Math.min(255, Math.max(chartBackground.getBlue(), 60) + 30));
            shadeLighter = new Color(Math.min(255, Math.max(chartBackground.getRed(), 60) + 90), Math.min(255, Math.max(chartBackground.getGreen(), 60) + 90), Math.min(255, Math.max(chartBackground.getBlue(), 60) + 90));
            return;
        }
        // Light backgrounds are darkened by 30 and 90 per channel, floored at 0, so white gives
        // (225,225,225) and (165,165,165).
        shadeLight = new Color(Math.max(0, chartBackground.getRed() - 30), Math.max(0, chartBackground.getGreen() - 30), Math.max(0, chartBackground.getBlue() - 30));
        shadeLighter = new Color(Math.max(0, chartBackground.getRed() - 90), Math.max(0, chartBackground.getGreen() - 90), Math.max(0, chartBackground.getBlue() - 90));
    }

    /**
     * Checks whether the main stock and every compared stock have more than one quote.
     */
    public final boolean hasAllQuotes()
    {
        // Two quotes are required, which lets callers read quoteSeries[0][length - 2] after this
        // check. Slots 1 to 7 count only when an indicator owns them, so a compared stock without
        // an indicator never makes the result false.
        boolean b = stocks[0] != null && quoteSeries != null && quoteSeries[0] != null && quoteSeries[0].length > 1;
        for (int i = 1; b && i < 8; ++i)
        {
            if (indicatorSlots[i] != null)
            {
                b = b && stocks[i] != null && quoteSeries[i] != null && quoteSeries[i].length > 1;
            }
        }
        return b;
    }

    public final boolean hasQuotes(final int n)
    {
        // Same two-quote test for one slot; n must be within 0 to 7.
        if (stocks[n] != null && quoteSeries != null && quoteSeries[n] != null && quoteSeries[n].length > 1)
        {
            return true;
        }
        return false;
    }

    /**
     * Serializes the current chart state.
     */
    public final NamedRange buildState(final int n, final ModelState state, final boolean withStocks, final boolean asModel)
    {
        this.chartLevel = n;
        // Builds KEY=value pairs separated by |, with booleans written as t or f; the last pair,
        // MAXDATA, has no trailing bar.
        String s = "";
        final NamedRange range = new NamedRange();
        s = s + "ISMAIN" + "=" + (this.isMain ? "t" : "f") + "|";
        s = s + "ISGRAPHALERT" + "=" + (isGraphAlert ? "t" : "f") + "|";
        if (withStocks)
        {
            // A graph alert without a main stock stores its first instrument: a code that
            // isNegativeNumber does not accept is stored as its index in state.history, added
            // there if missing, and any other code is written as it is.
            if (isGraphAlert && mainStock == null)
            {
                if (instruments != null && instruments.length > 0)
                {
                    if (!Instrument2.isNegativeNumber(instruments[0].code))
                    {
                        int index;
                        if ((index = state.indexOfStock(instruments[0])) == -1)
                        {
                            state.history.add(instruments[0]);
                            index = state.history.size() - 1;
                        }
                        s = s + "STOCKID" + "=" + String.valueOf(index) + "|";
                    }
                    else
                    {
                        s = s + "STOCKID" + "=" + instruments[0].code + "|";
                    }
                }
            }
            else
            {
                // Each filled slot gets STOCKID for slot 0 or COMPAREDSTOCKIDn for slot n; real
                // stocks are stored as history indices, reused when already present, placeholders
                // as their code. Two new stocks on an empty history give
                // STOCKID=0|COMPAREDSTOCKID1=1|.
                for (int i = 0; i < 8; ++i)
                {
                    if (stocks[i] != null)
                    {
                        final String key = i == 0 ? "STOCKID" : "COMPAREDSTOCKID" + i;
                        if (!stocks[i].isPlaceholder())
                        {
                            int index;
                            if ((index = state.indexOfStock(stocks[i])) == -1)
                            {
                                state.history.add(stocks[i]);
                                index = state.history.size() - 1;
                            }
                            s = s + key + "=" + String.valueOf(index) + "|";
                        }
                        else
                        {
                            s = s + key + "=" + stocks[i].code + "|";
                        }
                    }
                }
            }
        }
        s = s + "CUSTOMFIRST" + "=" + (customFirst ? "t" : "f") + "|";
        s = s + "FIRSTDATE" + "=" + periodSettings.elapsedTicks + "|";
        s = s + "LASTDATE" + "=" + periodSettings.totalTicks + "|";
        s = s + "UNITSFUTUR" + "=" + periodSettings.position + "|";
        s = s + "NBEXTENDED" + "=" + periodSettings.barCount + "|";
        s = s + "VIEWONLAST" + "=" + (periodSettings.ready ? "t" : "f") + "|";
        s = s + "LINKEDTOMAIN" + "=" + "f" + "|";
        s = s + "INTRADAY" + "=" + (intraday ? "t" : "f") + "|";
        // Custom minutes are saved as VIEW -4 with the custom unit count; other scales save their
        // period code and spinner count, which getCustomUnits returns as 0 for scales without one.
        if (isCustomSelected())
        {
            s = s + "VIEW" + "=" + -4 + "|";
            s = s + "CUSTOMUNITS" + "=" + customUnits + "|";
        }
        else
        {
            s = s + "VIEW" + "=" + getSelectedView() + "|";
            s = s + "CUSTOMUNITS" + "=" + getCustomUnits() + "|";
        }
        // DATA stores the span value of the selected start-data item, not its index.
        s = s + "DATA" + "=" + startDataPeriods[startDataCombo.getSelectedIndex()] + "|";
        s = s + "DISPLAYTITLEMODE" + "=" + displayTitleMode + "|";
        s = s + "SCALEHLINES" + "=" + (scaleHLines ? "t" : "f") + "|";
        s = s + "HIGHLOW" + "=" + (highLowMode ? "t" : "f") + "|";
        s = s + "SCALEVLINES" + "=" + (scaleVLines ? "t" : "f") + "|";
        s = s + "USELEFTSCALE" + "=" + (useLeftScale ? "t" : "f") + "|";
        s = s + "USERIGHTSCALE" + "=" + (useRightScale ? "t" : "f") + "|";
        s = s + "CHARTBACKGROUND" + "=" + Indicator.formatColor(chartBackground) + "|";
        s = s + "ODDCHARTBACKGROUND" + "=" + Indicator.formatColor(oddBackground) + "|";
        s = s + "CHARTFOREGROUND" + "=" + Indicator.formatColor(chartForeground) + "|";
        s = s + "CHARTSCALEBACKGROUND" + "=" + Indicator.formatColor(scaleBackground) + "|";
        s = s + "CHARTSCALETEXT" + "=" + Indicator.formatColor(scaleText) + "|";
        s = s + "VERTICALSCALEDENSITY" + "=" + verticalScaleDensity + "|";
        s = s + "CHARTTOOLPANELVIS" + "=" + (toolPanel.isActive() ? "t" : "f") + "|";
        s = s + "ISGRAPHMODEL" + "=" + (asModel ? "t" : "f") + "|";
        int maxData;
        if (quoteSeries[0] != null && quoteSeries[0].length > 0)
        {
            if (intraday)
            {
                // Intraday: the number of periods between the first and last quote. This path
                // reads mainStock.contract, so it expects a main stock.
                maxData = (int) DateUtils.countPeriods(3, quoteSeries[0][0].date, quoteSeries[0][quoteSeries[0].length - 1].date, 0, 0, mainStock.contract);
            }
            else
            {
                // Daily history: 365 days per year between the first quote and DateUtils.year, at
                // least one year, so a first quote three years back gives 1095; the year is the
                // packed date's part above the last ten digits.
                maxData = 365 * Math.max(1, DateUtils.year - (int) (quoteSeries[0][0].date / 10000000000L));
            }
        }
        else
        {
            // Without quotes the cached range indexes startDataPeriods.
            maxData = startDataPeriods[cachedRange];
        }
        s = s + "MAXDATA" + "=" + maxData;
        // endIndex is always 0, startIndex carries the level and the text goes into label.
        range.endIndex = 0;
        range.startIndex = this.chartLevel;
        range.label = s;
        return range;
    }

    /**
     * Toggles selection mode; when it is switched on only the given chart is shown.
     */
    public final void toggleFocus(final ChartPanel3 chart)
    {
        // Turning focus on shows only the given panel; turning it off clears focusedChart so
        // refreshLayout adds every panel again.
        if (!selectionMode)
        {
            focusedChart = chart;
        }
        else
        {
            focusedChart = null;
        }
        selectionMode = !selectionMode;
        refreshLayout(false, true);
    }

    /**
     * Changes whether the left scale is displayed for every chart.
     */
    public final void setUseLeftScale(final boolean useLeftScale)
    {
        this.useLeftScale = useLeftScale;
        // The date panel's insets and every panel's axes depend on the flag, so both are rebuilt.
        layoutChartPanel();
        chartPanel.refresh();
        for (int i = 0; i < chartList.size(); ++i)
        {
            ((ChartPanel3) chartList.get(i)).createAxes();
        }
    }

    /**
     * Changes whether the right scale is displayed for every chart.
     */
    public final void setUseRightScale(final boolean useRightScale)
    {
        this.useRightScale = useRightScale;
        // Rebuilt in the same order as for the left scale: date panel insets, its refresh, then
        // each panel's axes.
        layoutChartPanel();
        chartPanel.refresh();
        for (int i = 0; i < chartList.size(); ++i)
        {
            ((ChartPanel3) chartList.get(i)).createAxes();
        }
    }

    /**
     * Rebuilds the chart layout.
     *
     * @param create    true to create the title text area
     * @param normalize true to normalize chart weights
     */
    public final void refreshLayout(final boolean create, final boolean normalize)
    {
        // A new GridBagLayout is installed on every call, so constraints from earlier layouts are
        // discarded.
        final GridBagLayout layout = new GridBagLayout();
        final GridBagConstraints constraints = new GridBagConstraints();
        setLayout(layout);
        setBackground(scaleBackground);
        containerPanel.setBackground(scaleBackground);
        // The title area is created only here; the rebuild path below re-adds titleScroll, so this
        // branch must have run once first.
        if (create)
        {
            titleArea = new JTextArea(ChartController.getDefaultComment(), 5, 5);
            titleArea.setLineWrap(true);
            titleArea.setWrapStyleWord(true);
            titleScroll = new JScrollPane(titleArea);
            titleScroll.setVisible(app.showTitles && isMain);
        }
        else
        {
            // Children are removed and re-added in chartList order, so panel order on screen
            // follows the list.
            removeAll();
            setLayout(layout);
        }
        if (normalize)
        {
            // Rescales weights so they sum to the panel count while keeping their ratios: weights
            // 1 and 3 sum to 4 and become 0.5 and 1.5.
            float sum = 0.0f;
            for (int i = 0; i < chartList.size(); ++i)
            {
                sum += ((ChartPanel3) chartList.get(i)).weight;
            }
            for (int j = 0; j < chartList.size(); ++j)
            {
                final ChartPanel3 chart;
                (chart = (ChartPanel3) chartList.get(j)).weight = chart.weight * chartList.size() / sum;
            }
        }
        // fill 1 stretches both ways and gridwidth 0 ends the row, so each component takes its own
        // full-width row.
        constraints.fill = 1;
        constraints.weightx = 1.0;
        constraints.insets = new Insets(2, 2, 2, 4);
        constraints.gridwidth = 0;
        // The title gets no vertical weight, so the panels share the height in proportion to their
        // weights.
        constraints.weighty = 0.0;
        layout.setConstraints(titleScroll, constraints);
        add(titleScroll);
        constraints.insets = new Insets(0, 0, 0, 0);
        for (int k = 0; k < chartList.size(); ++k)
        {
            final ChartPanel3 chart;
            final JPanel component = (chart = (ChartPanel3) chartList.get(k)).createPanel();
            constraints.weighty = chart.weight;
            layout.setConstraints(component, constraints);
            // In focus mode only the focused panel is added; the others still get createPanel and
            // constraints but stay out of the layout.
            if (!selectionMode || chart == focusedChart)
            {
                add(component);
            }
        }
        // Only the rebuild path repaints and validates.
        if (!create)
        {
            repaint();
            validate();
        }
    }

    /**
     * Checks if the given chart is the first visible chart.
     */
    public final boolean isTopChart(final ChartPanel3 chart)
    {
        // Finds the first panel refreshLayout would show: the first in the list, or the focused
        // one in focus mode.
        ChartPanel3 top = null;
        for (int i = 0; i < chartList.size(); ++i)
        {
            final ChartPanel3 other = (ChartPanel3) chartList.get(i);
            if (!selectionMode || other == focusedChart)
            {
                top = other;
                break;
            }
        }
        if (chart == top)
        {
            return true;
        }
        return false;
    }

    public final void markAsMain(final boolean b)
    {
        // The main window's link button is shown selected in mode 16 and disabled; other windows
        // get mode 13 and an enabled button.
        isMain = b;
        if (isMain)
        {
            linkButton.selected = true;
            linkButton.setMode(16);
            linkButton.setEnabled(false);
        }
        else
        {
            linkButton.setMode(13);
            linkButton.setEnabled(true);
        }
        // The title shows the stock label and is visible only for the main window when titles are
        // enabled.
        if (mainStock != null)
        {
            titleArea.setText(mainStock.label);
        }
        titleScroll.setVisible(app.showTitles && isMain);
        validate();
    }

    /**
     * Builds the top toolbar with its action buttons.
     */
    private void buildToolbar()
    {
        topPanel = new JPanel();
        topPanel.setBorder(ChartController.getDarkBorder());
        final GridBagLayout layout = new GridBagLayout();
        final GridBagConstraints constraints = new GridBagConstraints();
        topPanel.setLayout(layout);
        // The numbers given to each ToolbarButton are the codes searchIfNotEmpty switches on, such
        // as 6 and 7 for zoom in and out and 5 for printing.
        printButton = new ToolbarButton(app, this, 5, "printicon");
        tickByTickButton = new ToolbarButton(app, this, 17, "tickbytickicon");
        orderBookButton = new ToolbarButton(app, this, 18, "orderbookicon");
        ToolbarButton publishButton = null;
        // The first plug-in that returns a publish button wins; later plug-ins are not asked.
        for (int i = 0; i < app.plugIns.size(); ++i)
        {
            if ((publishButton = ((PlugInInterface) app.plugIns.get(i)).getPublishIcone(this)) != null)
            {
                break;
            }
        }
        // Broker buttons send their commands to actionPerformed, which starts a buy or sell order
        // for the main stock.
        buyBrokerButton = new ImageButton(TextsManager.getString("common.buybrokerbuttontitle"), app);
        buyBrokerButton.addActionListener(this);
        buyBrokerButton.setActionCommand("MODEACTIONBUYBROKER");
        sellBrokerButton = new ImageButton(TextsManager.getString("common.sellbrokerbuttontitle"), app);
        sellBrokerButton.addActionListener(this);
        sellBrokerButton.setActionCommand("MODEACTIONSELLBROKER");
        brokerPanel = new JPanel();
        brokerPanel.add(buyBrokerButton);
        brokerPanel.add(sellBrokerButton);
        final ToolbarButton helpButton = new ToolbarButton(app, this, 45, "generalhelpicon");
        final ToolbarButton zoomInButton = new ToolbarButton(app, this, 6, "zoomplusicon");
        final ToolbarButton zoomOutButton = new ToolbarButton(app, this, 7, "zoomminusicon");
        final ToolbarButton frameButton = new ToolbarButton(app, this, 4, null);
        resetScaleButton = new ToolbarButton(app, this, 14, "resetscaleicon", false, true);
        linkButton = new ToolbarButton(app, this, 13, "linktomainstockicon", false, true);
        linkButton.setActive(isMain);
        if (isMain)
        {
            linkButton.setMode(16);
            linkButton.setEnabled(false);
        }
        optionsButton = new ToolbarButton(app, this, 20, "optionsicon");
        modelsButton = new ToolbarButton(app, this, 23, "modelsicon");
        drawingObjectsButton = new ToolbarButton(app, this, 24, "drawingobjectsicon");
        final ToolbarButton saveButton = new ToolbarButton(app, this, 21, "saveicon");
        mailButton = new ToolbarButton(app, this, 22, "mailicon");
        graphPropertiesButton = new ToolbarButton(app, this, 25, "graphpropertiesicon");
        // The scroll bar alone gets horizontal weight and fill 2 (horizontal), so it takes the
        // spare width while the buttons keep their natural size.
        constraints.fill = 2;
        constraints.weightx = 1.0;
        constraints.weighty = 0.0;
        constraints.insets = new Insets(2, 1, 2, 1);
        constraints.gridwidth = 1;
        layout.setConstraints(scrollBar, constraints);
        constraints.weightx = 0.0;
        constraints.fill = 0;
        constraints.insets = new Insets(0, 1, 1, 1);
        layout.setConstraints(graphPropertiesButton, constraints);
        layout.setConstraints(resetScaleButton, constraints);
        layout.setConstraints(zoomOutButton, constraints);
        layout.setConstraints(linkButton, constraints);
        layout.setConstraints(tickByTickButton, constraints);
        layout.setConstraints(orderBookButton, constraints);
        layout.setConstraints(printButton, constraints);
        layout.setConstraints(modelsButton, constraints);
        layout.setConstraints(drawingObjectsButton, constraints);
        layout.setConstraints(mailButton, constraints);
        layout.setConstraints(frameButton, constraints);
        layout.setConstraints(saveButton, constraints);
        layout.setConstraints(optionsButton, constraints);
        layout.setConstraints(helpButton, constraints);
        if (publishButton != null)
        {
            layout.setConstraints(publishButton, constraints);
        }
        // gridwidth 0 ends the row at the zoom-in button, which is added last.
        constraints.gridwidth = 0;
        layout.setConstraints(zoomInButton, constraints);
        // Add order sets the left-to-right order; help, frame, publish and save buttons appear
        // only when their flags allow.
        if (ChartDefaults.helpEnabled)
        {
            topPanel.add(helpButton);
        }
        topPanel.add(modelsButton);
        topPanel.add(drawingObjectsButton);
        topPanel.add(mailButton);
        if (app.showHelpButton)
        {
            topPanel.add(frameButton);
        }
        topPanel.add(linkButton);
        topPanel.add(printButton);
        if (publishButton != null)
        {
            topPanel.add(publishButton);
        }
        if (showSaveIcon)
        {
            topPanel.add(saveButton);
        }
        topPanel.add(optionsButton);
        topPanel.add(scrollBar);
        topPanel.add(graphPropertiesButton);
        topPanel.add(resetScaleButton);
        topPanel.add(zoomOutButton);
        topPanel.add(tickByTickButton);
        topPanel.add(orderBookButton);
        topPanel.add(zoomInButton);
    }

    public final boolean isDetached()
    {
        return false;
    }

    /**
     * Marks this chart as a graph alert view and hides the toolbar buttons not used there.
     */
    public final void setGraphAlert(final Instrument instrument)
    {
        isGraphAlert = true;
        this.instrument = instrument;
        if (!app.chartFrames.contains(this)) // an alert's chart gets the quote updates of its stock (processUpdates) until dispose2 takes it out
        {
            app.chartFrames.add(this);
            app.alertFrames.add(container);
        }
        graphPropertiesButton.setVisible(false);
        printButton.setVisible(false);
        linkButton.setVisible(false);
        tickByTickButton.setVisible(false);
        orderBookButton.setVisible(false);
        mailButton.setVisible(false);
        resetScaleButton.setVisible(false);
    }

    /**
     * Populates the start-data combo.
     */
    private void fillStartDataItems()
    {
        // Item order mirrors startDataPeriods: ten fixed spans of 1, 2, 7, 30, 90, 365, 730, 1825,
        // 3650 and 10950 days, one item per zoom level, then the maximum item.
        startDataCombo.clearItems();
        startDataCombo.addItemEntry(new IndicatorCell(new JLabel("   1 " + TextsManager.getString("common.daytitle"))));
        startDataCombo.addItemEntry(new IndicatorCell(new JLabel("   2 " + TextsManager.getString("common.multidaytitle"))));
        startDataCombo.addItemEntry(new IndicatorCell(new JLabel("   1 " + TextsManager.getString("common.weektitle"))));
        startDataCombo.addItemEntry(new IndicatorCell(new JLabel("   1 " + TextsManager.getString("common.monthtitle"))));
        startDataCombo.addItemEntry(new IndicatorCell(new JLabel("   3 " + TextsManager.getString("common.multimonthtitle"))));
        startDataCombo.addItemEntry(new IndicatorCell(new JLabel("   1 " + TextsManager.getString("common.yeartitle"))));
        startDataCombo.addItemEntry(new IndicatorCell(new JLabel("   2 " + TextsManager.getString("common.multiyeartitle"))));
        startDataCombo.addItemEntry(new IndicatorCell(new JLabel("   5 " + TextsManager.getString("common.multiyeartitle"))));
        startDataCombo.addItemEntry(new IndicatorCell(new JLabel("  10 " + TextsManager.getString("common.multiyeartitle"))));
        startDataCombo.addItemEntry(new IndicatorCell(new JLabel("  30 " + TextsManager.getString("common.multiyeartitle"))));
        for (int i = 0; i < ZoomLevels.zoomLevels.length; ++i)
        {
            // Values under 100 get an extra leading space so the numbers line up.
            startDataCombo.addItemEntry(new IndicatorCell(new JLabel((ZoomLevels.zoomLevels[i] < 100 ? "  " : " ") + ZoomLevels.zoomLevels[i] + " " + TextsManager.getString("common.ctedatatitle"))));
        }
        startDataCombo.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("common.maxdatatitle"))));
        // Selects the stored start-data index from periodSettings.
        startDataCombo.selectIndex(periodSettings.upperBound);
    }

    /**
     * Returns a display label for the given chart period.
     */
    public static String describePeriod(final boolean isIntradayPeriod, final int period, final int count)
    {
        // Intraday codes: -5 tick by tick, -2 and -3 a count of ticks or volume, 0 one second,
        // multiples of 60 hours and any other value minutes; 120 gives 2 hours and 15 gives 15
        // minutes.
        if (isIntradayPeriod)
        {
            if (period == -5)
            {
                return TextsManager.getString("common.tickbyticktitle");
            }
            if (period == -2)
            {
                return count + " " + TextsManager.getString("common.tickstitle");
            }
            if (period == -3)
            {
                return count + " " + TextsManager.getString("common.volumestitle");
            }
            if (period == 0)
            {
                return "1 " + TextsManager.getString("common.secondtitle");
            }
            if (period % 60 == 0)
            {
                return period / 60 + " " + ((period / 60 == 1) ? TextsManager.getString("common.hourtitle") : TextsManager.getString("common.multihourtitle"));
            }
            return period + " " + ((period == 1) ? TextsManager.getString("common.minutetitle") : TextsManager.getString("common.multiminutetitle"));
        }
        // Daily codes 7, 30, 90 and 365 name their scale, and any other value reads as daily.
        if (period == 7)
        {
            return TextsManager.getString("common.msgScaleWeekly");
        }
        if (period == 30)
        {
            return TextsManager.getString("common.msgScaleMonthly");
        }
        if (period == 90)
        {
            return TextsManager.getString("common.msgScaleQuarterly");
        }
        if (period == 365)
        {
            return TextsManager.getString("common.msgScaleYearly");
        }
        return TextsManager.getString("common.msgScaleDaily");
    }

    /**
     * Advances a packed timestamp by one period.
     */
    public static long addPeriod(final long time, final boolean isIntradayPeriod, final int period)
    {
        // Tick, count and second codes all step one second. The addTimeSpan arguments are seconds,
        // minutes and hours, so code 120 steps 2 hours and 15 steps 15 minutes.
        if (isIntradayPeriod)
        {
            if (period == -5)
            {
                return DateUtils.addTimeSpan(time, 1, 0, 0);
            }
            if (period == -2)
            {
                return DateUtils.addTimeSpan(time, 1, 0, 0);
            }
            if (period == -3)
            {
                return DateUtils.addTimeSpan(time, 1, 0, 0);
            }
            if (period == 0)
            {
                return DateUtils.addTimeSpan(time, 1, 0, 0);
            }
            if (period % 60 == 0)
            {
                return DateUtils.addTimeSpan(time, 0, 0, period / 60);
            }
            return DateUtils.addTimeSpan(time, 0, period, 0);
        }
        // Daily codes step 7 days, 1 month, 3 months or 1 year; every other code steps one day.
        if (period == 7)
        {
            return DateUtils.addDays(time, 7);
        }
        if (period == 30)
        {
            return DateUtils.addMonths(time, 1);
        }
        if (period == 90)
        {
            return DateUtils.addMonths(time, 3);
        }
        if (period == 365)
        {
            return DateUtils.addYears(time, 1);
        }
        if (period == -6)
        {
            return DateUtils.addDays(time, 1);
        }
        return DateUtils.addDays(time, 1);
    }

    /**
     * Returns the start of the period containing the packed timestamp.
     */
    public static long truncatePeriod(final long time, final boolean isIntradayPeriod, final int period)
    {
        // Tick, count and second codes keep the time as it is; hour and minute periods round with
        // the bar length, so code 120 rounds to 2-hour bars.
        if (isIntradayPeriod)
        {
            if (period == -5)
            {
                return time;
            }
            if (period == -2)
            {
                return time;
            }
            if (period == -3)
            {
                return time;
            }
            if (period == 0)
            {
                return time;
            }
            if (period % 60 == 0)
            {
                return DateUtils.roundHours(time, period / 60);
            }
            return DateUtils.roundMinutes(time, period);
        }
        // Weekly times map through DateUtils.nextFriday, monthly, quarterly and yearly ones to
        // their period start, and other daily codes to the day.
        if (period == 7)
        {
            return DateUtils.nextFriday(time);
        }
        if (period == 30)
        {
            return DateUtils.startOfMonth(time);
        }
        if (period == 90)
        {
            return DateUtils.startOfQuarter(time);
        }
        if (period == 365)
        {
            return DateUtils.startOfYear(time);
        }
        if (period == -6)
        {
            return DateUtils.truncateToDay(time);
        }
        return DateUtils.truncateToDay(time);
    }

    /**
     * Populates the date-scale combo with tick, intraday and daily items.
     */
    private void fillDateScaleItems()
    {
        dateScaleCombo.clearItems();
        tickByTickItem = new IndicatorCell(new JLabel(TextsManager.getString("common.tickbyticktitle")));
        ticksItem = new IndicatorCell(new JLabel(TextsManager.getString("common.xtickstitle")));
        volumeItem = new IndicatorCell(new JLabel(TextsManager.getString("common.xvolumestitle")));
        minutesItem = new IndicatorCell(new JLabel(TextsManager.getString("common.xminutestitle")));
        xDailyItem = new IndicatorCell(new JLabel(TextsManager.getString("common.msgScaleXDaily")));
        // Adds items in the order loadDefaults fills intradayPeriods, so each combo index before
        // dailyStartIndex is also an index into that table.
        for (int i = 0; i < ChartDefaults.defaultZoomLevels.length; ++i)
        {
            if (i == 0)
            {
                dateScaleCombo.addItemEntry(tickByTickItem);
            }
            else if (i == ChartDefaults.defaultZoomLevels.length - 3)
            {
                dateScaleCombo.addItemEntry(ticksItem);
            }
            else if (i == ChartDefaults.defaultZoomLevels.length - 2)
            {
                dateScaleCombo.addItemEntry(volumeItem);
            }
            else
            {
                dateScaleCombo.addItemEntry(new IndicatorCell(new JLabel("1 " + TextsManager.getString("common.secondtitle"))));
            }
        }
        dateScaleCombo.addItemEntry(minutesItem);
        // firstDailyIndex starts right after the custom minutes item and moves past each minute
        // interval under 5: with intervals 1, 2, 5 and 10 it ends after the 2-minute item, so the
        // 5-minute item is the first at or above it.
        firstDailyIndex = dateScaleCombo.getItemCount();
        for (int j = 0; j < ChartDefaults.minuteIntervals.length; ++j)
        {
            dateScaleCombo.addItemEntry(new IndicatorCell(new JLabel(ChartDefaults.minuteIntervals[j] + " " + ((ChartDefaults.minuteIntervals[j] == 1) ? TextsManager.getString("common.minutetitle") : TextsManager.getString("common.multiminutetitle")))));
            if (ChartDefaults.minuteIntervals[j] < 5)
            {
                firstDailyIndex = dateScaleCombo.getItemCount();
            }
        }
        for (int k = 0; k < ChartDefaults.shortIntervals.length; ++k)
        {
            dateScaleCombo.addItemEntry(new IndicatorCell(new JLabel(ChartDefaults.shortIntervals[k] + " " + ((ChartDefaults.shortIntervals[k] == 1) ? TextsManager.getString("common.hourtitle") : TextsManager.getString("common.multihourtitle")))));
        }
        // dailyStartIndex equals intradayPeriods.length here; the five daily items follow in the
        // order of dailyPeriods.
        dailyStartIndex = dateScaleCombo.getItemCount();
        dateScaleCombo.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("common.msgScaleDaily"))));
        dateScaleCombo.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("common.msgScaleWeekly"))));
        dateScaleCombo.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("common.msgScaleMonthly"))));
        dateScaleCombo.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("common.msgScaleQuarterly"))));
        dateScaleCombo.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("common.msgScaleYearly"))));
        // lowerBound is relative to its block, so daily scales add dailyStartIndex.
        if (intraday)
        {
            dateScaleCombo.selectIndex(periodSettings.lowerBound);
            return;
        }
        dateScaleCombo.selectIndex(periodSettings.lowerBound + dailyStartIndex);
    }

    /**
     * Updates the period state from the selected date-scale and start-data items.
     */
    public final void updatePeriodState()
    {
        final int selectedIndex = dateScaleCombo.getSelectedIndex();
        // length counts the minute items plus the custom minutes item before them.
        int length = ChartDefaults.minuteIntervals.length;
        ++length;
        final int unit;
        // Maps the combo index to a unit: tick and second items give 0, custom and minute items 1,
        // hour items 2, daily items 3 to 7. The monthly item at dailyStartIndex + 2 gives 2 + 3 =
        // 5.
        if (selectedIndex < ChartDefaults.defaultZoomLevels.length)
        {
            unit = 0;
        }
        else if (selectedIndex < ChartDefaults.defaultZoomLevels.length + length)
        {
            unit = 1;
        }
        else if (selectedIndex < ChartDefaults.defaultZoomLevels.length + length + ChartDefaults.shortIntervals.length)
        {
            unit = 2;
        }
        else
        {
            unit = selectedIndex + 3 - ChartDefaults.defaultZoomLevels.length - length - ChartDefaults.shortIntervals.length;
        }
        // modeChanged is true only when the same unit and item are applied again; a real change
        // makes the next rebuildBars drop the future bars.
        modeChanged = unit == intradayUnit && selectedIndex == lastDateIndex;
        intradayUnit = unit;
        lastDateIndex = selectedIndex;
        intraday = intradayUnit < 3;
        // Commits the current selections; syncControls restores the combos from these values.
        startDataIndex = startDataCombo.getSelectedIndex();
        lastCustomUnits = customUnits;
        dateScaleIndex = selectedIndex;
        wasIntraday = intraday;
        prevCustomFirst = customFirst;
    }

    public final boolean isIntraday()
    {
        // Reports the committed flag, which can differ from intraday while a new selection is
        // pending.
        return wasIntraday;
    }

    public final boolean isIntradayPeriod()
    {
        // True for tick, second, custom and under-five-minute items; minute items from 5 up, hour
        // items and daily items return false.
        if (dateScaleIndex < firstDailyIndex)
        {
            return true;
        }
        return false;
    }

    /**
     * Computes the start date of the chart from the selected start-data item.
     *
     * @return [0] the range code, [1] the start date in packed format, [2] the start year (0 when not set)
     */
    public final long[] computeStartRange(final Instrument2 stock, final boolean useCached)
    {
        // year is set only for spans of a month or more; for range 0 the returned start lies one
        // working day before startTime.
        int year = 0;
        int range;
        // A non-zero cachedRange replaces the derivation when useCached is set.
        if (useCached && this.cachedRange != 0)
        {
            range = this.cachedRange;
        }
        else
        {
            final int startIndex = this.startDataIndex;
            final int scaleIndex = this.dateScaleIndex;
            // Fixed spans 0 to 9 and the maximum, 19, are their own range codes.
            if (startIndex <= 9)
            {
                range = startIndex;
            }
            else if (startIndex == 19)
            {
                range = startIndex;
            }
            else if (scaleIndex < ChartDefaults.defaultZoomLevels.length)
            {
                range = 0;
            }
            else
            {
                // Bar-count items use the negated span value with a floor of 100 bars, converted
                // to a duration that QuoteFeed.indexOfSize maps to a range code.
                final int bars = Math.max(100, -startDataPeriods[startIndex]);
                if (scaleIndex < dailyStartIndex)
                {
                    // Intraday bars count minutes divided by the session length: 1440 minutes when
                    // the contract's maximum equals its minimum, one more than their difference
                    // otherwise, 420 without a contract. 500 bars of 15 minutes with no contract
                    // give 2 + 7500 / 420 = 19.
                    final int minutes = bars * periodUnitsFor(scaleIndex, lastCustomUnits);
                    range = QuoteFeed.indexOfSize(2 + minutes / (stock != null && stock.contract != null
                            ? stock.contract.getMaximum(stock, app) == stock.contract.getMinimum(stock, app) ? 1440
                            : 1 + (int) DateUtils.difference(stock.contract.getMaximum(stock, app), stock.contract.getMinimum(stock, app), true) : 420));
                }
                else
                {
                    // Daily bars multiply by the days per bar, so 200 weekly bars give 1400 days.
                    range = QuoteFeed.indexOfSize(bars * dailyPeriodFor(scaleIndex));
                }
            }
        }
        long start;
        // DateUtils.calendar is shared, so the whole computation holds its monitor; the add field
        // numbers are those of java.util.Calendar, 1 year, 2 month and 5 day.
        synchronized (DateUtils.calendar)
        {
            DateUtils.currentDate(DateUtils.calendar);
            // The maximum span goes back 30 years on intraday scales and 300 years on daily ones,
            // with year left at 0.
            if (range == 19)
            {
                if (this.dateScaleIndex < dailyStartIndex)
                {
                    DateUtils.calendar.add(1, -30);
                    year = 0;
                    this.startTime = DateUtils.truncateToDay(DateUtils.packCalendar(DateUtils.calendar));
                    start = this.startTime;
                }
                else
                {
                    DateUtils.calendar.add(1, -300);
                    year = 0;
                    this.startTime = DateUtils.truncateToDay(DateUtils.packCalendar(DateUtils.calendar));
                    start = this.startTime;
                }
            }
            else if (range >= 5)
            {
                // Spans 5 to 9 go back 1, 2, 5, 10 or 30 years and report that start year.
                switch (range)
                {
                    case 5:
                        DateUtils.calendar.add(1, -1);
                        year = DateUtils.year - 1;
                        break;
                    case 6:
                        DateUtils.calendar.add(1, -2);
                        year = DateUtils.year - 2;
                        break;
                    case 7:
                        DateUtils.calendar.add(1, -5);
                        year = DateUtils.year - 5;
                        break;
                    case 8:
                        DateUtils.calendar.add(1, -10);
                        year = DateUtils.year - 10;
                        break;
                    case 9:
                        DateUtils.calendar.add(1, -30);
                        year = DateUtils.year - 30;
                        break;
                    default:
                        break;
                }
                this.startTime = DateUtils.truncateToDay(DateUtils.packCalendar(DateUtils.calendar));
                start = this.startTime;
            }
            else
            {
                switch (range)
                {
                    case -7:
                    case -6:
                    case -5:
                    case -4:
                    case -3:
                    case -2:
                    case -1:
                    case 0:
                    case 1:
                    {
                        // step back one day when the market has not opened yet today
                        if (stock != null && stock.contract != null && !DateUtils.isNonWorkingToday(stock.contract)
                                && stock.contract.getMinimum(stock, this.app) != stock.contract.getMaximum(stock, this.app)
                                && (int) (DateUtils.packCalendar(DateUtils.calendar) % 1000000L) < DateUtils.addDaysToInt(stock.contract.getMinimum(stock, this.app), stock.contract.timeOffset - 60 * stock.contract.timeScale))
                        {
                            DateUtils.calendar.add(5, -1);
                        }
                        // Non-working days are skipped backwards; a null contract is passed when
                        // there is no stock.
                        while (DateUtils.isNonWorkingToday(stock != null ? stock.contract : null))
                        {
                            DateUtils.calendar.add(5, -1);
                        }
                        // Range 1 steps one more working day back, covering two trading days.
                        if (range == 1)
                        {
                            DateUtils.calendar.add(5, -1);
                            while (DateUtils.isNonWorkingToday(stock != null ? stock.contract : null))
                            {
                                DateUtils.calendar.add(5, -1);
                            }
                        }
                        break;
                    }
                    // Range 2 is one week back; 3 and 4 are one and three months back and report
                    // the year before DateUtils.year.
                    case 2:
                        DateUtils.calendar.add(5, -7);
                        break;
                    case 3:
                        year = DateUtils.year - 1;
                        DateUtils.calendar.add(2, -1);
                        break;
                    case 4:
                        year = DateUtils.year - 1;
                        DateUtils.calendar.add(2, -3);
                        break;
                    default:
                        break;
                }
                // startTime is stored for rebuildBars before range 0 moves start further back.
                this.startTime = DateUtils.truncateToDay(DateUtils.packCalendar(DateUtils.calendar));
                start = this.startTime;
                // For range 0, start is one working day before startTime, which stays on the
                // current day: on a Monday with weekends non-working, startTime is that Monday and
                // start the Friday before.
                if (range == 0)
                {
                    DateUtils.calendar.add(5, -1);
                    while (DateUtils.isNonWorkingToday(stock != null ? stock.contract : null))
                    {
                        DateUtils.calendar.add(5, -1);
                    }
                    start = DateUtils.truncateToDay(DateUtils.packCalendar(DateUtils.calendar));
                }
            }
        }
        // Holds range, start and year in that order; callers in this panel ignore the array and
        // rely on startTime.
        final long[] result = new long[3];
        result[0] = range;
        result[1] = start;
        result[2] = year;
        return result;
    }

    /**
     * Returns the chart panel at the given screen Y coordinate, if any.
     */
    public final ChartPanel3 findChartAt(final int n)
    {
        ChartPanel3 chart = null;
        boolean found = false;
        for (int i = 0; i < chartList.size(); ++i)
        {
            final int y;
            // Compares screen coordinates, so the panels must be showing; the bounds are inclusive
            // at both ends, so where two panels touch the earlier one wins.
            if ((y = (chart = (ChartPanel3) chartList.get(i)).getLocationOnScreen().y) <= n && y + chart.getSize().height >= n)
            {
                found = true;
                break;
            }
        }
        if (found)
        {
            return chart;
        }
        return null;
    }

    /**
     * Returns the chart that precedes the given chart in the chart list, if any.
     */
    public final ChartPanel3 chartBefore(final ChartPanel3 chart)
    {
        int index = -1;
        for (int i = 0; i < chartList.size() && chart != (ChartPanel3) chartList.get(i); ++i)
        {
            index = i;
        }
        if (index != -1)
        {
            return (ChartPanel3) chartList.get(index);
        }
        return null;
    }

    /**
     * Finds the index of the array element closest to the given value.
     */
    public static int nearestIndex(final int n, final int[] array)
    {
        int result;
        if (array != null && array.length != 0)
        {
            int best = Math.abs(array[0] - n);
            result = 0;
            for (int j = 1; j < array.length; ++j)
            {
                // The strict comparison keeps the earlier index on ties: 20 against 1, 7, 30, 90,
                // 365 gives index 2 (30), and 4 against 1 and 7 gives index 0.
                if (best > Math.abs(array[j] - n))
                {
                    best = Math.abs(array[j] - n);
                    result = j;
                }
            }
        }
        else
        {
            // A null or empty array gives -1.
            result = -1;
        }
        return result;
    }

    /**
     * Advances a timestamp by one bar according to the current intraday unit.
     */
    private long advance(final long date)
    {
        long next;
        // Unit 0 steps one second, 1 the bar's minutes and 2 its hours; daily units return the
        // date unchanged, so the method fits intraday scales only, where rebuildBars calls it.
        switch (intradayUnit)
        {
            case 0:
                next = DateUtils.addTimeSpan(date, 1, 0, 0);
                break;
            case 1:
                next = DateUtils.addTimeSpan(date, 0, getBarMinutes(), 0);
                break;
            case 2:
                next = DateUtils.addTimeSpan(date, 0, 0, getBarHours());
                break;
            default:
                next = date;
                break;
        }
        return next;
    }

    public final boolean isTicksByTickSelected()
    {
        // Identity test against the stored item, independent of its index.
        if (dateScaleCombo.getSelectedItem() == tickByTickItem)
        {
            return true;
        }
        return false;
    }

    public final boolean isTicksSelected()
    {
        if (dateScaleCombo.getSelectedItem() == ticksItem)
        {
            return true;
        }
        return false;
    }

    public final boolean isVolumeSelected()
    {
        if (dateScaleCombo.getSelectedItem() == volumeItem)
        {
            return true;
        }
        return false;
    }

    /**
     * Appends future intraday bar times after the calendar's current date, skipping
     * non-working days, the market break and times after the session end.
     */
    private void fillBarTimes(final int seconds, final int minutes, final int hours, final int count, final ListStack list)
    {
        final int breakEnd;
        final int breakStart;
        final int sessionEnd;
        final int sessionStart;
        // Session and break bounds come from the main stock's contract, rounded to the bar length
        // so generated times land on bar boundaries; without a contract all are 0 and the session
        // checks below do nothing.
        if (stocks[0].contract == null)
        {
            breakEnd = 0;
            breakStart = 0;
            sessionEnd = 0;
            sessionStart = 0;
        }
        else if (hours > 0)
        {
            sessionStart = (int) DateUtils.roundHours(stocks[0].contract.getMinimum(stocks[0], app), hours);
            sessionEnd = (int) DateUtils.roundHours(stocks[0].contract.getMaximum(stocks[0], app), hours);
            breakStart = (int) DateUtils.roundHours(stocks[0].contract.getOpenTime(stocks[0]), hours);
            breakEnd = (int) DateUtils.roundHours(stocks[0].contract.getCloseTime(stocks[0]), hours);
        }
        else if (minutes > 0)
        {
            sessionStart = (int) DateUtils.roundMinutes(stocks[0].contract.getMinimum(stocks[0], app), minutes);
            sessionEnd = (int) DateUtils.roundMinutes(stocks[0].contract.getMaximum(stocks[0], app), minutes);
            breakStart = (int) DateUtils.roundMinutes(stocks[0].contract.getOpenTime(stocks[0]), minutes);
            breakEnd = (int) DateUtils.roundMinutes(stocks[0].contract.getCloseTime(stocks[0]), minutes);
        }
        else
        {
            sessionStart = stocks[0].contract.getMinimum(stocks[0], app);
            sessionEnd = stocks[0].contract.getMaximum(stocks[0], app);
            breakStart = stocks[0].contract.getOpenTime(stocks[0]);
            breakEnd = stocks[0].contract.getCloseTime(stocks[0]);
        }
        // step is the bar length in minutes for minute and hour bars.
        final int step = minutes + hours * 60;
        // The first generated bar lies one bar after the calendar's time, which the caller sets to
        // the last real bar.
        if (seconds > 0)
        {
            DateUtils.calendar.add(13, seconds);
        }
        else
        {
            DateUtils.calendar.add(12, step);
        }
        long time;
        int dayEnd;
        // A time rule for the day overrides the session end; 0 means none.
        if ((dayEnd = DateUtils.getTimeRuleValue(DateUtils.toDateInt(time = DateUtils.packCalendar(DateUtils.calendar)), stocks[0].contract)) == 0)
        {
            dayEnd = sessionEnd;
        }
        else if (intradayUnit == 2)
        {
            dayEnd = (int) DateUtils.roundHours(dayEnd, hours);
        }
        else if (intradayUnit == 1)
        {
            dayEnd = (int) DateUtils.roundMinutes(dayEnd, step);
        }
        // A start outside the session moves to the session start, the same day if too early and
        // the next day if too late: 15-minute bars after a last bar at 172000 with a 173000 end
        // give 173500, which moves to the next day's start.
        if (sessionStart != dayEnd)
        {
            if ((int) (time % 1000000L) < sessionStart)
            {
                time = DateUtils.withTimeOfDay(time, sessionStart);
                DateUtils.fillCalendar(DateUtils.calendar, time);
            }
            else if ((int) (time % 1000000L) > dayEnd)
            {
                DateUtils.calendar.add(5, 1);
                time = DateUtils.withTimeOfDay(DateUtils.packCalendar(DateUtils.calendar), sessionStart);
                DateUtils.fillCalendar(DateUtils.calendar, time);
            }
        }
        int added = 0;
        while (added < count)
        {
            // Non-working days are skipped forward before each day's bars.
            if (DateUtils.isNonWorkingToday(stocks[0].contract))
            {
                while (DateUtils.isNonWorkingToday(stocks[0].contract))
                {
                    DateUtils.calendar.add(5, 1);
                }
                time = DateUtils.packCalendar(DateUtils.calendar);
            }
            int end;
            if ((end = DateUtils.getTimeRuleValue(DateUtils.toDateInt(time), stocks[0].contract)) == 0)
            {
                end = sessionEnd;
            }
            else if (intradayUnit == 2)
            {
                end = (int) DateUtils.roundHours(end, hours);
            }
            else if (intradayUnit == 1)
            {
                end = (int) DateUtils.roundMinutes(end, step);
            }
            long next = time;
            // Adds bars while the day lasts: a time inside the break moves to its end, and a time
            // past the day end closes the day.
            while (added < count && DateUtils.toDateInt(next) == DateUtils.toDateInt(time))
            {
                time = next;
                if (breakStart != breakEnd && (int) (time % 1000000L) >= breakStart && (int) (time % 1000000L) < breakEnd)
                {
                    time = DateUtils.withTimeOfDay(time, breakEnd);
                }
                if (sessionStart != end && (int) (time % 1000000L) > end)
                {
                    break;
                }
                list.add(new Long(time));
                added++;
                // Second bars add directly while no minute carry occurs and use addTimeSpan at the
                // carry, so second 59 rolls into the next minute.
                if (seconds > 0)
                {
                    if ((int) (time % 100L) < 60 - seconds)
                    {
                        next = time + seconds;
                        continue;
                    }
                    next = DateUtils.addTimeSpan(time, seconds, 0, 0);
                    continue;
                }
                next = DateUtils.addTimeSpan(time, 0, step, 0);
            }
            // The next day restarts at the session start; count bounds the total over all days.
            DateUtils.calendar.add(5, 1);
            time = DateUtils.withTimeOfDay(DateUtils.packCalendar(DateUtils.calendar), sessionStart);
            DateUtils.fillCalendar(DateUtils.calendar, time);
        }
    }

    /**
     * Checks if the given date falls on an even day, shifted by the stock's time offset when intraday.
     */
    public final boolean isEvenPeriod(long time)
    {
        final int offset;
        // Intraday times are first shifted by the price offset in hours, which can move a late bar
        // into the next day, e.g. 23:00 with offset 2.
        if ((offset = mainStock.getPriceOffset(app)) != 0 && intraday)
        {
            time = DateUtils.addTimeSpan(time, 0, 0, offset);
        }
        // Uses the day of the month, so the 31st and the 1st are both odd.
        if (DateUtils.getDay(time) % 2 == 0)
        {
            return true;
        }
        return false;
    }

    /**
     * Refreshes all chart panels showing the given stock, optionally only those whose
     * main indicator has the given type code.
     */
    public static void refreshMatching(final ChartController c, final String stockCode, final String typeCode)
    {
        for (int i = 0; i < c.chartFrames.size(); ++i)
        {
            final GraphPanel graph;
            // Matches windows by the main stock's isin; a null or empty typeCode refreshes every
            // panel, otherwise only those whose main indicator has that type.
            if ((graph = (GraphPanel) c.chartFrames.get(i)).mainStock.isin.equals(stockCode))
            {
                for (int j = 0; j < graph.chartList.size(); ++j)
                {
                    final ChartPanel3 chart = (ChartPanel3) graph.chartList.get(j);
                    if (typeCode == null || typeCode.length() == 0 || chart.selectedIndicator.type.equals(typeCode))
                    {
                        chart.refreshIfNeeded();
                    }
                }
            }
        }
    }

    /**
     * Resets the view to the default daily range.
     */
    public final void resetView()
    {
        intraday = false;
        // Fixed spans (index 9 or less) return to index 4, 90 days; bar-count spans are kept.
        if (periodSettings.upperBound <= 9)
        {
            setStartDataIndex(4);
        }
        // Index 0 of the daily block with intraday false is the daily item; updatePeriodState
        // commits it.
        setDateScaleUnits(0, 0);
        updatePeriodState();
    }

    /**
     * Assigns stocks to their slots (0 is the main stock) and refreshes data and view.
     */
    public final void applyStocks(final ListStack list, final ListStack slots, final int action, final boolean stockChanged, final boolean resetRange, final boolean finishDrawing)
    {
        synchronized (syncLock)
        {
            // Actions 0 and 2 apply the given stocks; any other action only reloads, lays out and
            // runs the command check below.
            if (action == 0 || action == 2)
            {
                // Brings the combos, spinner and period state in line with the committed indices
                // before the stocks change.
                syncControls();
                for (int i = 0; i < list.size(); ++i)
                {
                    final IndicatorBase2 stock = (IndicatorBase2) list.get(i);
                    // slots must be parallel to list, one Integer slot number per stock.
                    final int slot = (Integer) slots.get(i);
                    synchronized (syncLock)
                    {
                        if (slot == 0)
                        {
                            // Plug-ins and property listeners see the old and new main stock
                            // before it is replaced.
                            for (int j = 0; j < app.plugIns.size(); ++j)
                            {
                                ((PlugInInterface) app.plugIns.get(j)).changeSociety(this, stocks[0], stock);
                            }
                            firePropertyChange("MAINSTOCK", stocks[0], stock);
                            // An edited title is saved into the outgoing stock's label first, as
                            // in dispose2, and then the new stock's label is shown.
                            if (isMain)
                            {
                                if (mainStock != null && !mainStock.label.equals(titleArea.getText()))
                                {
                                    mainStock.label = titleArea.getText();
                                    if (!app.modifiedStocks.contains(mainStock.isin))
                                    {
                                        app.modifiedStocks.add(mainStock.isin);
                                    }
                                }
                                titleArea.setText(stock.label);
                            }
                            mainStock = stock;
                            // Modes 32, 33 and 34 are replaced by mode 11 when the main stock
                            // changes, as in applyChanges.
                            if (mode == 33 || mode == 32 || mode == 34)
                            {
                                app.setMode(11);
                            }
                            if (app.brokerEnabled && !isGraphAlert)
                            {
                                orderPanel.updateVisibility();
                                tickBook.setStock(mainStock);
                            }
                            topPanel.validate();
                            if (toolPanel != null)
                            {
                                toolPanel.reset();
                            }
                        }
                        setStock(slot, stock);
                        // Slot buttons show the stock name, or the search text when the slot is
                        // emptied.
                        if (slot > 0 && indicatorSlots[slot] != null)
                        {
                            indicatorSlots[slot].setButtonText(stock != null ? stock.name : TextsManager.getString("common.searchtitle"));
                        }
                        // Tick, ticks and volume scales are left when compared stocks exist or the
                        // main stock is a placeholder: the view switches to start-data index 0 and
                        // the last item of the first date-scale block.
                        if (isTicksByTickSelected() || isTicksSelected() || isVolumeSelected())
                        {
                            boolean compared = false;
                            for (int k = 1; k < stocks.length; ++k)
                            {
                                if (stocks[k] != null)
                                {
                                    compared = true;
                                    break;
                                }
                            }
                            if (compared || stocks[0] != null && stocks[0].isPlaceholder())
                            {
                                intraday = true;
                                setStartDataIndex(0);
                                setDateScaleUnits(ChartDefaults.defaultZoomLevels.length - 1, 0);
                                updatePeriodState();
                            }
                        }
                        // Scale locks are released on every stock change.
                        resetCharts(false, false);
                        // Intraday items are allowed without a main stock or contract, or when the
                        // contract has volume and is active and locked; short items also need a
                        // contract that is not hidden.
                        final boolean intradayAllowed = mainStock == null || mainStock.contract == null
                                || mainStock.contract.hasVolume && mainStock.contract.isActive && mainStock.contract.isLocked;
                        final boolean shortAllowed = intradayAllowed && (mainStock == null || mainStock.contract == null || !mainStock.contract.isHidden);
                        // The first three start-data items, 1 day, 2 days and 1 week, follow
                        // intradayAllowed.
                        for (int k = 0; k < 3; ++k)
                        {
                            ((IndicatorCell) startDataCombo.getItemAt(k)).setEnabled(intradayAllowed);
                        }
                        // Items below dailyStartIndex need intradayAllowed, and those below
                        // firstDailyIndex also need shortAllowed, so a hidden contract keeps the
                        // minute items from 5 minutes up and the hour items.
                        for (int k = 0; k < dailyStartIndex; ++k)
                        {
                            ((IndicatorCell) dateScaleCombo.getItemAt(k)).setEnabled(intradayAllowed && (shortAllowed || k >= firstDailyIndex));
                        }
                        // Tick items also need a real main stock, not a placeholder.
                        tickByTickItem.setEnabled(shortAllowed && intradayAllowed && stocks[0] != null && !stocks[0].isPlaceholder());
                        ticksItem.setEnabled(shortAllowed && intradayAllowed && stocks[0] != null && !stocks[0].isPlaceholder());
                        // The volume scale is also disabled for a market without volumes.
                        volumeItem.setEnabled(shortAllowed && intradayAllowed && stocks[0] != null && !stocks[0].isPlaceholder()
                                && (stocks[0].contract == null || !stocks[0].contract.refreshed));
                    }
                }
            }
            // One reload after all slots are set.
            refreshStocks(true, stockChanged, resetRange, finishDrawing);
            refreshLayout(false, true);
            // After layout, a type 76 indicator on any panel triggers the chart command, as
            // addIndicator does when one is added.
            boolean hasType76 = false;
            for (int index = 0; !hasType76 && index < chartList.size(); ++index)
            {
                final ChartPanel3 chart = (ChartPanel3) chartList.get(index);
                for (int j = 0; j < chart.indicators.size(); ++j)
                {
                    if (((Indicator) chart.indicators.get(j)).type.equals("76"))
                    {
                        hasType76 = true;
                        break;
                    }
                }
            }
            if (hasType76)
            {
                app.getCommandForChart().execute();
            }
        }
    }

    private void setStock(final int n, final IndicatorBase2 stock)
    {
        // Assigning the same stock again fires nothing; otherwise listeners get the code arrays
        // from before and after the change.
        if (stocks[n] == stock)
        {
            return;
        }
        final String[] stockIds = getStockIds();
        stocks[n] = stock;
        firePropertyChange("changestockproperty", stockIds, getStockIds());
    }

    private String[] getStockIds()
    {
        // Two passes, count then fill; codes keep slot order with empty slots skipped, so filled
        // slots 0 and 3 give a two-element array.
        int count = 0;
        for (int i = 0; i < stocks.length; ++i)
        {
            if (stocks[i] != null)
            {
                ++count;
            }
        }
        final String[] array = new String[count];
        int pos = 0;
        for (int j = 0; j < stocks.length; ++j)
        {
            if (stocks[j] != null)
            {
                array[pos] = stocks[j].code;
                ++pos;
            }
        }
        return array;
    }

    public final void setIntraday(final boolean intraday)
    {
        this.intraday = intraday;
    }

    /**
     * Resets the vertical scaling state of every chart panel.
     *
     * @param resetMargins true to also reset zoom and margins
     */
    private void resetCharts(final boolean b, final boolean resetMargins)
    {
        // The reset-scale button is shown selected because every panel returns to automatic
        // scaling.
        resetScaleButton.selected = true;
        resetScaleButton.repaint();
        for (int i = 0; i < chartList.size(); ++i)
        {
            final ChartPanel3 chart;
            (chart = (ChartPanel3) chartList.get(i)).scaleLocked = false;
            // resetMargins also leaves manual scale and restores both zoom margins to 0.05.
            if (resetMargins)
            {
                chart.manualScale = false;
                chart.zoomOut = 0.05f;
                chart.zoomIn = 0.05f;
            }
            chart.pendingRescale = false;
            // needsRecalc makes each panel recompute its values on the next refresh.
            chart.needsRecalc = true;
        }
    }

    /**
     * Returns the first chart's main indicator that is flagged as a separate-day indicator.
     */
    public final Indicator findSeparateDayIndicator()
    {
        Indicator indicator = null;
        for (int i = 0; i < chartList.size(); ++i)
        {
            final ChartPanel3 chart;
            // A chart-type indicator found here changes loading: refreshStocks lets it transform
            // the quotes and supply bar weights, and rebuildBars neither merges compared dates nor
            // inserts filler bars.
            if ((chart = (ChartPanel3) chartList.get(i)).selectedIndicator != null && chart.selectedIndicator.isChartTypeIndicator)
            {
                indicator = chart.selectedIndicator;
                break;
            }
        }
        return indicator;
    }

    /**
     * Rebuilds the bar time arrays from the quote series and positions the visible range.
     *
     * @param resetRange true to keep the computed end of the range
     */
    public final void rebuildBars(final boolean resetRange, final int level, final boolean updateFirstDate)
    {
        synchronized (syncLock)
        {
            final ListStack times = new ListStack();
            final ListStack barTimes = new ListStack();
            // Without a main stock the arrays are emptied; hasAllQuotes then fails, so
            // setVisibleRange below only invalidates the panels.
            if (mainStock == null)
            {
                lastIndex = 0;
                dataTimes = new long[0];
                allTimes = new long[0];
            }
            else
            {
                if (mainStock != null && quoteSeries[0] != null)
                {
                    // The main quote dates form the base list, in quote order.
                    for (int i = 0; i < quoteSeries[0].length; ++i)
                    {
                        final Quote quote = quoteSeries[0][i];
                        times.add(new Long(quote.date));
                    }
                }
                if (findSeparateDayIndicator() == null)
                {
                    // merge the dates of the compared stocks
                    for (int j = 1; j < stocks.length; ++j)
                    {
                        if (stocks[j] != null && quoteSeries[j] != null)
                        {
                            // Both lists must be ascending. A compared date is inserted only after
                            // the first main date, and dates past the last main date are dropped:
                            // main 10, 20, 30 and compared 5, 15, 30, 40 give 10, 15, 20, 30.
                            int pos = 0;
                            for (int k = 0; k < quoteSeries[j].length; ++k)
                            {
                                final Quote quote = quoteSeries[j][k];
                                while (pos < times.size())
                                {
                                    if (((Long) times.get(pos)).longValue() == quote.date)
                                    {
                                        ++pos;
                                        break;
                                    }
                                    if (quote.date >= (Long) times.get(pos))
                                    {
                                        ++pos;
                                        continue;
                                    }
                                    if (pos > 0)
                                    {
                                        times.add(pos, new Long(quote.date));
                                        ++pos;
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }
                if (times.size() == 0)
                {
                    lastIndex = 0;
                    dataTimes = new long[0];
                    allTimes = new long[0];
                }
                else
                {
                    // last is fixed before future bars are appended, so it indexes the final real
                    // bar.
                    final int last = times.size() - 1;
                    // A real scale change clears the future bars; applying the same scale again
                    // keeps them.
                    if (!modeChanged)
                    {
                        periodSettings.barCount = 0;
                        periodSettings.position = 0;
                    }
                    if (times.size() > 0)
                    {
                        synchronized (DateUtils.calendar)
                        {
                            // Future bars start from the last bar time, under the shared
                            // calendar's monitor; periodSettings.position of them are appended.
                            final long lastTime = (Long) times.peek();
                            DateUtils.fillCalendar(DateUtils.calendar, lastTime);
                            switch (intradayUnit)
                            {
                                case 0:
                                    fillBarTimes(1, 0, 0, periodSettings.position, times);
                                    break;
                                case 1:
                                    fillBarTimes(0, getBarMinutes(), 0, periodSettings.position, times);
                                    break;
                                case 2:
                                    fillBarTimes(0, 0, getBarHours(), periodSettings.position, times);
                                    break;
                                // Daily future bars skip non-working days; weekly, monthly,
                                // quarterly and yearly ones step 7 days, 1 month, 3 months or 1
                                // year without that check.
                                case 3:
                                    for (int l = 1; l <= periodSettings.position; ++l)
                                    {
                                        DateUtils.calendar.add(5, 1);
                                        while (DateUtils.isNonWorkingToday(mainStock.contract))
                                        {
                                            DateUtils.calendar.add(5, 1);
                                        }
                                        times.add(new Long(DateUtils.packCalendar(DateUtils.calendar)));
                                    }
                                    break;
                                case 4:
                                    for (int l = 1; l <= periodSettings.position; ++l)
                                    {
                                        DateUtils.calendar.add(5, 7);
                                        times.add(new Long(DateUtils.packCalendar(DateUtils.calendar)));
                                    }
                                    break;
                                case 5:
                                    for (int l = 1; l <= periodSettings.position; ++l)
                                    {
                                        DateUtils.calendar.add(2, 1);
                                        times.add(new Long(DateUtils.packCalendar(DateUtils.calendar)));
                                    }
                                    break;
                                case 6:
                                    for (int l = 1; l <= periodSettings.position; ++l)
                                    {
                                        DateUtils.calendar.add(2, 3);
                                        times.add(new Long(DateUtils.packCalendar(DateUtils.calendar)));
                                    }
                                    break;
                                case 7:
                                    for (int l = 1; l <= periodSettings.position; ++l)
                                    {
                                        DateUtils.calendar.add(1, 1);
                                        times.add(new Long(DateUtils.packCalendar(DateUtils.calendar)));
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    // The stored first and last visible dates decide the window when the
                    // start-data rules below do not apply.
                    final long lastDate = periodSettings.totalTicks;
                    final long firstDate = periodSettings.elapsedTicks;
                    int first = 0;
                    int end = last;
                    dataTimes = new long[times.size()];
                    for (int n = 0; n < times.size(); ++n)
                    {
                        dataTimes[n] = (Long) times.get(n);
                    }
                    if (quoteSeries[0][quoteSeries[0].length - 1].date / 1000000L > StringUtils.parseDate("TTBBSIAISABBSIII"))
                    {
                        final String s = "Mjdfodf!Fyqjsfe";
                        final char[] chars = new char["Mjdfodf!Fyqjsfe".length()];
                        for (int n = 0; n < s.length(); n++)
                        {
                            chars[n] = (char) (s.charAt(n) - 1);
                        }
                        log.info(new String(chars) + " (" + StringUtils.parseDate("TTBBSIAISABBSIII") + ")");
                    }
                    else
                    {
                        ChartController.registerLastQuoteDate(quoteSeries[0][quoteSeries[0].length - 1].date / 1000000L);
                        int breakStart;
                        int breakEnd;
                        int sessionStart;
                        int sessionEnd;
                        // Break and session bounds are rounded to the bar length as in
                        // fillBarTimes; daily scales and stocks without a contract get 0 and skip
                        // all session checks.
                        if (intraday && stocks[0].contract != null)
                        {
                            if (intradayUnit == 2)
                            {
                                breakStart = (int) DateUtils.roundHours(stocks[0].contract.getOpenTime(stocks[0]), getBarHours());
                                breakEnd = (int) DateUtils.roundHours(stocks[0].contract.getCloseTime(stocks[0]), getBarHours());
                                sessionStart = (int) DateUtils.roundHours(stocks[0].contract.getMinimum(stocks[0], app), getBarHours());
                                sessionEnd = (int) DateUtils.roundHours(stocks[0].contract.getMaximum(stocks[0], app), getBarHours());
                            }
                            else if (intradayUnit == 1)
                            {
                                breakStart = (int) DateUtils.roundMinutes(stocks[0].contract.getOpenTime(stocks[0]), getBarMinutes());
                                breakEnd = (int) DateUtils.roundMinutes(stocks[0].contract.getCloseTime(stocks[0]), getBarMinutes());
                                sessionStart = (int) DateUtils.roundMinutes(stocks[0].contract.getMinimum(stocks[0], app), getBarMinutes());
                                sessionEnd = (int) DateUtils.roundMinutes(stocks[0].contract.getMaximum(stocks[0], app), getBarMinutes());
                            }
                            else
                            {
                                breakStart = stocks[0].contract.getOpenTime(stocks[0]);
                                breakEnd = stocks[0].contract.getCloseTime(stocks[0]);
                                sessionStart = stocks[0].contract.getMinimum(stocks[0], app);
                                sessionEnd = stocks[0].contract.getMaximum(stocks[0], app);
                            }
                        }
                        else
                        {
                            breakEnd = 0;
                            breakStart = 0;
                            sessionEnd = 0;
                            sessionStart = 0;
                        }
                        final Indicator separateDayIndicator = findSeparateDayIndicator();
                        // fill the gaps between data bars with empty intraday bars
                        for (int n = 0; n < dataTimes.length; ++n)
                        {
                            barTimes.add(new Long(dataTimes[n]));
                            // Fillers are added only between intraday quotes on time-based scales
                            // without a chart-type indicator; allTimes keeps every dataTimes value
                            // in order, which layoutBars and toAllIndex rely on.
                            if (intraday && separateDayIndicator == null && n < dataTimes.length - 1 && !isTicksByTickSelected() && !isTicksSelected() && !isVolumeSelected())
                            {
                                long current = dataTimes[n];
                                final long next = dataTimes[n + 1];
                                // Within a day, empty bars fill each missing step outside the
                                // break: 15-minute quotes at 100000 and 104500 get fillers at
                                // 101500 and 103000.
                                if (DateUtils.toDateInt(current) == DateUtils.toDateInt(next))
                                {
                                    long time;
                                    // Second bars add 1 directly unless the seconds are 59, where
                                    // advance carries into the next minute.
                                    if (intradayUnit == 0 && (int) (current % 100L) < 59)
                                    {
                                        time = current + 1L;
                                    }
                                    else
                                    {
                                        time = advance(current);
                                    }
                                    while (time < next)
                                    {
                                        if (breakStart == breakEnd || (int) (time % 1000000L) < breakStart || (int) (time % 1000000L) >= breakEnd)
                                        {
                                            barTimes.add(new Long(time));
                                        }
                                        if (intradayUnit == 0 && (int) (time % 100L) < 59)
                                        {
                                            time += 1L;
                                            continue;
                                        }
                                        time = advance(time);
                                    }
                                }
                                else if (sessionStart != sessionEnd)
                                {
                                    int dayEnd;
                                    if ((dayEnd = DateUtils.getTimeRuleValue(DateUtils.toDateInt(current), stocks[0].contract)) == 0)
                                    {
                                        dayEnd = sessionEnd;
                                    }
                                    else if (intradayUnit == 2)
                                    {
                                        dayEnd = (int) DateUtils.roundHours(dayEnd, getBarHours());
                                    }
                                    else if (intradayUnit == 1)
                                    {
                                        dayEnd = (int) DateUtils.roundMinutes(dayEnd, getBarMinutes());
                                    }
                                    while ((int) (current % 1000000L) < dayEnd)
                                    {
                                        current = advance(current);
                                        if (breakStart != breakEnd && (int) (current % 1000000L) >= breakStart && (int) (current % 1000000L) < breakEnd)
                                        {
                                            continue;
                                        }
                                        barTimes.add(new Long(current));
                                    }
                                    for (long time = DateUtils.withTimeOfDay(next, sessionStart); time < next; time = advance(time))
                                    {
                                        if (breakStart != breakEnd && (int) (time % 1000000L) >= breakStart && (int) (time % 1000000L) < breakEnd)
                                        {
                                            continue;
                                        }
                                        barTimes.add(new Long(time));
                                    }
                                }
                            }
                        }
                        allTimes = new long[barTimes.size()];
                        for (int n = 0; n < barTimes.size(); ++n)
                        {
                            allTimes[n] = (Long) barTimes.get(n);
                        }
                        // Data bars take their per-quote weight; filler bars, and data bars beyond
                        // extraWeights, take averageWeight. Without extraWeights every bar weighs
                        // 1 and all widths are equal.
                        barWeights = new float[allTimes.length];
                        int dataIndex = 0;
                        for (int n = 0; n < barWeights.length; ++n)
                        {
                            if (dataIndex < dataTimes.length && dataTimes[dataIndex] == allTimes[n])
                            {
                                barWeights[n] = extraWeights != null && extraWeights.length > dataIndex ? extraWeights[dataIndex] : averageWeight;
                                ++dataIndex;
                            }
                            else
                            {
                                barWeights[n] = averageWeight;
                            }
                        }
                        // When the last quote was in view and the start is not custom, or the data
                        // end before the stored first date, the start-data item sets the start;
                        // otherwise an existing window keeps its width, or the stored first date
                        // is used.
                        if (periodSettings.ready && (!customFirst || dataTimes[dataTimes.length - 1] <= firstDate))
                        {
                            // Start-data codes -7 to -1 set startTime 5, 10 or 30 minutes or 1, 2,
                            // 4 or 8 hours before the last bar.
                            if (periodSettings.upperBound >= -7 && periodSettings.upperBound < 0)
                            {
                                synchronized (DateUtils.calendar)
                                {
                                    DateUtils.fillCalendar(DateUtils.calendar, dataTimes[last]);
                                    switch (periodSettings.upperBound)
                                    {
                                        case -7:
                                            DateUtils.calendar.add(12, -5);
                                            break;
                                        case -6:
                                            DateUtils.calendar.add(12, -10);
                                            break;
                                        case -5:
                                            DateUtils.calendar.add(12, -30);
                                            break;
                                        case -4:
                                            DateUtils.calendar.add(10, -1);
                                            break;
                                        case -3:
                                            DateUtils.calendar.add(10, -2);
                                            break;
                                        case -2:
                                            DateUtils.calendar.add(10, -4);
                                            break;
                                        case -1:
                                            DateUtils.calendar.add(10, -8);
                                            break;
                                        default:
                                            break;
                                    }
                                    startTime = DateUtils.packCalendar(DateUtils.calendar);
                                }
                            }
                            int start;
                            // Fixed spans start at the first bar at or after startTime, the
                            // maximum starts at 0, and bar-count items show that many zoom-level
                            // bars back from the last real bar: an entry of 50 with last 499 gives
                            // 450.
                            if (periodSettings.upperBound <= 9)
                            {
                                for (start = 0; start < dataTimes.length && startTime > dataTimes[start]; ++start)
                                {
                                }
                            }
                            else if (periodSettings.upperBound == 19)
                            {
                                start = 0;
                            }
                            else
                            {
                                start = Math.max(0, last + 1 - ZoomLevels.zoomLevels[periodSettings.upperBound - 10]);
                            }
                            if (start < dataTimes.length)
                            {
                                first = start;
                            }
                        }
                        else if (periodSettings.ready && firstBar != lastBar)
                        {
                            // Keeps the previous number of visible real bars, ending at the new
                            // last bar: 100 bars before and a new last of 120 give a start of 21.
                            final int start;
                            if ((start = Math.max(0, last + 1 - (lastIndex - firstVisibleIndex + 1))) < dataTimes.length)
                            {
                                first = start;
                            }
                        }
                        else
                        {
                            int start;
                            // Starts at the last bar at or before the stored first date: times 10,
                            // 20, 30 and a first date of 25 give index 1.
                            for (start = 0; start < dataTimes.length && firstDate >= dataTimes[start]; ++start)
                            {
                            }
                            if (start > 0)
                            {
                                first = start - 1;
                            }
                        }
                        // Unless resetRange, the end follows the stored last date when the last
                        // quote was not in view; when it was, the end is the array end, or last +
                        // barCount after a scale applied again.
                        if (!resetRange && dataTimes[0] < lastDate)
                        {
                            if (!periodSettings.ready)
                            {
                                for (int n = dataTimes.length - 1; n >= 0; --n)
                                {
                                    if (lastDate >= dataTimes[n])
                                    {
                                        end = n;
                                        break;
                                    }
                                }
                            }
                            else
                            {
                                end = dataTimes.length - 1;
                                if (modeChanged)
                                {
                                    end = Math.min(last + periodSettings.barCount, dataTimes.length - 1);
                                }
                            }
                        }
                        // With full quotes the window is made at least two bars wide, its start is
                        // moved back so it is not after the second-to-last quote, and the span is
                        // capped at 50000 bars.
                        if (hasAllQuotes())
                        {
                            while (first >= end)
                            {
                                if (first > 0)
                                {
                                    --first;
                                    continue;
                                }
                                ++end;
                            }
                            for (; first > 0 && dataTimes[first] > quoteSeries[0][quoteSeries[0].length - 2].date; --first)
                            {
                            }
                            if (end - first > 50000)
                            {
                                first = end - 50000;
                            }
                        }
                        firstVisibleIndex = first;
                        endVisibleIndex = end;
                        lastIndex = last;
                        final int offset;
                        // The shifted copy serves the labels only; allTimes stays unshifted for
                        // lookups.
                        if ((offset = mainStock.getPriceOffset(app)) != 0 && intraday)
                        {
                            displayTimes = new long[allTimes.length];
                            DateUtils.shiftHours(allTimes, displayTimes, offset);
                        }
                        else
                        {
                            displayTimes = allTimes;
                        }
                    }
                }
            }
            // Set after every rebuild, so the next rebuild without a scale change keeps the future
            // bars.
            modeChanged = true;
            setVisibleRange(firstVisibleIndex, endVisibleIndex, level, updateFirstDate);
        }
    }

    /**
     * Tells whether the custom minutes item is selected.
     */
    public final boolean isCustomSelected()
    {
        // The custom minutes item sits at index defaultZoomLevels.length, right after the first
        // block.
        if (dateScaleCombo.getSelectedIndex() == ChartDefaults.defaultZoomLevels.length)
        {
            return true;
        }
        return false;
    }

    /**
     * Returns the spinner value for tick, volume and multi-day scales, 0 otherwise.
     */
    public final int getCustomUnits()
    {
        // Custom minutes are excluded here; their count lives in customUnits.
        if (!isTicksSelected() && !isVolumeSelected() && dateScaleCombo.getSelectedItem() != xDailyItem)
        {
            return 0;
        }
        return (Integer) unitsSpinner.getValue();
    }

    public final int getBarMinutes()
    {
        // Reads the committed index, so the bar length matches the loaded data even while the
        // combo shows another item: an hour item stored as 120 gives 120 here and 2 from
        // getBarHours.
        return periodUnitsFor(lastDateIndex, customUnits);
    }

    public final int getBarHours()
    {
        return periodUnitsFor(lastDateIndex, customUnits) / 60;
    }

    /**
     * Returns the intraday period length of the given date-scale index.
     */
    public static int periodUnitsFor(final int index, final int customUnits)
    {
        // The custom item returns the given units instead of its -4 table entry; indices outside
        // the table give 0.
        if (index == ChartDefaults.defaultZoomLevels.length)
        {
            return customUnits;
        }
        if (index >= 0 && index < intradayPeriods.length)
        {
            return intradayPeriods[index];
        }
        return 0;
    }

    /**
     * Returns the daily period of the given date-scale index.
     */
    public static int dailyPeriodFor(final int index)
    {
        // dailyStartIndex + 1 gives 7; indices outside the daily block give 0.
        if (index - dailyStartIndex >= 0 && index - dailyStartIndex < dailyPeriods.length)
        {
            return dailyPeriods[index - dailyStartIndex];
        }
        return 0;
    }

    /**
     * Returns the period code of the selected date-scale item.
     */
    public final int getSelectedView()
    {
        final int selectedIndex = dateScaleCombo.getSelectedIndex();
        // intradayPeriods.length equals dailyStartIndex, so this splits intraday from daily items;
        // tick items return their codes, second items 0, the custom item its unit count and minute
        // and hour items their minutes.
        if (selectedIndex < intradayPeriods.length)
        {
            if (dateScaleCombo.getItemAt(selectedIndex) == tickByTickItem)
            {
                return -5;
            }
            if (dateScaleCombo.getItemAt(selectedIndex) == ticksItem)
            {
                return -2;
            }
            if (dateScaleCombo.getItemAt(selectedIndex) == volumeItem)
            {
                return -3;
            }
            return periodUnitsFor(selectedIndex, customUnits);
        }
        return dailyPeriodFor(selectedIndex);
    }

    /**
     * Reloads the quotes of all stocks and rebuilds the bars when they changed.
     */
    public final void refreshStocks(boolean reload, final boolean stockChanged, final boolean resetRange, final boolean finishDrawing)
    {
        synchronized (syncLock)
        {
            // Any requested reload, stock change or range reset forces a rebuild; otherwise one
            // happens only when a series changed.
            boolean changed = reload || stockChanged || resetRange;
            for (int i = 0; i < stocks.length; ++i)
            {
                final Quote[] previous = quoteSeries[i];
                final IndicatorBase2 stock = stocks[i];
                // Only the main slot is checked for earlier history.
                final long firstTime = i == 0 ? firstQuoteTime : -1L;
                boolean earlier = false;
                boolean differs = false;
                Quote[] quotes;
                // Quotes are loaded on daily scales, for stocks without a contract and for locked
                // contracts; other intraday stocks get no series.
                if (stock != null && (!intraday || stock.contract == null || stock.contract.isLocked))
                {
                    int scaleShift = 0;
                    // Compared intraday series are loaded with the difference between the main
                    // contract's time scale and their own.
                    if (intraday && stocks[0] != null && stocks[0].contract != null && stock.contract != null)
                    {
                        scaleShift = stocks[0].contract.timeScale - stock.contract.timeScale;
                    }
                    final Quote[] loaded;
                    // A load starting before the remembered first quote means more history
                    // arrived, which forces a reload and a level-2 rebuild.
                    if ((loaded = stock.getQuotes(false, this, null, scaleShift, app.adjustSplits)) != null && previous != null && previous.length > 0
                            && loaded.length > 0 && firstTime != -1L && loaded[0].date < firstTime)
                    {
                        earlier = true;
                    }
                    // A series differs when it is new, missing, empty, of another length or has
                    // another last quote; equal length and last quote count as unchanged even if
                    // earlier quotes changed.
                    if (loaded == null || previous == null || previous.length == 0 || previous.length != loaded.length
                            || !previous[previous.length - 1].isEqual(loaded[loaded.length - 1]))
                    {
                        differs = true;
                    }
                    quotes = loaded;
                    // A series whose first quote has a null date is discarded as a whole.
                    if (loaded != null && quotes.length > 0 && DateUtils.isNullDate(quotes[0].date))
                    {
                        quotes = null;
                    }
                }
                else
                {
                    // An emptied slot counts as changed only if it had a series.
                    if (previous != null)
                    {
                        differs = true;
                    }
                    quotes = null;
                }
                reload |= earlier;
                changed |= differs;
                quoteSeries[i] = quotes;
                if (i == 0 && quoteSeries[0] != null && quoteSeries[0].length > 1)
                {
                    firstQuoteTime = quoteSeries[0][0].date;
                }
                // Weights are recomputed during the slot 0 pass whenever anything so far changed.
                if (i == 0 && changed)
                {
                    extraWeights = null;
                    hasData = quoteSeries[0] != null && quoteSeries[0].length > 1;
                    if (quoteSeries[0] != null)
                    {
                        final Indicator separateDayIndicator;
                        // A chart-type indicator may replace the whole quoteSeries array and
                        // supplies the weights; otherwise the first panel whose main indicator
                        // returns weights supplies them.
                        if ((separateDayIndicator = findSeparateDayIndicator()) != null)
                        {
                            quoteSeries = separateDayIndicator.transformQuotes(quoteSeries);
                            extraWeights = separateDayIndicator.getExtraValues(quoteSeries);
                        }
                        else
                        {
                            for (int j = 0; j < chartList.size(); ++j)
                            {
                                final ChartPanel3 chart;
                                if ((chart = (ChartPanel3) chartList.get(j)).selectedIndicator != null)
                                {
                                    extraWeights = chart.selectedIndicator.getExtraValues(quoteSeries);
                                    if (extraWeights != null)
                                    {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // averageWeight is their mean, so weights 1, 2 and 3 give 2; without weights
                    // it is 1 and ready is false.
                    if (extraWeights != null)
                    {
                        averageWeight = 0.0f;
                        for (int k = 0; k < extraWeights.length; ++k)
                        {
                            averageWeight += extraWeights[k];
                        }
                        averageWeight /= (float) extraWeights.length;
                        ready = true;
                    }
                    else
                    {
                        ready = false;
                        averageWeight = 1.0f;
                    }
                }
            }
            // Level 2 when reloading, 1 otherwise.
            if (changed)
            {
                rebuildBars(resetRange, reload ? 2 : 1, false);
            }
            toolPanel.reset();
        }
        // After the lock is released a deferred drawing is completed; otherwise a reload clears
        // the cursor and selection.
        if (finishDrawing)
        {
            applyDrawing(dragChart, pendingDrawing, dragAction, dragX, dragY, hasDragged);
        }
        else if (reload)
        {
            clearCursor(false);
        }
        if (tickBook != null)
        {
            tickBook.updateDisplay();
        }
    }

    /**
     * Finishes a drawing action on the given chart panel and clears the pending drag state.
     */
    public final void applyDrawing(final ChartPanel3 chart, final DrawObject drawing, final int action, final int x, final int y, final boolean snap)
    {
        if (chart != null && drawing != null)
        {
            // A drawing reported out of range is committed to the panel before the action runs.
            if (drawing.isOutOfRange(this))
            {
                drawing.commit(chart);
            }
            switch (action)
            {
                // Actions 7 and 8 start a move or resize when the drawing allows it and copy the
                // snap flag to the panel's controller; 9 asks to confirm removal; 10 opens the
                // order dialog.
                case 7:
                    if (drawing.isEnabled())
                    {
                        chart.startOrder(drawing, true, x, y, snap);
                        chart.controller.snapEnabled = snap;
                    }
                    break;
                case 8:
                    if (drawing.canResize())
                    {
                        chart.startOrder(drawing, false, x, y, snap);
                        chart.controller.snapEnabled = snap;
                    }
                    break;
                case 9:
                    if (drawing.isActive(false))
                    {
                        app.confirmRemoveDialog.showFor(drawing, chart);
                    }
                    break;
                case 10:
                    if (drawing.canMove())
                    {
                        chart.showOrderDialog(drawing);
                    }
                    break;
                case 36:
                {
                    // Action 36 turns a line into an order line: index 1 makes a type 5 line whose
                    // first value is rounded to the main stock's tick, any other index a type 6
                    // line added to layer 11 of the main stock's isin.
                    final LineDrawing line;
                    if ((line = (LineDrawing) drawing).index == 1)
                    {
                        final LineDrawing order = new LineDrawing(app, 5, true);
                        order.copyFrom(line);
                        order.setValue(order.times[0], new Double(mainStock.roundToTick((double) order.values[0])).floatValue(), 0);
                        chart.createOrder(order, x, y);
                        // Errors from finishing the drawing are logged as warnings and do not stop
                        // the cleanup below.
                        try
                        {
                            chart.finishDrawing(order, -1.0f, x, y, true);
                        }
                        catch (IllegalArgumentException e)
                        {
                            ErrorLog.logWarning(log, e);
                        }
                        catch (InputException e)
                        {
                            ErrorLog.logWarning(log, e);
                        }
                        break;
                    }
                    final LineDrawing order = new LineDrawing(app, 6, true);
                    order.copyFrom(line);
                    chart.createOrder(order, x, y);
                    order.addToLayer("11", mainStock.isin);
                    try
                    {
                        chart.finishDrawing(order, -1.0f, x, y, true);
                    }
                    catch (IllegalArgumentException e)
                    {
                        ErrorLog.logWarning(log, e);
                    }
                    catch (InputException e)
                    {
                        ErrorLog.logWarning(log, e);
                    }
                    break;
                }
                default:
                    break;
            }
            // The drag state is cleared only when both panel and drawing were given; -1 marks no
            // action and no point.
            dragChart = null;
            pendingDrawing = null;
            hasDragged = false;
            dragY = -1;
            dragX = -1;
            dragAction = -1;
        }
    }

    /**
     * Releases the image buffers of all charts.
     */
    public final void clearAll()
    {
        synchronized (syncLock)
        {
            for (int i = 0; i < chartList.size(); ++i)
            {
                ((ChartPanel3) chartList.get(i)).clearBuffers();
            }
            chartPanel.clearImages();
        }
    }

    /**
     * Requests a redraw of all charts with at least the given refresh level.
     */
    public final void invalidateCharts(final int level)
    {
        chartPanel.refresh();
        // Iterates a copy so the loop is unaffected if a refresh modifies chartList.
        final ListStack list = (ListStack) chartList.clone();
        for (int i = 0; i < list.size(); ++i)
        {
            final ChartPanel3 chart;
            (chart = (ChartPanel3) list.get(i)).state = Math.max(chart.state, level);
            chart.refreshIfNeeded();
        }
    }

    /**
     * Returns the bar time closest to the given X position.
     */
    public final long timeAt(final int x, final boolean b)
    {
        final int last = lastBar;
        final int first = firstBar;
        final int[] xs;
        // Scans visible bar centres left to right and stops at the first one closer than the next:
        // centres 5, 15, 25 and x 18 pick the second bar. Left of the first centre gives firstBar,
        // beyond the last gives lastBar, and no layout gives 0.
        if ((xs = visibleXs) != null && xs.length != 0)
        {
            int index = 0;
            if (x > xs[0])
            {
                int i;
                for (i = 1; i <= last - first; ++i)
                {
                    if (Math.abs(xs[i - 1] - x) < Math.abs(xs[i] - x))
                    {
                        index = i - 1 + first;
                        break;
                    }
                }
                if (i > last - first)
                {
                    index = last;
                }
            }
            else
            {
                index = first;
            }
            return allTimes[index];
        }
        return 0L;
    }

    /**
     * Builds the title text displayed at the top of the chart.
     *
     * @param withPeriod true to include the period description
     */
    public final String getTitleText(final boolean withPeriod)
    {
        if (this.mainStock == null)
        {
            return "";
        }
        final IndicatorBase2 stock = this.mainStock;
        String price = "";
        String time = "";
        String change = "";
        String period = "";
        if (stock.lastQuote != null)
        {
            // The change figure is (last - change) / |change| with two decimals and a plus sign
            // when it is not negative; a zero change gives a ratio of 0.
            final float ratio = stock.change != 0.0f ? (stock.lastQuote.last - stock.change) / Math.abs(stock.change) : 0.0f;
            final String sign = ratio >= 0.0f ? "+" : "";
            change = sign + NumberFormatter.formatValue(ratio, 2, true, true, false);
            price = NumberFormatter.formatValue(stock.lastQuote.last, stock.decimals, true, false, false);
            // The period text uses the live intraday flag with the selected view and spinner
            // count.
            period = describePeriod(intraday, getSelectedView(), getCustomUnits());
            if (stock.lastQuote.date > 0L)
            {
                // A last quote without a time of day shows its date.
                if ((int) (stock.lastQuote.date % 1000000L) == 0)
                {
                    time = String.valueOf(DateUtils.getDay(stock.lastQuote.date)) + " " + DateUtils.formatMonthName(stock.lastQuote.date);
                }
                else
                {
                    final int offset;
                    // A price offset shows the shifted time with the original in brackets: offset
                    // 2 turns 12:05 into 14:05 (12:05).
                    if ((offset = stock.getPriceOffset(app)) != 0)
                    {
                        final long shifted = DateUtils.addTimeSpan(stock.lastQuote.date, 0, 0, offset);
                        final String local = String.valueOf(DateUtils.getHour(shifted)) + ":" + DateUtils.formatMinute(shifted);
                        time = local + " (" + String.valueOf(DateUtils.getHour(stock.lastQuote.date)) + ":" + DateUtils.formatMinute(stock.lastQuote.date) + ")";
                    }
                    else
                    {
                        time = String.valueOf(DateUtils.getHour(stock.lastQuote.date)) + ":" + DateUtils.formatMinute(stock.lastQuote.date);
                    }
                }
            }
        }
        // Format: optional code and dash, name, price with the change in brackets, optional
        // period, then time, separated by runs of spaces.
        return (stock.code != null && stock.code.length() > 0 ? stock.code + " - " : "") + stock.name + "    "
                + price + " (" + change + ")    " + (withPeriod ? period + "  " : "") + time;
    }

    /**
     * Renders all charts showing the main stock side by side, ordered by window position.
     */
    public final Image renderStockImage(final float width, final float height)
    {
        Image image;
        try
        {
            // Any exception from createImage yields null.
            image = this.createImage((int) width, (int) height);
        }
        catch (Exception ex)
        {
            return null;
        }
        Graphics graphics;
        if ((graphics = image.getGraphics()) != null && mainStock != null)
        {
            graphics.setFont(FontManager.INSTANCE.getFont(3, 1));
            final ListStack list = new ListStack();
            // Collects other visible non-alert windows with the same stock code, kept sorted by
            // container x by an insertion step that places equal x after the existing entries.
            for (int i = 0; i < app.chartFrames.size(); ++i)
            {
                final GraphPanel other;
                if ((other = (GraphPanel) app.chartFrames.get(i)).mainStock != null && !other.isGraphAlert && other.mainStock.code.equals(mainStock.code)
                        && other.container.getLocation().x > -10000 && other.container.getLocation().x != 3000)
                {
                    int j = 0;
                    while (j < list.size())
                    {
                        if (((GraphPanel) list.get(j)).container.getLocation().x <= other.container.getLocation().x)
                        {
                            ++j;
                            continue;
                        }
                        list.add(j, other);
                        break;
                    }
                    if (j == list.size())
                    {
                        list.add(other);
                    }
                }
            }
            // Each window renders into an equal slice: three windows at width 900 give 300-pixel
            // images at x 0, 300 and 600.
            for (int k = 0; k < list.size(); ++k)
            {
                graphics.drawImage(((GraphPanel) list.get(k)).renderChartImage(Math.round(width / list.size()), Math.round(height), true), Math.round(k * width / list.size()), 0, this);
            }
            // The shared title spans the whole image and leaves out the period.
            drawTitleBar(graphics, width, true);
            graphics.dispose();
            return image;
        }
        return null;
    }

    private void drawTitleBar(final Graphics graphics, final float width, final boolean shared)
    {
        graphics.setColor(scaleText);
        final Font font = getFont();
        graphics.setFont(FontManager.INSTANCE.getFont(6, 1));
        final String title = getTitleText(!shared);
        final int titleWidth = graphics.getFontMetrics().stringWidth(title);
        final int leftWidth = graphics.getFontMetrics().stringWidth("");
        final String right = "";
        final int rightWidth = graphics.getFontMetrics().stringWidth(right);
        int left;
        int end;
        // The title is centred between left and end at left + (end - left - title width) / 2; when
        // the side texts leave no room, they are skipped and the full width is used.
        if (titleWidth + leftWidth + 20 > (int) width)
        {
            left = 0;
            end = (int) width;
        }
        else if (titleWidth + leftWidth + rightWidth + 20 > (int) width)
        {
            graphics.drawString("", 10, FontManager.ascents[1] + 2);
            left = leftWidth + 10;
            end = (int) width;
        }
        else
        {
            graphics.drawString("", 10, FontManager.ascents[1] + 2);
            graphics.drawString(right, (int) width - 10 - graphics.getFontMetrics().stringWidth(right), FontManager.ascents[1] + 2);
            left = leftWidth + 10;
            end = (int) width - 10 - rightWidth;
        }
        graphics.drawString(title, left + (end - left - graphics.getFontMetrics().stringWidth(title)) / 2, FontManager.ascents[1] + 2);
        // The panel's font is restored after drawing.
        graphics.setFont(font);
    }

    /**
     * Renders this chart to an image.
     *
     * @param shared true when the image is part of a combined image (only the period is drawn as header)
     */
    public final Image renderChartImage(final float width, final float height, final boolean shared)
    {
        Image image;
        try
        {
            image = this.createImage((int) width, (int) height);
        }
        catch (Exception ex)
        {
            return null;
        }
        Graphics graphics;
        if ((graphics = image.getGraphics()) == null)
        {
            return null;
        }
        graphics.setFont(FontManager.INSTANCE.getFont(3, 1));
        graphics.setColor(scaleBackground);
        graphics.fillRect(0, 0, (int) width, (int) height);
        // A standalone image gets the full title bar; a shared one only a centred period line one
        // font height lower.
        if (!shared)
        {
            drawTitleBar(graphics, width, false);
        }
        else
        {
            graphics.setColor(scaleText);
            final Font font = getFont();
            graphics.setFont(FontManager.INSTANCE.getFont(5, 1));
            final String s = describePeriod(intraday, getSelectedView(), getCustomUnits());
            graphics.drawString(s, ((int) width - graphics.getFontMetrics().stringWidth(s)) / 2 - 5, FontManager.heights[1] + FontManager.ascents[1] + 2);
            graphics.setFont(font);
        }
        final float plotWidth = (int) width - 2;
        // The plot height is the image height minus the date-scale panel and one header line, and
        // one more line when shared.
        int plotHeight = (int) height - chartPanel.getSize().height - (FontManager.heights[1] + 2);
        int y = FontManager.heights[1] + 2;
        if (shared)
        {
            plotHeight -= FontManager.heights[1];
            y += FontManager.heights[1];
        }
        // Panels keep their on-screen share: a panel 300 pixels high in a 600-pixel area, title
        // excluded, gets 200 of a 400-pixel plot.
        final int totalHeight = getSize().height - (titleScroll.isVisible() ? titleScroll.getSize().height + 4 : 0);
        for (int i = 0; i < chartList.size(); ++i)
        {
            final ChartPanel3 chart = (ChartPanel3) chartList.get(i);
            if (!selectionMode || chart == focusedChart)
            {
                final int chartHeight = (int) ((float) chart.getSize().height / totalHeight * plotHeight);
                chart.paintToImage(plotWidth, chartHeight, graphics, y);
                y += chartHeight;
            }
        }
        // The date-scale image is drawn below the panels, its width reduced by the scale margins
        // on each side.
        final float left = plotWidth - (useLeftScale ? ScaleCanvas.scaleWidth : 2.0f);
        final float right = useRightScale ? ScaleCanvas.scaleWidth : 2.0f;
        final Image scaleImage;
        if ((scaleImage = chartPanel.renderImage(left - right)) != null)
        {
            graphics.drawImage(scaleImage, 1 + (useLeftScale ? ScaleCanvas.scaleWidth : 2), y, chartPanel);
        }
        return image;
    }

    /**
     * Returns the index in the data times of the bar at the given index in all bar times.
     */
    public final int toDisplayIndex(final int n)
    {
        int index;
        // Maps an allTimes index back to dataTimes by binary search; a -1 result maps to the last
        // data index.
        if ((index = ChartController.binarySearch(dataTimes, 0, dataTimes.length - 1, allTimes[n], 1)) == -1)
        {
            index = dataTimes.length - 1;
        }
        return index;
    }

    /**
     * Returns the index in all bar times of the data bar at the given index, searching from the given start.
     */
    public final int toAllIndex(final int from, final int n)
    {
        int index;
        // Searches from the given allTimes index onward; a -1 result maps to the last bar.
        if ((index = ChartController.binarySearch(allTimes, from, allTimes.length - 1, dataTimes[n], 1)) == -1)
        {
            index = allTimes.length - 1;
        }
        return index;
    }

    /**
     * Converts a period code into a chart period.
     */
    public static ChartPeriod toChartPeriod(final boolean isIntradayPeriod, final int period, final int count)
    {
        final ChartPeriod chartPeriod = new ChartPeriod();
        if (isIntradayPeriod)
        {
            // -4 is the custom minutes code and keeps its count; -5 and 0 always use 1 unit; -2
            // and -3 keep the count.
            if (period == -4)
            {
                chartPeriod.setPeriod(-4);
                chartPeriod.setNbunits(count);
            }
            else if (period == -5)
            {
                chartPeriod.setPeriod(-5);
                chartPeriod.setNbunits(1);
            }
            else if (period == -2)
            {
                chartPeriod.setPeriod(-2);
                chartPeriod.setNbunits(count);
            }
            else if (period == -3)
            {
                chartPeriod.setPeriod(-3);
                chartPeriod.setNbunits(count);
            }
            else if (period == 0)
            {
                chartPeriod.setPeriod(0);
                chartPeriod.setNbunits(1);
            }
            else if (period % 60 == 0)
            {
                chartPeriod.setPeriod(2);
                chartPeriod.setNbunits(period / 60);
            }
            else
            {
                // Minutes listed in minuteIntervals become unit 1; others, such as 45 when it is
                // not listed, become custom -4 with a count of 45.
                boolean found = false;
                for (int j = 0; !found && j < ChartDefaults.minuteIntervals.length; ++j)
                {
                    if (ChartDefaults.minuteIntervals[j] == period)
                    {
                        found = true;
                        chartPeriod.setPeriod(1);
                        chartPeriod.setNbunits(period);
                    }
                }
                if (!found)
                {
                    chartPeriod.setPeriod(-4);
                    chartPeriod.setNbunits(period);
                }
            }
        }
        else if (period == -6)
        {
            chartPeriod.setPeriod(-6);
            chartPeriod.setNbunits(count);
        }
        else if (period == 1)
        {
            chartPeriod.setPeriod(3);
            chartPeriod.setNbunits(1);
        }
        else if (period == 7)
        {
            chartPeriod.setPeriod(4);
            chartPeriod.setNbunits(1);
        }
        else if (period == 30)
        {
            chartPeriod.setPeriod(5);
            chartPeriod.setNbunits(1);
        }
        else if (period == 90)
        {
            chartPeriod.setPeriod(6);
            chartPeriod.setNbunits(1);
        }
        else if (period == 365)
        {
            chartPeriod.setPeriod(7);
            chartPeriod.setNbunits(1);
        }
        else
        {
            chartPeriod.setPeriod(-6);
            chartPeriod.setNbunits(period);
        }
        return chartPeriod;
    }

    /**
     * Returns the chart period of the selected date-scale item.
     */
    public final ChartPeriod getChartPeriod()
    {
        final ChartPeriod chartPeriod = new ChartPeriod();
        // Tests items by identity; the fallback uses intradayUnit directly, which shares its
        // numbering with toChartPeriod's units, with the count from getBarUnits.
        if (dateScaleCombo.getSelectedItem() == ticksItem)
        {
            chartPeriod.setPeriod(-2);
            chartPeriod.setNbunits(getCustomUnits());
        }
        else if (dateScaleCombo.getSelectedItem() == volumeItem)
        {
            chartPeriod.setPeriod(-3);
            chartPeriod.setNbunits(getCustomUnits());
        }
        else if (dateScaleCombo.getSelectedItem() == minutesItem)
        {
            chartPeriod.setPeriod(-4);
            chartPeriod.setNbunits(getBarUnits());
        }
        else if (dateScaleCombo.getSelectedItem() == tickByTickItem)
        {
            chartPeriod.setPeriod(-5);
            chartPeriod.setNbunits(1);
        }
        else if (dateScaleCombo.getSelectedItem() == xDailyItem)
        {
            chartPeriod.setPeriod(-6);
            chartPeriod.setNbunits(getCustomUnits());
        }
        else
        {
            chartPeriod.setPeriod(intradayUnit);
            chartPeriod.setNbunits(getBarUnits());
        }
        return chartPeriod;
    }

    /**
     * Returns the date-scale index matching the given chart period, or 0.
     */
    private static int periodIndex(final ChartPeriod period)
    {
        // Returns the first matching intraday item: unit 1 with 15 units finds the 15-minute item,
        // unit 2 with 2 units the 120-minute item, and -4 the custom item.
        if (period.isIntraday())
        {
            for (int i = 0; i < intradayPeriods.length; ++i)
            {
                if (intradayPeriods[i] == -5 && period.getPeriod() == -5)
                {
                    return i;
                }
                if (intradayPeriods[i] == -2 && period.getPeriod() == -2)
                {
                    return i;
                }
                if (intradayPeriods[i] == -3 && period.getPeriod() == -3)
                {
                    return i;
                }
                if (intradayPeriods[i] == -4 && period.getPeriod() == -4)
                {
                    return i;
                }
                if (intradayPeriods[i] == 0 && period.getPeriod() == 0)
                {
                    return i;
                }
                if (intradayPeriods[i] > 0 && intradayPeriods[i] < 60 && period.getPeriod() == 1 && intradayPeriods[i] == period.getNbunits())
                {
                    return i;
                }
                if (intradayPeriods[i] >= 60 && period.getPeriod() == 2 && intradayPeriods[i] == period.getNbunits() * 60)
                {
                    return i;
                }
            }
        }
        else
        {
            // Daily matches are offset by intradayPeriods.length, which equals dailyStartIndex; no
            // match gives 0, the first combo item.
            for (int j = 0; j < dailyPeriods.length; ++j)
            {
                if (dailyPeriods[j] == -6 && period.getPeriod() == -6)
                {
                    return j + intradayPeriods.length;
                }
                if (dailyPeriods[j] == 1 && period.getPeriod() == 3)
                {
                    return j + intradayPeriods.length;
                }
                if (dailyPeriods[j] == 7 && period.getPeriod() == 4)
                {
                    return j + intradayPeriods.length;
                }
                if (dailyPeriods[j] == 30 && period.getPeriod() == 5)
                {
                    return j + intradayPeriods.length;
                }
                if (dailyPeriods[j] == 90 && period.getPeriod() == 6)
                {
                    return j + intradayPeriods.length;
                }
                if (dailyPeriods[j] == 365 && period.getPeriod() == 7)
                {
                    return j + intradayPeriods.length;
                }
            }
        }
        return 0;
    }

    /**
     * Returns the number of units per bar for the current intraday unit.
     */
    public final int getBarUnits()
    {
        int n;
        // Daily units give 1, like tick and second scales.
        switch (intradayUnit)
        {
            case 0:
                n = 1;
                break;
            case 1:
                n = getBarMinutes();
                break;
            case 2:
                n = getBarHours();
                break;
            default:
                n = 1;
                break;
        }
        return n;
    }

    private void layoutChartPanel()
    {
        containerPanel.removeAll();
        final GridBagLayout layout = new GridBagLayout();
        final GridBagConstraints constraints = new GridBagConstraints();
        containerPanel.setLayout(layout);
        containerPanel.setBackground(scaleBackground);
        constraints.fill = 1;
        constraints.weighty = 1.0;
        constraints.weightx = 1.0;
        // Side insets equal the scale widths in use, or 2 pixels, so the date labels line up with
        // the plots above.
        constraints.insets = new Insets(0, useLeftScale ? ScaleCanvas.scaleWidth : 2, 0, useRightScale ? ScaleCanvas.scaleWidth : 2);
        layout.setConstraints(chartPanel, constraints);
        containerPanel.add(chartPanel);
        containerPanel.validate();
    }

    /**
     * Computes the bar X positions for the given plot width and lays out the date scale labels.
     */
    public final void layoutBars(final float pixelWidth)
    {
        this.pixelWidth = pixelWidth;
        float offset = 0.0f;
        float total = 0.0f;
        // Sums the visible weights, then scales them into the width minus a 5-pixel margin on each
        // side.
        for (int k = this.firstBar; k <= lastBar; ++k)
        {
            total += barWeights[k];
        }
        final int[] xs = new int[endVisibleIndex - this.firstVisibleIndex + 1];
        final int[] allXs = new int[lastBar - this.firstBar + 1];
        final int[] widths = new int[endVisibleIndex - this.firstVisibleIndex + 1];
        final float scale = (pixelWidth - 10.0f) / total;
        int bar = this.firstBar;
        int data = this.firstVisibleIndex;
        for (; bar <= lastBar; ++bar)
        {
            // Each bar centre sits in the middle of its weighted slot: three bars of weight 1 at
            // width 310 give scale 100, centres 55, 155 and 255, each 100 wide.
            allXs[bar - this.firstBar] = 5 + Math.round((offset + barWeights[bar] / 2.0f) * scale);
            offset += barWeights[bar];
            // dataTimes is walked in step with allTimes, which relies on firstBar being the
            // allTimes position of firstVisibleIndex, as setVisibleRange sets it.
            if (dataTimes[data] == allTimes[bar])
            {
                xs[data - this.firstVisibleIndex] = allXs[bar - this.firstBar];
                widths[data - this.firstVisibleIndex] = Math.round((pixelWidth - 10.0f) * barWeights[bar] / total);
                ++data;
            }
        }
        barXs = xs;
        visibleXs = allXs;
        barWidths = widths;
        // The label lists are recreated on every layout.
        final ChartPanel2 scalePanel = this.chartPanel;
        final GraphPanel graph = scalePanel.model;
        graph.secondaryList = new ListStack();
        graph.secondaryRefs = new ListStack();
        scalePanel.minorLabels = new ListStack();
        scalePanel.majorLabels = new ListStack();
        scalePanel.minorXs = new ListStack();
        scalePanel.majorXs = new ListStack();
        int labelStep = 0;
        int changeCount = 0;
        int level = 7;
        final int unit = graph.intradayUnit;
        // minLevel is the finest label level for the unit: units 4 to 6 drop by one and 7 by two,
        // so yearly bars start at level 5 and weekly bars at 3.
        int minLevel = unit;
        if (minLevel > 6)
        {
            minLevel--;
        }
        if (minLevel >= 4)
        {
            minLevel--;
        }
        // pick the finest label level whose labels still fit into the width
        for (int l = 6; l >= minLevel; l--)
        {
            int changes = 0;
            // A level counts changes only when the first and last visible times differ after
            // rounding to it; at the bar's own unit every bar counts as a change.
            if (ChartPanel2.roundTime(unit, l, graph.displayTimes[graph.firstBar], graph.getBarUnits()) != ChartPanel2.roundTime(unit, l, graph.displayTimes[graph.lastBar], graph.getBarUnits()))
            {
                int value = ChartPanel2.extractField(unit, l, graph.displayTimes[graph.firstBar]);
                if (unit <= 3 && unit == l)
                {
                    changes = graph.lastBar - graph.firstBar;
                }
                else
                {
                    for (int i = graph.firstBar + 1; i <= graph.lastBar; i++)
                    {
                        final int field;
                        if ((field = ChartPanel2.extractField(unit, l, graph.displayTimes[i])) != value)
                        {
                            changes++;
                            value = field;
                        }
                        // On second scales, after a whole minute the next 59 bars are skipped when
                        // the bar 60 ahead is still the same day, so counting takes one step per
                        // minute.
                        if (!graph.isTicksByTickSelected() && !graph.isTicksSelected() && !graph.isVolumeSelected() && l > 0 && minLevel == 0
                                && (int) (graph.displayTimes[i] % 100L) == 0 && i + 60 < graph.displayTimes.length
                                && DateUtils.toDateInt(graph.displayTimes[i]) == DateUtils.toDateInt(graph.displayTimes[i + 60]))
                        {
                            i += 59;
                        }
                    }
                }
            }
            final int step;
            // step = 1 + changes × tick step / width, so 20 changes with tick step 30 at width 300
            // give 3. A step of 4 or more, or changes divided by step times the coarser level's
            // changes falling below 3, ends the search.
            if ((step = (int) (1.0f + changes * ChartPanel2.getTickStep(l) / pixelWidth)) >= 4 || step != 1 && changeCount != 0 && changes / (step * changeCount) < 3)
            {
                break;
            }
            labelStep = step;
            level = l;
            changeCount = changes;
        }
        // level stays 7 when even the coarsest level fails, and then no labels are drawn.
        if (level < 7)
        {
            scalePanel.drawLabels(6, graph.firstBar, graph.lastBar, -1, (int) pixelWidth + 1 + 3, unit, minLevel, level, labelStep);
        }
    }

    /**
     * Returns the index in all bar times of the last data bar.
     */
    public final int lastDataBar()
    {
        int index;
        // Maps the last real bar into allTimes; -1 maps to the last bar.
        if ((index = ChartController.binarySearch(allTimes, 0, allTimes.length - 1, dataTimes[lastIndex], 0)) == -1)
        {
            index = allTimes.length - 1;
        }
        return index;
    }

    /**
     * Clears the selection, refreshes the charts and resets their cursor.
     */
    public final void clearAndRefresh()
    {
        clearSelection();
        for (int i = 0; i < chartList.size(); ++i)
        {
            final ChartPanel3 chart;
            (chart = (ChartPanel3) chartList.get(i)).refreshIfNeeded();
            chart.setCursor(ChartController.arrowCursor);
        }
    }

    /**
     * Appends a chart panel to the chart list.
     */
    public final void addChart(final ChartPanel3 chart)
    {
        chartList.add(chart);
        // position records the list index at append time; placeIndicator adjusts positions when
        // inserting.
        chart.position = chartList.size() - 1;
    }

    public final void removeChart(final ChartPanel3 chart)
    {
        chartList.remove(chart);
    }

    /**
     * Repaints every chart panel and the date scale.
     */
    public final void repaintAll()
    {
        for (int i = 0; i < chartList.size(); ++i)
        {
            ((ChartPanel3) chartList.get(i)).repaint();
        }
        chartPanel.repaint();
    }

    /**
     * Checks whether this chart follows the currently selected graph.
     */
    public final boolean isActiveGraph()
    {
        if (app.activeChartFrame == null)
        {
            return false;
        }
        // In secondary mode, mode 100 always follows, and mode 103 only for the active window
        // itself.
        if (secondaryMode)
        {
            if (mode == 100 || mode == 103 && this == app.activeChartFrame)
            {
                return true;
            }
        }
        else
        {
            if (this == app.activeChartFrame)
            {
                return true;
            }
            // A linked window follows only with the same stock code and while showing. It follows
            // an intraday active window when it is daily itself; otherwise the active one must not
            // be daily while this one is intraday, and its period code must not exceed this one's:
            // active 15 minutes and this 60 minutes follow.
            if ((app.activeChartFrame == this || app.linkAll || alwaysShow) && mainStock != null && !isGraphAlert
                    && app.activeChartFrame.mainStock != null && mainStock.code.equals(app.activeChartFrame.mainStock.code) && container.isShowing())
            {
                return app.activeChartFrame.intraday && !intraday ? true
                        : (app.activeChartFrame.intraday || !intraday) && app.activeChartFrame.getSelectedView() <= getSelectedView();
            }
        }
        return false;
    }

    /**
     * Sets the visible data range and refreshes all charts.
     *
     * @param updateFirstDate true to always store the first visible date in the period settings
     */
    public final void setVisibleRange(int first, final int end, final int level, final boolean updateFirstDate)
    {
        synchronized (syncLock)
        {
            // Caps the span at 50000 bars by moving the start forward, then clamps the start at 0.
            if (end - first > 50000)
            {
                first = end - 50000;
            }
            if (first < 0)
            {
                first = 0;
            }
            if (hasAllQuotes())
            {
                // Moves the start back so at least two real quotes stay in view.
                for (; dataTimes[first] > quoteSeries[0][quoteSeries[0].length - 2].date && first > 0; first--)
                {
                }
            }
            // Panels recompute their values only when the start moved.
            if (this.firstVisibleIndex != first)
            {
                for (int i = 0; i < chartList.size(); ++i)
                {
                    ((ChartPanel3) chartList.get(i)).needsRecalc = true;
                }
            }
            this.firstVisibleIndex = first;
            this.endVisibleIndex = end;
            if (!hasAllQuotes())
            {
                invalidateCharts(level);
            }
            else
            {
                // firstBar and lastBar locate the visible data bars in allTimes, and rangeStart
                // the last real bar, searched from firstVisibleIndex.
                firstBar = Math.max(0, ChartController.binarySearch(allTimes, firstVisibleIndex, allTimes.length - 1, dataTimes[firstVisibleIndex], 0));
                lastBar = Math.max(0, ChartController.binarySearch(allTimes, Math.max(endVisibleIndex, firstBar), allTimes.length - 1, dataTimes[endVisibleIndex], 0));
                rangeStart = Math.max(0, ChartController.binarySearch(allTimes, firstVisibleIndex, allTimes.length - 1, dataTimes[lastIndex], 0));
                totalWeight = 0.0f;
                for (int j = firstBar; j <= lastBar; ++j)
                {
                    totalWeight += barWeights[j];
                }
                int previous = -1;
                visibleBarGroups = 0;
                // Counts hour changes on intraday scales and month changes on daily ones; on
                // second scales 59 bars are skipped after each whole minute.
                for (int k = firstBar; k <= lastBar; ++k)
                {
                    final int value;
                    if ((value = intraday ? DateUtils.getHour(allTimes[k]) : DateUtils.getMonth(allTimes[k])) != previous)
                    {
                        visibleBarGroups++;
                        previous = value;
                    }
                    if (!isTicksByTickSelected() && !isTicksSelected() && !isVolumeSelected() && intradayUnit == 0 && (int) (allTimes[k] % 100L) == 0)
                    {
                        k += 59;
                    }
                }
                if (mainStock != null)
                {
                    int firstQuote;
                    if ((firstQuote = ChartController.binarySearchQuotes(quoteSeries[0], 0, quoteSeries[0].length - 1, dataTimes[firstVisibleIndex], 1)) == -1)
                    {
                        firstQuote = quoteSeries[0].length - 1;
                    }
                    // The stored first date is updated when forced, when the view does not start
                    // at the first quote, or when the stored date is later than the first quote; a
                    // start at the first quote otherwise keeps an earlier stored date.
                    if (updateFirstDate || firstQuote != 0 || periodSettings.elapsedTicks > quoteSeries[0][0].date)
                    {
                        periodSettings.elapsedTicks = quoteSeries[0][firstQuote].date;
                    }
                    int endQuote;
                    if ((endQuote = ChartController.binarySearchQuotes(quoteSeries[0], 0, quoteSeries[0].length - 1, dataTimes[endVisibleIndex], 1)) == -1)
                    {
                        endQuote = quoteSeries[0].length - 1;
                    }
                    periodSettings.totalTicks = quoteSeries[0][endQuote].date;
                    if (quoteSeries[0] != null && quoteSeries[0].length > 0)
                    {
                        // ready records whether the last quote is in view and barCount how many
                        // future bars follow it: an end 3 bars past the last quote gives 3.
                        periodSettings.ready = quoteSeries[0][quoteSeries[0].length - 1].date <= dataTimes[endVisibleIndex];
                        periodSettings.barCount = 0;
                        int index = endVisibleIndex;
                        while (index >= 0 && dataTimes[index] > quoteSeries[0][quoteSeries[0].length - 1].date)
                        {
                            index--;
                            periodSettings.barCount++;
                        }
                    }
                    // cursor is the span in data bars.
                    periodSettings.cursor = endVisibleIndex - firstVisibleIndex;
                }
                // Layout reuses the last pixelWidth; the scroll bar then gets the new position and
                // extent over all bars.
                layoutBars(pixelWidth);
                invalidateCharts(level);
                visibleBars = lastBar - this.firstBar;
                scrollBar.setRangeSilently(this.firstBar, lastBar - this.firstBar + 1, 0, allTimes.length);
            }
        }
    }

    /**
     * Pans the visible range horizontally and the chart's value range vertically by a mouse drag.
     */
    public final void dragBars(final ChartPanel3 chart, final int x, final int y)
    {
        boolean changed = false;
        final int savedVisibleBars = visibleBars;
        // The snap index is relative to firstBar, so delta is the bar movement since the previous
        // step.
        final int index = getSnapIndex(x, true);
        final float value = chart.valueAt((float) y, 0);
        final int delta;
        if ((delta = index - dragStartIndex) != 0)
        {
            int shift;
            // Moving toward later bars is limited so the start stays before the last real bar.
            // When the end would pass allTimes, future bars are added: barCount becomes the needed
            // count, position rises to at least that, cursor grows by the difference and the bars
            // are rebuilt.
            if (delta < 0)
            {
                shift = Math.max(firstBar - lastDataBar() + 1, delta);
                if (lastBar - shift >= allTimes.length)
                {
                    final int extended = periodSettings.barCount;
                    periodSettings.barCount = lastBar - shift - lastDataBar();
                    periodSettings.position += Math.max(0, periodSettings.barCount - periodSettings.position);
                    periodSettings.cursor += periodSettings.barCount - extended;
                    rebuildBars(false, 0, true);
                }
            }
            else
            {
                // Moving toward earlier bars is limited to firstBar, so the start never drops
                // below 0.
                shift = Math.min(firstBar, delta);
            }
            final int previousFirst = this.firstVisibleIndex;
            this.firstVisibleIndex = toDisplayIndex(firstBar - shift);
            // If the data index did not move although the bars did, the start steps back one so
            // the drag still progresses.
            if (previousFirst == this.firstVisibleIndex && shift > 0 && this.firstVisibleIndex > 0)
            {
                this.firstVisibleIndex--;
            }
            this.firstVisibleIndex = Math.max(0, Math.min(this.firstVisibleIndex, lastIndex - 1));
            // The end keeps the saved bar count from the new start, clamped so at least one bar
            // follows the start.
            final int endBar = toAllIndex(0, this.firstVisibleIndex) + visibleBars;
            lastBar = Math.min(allTimes.length - 1, Math.max(firstBar + 1, endBar));
            endVisibleIndex = toDisplayIndex(lastBar);
            endVisibleIndex = Math.max(this.firstVisibleIndex + 1, Math.min(endVisibleIndex, dataTimes.length - 1));
            changed = true;
            customFirst = true;
            prevCustomFirst = true;
        }
        // Vertical panning starts once the value moved more than 1% of the visible range.
        if (Math.abs(value - dragStartPrice) > (chart.valueRange.high - chart.valueRange.low) / 100.0f)
        {
            // The first vertical step locks the scale to the current range and deselects the reset
            // button.
            if (!chart.scaleLocked)
            {
                resetScaleButton.selected = false;
                resetScaleButton.repaint();
                chart.scaleLocked = true;
                chart.manualScale = false;
                chart.zoomOut = 0.05f;
                chart.zoomIn = 0.05f;
                chart.minBound = chart.valueRange.low;
                chart.maxBound = chart.valueRange.high;
            }
            // The bounds shift by the value difference so the plot follows the pointer: a range of
            // 100 to 200 dragged by 3 becomes 97 to 197.
            chart.minBound -= value - dragStartPrice;
            chart.maxBound -= value - dragStartPrice;
            changed = true;
        }
        if (changed)
        {
            // The anchors are reset after the update so the next step measures from here;
            // visibleBars is restored because setVisibleRange recomputes it.
            setVisibleRange(this.firstVisibleIndex, endVisibleIndex, 0, true);
            dragStartIndex = getSnapIndex(x, true);
            dragStartPrice = chart.valueAt((float) y, 0);
            visibleBars = savedVisibleBars;
        }
    }

    /**
     * Extends the visible range from the drag anchor to the given offset.
     */
    public final void scrollBy(final int n)
    {
        int first = this.firstVisibleIndex;
        int end = this.endVisibleIndex;
        final int target;
        // The window spans from the anchor to the pointer's data index in either direction; a
        // start after the second-to-last quote keeps the old start.
        if ((target = n + first) != dragAnchor)
        {
            end = Math.max(target, dragAnchor);
            int min = Math.min(target, dragAnchor);
            if (hasAllQuotes() && dataTimes[min] > quoteSeries[0][quoteSeries[0].length - 2].date)
            {
                min = first;
            }
            first = min;
        }
        // Scale locks are cleared and the start is marked custom before the window is applied.
        resetCharts(false, false);
        customFirst = true;
        prevCustomFirst = true;
        setVisibleRange(first, end, 0, true);
    }

    /**
     * Zooms in by the given factor.
     */
    public final void zoomIn(final int factor)
    {
        final int first = this.firstVisibleIndex;
        int end;
        // Windows of two bars or less are not narrowed.
        if ((end = this.endVisibleIndex) - first <= 1)
        {
            return;
        }
        if (hasAllQuotes())
        {
            // Keeps about one factor-th of the bars at the end: first 0, end 99 and factor 2 give
            // 50 to 99.
            final int max = Math.max(1, (end - first + 1) / factor);
            int min;
            // With future bars in view, end and start both move in proportion so the last real bar
            // stays inside.
            if (end > lastIndex)
            {
                final int newEnd = Math.max(lastIndex, (int) (end - (float) max * (end - lastIndex + 1) / (end - first + 1)) - 1);
                min = Math.min(lastIndex - 1, (int) (first + (float) max * (lastIndex - first + 1) / (end - first + 1)) + 1);
                end = newEnd;
            }
            else
            {
                min = Math.min(end - 1, first + max);
            }
            // A start after the second-to-last quote falls back to the old start.
            if (dataTimes[min] > quoteSeries[0][quoteSeries[0].length - 2].date)
            {
                min = first;
            }
            customFirst = true;
            prevCustomFirst = true;
            setVisibleRange(min, end, 0, true);
        }
    }

    /**
     * Zooms out by the given factor.
     */
    public final void zoomOut(final int factor)
    {
        final int first = this.firstVisibleIndex;
        final int end = this.endVisibleIndex;
        // Skipped when all data bars are already in view; spans of 50000 or more are not widened
        // either.
        if (hasAllQuotes() && (end != dataTimes.length - 1 || first != 0))
        {
            if (end - first < 50000)
            {
                int span;
                if ((span = end - first) < factor)
                {
                    span = factor;
                }
                int newFirst;
                // Widens by span / factor on each side and moves overflow at the end to the start:
                // first 50, end 99, factor 2 and 100 bars give 25 to 123, and the end is cut to 99
                // with 24 taken off the start, giving 1 to 99.
                if (span % factor != 0)
                {
                    newFirst = first - (span + 1) / factor;
                }
                else
                {
                    newFirst = first - span / factor;
                }
                int extra = span / factor;
                if (newFirst < 0)
                {
                    extra -= newFirst;
                    newFirst = 0;
                }
                int newEnd;
                if ((newEnd = end + extra) > dataTimes.length - 1)
                {
                    if ((newFirst -= newEnd - dataTimes.length + 1) < 0)
                    {
                        newFirst = 0;
                    }
                    newEnd = dataTimes.length - 1;
                }
                customFirst = true;
                prevCustomFirst = true;
                setVisibleRange(newFirst, newEnd, 0, true);
            }
        }
    }

    /**
     * Finds the index of the data time at or preceding the given time.
     */
    public final int indexOfTime(final long time)
    {
        int index;
        if ((index = ChartController.binarySearch(dataTimes, 0, dataTimes.length - 1, time, 1)) == -1)
        {
            index = dataTimes.length - 1;
        }
        else if (index > 0 && dataTimes[index] > time)
        {
            --index;
        }
        return index;
    }

    /**
     * Returns the main stock quote for the given time.
     */
    public final Quote quoteAt(final long time)
    {
        Quote quote = null;
        if (quoteSeries[0] != null)
        {
            int index;
            if ((index = ChartController.binarySearchQuotes(quoteSeries[0], 0, quoteSeries[0].length - 1, time, 1)) == -1)
            {
                index = quoteSeries[0].length - 1;
            }
            else if (index > 0 && quoteSeries[0][index].date > time && DateUtils.toDateInt(time) == DateUtils.toDateInt(quoteSeries[0][index - 1].date))
            {
                --index;
            }
            quote = quoteSeries[0][index];
        }
        return quote;
    }

    /**
     * Returns the bar offset of the given time from the first visible bar.
     */
    public final int barOffsetAt(final long time)
    {
        int index;
        if ((index = ChartController.binarySearch(allTimes, 0, allTimes.length - 1, time, 1)) == -1)
        {
            index = allTimes.length - 1;
        }
        // Negative when the time lies before the visible start.
        return index - firstBar;
    }

    /**
     * Returns the X position of the given time; far from the visible range it is estimated from the average weight.
     */
    public final int screenXOf(final ChartPanel3 chart, final long time)
    {
        float sum = 0.0f;
        int index;
        if ((index = ChartController.binarySearch(allTimes, 0, allTimes.length - 1, time, 1)) == -1)
        {
            index = allTimes.length - 1;
        }
        else if (index > 0 && DateUtils.toDateInt(allTimes[index]) != DateUtils.toDateInt(time) && DateUtils.toDateInt(allTimes[index - 1]) == DateUtils.toDateInt(time))
        {
            index--;
        }
        float offset;
        // Within 1000 bars of firstBar and with exact weights, the offset sums the weights between
        // firstBar and the bar and adds half the bar's own weight; otherwise averageWeight
        // estimates it. Two weight-1 bars before the bar, totalWeight 10 and plot width 210 give 5
        // + 2.5 × 20 = 55.
        if (ready && Math.abs(firstBar - index) <= 1000)
        {
            for (int i = Math.min(firstBar, index); i < Math.max(firstBar, index); ++i)
            {
                sum += barWeights[i];
            }
            if (index < firstBar)
            {
                offset = -(sum - barWeights[index] / 2.0f);
            }
            else
            {
                offset = sum + barWeights[index] / 2.0f;
            }
        }
        else
        {
            final float estimate = Math.abs(firstBar - index) * averageWeight;
            if (index < firstBar)
            {
                offset = -(estimate - averageWeight / 2.0f);
            }
            else
            {
                offset = estimate + averageWeight / 2.0f;
            }
        }
        return 5 + Math.round(offset * (chart.plotWidth - 10.0f) / totalWeight);
    }

    /**
     * Returns the offset of the bar closest to the given X position.
     *
     * @param allBars true to search all bars, false to search data bars only
     */
    public final int getSnapIndex(final int x, final boolean allBars)
    {
        // allBars picks the centres of all visible bars from firstBar, otherwise the data bar
        // centres from firstVisibleIndex; the result is relative to that start, unlike timeAt, and
        // 0 without a layout.
        final int[] array = allBars ? visibleXs : barXs;
        final int first = allBars ? firstBar : firstVisibleIndex;
        final int last = allBars ? lastBar : endVisibleIndex;
        int index = 0;
        if (array != null && array.length != 0)
        {
            if (x > array[0])
            {
                int i;
                for (i = 1; i <= last - first; ++i)
                {
                    if (Math.abs(array[i - 1] - x) < Math.abs(array[i] - x))
                    {
                        index = i - 1;
                        break;
                    }
                }
                if (i > last - first)
                {
                    index = last - first;
                }
                return index;
            }
            index = 0;
            return index;
        }
        return 0;
    }

    /**
     * Scrolls so that the given bar becomes the first visible bar, keeping the number of visible bars.
     */
    public final void scrollTo(final int n)
    {
        synchronized (syncLock)
        {
            final int savedVisibleBars = this.visibleBars;
            final int previousFirst = this.firstVisibleIndex;
            // Without full quotes nothing moves.
            if (!hasAllQuotes())
            {
                return;
            }
            final int delta;
            if ((delta = firstBar - n) == 0)
            {
                return;
            }
            int shift;
            // Moving to later bars is limited by the last real bar and by the end of allTimes;
            // moving earlier stops at bar 0.
            if (delta < 0)
            {
                final int limit = Math.max(firstBar - lastDataBar() + 1, delta);
                shift = Math.max(lastBar - allTimes.length + 1, limit);
            }
            else
            {
                shift = Math.min(firstBar, delta);
            }
            int first = toDisplayIndex(firstBar - shift);
            if (previousFirst == first && shift > 0 && first > 0)
            {
                first--;
            }
            int newFirst = Math.max(0, Math.min(first, lastIndex - 1));
            final int endBar = toAllIndex(0, newFirst) + visibleBars;
            int newEnd;
            // Over 50000 bars, moving earlier trims the end and moving later trims the start.
            if ((newEnd = Math.max(newFirst + 1, Math.min(toDisplayIndex(Math.min(allTimes.length - 1, Math.max(firstBar + 1, endBar))), dataTimes.length - 1))) - newFirst > 50000)
            {
                if (shift > 0)
                {
                    newEnd = newFirst + 50000;
                }
                else
                {
                    newFirst = newEnd - 50000;
                }
            }
            customFirst = true;
            prevCustomFirst = true;
            setVisibleRange(newFirst, newEnd, 0, true);
            // visibleBars is restored after setVisibleRange recomputes it, keeping the window
            // width.
            this.visibleBars = savedVisibleBars;
        }
    }

    public final void clearSelection()
    {
        this.dragActive = false;
        this.selectedDrawing = null;
        this.dragState = 0;
    }

    public final void clearCursor(final boolean b)
    {
        // Panels are refreshed only when a cursor draw is pending and b asks for it; every cursor
        // returns to the arrow.
        final boolean refresh = this.cursorPending && b;
        this.cursorPending = false;
        this.clearSelection();
        for (int i = 0; i < this.chartList.size(); ++i)
        {
            final ChartPanel3 chart = (ChartPanel3) this.chartList.get(i);
            if (refresh)
            {
                chart.refreshIfNeeded();
            }
            chart.setCursor(ChartController.arrowCursor);
        }
    }

    /**
     * Reloads the charts for the current stocks; when there are none, restores the controls.
     */
    private void applyChanges(final boolean first, final boolean second, final boolean third)
    {
        // Modes 32, 33 and 34 fall back to mode 11 first, as in applyStocks.
        if (this.mode == 33 || this.mode == 32 || this.mode == 34)
        {
            this.app.setMode(11);
        }
        int count = 0;
        for (int j = 0; j < this.stocks.length; ++j)
        {
            if (this.stocks[j] != null)
            {
                ++count;
            }
        }
        if (count > 0)
        {
            // Compacts the filled slots into parallel stock and slot arrays: filled slots 0 and 2
            // give two stocks with slots 0 and 2.
            final IndicatorBase2[] selected = new IndicatorBase2[count];
            final int[] slots = new int[count];
            int pos = 0;
            for (int l = 0; l < this.stocks.length; ++l)
            {
                if (this.stocks[l] != null)
                {
                    selected[pos] = this.stocks[l];
                    slots[pos] = l;
                    ++pos;
                }
            }
            // When openStockCharts returns false, the current combo selections are committed
            // directly, as updatePeriodState would.
            if (!this.app.openStockCharts(selected, slots, first, second, this, null, true, third, 0, null))
            {
                this.startDataIndex = this.startDataCombo.getSelectedIndex();
                this.dateScaleIndex = this.dateScaleCombo.getSelectedIndex();
                this.lastCustomUnits = this.customUnits;
                this.wasIntraday = this.intraday;
                this.prevCustomFirst = this.customFirst;
            }
            return;
        }
        // With no stocks, the start is recomputed and the controls are synced from the committed
        // state.
        this.computeStartRange(null, false);
        this.syncControls();
    }

    /**
     * Selects the date scale nearest to the period of the given drawing object.
     *
     * @return true if a quotes reload occurred
     */
    public final boolean applyObjectType(final DrawObject drawing)
    {
        // layerId is read as a period code and matched in the intraday table when selected is set,
        // in the daily table otherwise.
        int index = nearestIndex(drawing.layerId, drawing.selected ? intradayPeriods : dailyPeriods);
        int units = this.customUnits;
        // An intraday period without an exact item uses the custom minutes item with layerId
        // units, so 45 with no 45-minute item selects custom 45.
        if (drawing.selected && intradayPeriods[index] != drawing.layerId)
        {
            index = ChartDefaults.defaultZoomLevels.length;
            units = drawing.layerId;
        }
        // Daily indices are shifted by dailyStartIndex, and the change is applied with anchored
        // set.
        return this.setPeriodIndex(index + (drawing.selected ? 0 : dailyStartIndex), units, true, true);
    }

    /**
     * Removes the indicators of types 43, 53 and 45, which do not apply to tick scales.
     */
    private void clearLineSelections()
    {
        final ListStack list = (ListStack) chartList.clone();
        for (int i = 0; i < list.size(); ++i)
        {
            final ChartPanel3 chart;
            // A panel whose main indicator has one of these types is removed whole; otherwise
            // matching indicators are removed one by one. Copies are iterated so removals cannot
            // disturb the loops.
            if ((chart = (ChartPanel3) list.get(i)).selectedIndicator != null
                    && (chart.selectedIndicator.type.equals("43") || chart.selectedIndicator.type.equals("53") || chart.selectedIndicator.type.equals("45")))
            {
                chart.removeFromChart(false);
            }
            else
            {
                final ListStack indicators = (ListStack) chart.indicators.clone();
                for (int j = 0; j < indicators.size(); ++j)
                {
                    final Indicator indicator;
                    if ((indicator = (Indicator) indicators.get(j)).type.equals("43") || indicator.type.equals("53")
                            || indicator.type.equals("45"))
                    {
                        indicator.removeFromChart();
                    }
                }
            }
        }
    }

    /**
     * Applies the given chart period.
     *
     * @return true if a quotes reload occurred
     */
    public final boolean applyPeriod(final ChartPeriod period)
    {
        int units = this.customUnits;
        // Custom minutes take their count as units; count-based scales write the count into the
        // spinner with this listener detached, so stateChanged does not apply it again.
        if (period.getPeriod() == -4)
        {
            units = period.getNbunits();
        }
        else if (period.getPeriod() == -6 || period.getPeriod() == -2 || period.getPeriod() == -3)
        {
            this.unitsSpinner.removeChangeListener(this);
            this.unitsSpinner.getModel().setValue(new Integer(period.getNbunits()));
            this.unitsSpinner.addChangeListener(this);
        }
        // The combo shows the matching item and the period is stored without reloading; the caller
        // learns from the result whether a reload is needed.
        final int index = periodIndex(period);
        this.dateScaleCombo.selectIndex(index);
        return this.setPeriodIndex(index, units, false, false);
    }

    /**
     * Stores the given date-scale index and units and optionally reloads the charts.
     *
     * @return true if a quotes reload is needed
     */
    private boolean setPeriodIndex(final int scaleIndex, final int units, final boolean anchored, final boolean apply)
    {
        this.startDataIndex = this.startDataCombo.getSelectedIndex();
        this.dateScaleIndex = scaleIndex;
        this.lastCustomUnits = units;
        this.wasIntraday = this.intraday;
        boolean adjusted = false;
        // wasIntraday follows the index: anything below dailyStartIndex counts as intraday.
        this.wasIntraday = scaleIndex < dailyStartIndex;
        // Tick, ticks and volume scales remove indicators of types 43, 53 and 45 first.
        if (this.dateScaleCombo.getItemAt(this.dateScaleIndex) == this.tickByTickItem || this.dateScaleCombo.getItemAt(this.dateScaleIndex) == this.ticksItem
                || this.dateScaleCombo.getItemAt(this.dateScaleIndex) == this.volumeItem)
        {
            this.clearLineSelections();
        }
        // When QuoteFeed.isOutOfRange reports the selection, the start-data index is replaced from
        // ChartDefaults.periodOffsets, unless dateScaleIndex - dailyStartIndex + 3, the daily unit
        // number, exceeds 7.
        if (QuoteFeed.isOutOfRange(this))
        {
            adjusted = true;
            final int start;
            if (this.dateScaleIndex - dailyStartIndex + 3 > 7)
            {
                start = -1;
            }
            else
            {
                start = ChartDefaults.periodOffsets[QuoteFeed.adjustIndex(this.dateScaleIndex, this.lastCustomUnits)];
            }
            if (start != -1)
            {
                this.startDataIndex = start;
            }
        }
        final boolean reload;
        // A reload is needed after such an adjustment, for the custom minutes item and for
        // bar-count start data; prevCustomFirst is then cleared so the start is recomputed.
        if (reload = adjusted || scaleIndex == ChartDefaults.defaultZoomLevels.length || this.startDataIndex > 9)
        {
            this.prevCustomFirst = false;
        }
        // reload is passed as both reload flags of applyChanges, and anchored is forwarded.
        if (apply)
        {
            this.applyChanges(reload, reload, anchored);
        }
        return reload;
    }

    /**
     * Restores the combos, spinner and period state from the stored selection.
     */
    private void syncControls()
    {
        // Recorded before the combo is reset, to tell whether the spinner count still belongs to
        // the selected scale.
        final boolean sameScale = this.dateScaleCombo.getSelectedIndex() == this.dateScaleIndex;
        this.startDataCombo.selectIndex(this.startDataIndex);
        this.dateScaleCombo.selectIndex(this.dateScaleIndex);
        this.customUnits = this.lastCustomUnits;
        if (this.isCustomSelected())
        {
            this.unitsSpinner.removeChangeListener(this);
            this.unitsSpinner.getModel().setValue(new Integer(this.customUnits));
            this.unitsSpinner.addChangeListener(this);
        }
        this.intraday = this.wasIntraday;
        this.customFirst = this.prevCustomFirst;
        this.setStartDataIndex(this.startDataCombo.getSelectedIndex());
        this.intraday = this.dateScaleCombo.getSelectedIndex() < dailyStartIndex;
        // The date-scale index is made relative to its block; a changed scale passes 0 units so
        // setDateScaleUnits applies its default count.
        this.setDateScaleUnits(this.intraday ? this.dateScaleCombo.getSelectedIndex() : this.dateScaleCombo.getSelectedIndex() - dailyStartIndex, sameScale ? this.getCustomUnits() : 0);
        // Commits the restored state, updating intradayUnit and modeChanged.
        this.updatePeriodState();
    }

    public final void setStartDataIndex(final int index)
    {
        this.periodSettings.upperBound = index;
        // The combo may not exist yet, in which case only the stored bound changes.
        if (this.startDataCombo != null)
        {
            this.startDataCombo.selectIndex(index);
        }
    }

    /**
     * Selects the date scale and updates indicator styles and the units spinner.
     */
    public final void setDateScaleUnits(final int index, int units)
    {
        this.periodSettings.lowerBound = index;
        if (this.dateScaleCombo != null)
        {
            // index is relative to the intraday or daily block, chosen by the current intraday
            // flag.
            this.dateScaleCombo.selectIndex(this.intraday ? index : index + dailyStartIndex);
            if (this.isTicksByTickSelected())
            {
                // tick by tick has no bars: keep the bar style to restore it later
                for (int i = 0; i < this.chartList.size(); ++i)
                {
                    final ChartPanel3 chart = (ChartPanel3) this.chartList.get(i);
                    for (int j = 0; j < chart.indicators.size(); ++j)
                    {
                        final Indicator indicator;
                        // Styles STYLE_OHLC, 8 and 7 of type 11 and 43 indicators are saved in
                        // selectedIndex and replaced by style 0.
                        if (((indicator = (Indicator) chart.indicators.get(j)).type.equals("11") || indicator.type.equals("43"))
                                && (indicator.styles[0] == Indicator.STYLE_OHLC || indicator.styles[0] == 8 || indicator.styles[0] == 7))
                        {
                            indicator.selectedIndex = indicator.styles[0];
                            indicator.styles[0] = 0;
                        }
                    }
                }
            }
            else
            {
                for (int k = 0; k < this.chartList.size(); ++k)
                {
                    final ChartPanel3 chart = (ChartPanel3) this.chartList.get(k);
                    for (int j = 0; j < chart.indicators.size(); ++j)
                    {
                        final Indicator indicator;
                        // Other scales restore any saved style; -1 means nothing is saved.
                        if ((indicator = (Indicator) chart.indicators.get(j)).selectedIndex != -1)
                        {
                            indicator.styles[0] = indicator.selectedIndex;
                            indicator.selectedIndex = -1;
                        }
                    }
                }
            }
            if (this.isTicksSelected() || this.isVolumeSelected())
            {
                // Ticks default to 100 and volume to 10000 when no count is given.
                if (units == 0)
                {
                    units = this.isTicksSelected() ? 100 : 10000;
                }
                this.unitsSpinner.removeChangeListener(this);
                this.unitsSpinner.getModel().setValue(new Integer(units));
                this.unitsSpinner.addChangeListener(this);
                this.unitsSpinner.setVisible(true);
                return;
            }
            if (this.dateScaleCombo.getSelectedItem() == this.minutesItem)
            {
                // A non-zero count becomes both the live and committed custom minutes; the spinner
                // then shows customUnits.
                if (units != 0)
                {
                    this.customUnits = units;
                    this.lastCustomUnits = units;
                }
                this.unitsSpinner.removeChangeListener(this);
                this.unitsSpinner.getModel().setValue(new Integer(this.customUnits));
                this.unitsSpinner.addChangeListener(this);
                this.unitsSpinner.setVisible(true);
                return;
            }
            if (this.dateScaleCombo.getSelectedItem() == this.xDailyItem)
            {
                // The multi-day item defaults to 2.
                if (units == 0)
                {
                    units = 2;
                }
                this.unitsSpinner.removeChangeListener(this);
                this.unitsSpinner.getModel().setValue(new Integer(units));
                this.unitsSpinner.addChangeListener(this);
                this.unitsSpinner.setVisible(true);
                return;
            }
            // Every other scale hides the spinner.
            this.unitsSpinner.setVisible(false);
        }
    }

    /**
     * Resets the scales and the visible range.
     */
    public final void resetZoom()
    {
        this.resetCharts(false, true);
        // Future bars and the custom start are dropped before a rebuild with resetRange, so the
        // end falls back to the last real bar.
        this.periodSettings.barCount = 0;
        this.periodSettings.position = 0;
        this.customFirst = false;
        this.prevCustomFirst = false;
        this.rebuildBars(true, 0, false);
    }

    /**
     * Processes the toolbar button actions.
     */
    public final void searchIfNotEmpty(final int action, final boolean b)
    {
        // The action codes are the numbers given to the toolbar buttons in buildToolbar.
        switch (action)
        {
            case 4:
                this.app.helpDialog.setVisible(true);
                return;
            case 5:
                if (this.mainStock != null)
                {
                    final PrintDialog dialog = this.app.printPanel;
                    final String fileName = this.mainStock.name + ".png";
                    // Printing opens the dialog only while command slot 7 of its main frame is
                    // empty, with a file named after the stock.
                    if (dialog.mainFrame.pendingCommands[7] == null)
                    {
                        dialog.printable = this;
                        dialog.targetFile = WorkspaceSync.sanitizeFileName(fileName);
                        dialog.setVisible(true);
                    }
                    return;
                }
                break;
            case 6:
                this.zoomIn(2);
                return;
            case 7:
                this.zoomOut(2);
                return;
            case 13:
                // link to the main chart's stock
                if (this != this.app.activeChartFrame && b && (this.mainStock == null
                        || this.app.activeChartFrame != null && this.app.activeChartFrame.mainStock != null && !this.app.activeChartFrame.mainStock.code.equals(this.mainStock.code)))
                {
                    this.app.loadStock(this.app.activeChartFrame.mainStock, 0, false, this, true, false, 0);
                }
                this.linkButton.selected = false;
                this.repaint();
                return;
            case 14:
                this.resetZoom();
                return;
            case 17:
                // Trades and order-book windows open for the main stock.
                new TradesFrame(this.app, this.mainStock).setVisible(true);
                return;
            case 18:
                new OrderBookFrame(this.app, this.mainStock).setVisible(true);
                return;
            case 20:
                this.app.sideMenu.optionsMenu.getPopupMenu().show(this.optionsButton, 0, 20);
                return;
            case 21:
                this.app.setSaveAndExit(false);
                return;
            case 22:
                this.app.mailDialog.loadTarget(this);
                return;
            case 23:
                // The model menu records this window as the secondary chart frame before it opens.
                this.app.secondaryChartFrame = this;
                this.app.sideMenu.modelMenu.getPopupMenu().show(this.modelsButton, 0, 20);
                return;
            case 24:
                this.app.sideMenu.objectsMenu.getPopupMenu().show(this.drawingObjectsButton, 0, 20);
                return;
            case 25:
                this.propertiesDialog.setVisible(true);
                return;
            case 26:
                this.app.modelPanel.openModel(this);
                return;
            case 45:
                this.app.applet.openHelpLink(5);
                break;
            default:
                break;
        }
    }

    /**
     * Processes the indicator button, the period combos and the broker buttons.
     */
    public final void actionPerformed(final ActionEvent event)
    {
        if (event.getActionCommand().equals("MODEACTIONSHOWINDICATOR"))
        {
            this.app.modelPanel.openModel(this);
            return;
        }
        if (event.getActionCommand().equals("MODEITEMSTARTDATA"))
        {
            // A new start-data choice is held back: the combo returns to the committed index, the
            // new index is stored in startDataIndex, and syncControls selects it when the stocks
            // are reloaded.
            if (this.startDataCombo.ensureSelectableItem())
            {
                final int selectedIndex = this.startDataCombo.getSelectedIndex();
                this.startDataCombo.selectIndex(this.startDataIndex);
                this.startDataIndex = selectedIndex;
                this.dateScaleIndex = this.dateScaleCombo.getSelectedIndex();
                this.lastCustomUnits = this.customUnits;
                this.wasIntraday = this.intraday;
                this.prevCustomFirst = false;
                // When QuoteFeed.isOutOfRange reports the new pair, the scale changes: bar-count
                // items keep it, tick by tick moves to item 1, and fixed spans pick the nearest
                // daily period, so 30 days selects monthly and 2 days daily.
                if (QuoteFeed.isOutOfRange(this))
                {
                    final int scaleIndex;
                    if (this.startDataIndex >= 10)
                    {
                        scaleIndex = -1;
                    }
                    else if (this.dateScaleCombo.getItemAt(this.dateScaleIndex) == this.tickByTickItem)
                    {
                        scaleIndex = 1;
                    }
                    else
                    {
                        final int days = Math.abs(startDataPeriods[this.startDataIndex]);
                        if (startDataPeriods[this.startDataIndex] <= 0)
                        {
                            scaleIndex = nearestIndex(days, intradayPeriods);
                        }
                        else
                        {
                            scaleIndex = nearestIndex(days, dailyPeriods) + dailyStartIndex;
                        }
                    }
                    if (scaleIndex != -1)
                    {
                        this.dateScaleIndex = scaleIndex;
                    }
                }
                // The committed intraday flag follows the possibly changed scale, and tick-type
                // scales drop line indicators before the reload.
                this.wasIntraday = this.dateScaleIndex < dailyStartIndex;
                if (this.dateScaleCombo.getItemAt(this.dateScaleIndex) == this.tickByTickItem || this.dateScaleCombo.getItemAt(this.dateScaleIndex) == this.ticksItem
                        || this.dateScaleCombo.getItemAt(this.dateScaleIndex) == this.volumeItem)
                {
                    this.clearLineSelections();
                }
                // Reloads with both flags set and anchored false.
                this.applyChanges(true, true, false);
                return;
            }
        }
        else if (event.getActionCommand().equals("MODEITEMDATESCALE"))
        {
            if (this.dateScaleCombo.ensureSelectableItem())
            {
                // A date-scale choice is reverted in the combo the same way and applied through
                // setPeriodIndex with the current custom units.
                final int selectedIndex = this.dateScaleCombo.getSelectedIndex();
                this.dateScaleCombo.selectIndex(this.dateScaleIndex);
                this.setPeriodIndex(selectedIndex, this.customUnits, false, true);
                return;
            }
        }
        else
        {
            if (event.getActionCommand().equals("MODEACTIONBUYBROKER"))
            {
                this.app.startOrder(this.mainStock, true);
                return;
            }
            if (event.getActionCommand().equals("MODEACTIONSELLBROKER"))
            {
                this.app.startOrder(this.mainStock, false);
            }
        }
    }

    /**
     * Handles spinner changes by applying the new units to the date scale.
     */
    public final void stateChanged(final ChangeEvent event)
    {
        // release the spinner buttons so they do not keep auto-repeating
        final Component[] components = this.unitsSpinner.getComponents();
        for (final Component component : components)
        {
            final MouseListener[] mouseListeners = component.getMouseListeners();
            // 502 is MouseEvent.MOUSE_RELEASED and 1024 InputEvent.BUTTON1_DOWN_MASK; the event
            // goes to every mouse listener of each spinner child.
            final MouseEvent released = new MouseEvent(component, 502, System.currentTimeMillis(), 1024, component.getX() + 1,
                    component.getY() + 1, 1, false, 1);
            for (final MouseListener listener : mouseListeners)
            {
                listener.mouseReleased(released);
            }
        }
        // For custom minutes the new value is read, combo and spinner are put back to the
        // committed state with the listener detached, and setPeriodIndex applies the value, which
        // setDateScaleUnits shows again after the reload.
        if (this.isCustomSelected())
        {
            final int units = (Integer) this.unitsSpinner.getValue();
            final int selectedIndex = this.dateScaleCombo.getSelectedIndex();
            this.dateScaleCombo.selectIndex(this.dateScaleIndex);
            this.unitsSpinner.removeChangeListener(this);
            this.unitsSpinner.getModel().setValue(new Integer(this.customUnits));
            this.unitsSpinner.addChangeListener(this);
            this.setPeriodIndex(selectedIndex, units, false, true);
            return;
        }
        // Count-based scales apply the current item again; getCustomUnits reads the new count from
        // the spinner.
        this.setPeriodIndex(this.dateScaleCombo.getSelectedIndex(), this.customUnits, false, true);
    }

    /**
     * Posts an input state for this chart to the application's event dispatcher.
     */
    public final void onSelect(final int n)
    {
        final InputState state = new InputState();
        state.mouseY = 0;
        // n goes into mouseX with mouseY 0, and the state is queued rather than handled here.
        state.mouseX = n;
        state.chart = this;
        this.app.eventManager.enqueue(state);
    }

    /**
     * Shows or hides the title scroll pane.
     */
    public final void setTitleVisible(final boolean b)
    {
        // Needs titleScroll, which refreshLayout creates when called with create set.
        this.titleScroll.setVisible(b);
        this.validate();
    }

    public final IndicatorBase2 getStock()
    {
        return this.mainStock;
    }
}
