/*
 * Creates and owns the application's state: the main frame with its menu, toolbars, search bar and
 * main chart, every dialog, the palette and theme statics, and the registries that charts,
 * windows, brokers, models and alerts are listed in. Startup runs in a fixed order: the
 * constructor builds the GUI, initConnection starts the list command in slot 1, and
 * onSocietiesRead continues once the list has been read. It chooses the broker, starts the feed,
 * the timers and the UDP listener, and applies the model. Data commands run on their own threads,
 * occupy a slot of pendingCommands while they run and call back into the on... methods, which free
 * their slots.
 */
package app.ui;

import General.Broker;
import General.ChartPeriod;
import General.PlugInInterface;
import General.StartApplet;
import General.orders.virtual.VirtualBroker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Window;

import General.Quote;
import General.TextsManager;
import General.orders.Order;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.logging.Logger;

import javax.sound.sampled.Clip;
import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * The central controller: builds and holds the main window, the chart windows and the data
 * commands, and connects to the data server.
 */
public class ChartController {

    private static final Logger logger = Logger.getLogger(ChartController.class.getName());

    // ---------------------------------------------------------------- statics: theme and palette

    /** Seconds without user input before the feed pauses; ChartServices sets it. */
    public static int idleTimeoutSeconds = 8 * 3600;
    /** Date (yyyymmdd) of the last quote any chart received. */
    public static long lastQuoteDate;

    /**
     * These theme colours are static and mutable, so one change is seen by every component that
     * reads them afterwards.
     */
    public static Color blackColor = ChartDefaults.chartBackground;
    public static Color cyanColor = Color.cyan;
    public static Color titleColor = ChartDefaults.titleColor;
    public static Color textColor = ChartDefaults.borderColor;
    public static Color backgroundColor = ChartDefaults.panelBackground;
    public static Color selectedTextColor = ChartDefaults.labelBackground;
    public static Color selectedBackgroundColor = ChartDefaults.selectionColor;
    public static Color inactiveTextColor = Color.gray;
    public static Color headerTextColor = ChartDefaults.chartForeground;
    public static Color markerColor = Color.black;
    public static Color buttonBackground = ChartDefaults.crosshairColor;
    public static Color buttonText = ChartDefaults.chartForeground;
    public static Color panelBackground = ChartDefaults.panelBackground;
    public static Color paletteBackground = ChartDefaults.crosshairColor;
    public static Color selectionColor = Color.black;
    public static Color chartBackgroundColor = ChartDefaults.chartBackground;
    public static Color chartForegroundColor = ChartDefaults.chartForeground;
    public static Color scaleBackgroundColor = ChartDefaults.scaleBackground;
    public static Color scaleTextColor = ChartDefaults.scaleForeground;
    public static Color oddBackgroundColor = ChartDefaults.paleGray;

    /** The drawing palette: colour index to colour. */
    public static final Color[] colors = {
        Color.black, new Color(0x808080), new Color(0xc0c0c0), Color.white,
        new Color(0x800000), Color.red, new Color(0xff8000), Color.yellow,
        new Color(0x808000), new Color(0x008000), Color.green, new Color(0x008080),
        Color.cyan, new Color(0x000080), Color.blue, new Color(0x800080),
        Color.magenta, new Color(0xff80c0), new Color(0x804000), new Color(0x80c0ff)};
    /** Name of each palette colour (by colour index). */
    public static final String[] colorNames = {
        "black", "gray", "silver", "white", "maroon", "red", "orange", "yellow", "olive", "green",
        "lime", "teal", "cyan", "navy", "blue", "purple", "magenta", "pink", "brown", "sky"};
    /** Combo position to colour index (the combos list the colours in this order). */
    public static final int[] colorOrder = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19};
    /** Colour index to combo position. */
    public static final int[] colorIndexes = inverse(colorOrder);
    /** Swatch order of the palette panel (two rows: dark colours on top, light below). */
    public static final int[] paletteOrder = {0, 4, 8, 9, 11, 13, 15, 18, 1, 5, 2, 6, 7, 10, 12, 14, 16, 17, 19, 3};
    /** Colour index to swatch position. */
    public static final int[] palettePositions = inverse(paletteOrder);
    /** Background colours offered for charts (by setting index). */
    public static final Color[] backgroundColors = {Color.white, Color.black, ChartDefaults.lightBlue, ChartDefaults.paleGray, new Color(0xfffff0)};

    /**
     * The shared cursors of the charts; startDrawing switches a pane to crosshairCursor while a
     * drawing follows the mouse.
     */
    public static final Cursor arrowCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
    public static final Cursor handCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
    public static final Cursor crosshairCursor = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
    public static final Cursor moveCursor = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
    public static final Cursor resizeCursor = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);

    /**
     * These texts are read once, when the class is loaded, so they keep the locale that
     * TextsManager had at that moment.
     */
    public static String CROSSOVER_TEXT = TextsManager.getString("common.crossesovertitle");
    public static String CROSSUNDER_TEXT = TextsManager.getString("common.crossesundertitle");
    public static String ALL_CROSSINGS_TITLE = TextsManager.getString("alerts.allcrossingstitle");
    public static String differentOperatorText = TextsManager.getString("common.differenttitle");
    /** Logical operator joining the conditions of an alert ("AND"/"OR"). */
    public static String selectedOperator = "AND";

    // ---------------------------------------------------------------- the application and its window

    public StartApplet applet;
    /** The main window; appFrame is the same frame. */
    public JFrame frame;
    /**
     * The content of the main frame: toolbars on top, the main chart in the centre and the load
     * progress bar at the bottom.
     */
    public JPanel mainPanel;
    /** The right end of the toolbar row: the broker's account panel, then the data-mode button. */
    private JPanel statusPanel;
    /** The chart of the main window and the drawing toolbar above it. */
    public DetailsPanel mainChart;
    /**
     * The drawing toolbar of the main window; the constructor also links it to the main chart.
     */
    public ToolBarPanel drawingToolbar;
    public MainMenuBar sideMenu;
    /**
     * Plain registries that other code fills; here windows is read by saveAllFrames and
     * tradesFrames by processLoadedModels and onTradesLoaded.
     */
    public ListStack windows = new ListStack();
    public ListStack tradesFrames = new ListStack();
    public GraphPanel activeChartFrame, secondaryChartFrame, currentView;
    /**
     * Every chart panel, the main one included; setMode, refresh, refreshAllCharts and the load
     * callbacks loop over this list.
     */
    public ListStack chartFrames = new ListStack();
    /** Chart windows (alert charts apart) and the windows listed in the Display menus. */
    public ListStack frames = new ListStack(), alertFrames = new ListStack(), views = new ListStack();
    public ListStack listPanels = new ListStack(), gridTables = new ListStack();
    /**
     * Every entry of openDialogs must be a ManagedDialog, because saveAllFrames casts them without
     * a check.
     */
    public ListStack managedWindows = new ListStack(), openDialogs = new ListStack(), windowStack = new ListStack();
    public ListStack detailsWindows = new ListStack(), ticketWindows = new ListStack(), orderTickets = new ListStack();
    public ListStack orderWindows = new ListStack(), portfolioPanels = new ListStack(), indicatorWindows = new ListStack();
    public ListStack dockedPanels = new ListStack(), selectionHandlers = new ListStack(), labelWidthCalculators = new ListStack();
    /** Components with a help tooltip, with their help code. */
    public Hashtable registeredComponents = new Hashtable();
    /**
     * Its screenSize gives the main frame's size in the constructor.
     */
    public ScreenInfo screenInfo;
    public MediaTracker mediaTracker;
    /** Queues the input of the charts and tables for its own dispatch thread; eventManager is the same. */
    public InputForwarder eventHandler, eventManager;
    /**
     * The two-letter language code of the locale TextsManager used when the controller was built.
     */
    public String language = "";
    public String lastDirectory;

    // ---------------------------------------------------------------- connection and data

    public ChartServices services;
    public FunctionLinker linker;
    /** The data commands by slot (0 load, 2 connect, 3 refresh, 5 save, 6 search, 7 print, ...). */
    public BackgroundIndicator[] pendingCommands = new BackgroundIndicator[16];
    /**
     * Set from services.feedManager in onSocietiesRead; stopConnection shuts it down and clears
     * it.
     */
    public UpdateThread dataThread;
    /** The queued load of the initial charts (ModelState starts it). */
    public Thread loadThread;
    /** ready while no quote load runs (the queued chart loads wait for it). */
    public QuoteState loadState = new QuoteState(false);
    /**
     * Both are daemon timers, so they do not keep the JVM alive; each has its own thread, so a
     * slow task on one does not hold back the other.
     */
    public Timer timer = new Timer(true), refreshTimer = new Timer(true);
    public javax.swing.Timer inactivityTimer, hoverTimer;
    public TooltipTimer refreshTask;
    public final Object dataLock = new Object(), updateLock = new Object();
    /**
     * connectionClosed starts true and setPushModeConnected keeps it the inverse of
     * hasConnectionRequest.
     */
    public boolean initialized, exiting, connected, connectionClosed = true, hasConnectionRequest, pushMode, pushAvailable,
        pushEnabled, pushOnStart, liveMode, userWantsPush, hasUserConnection, waitingForSession, feedTimeoutReported,
        loginRequired, keyErrorShown, serverIndexReset, hasOpenMarket, hasAlerts;
    /** The stocks of the last quote load; the chart refresh task waits for it. */
    public ListStack dataReady;
    /** Shares the crosshair with the charts of the same symbol once the mouse rests. */
    public RefreshTimerTask crosshair;
    /**
     * timeLeft is in minutes: with the default 15, onSocietiesRead sets the expiration deadline 15
     * * 60000 = 900,000 ms ahead.
     */
    public int connectionState, serverIndex, timeLeft = 15, lastMessageId, alertSequence;
    /**
     * lastKeepAliveTime is first set by initConnection.
     */
    public long lastKeepAliveTime, lastReportTime;
    /**
     * Host names of servers; initConnection adds the base URL's host when it is not listed yet.
     */
    public ListStack servers = new ListStack();
    /** The reply of the last keep-alive request (command state 15). */
    public String session;
    /**
     * Type code to localized label, filled by the constructor for the six codes the search combos
     * offer.
     */
    public Hashtable typeMap = new Hashtable();
    /** The instruments registered for quote updates. */
    /**
     * What receives pushed data: the instruments (Instrument2.registerWith), the chart entries
     * with queued series updates (SeriesCache.collectChanged) and the tick buffers.
     */
    public ListStack instrumentListeners = new ListStack(), indicatorListeners = new ListStack(), tickListeners = new ListStack();
    /** The order books (TickBuffer) by ISIN: the push fills them, the book windows read them. */
    public Hashtable tickSeriesByCode = new Hashtable(), orderBooks = tickSeriesByCode;

    // ---------------------------------------------------------------- markets, brokers, plug-ins

    public Hashtable marketsById = new Hashtable();
    /**
     * refreshMarketLists rebuilds marketKeys and marketNames with the localized "all" label at
     * index 0.
     */
    public ListStack marketKeys = new ListStack(), derivativeMarkets = new ListStack(), shownMarketIds = new ListStack();
    public ListStack marketNames = new ListStack();
    /** The user's time settings by market: offset (hours) and trading hours. */
    public Hashtable marketSessions = new Hashtable(), marketTimeOffsets = new Hashtable(), marketTimeRanges = new Hashtable();
    public boolean weekendHidden, hideWeekendData;
    /** Every chart follows the selected chart, not only the ones showing the same stock. */
    public boolean linkAll;
    /**
     * Set by selectBroker; after a successful onSocietiesRead it is never null, because the
     * virtual broker is the last fallback.
     */
    public Broker broker;
    /**
     * Brokers by id; selectBroker registers the virtual broker here under its id when no other
     * broker exists.
     */
    public Hashtable brokersByName = new Hashtable();
    public ListStack brokersWithMids = new ListStack(), tradableMarkets = new ListStack();
    public boolean brokerEnabled, tradingEnabled, singleBroker;
    /**
     * Plug-in objects cast to PlugInInterface and called in list order by onSocietiesRead and by
     * AboutDialog.
     */
    public ListStack plugIns = new ListStack();
    /** The chart entries (IndicatorBase2) of the instruments shown, one per ISIN. */
    public ListStack displayedFrames = new ListStack();
    /**
     * ScheduledLabel values, scanned by getLinkedIds.
     */
    public Hashtable linkedStocks = new Hashtable();
    public Hashtable exchangeRates = new Hashtable();
    public ListStack definedOrders = new ListStack();
    /**
     * searchResults is replaced by each onQuoteRead; refreshMarketLists appends market ids to
     * searchHistory only while it holds exactly one entry.
     */
    public ListStack searchResults = new ListStack(), searchHistory = new ListStack();

    // ---------------------------------------------------------------- models, indicators, backtests

    public ModelState userModel, defaultModel, initialModel, currentModel, applyingModel, pendingModel;
    /** The chart items of the last main chart closed, reopened by the next model. */
    public ListStack lastModelState;
    /**
     * Models are looked up by their index in findModelByName and by their name in
     * findModelByTitle; sortModels orders them by name.
     */
    public ListStack modelList = new ListStack(), initialCharts = new ListStack(), linkedCharts;
    /** The default parameters of each indicator kind (ChartDefaults.chartTemplates). */
    public Hashtable savedSettings = new Hashtable(), defaultParams = new Hashtable();
    public boolean alwaysWrite;
    /**
     * The counters start at 1 where shown; the code that hands out their numbers is not in this
     * class.
     */
    public int nextIndex = 1, nextIndicatorIndex = 1, indicatorCounter, backtestCounter = 1, pendingCount;
    public Hashtable userIndicators = new Hashtable(), backtests = new Hashtable(), indicators = userIndicators; // indicators: the user indicators WorkspaceSync.readIndicators reads
    /** Indicator class names (or user indicator ids) by type number, titles and parameter values by id. */
    public Hashtable indicatorIdsByNumber = new Hashtable(), indicatorTitles = new Hashtable(), indicatorSettings = defaultParams;
    /** Help key of each indicator class; titles of the backtests by id (apart from the indicator titles). */
    public Hashtable indicatorNamesByClass = new Hashtable();
    /**
     * backtestNames, backtestTitles, namesById and indicatorNames are four names for one
     * Hashtable, so a put under any of them is seen under all of them.
     */
    public Hashtable backtestNames = new Hashtable(), backtestTitles = backtestNames, namesById = backtestNames, indicatorNames = backtestNames;
    /** Descriptions of the user indicators and backtests, by id. */
    public Hashtable events = new Hashtable();
    /** Options text of the backtests, by id. */
    public Hashtable optionStore = new Hashtable();
    public Hashtable boolByKey = new Hashtable();
    /**
     * exportIndicator adds an indicator to indicatorsUpdated unless it is already in
     * indicatorsAdded or indicatorsUpdated.
     */
    public ListStack indicatorsAdded = new ListStack(), indicatorsUpdated = new ListStack(), indicatorsDeleted = new ListStack();
    public ListStack backtestsAdded = new ListStack(), backtestsUpdated = new ListStack(), backtestsDeleted = new ListStack();
    /** The same three lists under the names UserIndicator / BacktestSettings give them (added, changed, removed since the last save). */
    public ListStack activeList = indicatorsAdded, pendingList = indicatorsUpdated, deferredList = indicatorsDeleted;
    /**
     * As with the indicator lists, these are aliases: activeBacktests is backtestsAdded,
     * pendingBacktests is backtestsUpdated and removedBacktests is backtestsDeleted.
     */
    public ListStack activeBacktests = backtestsAdded, pendingBacktests = backtestsUpdated, removedBacktests = backtestsDeleted;
    public String password = "";
    public boolean hasPassword, readOnly, exportWithPassword, saveAll;
    public TradeStatistics optimizeStatistics, tradeStatistics;

    // ---------------------------------------------------------------- alerts

    public ListStack alerts = new ListStack();
    /** The conditions of the alerts. */
    public ListStack alertElements = new ListStack();
    public ListStack pendingAlerts = new ListStack(), pendingAlertIds = new ListStack(), pendingCharts = new ListStack();
    public int alertCounter = 1, nextAlertId = 1;
    /** Alert options: sound, loop, popup window, arrows on the chart. */
    public boolean recordEvents, alertSong = true, alertLoopSong, displayAlert, popupAlert = true;
    public Clip currentClip, defaultClip, longClip, shortClip, gainClip, lossClip, neutralClip, winClip;
    public Clip defaultLongClip, defaultShortClip, defaultGainClip, defaultLossClip, defaultNeutralClip, defaultWinClip;
    public Clip alertUpSound, alertDownSound, alertExitGainSound, alertExitLossSound, alertNeutralSound;
    public Clip defaultUpSound, defaultDownSound, defaultExitGainSound, defaultExitLossSound, defaultNeutralSound;
    /**
     * NOFILENAME means the default clip; AlertSoundDialog reads these names and writes them back
     * on OK.
     */
    public String alertUpSongName = "NOFILENAME", alertDownSongName = "NOFILENAME", alertExitGainSongName = "NOFILENAME",
        alertExitLossSongName = "NOFILENAME", alertNeutralSongName = "NOFILENAME";
    public Hashtable studyComments = new Hashtable();

    // ---------------------------------------------------------------- orders and sounds

    public boolean soundEnabled = true, orderChartProfit, orderChartValue, orderChartPosition, orderChartPending,
        orderChartCredit, orderPositionLine, showProfit, showValue, showPosition, showBorders, showCredit, showPositionLine;
    /**
     * The order sound names use the same NOFILENAME sentinel.
     */
    public String executedSoundFile = "NOFILENAME", cancelledSoundFile = "NOFILENAME", pendingSoundFile = "NOFILENAME";
    public String orderExecutedSongName = "NOFILENAME", orderCancelledSongName = "NOFILENAME", orderPendingSongName = "NOFILENAME";
    public Clip executedSoundClip, cancelledSoundClip, pendingSoundClip, defaultExecutedClip, defaultCancelledClip, defaultPendingClip;
    public Clip executedSound, cancelledSound, statusSound, defaultExecutedSound, defaultCancelledSound, defaultStatusSound;
    public Clip orderExecutedSound, orderCancelledSound, orderPendingSound;
    public Clip defaultOrderExecutedSound, defaultOrderCancelledSound, defaultOrderPendingSound;
    public boolean showSummaryPanel = true, showStockValuePanel = true, showCurrentPositionPanel = true,
        showPendingOrdersPanel = true, showCreditPanel = true, showLinkedOrders = true;
    public int cashOperationCount;
    /** Options > switch to cursor (SWITCHTOCURSOR): after one use of a tool the chart goes back to the cursor. */
    public boolean orderPending;

    // ---------------------------------------------------------------- order book views

    public int orderBookLayout, orderBookMode;
    public boolean showInfoBar = true, showSelectedPoint = true, showOrderTables = true, showRatioBar = true, tablesSideBySide,
        showPriceColumn = true, showQuantityColumn = true, showOrderListColumn = true, showHistogramColumn = true,
        showOrdersColumn = true, showQuantityBars = true, lastRowIsTotal;
    public OrderBookFrame selection;

    // ---------------------------------------------------------------- charts: modes, drawing, cursor

    public int currentMode = 11, colorMode, cursorMode, crosshairMode, fillMode, currentColorIndex, selectedIndex;
    public int mouseX, mouseY, cursorY;
    public ChartPanel3 hoverPanel;
    public boolean crosshairDirty, showTooltip = true, showingSummary = true, flatMenu,
        drawingsEnabled = true, returnToSelectMode = true, assistedDrawing,
        valueBoxes, transferObjects, switchToCursor, minimizeAllWindows,
        generalToolPanelVisible = true, detailsVisible = true, commentsVisible, newsIconVisible, progWindowOpen, dividend,
        refreshStaticColumns, adjustSplits, connectGaps, highlightKeyColumns, showTitles = true,
        showHelpButton = true, showDetailsOnBacktest = true, cancelSave, exitRequested;
    /** Quote info bar columns. */
    public boolean showSymbol = true, showName = true, showLast = true, showVariation = true, showAbsVariation,
        showFirst = true, showHigher = true, showLower = true, showVolume = true, showMarket = true, showUpdate = true;
    public Image backgroundImage;
    /**
     * The drawn objects by stock and chart: lines, texts and the other objects (the LINES, TEXTS
     * and OBJECTS tables of the workspace). The default object of each kind is kept in these
     * tables too, under the default surface (DrawObject.findByKey).
     */
    public Hashtable linesByStock = new Hashtable(), textsByStock = new Hashtable(), objectsByStock = new Hashtable();
    public Hashtable objectIdsByStock = new Hashtable(), barWidths = new Hashtable(), delayedSymbols = new Hashtable();
    /** The stock keys (ISIN) whose drawings changed since the last save. */
    public ListStack dirtyModels = new ListStack(), modifiedStocks = dirtyModels, changedChartIds = dirtyModels;
    /** The surface (isin "-1") that holds the default object of each drawing kind. */
    public IndicatorBase2 defaultSurface = createDefaultSurface();
    public RemoveAllConfirmDialog removeAllDialog;
    public ConfirmRemoveDialog confirmRemoveDialog;
    public ConfigPanel2 configPanel, angleLineConfigPanel, fiboPanel, fiboSettings, fontPanel, objectConfigPanel,
        regressionPanel, speedLineConfigPanel, triangleConfigPanel, weightPanel, gannConfigPanel, percentageConfigPanel,
        markerConfigPanel, pitchforkConfigPanel, retracementConfigPanel, stopLimitConfigPanel;

    // ---------------------------------------------------------------- dialogs and popups

    public MessageDialog messageDialogs;
    public HelpTooltip helpTooltip;
    public SearchResultDialog searchDialog;
    /**
     * Built before the drawing toolbar, because the toolbar row and refreshMarketLists use its
     * search panel.
     */
    public SearchManager search;
    public ModelPanel modelPanel;
    public ChartPopupMenu orderPopup;
    public ChartPopupMenu2 chartPopupMenu;
    public OrderPopupMenu2 chartOrderMenu;
    /**
     * Registered in the Display menu by the constructor through registerFrame.
     */
    public AlertsDialog alertsDialog;
    /** Display > portfolios: one tab per broker. */
    public PortfolioRemoveDialog portfolioFrame;
    /** The order window manager of the broker, whose window settings the model saves. */
    public OrderWindowManager renderer;
    public AlertCreationFrame alertFrame;
    /** Evaluates the registered alerts every 10 s (started with the controller, stopped in terminate2). */
    public RefreshThread2 alertThread;
    public GridTable alertsTable;
    public BacktestCreateDialog backtestDialog;
    public BacktestDialog screenerDialog;
    public IndicatorCreationFrame indicatorFrame;
    public BacktestConditionDialog conditionDialog;
    public CapitalManagementDialog capitalDialog;
    public StopsDialog stopsDialog;
    public ProgressDialog2 statisticsDialog;
    public ManagedWindow popupWindow;
    /** Built by the first backtest optimisation. */
    public java.awt.Window optimizeFrame;
    /** Shown by the feed thread after idleTimeoutSeconds without input; hidden by the next input. */
    public WarningDialog pauseWindow;
    /**
     * Built once by the constructor; the plug-ins add their panels to it each time it is shown.
     */
    public AboutDialog aboutWindow;
    /** The help frame of the chart toolbar (icon 4). */
    public WarningDialog helpDialog;
    /** Time of the last key or mouse input. */
    public long lastInputTime = System.currentTimeMillis();
    public PrintDialog printPanel;
    public ModelDialog modelDialog;
    public ExportModelDialog exportDialog;
    public MailDialog mailDialog;
    public MarketTimeDialog watchlistPanel;
    public RefreshModeDialog modeDialog;
    public ModeButtonController modeController;
    public SoundSettingsDialog soundDialog;
    /** Options > alert sounds (up, down, exit gain/loss, neutral and loop). */
    public AlertSoundDialog alertSoundDialog;
    public OrderInfoDialog orderInfoDialog;
    public OrderValidationDialog orderValidationFrame;
    public MaxTradingValueFrame maxTradingValueFrame;
    public PortfolioInfoDialog portfolioInfoFrame;
    public SaveConfirmDialog savingExitWindow;
    /**
     * Stays null when the applet is restricted, because the constructor builds it only otherwise.
     */
    public ConsoleDialog console;
    /** The user account on the data server (login, address of the console's mailed reports). */
    public UserAccount account = new UserAccount();
    /** Tooltip texts of the table icons. */
    public LocalizedTexts tooltipTexts = TextsManager.getBundle();
    /** Console "template" command: log the templates that are saved. */
    public boolean templateMode;
    public ListStack mailContacts = new ListStack(), addedContacts = new ListStack(), removedContacts = new ListStack();

    /** The loading progress at the bottom of the main window. */
    public LoadProgress progress = new LoadProgress();
    /**
     * An inner-class instance, so its methods reach this controller's search and alerts dialogs.
     */
    private final ResultsPanel resultsPanel = new ResultsPanel();
    /** Ends the session when the server's time (TIME.left) is over. */
    public ExpirationTimerTask expirationTask;
    public int requestId;
    /** The component that dialogs are centred on. */
    public Container rootContainer;
    /** True when the host should save the workspace on terminate. */
    public boolean workspace = true;
    /**
     * Recorded by setSaveAndExit before the save starts.
     */
    public boolean saveAndExit;

    /**
     * Builds the main window and its parts: menus, drawing toolbar, dialogs, the data services and
     * the commands. The connection starts in initConnection.
     */
    public ChartController(StartApplet applet) {
        this.applet = applet;
        // Read from TextsManager's locale before any text is built.
        language = TextsManager.getLocale().getLanguage();
        screenInfo = new ScreenInfo();
        FontManager.INSTANCE.measureFonts(this);
        mainPanel = new JPanel(new BorderLayout());
        frame = new JFrame(ChartDefaults.appName);
        frame.setName(ChartDefaults.appName);
        // Closing the window disposes nothing by itself; the listener calls quit, which asks about
        // saving first.
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent e) {
                quit();
            }
        });
        // The main frame is the first root; showRootContainer replaces it only while it is not
        // showing.
        rootContainer = frame;
        // Any key or mouse input counts as activity for the idle pause of the feed.
        java.awt.Toolkit.getDefaultToolkit().addAWTEventListener(new java.awt.event.AWTEventListener() {
            public void eventDispatched(java.awt.AWTEvent event) {
                // The listener sees every key, mouse and mouse-motion event of the application, so
                // resumeFromPause only records the time and hides the pause window when it is
                // showing.
                resumeFromPause();
            }
        }, java.awt.AWTEvent.KEY_EVENT_MASK | java.awt.AWTEvent.MOUSE_EVENT_MASK | java.awt.AWTEvent.MOUSE_MOTION_EVENT_MASK);
        // The tracker is tied to the main frame, and ImageCache is given it to load the shared
        // images.
        mediaTracker = new MediaTracker(frame);
        // The shared images: the tinted set (or the black set on a dark background), then the tints
        // of the grid icons.
        ImageCache.getInstance(mediaTracker).applyImages(new ColorReplaceFilter(buttonText), isDarkBackground());
        ImageCache.setupImages(this);
        // A single InputForwarder under both field names.
        eventHandler = eventManager = new InputForwarder();
        // Model defaults and indicator registration come before the services, dialogs and menus
        // are built.
        ModelState.loadDefaults(this);
        Indicator.registerIndicators(this);
        services = new ChartServices(this);
        linker = new FunctionLinker(this);
        messageDialogs = new MessageDialog(this);
        helpTooltip = new HelpTooltip(this);
        refreshTask = new TooltipTimer(this);
        // refreshTask runs every 200 ms, starting 200 ms from now; the crosshair task runs at the
        // same rate on the second timer.
        timer.schedule(refreshTask, 200L, 200L);
        crosshair = new RefreshTimerTask(this);
        refreshTimer.schedule(crosshair, 200L, 200L);
        sideMenu = new MainMenuBar(this);
        frame.setJMenuBar(sideMenu.getMenuBar());
        // Each code maps to the text key "common.Type" plus the code, for example "STOCK" to the
        // text of "common.TypeSTOCK".
        for (String type : new String[] {"ALL", "STOCK", "MARKIND", "FUT", "OPTIONCALL", "OPTIONPUT"})
            typeMap.put(type, TextsManager.getString("common.Type" + type)); // type code -> label (search type combos)
        search = new SearchManager(this);
        drawingToolbar = new ToolBarPanel(this, false);
        JPanel toolbars = new JPanel(new BorderLayout());
        // The toolbar row: drawing toolbar on the left and search bar in the centre; the status
        // panel takes the right side further down.
        toolbars.add(BorderLayout.WEST, drawingToolbar.container);
        toolbars.add(BorderLayout.CENTER, search.searchPanel);
        mainPanel.add(BorderLayout.NORTH, toolbars);
        // The progress bar stays hidden until LoadProgress.update shows it.
        mainPanel.add(BorderLayout.SOUTH, progress.bar);
        frame.getContentPane().add(BorderLayout.CENTER, mainPanel);
        searchDialog = new SearchResultDialog(this);
        modelPanel = new ModelPanel(this);
        alertsDialog = new AlertsDialog(this);
        // registerFrame adds a Display menu item, so it needs sideMenu, which was built above.
        registerFrame(alertsDialog);
        orderPopup = new ChartPopupMenu(this);
        chartPopupMenu = new ChartPopupMenu2();
        chartOrderMenu = new OrderPopupMenu2(this);
        alertFrame = new AlertCreationFrame(this);
        (alertThread = new RefreshThread2(this)).start();
        printPanel = new PrintDialog(this);
        indicatorFrame = new IndicatorCreationFrame(this);
        backtestDialog = new BacktestCreateDialog(this);
        conditionDialog = new BacktestConditionDialog(this);
        // The capital and stops dialogs take the backtest dialog, so it has to exist first.
        capitalDialog = new CapitalManagementDialog(this, backtestDialog);
        stopsDialog = new StopsDialog(this, backtestDialog);
        modelDialog = new ModelDialog(this);
        exportDialog = new ExportModelDialog(this);
        mailDialog = new MailDialog(this);
        watchlistPanel = new MarketTimeDialog(this);
        modeDialog = new RefreshModeDialog(this);
        modeController = new ModeButtonController(this);
        // The status panel starts with the mode button alone; selectBroker may later insert the
        // broker's connection light at index 0, before it.
        statusPanel = new JPanel();
        statusPanel.add(modeController.modeButton);
        toolbars.add(BorderLayout.EAST, statusPanel);
        // Runs once now, so the button shows the state before any connection.
        modeController.updateMode();
        soundDialog = new SoundSettingsDialog(this);
        alertSoundDialog = new AlertSoundDialog(this);
        orderInfoDialog = new OrderInfoDialog(this);
        orderValidationFrame = new OrderValidationDialog(this);
        maxTradingValueFrame = new MaxTradingValueFrame(this);
        portfolioInfoFrame = new PortfolioInfoDialog(this);
        savingExitWindow = new SaveConfirmDialog(this);
        statisticsDialog = new ProgressDialog2(this);
        popupWindow = new ManagedWindow(this, true);
        removeAllDialog = new RemoveAllConfirmDialog(this);
        confirmRemoveDialog = new ConfirmRemoveDialog(this);
        aboutWindow = new AboutDialog(this);
        // Both warning dialogs carry a fixed localized message.
        pauseWindow = new WarningDialog(this, TextsManager.getString("common.pausemessage"), null, applet, 0);
        helpDialog = new WarningDialog(this, TextsManager.getString("help.HelpDefaultMessage"), null, applet, 0);
        if (!applet.restricted) {
            console = new ConsoleDialog(this);
        }
        // The main chart fills the main window; the models build their charts in it.
        mainChart = new DetailsPanel(this);
        // The main chart's GraphPanel is added to chartFrames so that every loop over the charts,
        // such as setMode and the load callbacks, reaches it too.
        mainChart.chart = drawingToolbar;
        mainChart.table = new GraphPanel(this, frame, mainChart);
        chartFrames.add(mainChart.table);
        mainChart.table.isMain = true;
        mainChart.table.createDrawingLayer();
        mainChart.table.refreshLayout(true, true);
        mainChart.rebuildLayout();
        mainPanel.add(BorderLayout.CENTER, mainChart);
        // The active and secondary chart frames both start on the main chart.
        secondaryChartFrame = activeChartFrame = mainChart.table;
        // Three quarters of the screen, multiplied before dividing in integers: a 1920 by 1080
        // screen gives a 1440 by 810 frame.
        frame.setSize(screenInfo.screenSize.width * 3 / 4, screenInfo.screenSize.height * 3 / 4);
        // A null reference component centres the frame on the screen.
        frame.setLocationRelativeTo(null);
        // With noGui the frame stays hidden, but everything else is still built.
        if (!applet.noGui) {
            frame.setVisible(true);
        }
    }

    // ---------------------------------------------------------------- connection

    /**
     * Sends the startup list request (markets, brokers, plug-ins, workspace) to the base URL. The
     * reply is read by a data command; onSocietiesRead continues with the first chart.
     */
    public void initConnection() {
        String base = applet.getBaseUrl();
        try {
            String host = new java.net.URL(base).getHost();
            if (host.length() > 0 && !servers.contains(host)) {
                servers.add(host);
            }
        } catch (java.net.MalformedURLException e) {
            // A malformed URL is only logged, and the list command is started anyway.
            logger.warning("Base URL is not valid: " + base);
        }
        account.mailUrl = base;
        // State 1 while the list loads; onSocietiesRead sets 2 on success and 0 on failure.
        connectionState = 1;
        lastKeepAliveTime = System.currentTimeMillis();
        DataFetcher command = createCommand();
        command.title = command.getListURL();
        command.state = 1;
        // Slot 1 marks the list command as running until onSocietiesRead clears it.
        pendingCommands[1] = command;
        command.start();
    }

    /**
     * Called by the list command once the startup list is read: on success applies the user's
     * model (or the default one) and starts the feed, the keep-alive and the UDP listener.
     */
    public void onSocietiesRead(int returnCode, WindowControl control) {
        // The slot is freed first, whatever the result.
        pendingCommands[1] = null;
        if (control != null) {
            control.setVisible(false);
        }
        // On failure nothing else starts: -4 shows the data error, -3 shows nothing, and any other
        // non-zero code shows the load error.
        if (returnCode != 0) {
            connected = false;
            connectionState = 0;
            if (returnCode == -4) {
                messageDialogs.showMessageDetailed(TextsManager.getString("help.HelpGetDataErrorMessage"),
                    TextsManager.getString("common.connectionerrortitle"), false, 2, null);
            } else if (returnCode != -3) {
                messageDialogs.showMessageDetailed(TextsManager.getString("help.HelpLoadStockErrorMessage"),
                    TextsManager.getString("common.errortitle"), true, 2, null);
            }
            return;
        }
        connected = true;
        // The user indicators and backtests read with the list are compiled and listed before the model shows them.
        UserIndicator.reloadAll(this);
        if (ChartDefaults.autoScale) {
            BacktestSettings.reloadAll(this);
        }
        // State 2 is set before the market lists, the broker and the plug-ins are set up.
        connectionState = 2;
        // The market lists are rebuilt before the search bar's buttons are refreshed, so the
        // buttons see the markets just read.
        refreshMarketLists();
        selectBroker();
        search.searchPanel.refreshButtons(); // the search bar's buttons follow the markets read and the broker
        sideMenu.refreshModelItems();
        // The plug-ins read by the list add their toolbar icons, tint their images and start.
        ColorReplaceFilter filter = new ColorReplaceFilter(buttonText);
        // Every plug-in tints its images first, then every toolbar refreshes its icons, and only
        // then are the plug-ins started, so toolbars never draw untinted plug-in icons.
        for (int i = 0; i < plugIns.size(); i++) {
            ((PlugInInterface) plugIns.get(i)).filterImageData(mediaTracker, filter);
        }
        for (int i = 0; i < listPanels.size(); i++) {
            ((ToolBarPanel) listPanels.get(i)).refreshIcons();
        }
        for (int i = 0; i < plugIns.size(); i++) {
            ((PlugInInterface) plugIns.get(i)).afterReadingAll();
        }
        // The feed thread and the quote refresher, then their start (and push when the server has it).
        services.execute();
        // Read after execute, which is what provides feedManager.
        dataThread = services.feedManager;
        createCommand().begin();
        // A keep-alive every 60 s, the first one a minute from now.
        timer.schedule(new KeepAliveTask(this), 60000L, 60000L);
        expirationTask = new ExpirationTimerTask(this);
        // The deadline is now plus timeLeft minutes, for example 900,000 ms with the default 15;
        // the task checks it every minute.
        expirationTask.deadline = System.currentTimeMillis() + timeLeft * 60000L;
        timer.schedule(expirationTask, 60000L, 60000L);
        UdpServer.getInstance().start();
        if (defaultModel == null) {
            // A workspace without the DEF template gets the built-in default model.
            services.dataSource.readStoredSettings();
        }
        if (currentModel == null) {
            currentModel = defaultModel; // its settings are the base the workspace's settings were saved against
        }
        if (userModel == null) {
            // The user's workspace is saved as the initial model (id 0), which also keeps the app-wide options.
            userModel = initialModel != null ? initialModel : new ModelState(this, "0", "@@INITIALMODEL@@", true);
        }
        // The workspace model restores the charts; a stock given by the page opens in a chart too.
        if (currentModel != null) {
            // The saved state is loaded first, then the initial model replaces the current one
            // when there is one, and that model is applied.
            ModelState.loadSavedState(this);
            currentModel = initialModel != null ? initialModel : currentModel;
            currentModel.requestApply(true);
        }
        // A null code means the page named no stock, and no thread is started.
        final Instrument2 first = applet.createStockInfo();
        if (first.code != null) {
            // Loaded into the main chart once the model is in place.
            new Thread("FirstChart") {
                public void run() {
                    try {
                        // Polls every 100 ms until no model is pending or being applied.
                        while (pendingModel != null || applyingModel != null) {
                            Thread.sleep(100);
                        }
                    } catch (InterruptedException e) {
                        // An interrupt ends the thread without opening the stock.
                        return;
                    }
                    // Slot 0 of the main chart, without a new window.
                    openStock(first, 0, false, false, mainChart.table, false, false, 0);
                }
            }.start();
        }
        // Only reached on success; a failed list returns earlier and leaves initialized false.
        initialized = true;
    }

    /**
     * The broker of the orders: the one the page names (broker parameter), else the first one the
     * list gave; without any, the local paper portfolios (VirtualBroker).
     */
    private void selectBroker() {
        // The broker named by the page is looked up by name; an unknown name gives null and the
        // fallbacks apply.
        Broker chosen = applet.broker != null ? (Broker) brokersByName.get(applet.broker) : null;
        if (chosen == null && !brokersByName.isEmpty()) {
            // Hashtable enumeration order follows the keys' hashes, not the order in which brokers
            // were added.
            chosen = (Broker) brokersByName.elements().nextElement();
        }
        if (chosen == null) {
            // The virtual broker is initialised and then registered under its own id.
            chosen = new VirtualBroker(this, "VIRTUAL");
            chosen.init(this);
            brokersByName.put(chosen.id, chosen);
        }
        broker = chosen;
        brokerEnabled = true;
        tradingEnabled = true;
        // True when exactly one broker is known, the virtual one included.
        singleBroker = brokersByName.size() == 1;
        renderer = broker.getGuiManager();
        // portfolioFrame is null only on the first call, so this block runs once; later calls only
        // change the broker fields and flags.
        if (portfolioFrame == null) {
            portfolioFrame = new PortfolioRemoveDialog(this);
            registerFrame(portfolioFrame);
            orderPopup.addBrokerItems(); // the chart menu's Buy/Sell and transaction-history items
            orderValidationFrame.loadBrokers(); // the Trading options' broker lists
            orderInfoDialog.loadBrokers();
            maxTradingValueFrame.loadBrokers();
            portfolioInfoFrame.loadBrokers();
            for (int i = 0; i < chartFrames.size(); i++) { // the charts made before the broker get what later ones get
                GraphPanel chart = (GraphPanel) chartFrames.get(i);
                // Each chart gets an order panel from the broker's manager, hidden until something
                // shows it.
                chart.orderPanel = renderer.createChartOrderPanel(chart);
                chart.orderPanel.setVisible(false);
                if (chart.toolPanel instanceof DetailsPanel) { // an alert's chart window lays out no order panel
                    ((DetailsPanel) chart.toolPanel).rebuildLayout();
                }
            }
            if (broker.useConnectionLight && broker.connectionLight != null) { // the broker's connection light; the local paper portfolio has none
                // Index 0 puts the light before the mode button.
                statusPanel.add(broker.connectionLight.getComponent(), 0);
            }
        }
    }

    /** The market lists of the search panel and the markets dialog: "all", then the shown markets. */
    private void refreshMarketLists() {
        String all = TextsManager.getString("common.TypeALL");
        // The TreeSet sorts the market ids and retainAll keeps only the shown ones: markets B, A,
        // C with C and A shown give the lists "all", A, C.
        java.util.TreeSet names = new java.util.TreeSet(marketsById.keySet());
        names.retainAll(shownMarketIds);
        marketKeys.clear();
        marketNames.clear();
        marketKeys.add(all);
        marketNames.add(all);
        marketKeys.addAll(names);
        marketNames.addAll(names);
        // Row i of the search market combos searches the market searchHistory[i] (row 0: all).
        if (searchHistory.size() == 1) {
            // Runs only while searchHistory holds exactly one entry, so calling this method again
            // does not add the market rows to the combos a second time.
            for (java.util.Iterator it = names.iterator(); it.hasNext();) {
                String id = (String) it.next();
                Market market = (Market) marketsById.get(id);
                // The market's code is the label when it has one, otherwise its id.
                String label = market.code != null ? market.code : id;
                searchHistory.add(id);
                search.searchPanel.allMarketsList.addItemEntry(new IndicatorCell(new javax.swing.JLabel(label)));
                searchDialog.criteriaPanel.marketList.addItemEntry(new IndicatorCell(new javax.swing.JLabel(label)));
            }
        }
    }

    /** A new data command (the DataFetcher) owned by this controller; the caller sets it up and starts it. */
    public DataFetcher createCommand() {
        return new DataFetcher(this);
    }

    /** Ends the command in the given slot and hides its progress window. */
    public void finishCommand(int slot, WindowControl window) {
        BackgroundIndicator command = pendingCommands[slot];
        // The slot is freed before the command is stopped; slot 0 is the quote load, so loadState
        // becomes ready and the queued loads may go.
        pendingCommands[slot] = null;
        if (slot == 0) {
            loadState.ready = true;
        }
        if (command != null) {
            // The flag is set before the interrupt, so a command woken from a wait by the
            // interrupt finds it already set.
            command.stopRequested = true;
            command.interrupt();
        }
        if (window != null) {
            window.setVisible(false);
        }
    }

    /**
     * The progress window of the command in the slot; the caller starts the command, then shows
     * the window (it is modal).
     */
    public WindowControl startCommand(String message, boolean cancellable, boolean percent, int slot) {
        // The window is built but not shown; the caller shows it after starting the command.
        return new ProgressDialog3(this, message, cancellable, percent, slot);
    }

    /** Saves the workspace after a backtest was stored (the backtests go with the user data) and exports it (type 1). */
    public void startCommand(int type, BacktestSettings settings) {
        // saveWorkspace starts its command and returns without waiting, and export then posts on a
        // thread of its own.
        saveWorkspace();
        export(type, settings);
    }

    /** Posts an indicator (0), backtest (1) or model (3) to the export script (its name is not in the code: the base URL), on a thread of its own. */
    void export(final int type, final Object source) {
        // Running on a thread of its own means the caller does not wait for the post.
        new Thread("export") {
            public void run() {
                services.dataSource.exportData(type, applet.getBaseUrl() + "", applet.key, source);
            }
        }.start();
    }

    /** Saves the model's template to the server (command state 5); type 4 (deleteModel) posts only its TEMPLATES row, marked "r" (removed). */
    public void startCommand(int type, ModelState model) {
        DataFetcher command = createCommand();
        // type 4 is passed as the removal flag; every other type saves the template normally.
        command.setBacktest(command.getSaveURL(), model, type == 4);
        command.start();
    }

    public ProgressDialog createProgressDialog(String message, boolean modal, boolean cancellable, int slot) {
        ProgressDialog dialog = new ProgressDialog(this, frame);
        dialog.setTitle(message);
        return dialog;
    }

    /** A progress window for a command loading data of the given chart, or null without a chart. */
    public static WindowControl createProgressWindow(BackgroundIndicator command, GraphPanel graph, boolean cancellable) {
        // Without a command or a chart there is no window; slot -1 ties the window to no command
        // slot.
        if (command == null || graph == null) {
            return null;
        }
        return new ProgressDialog3(command.owner, TextsManager.getString("common.loadingtitle") + " ...", cancellable, true, -1);
    }

    public ChartServices getCommandForChart() {
        return services;
    }

    /** The data command whose setMinimumDelay sets the refresh rate (CONFIGURE refreshrate). */
    public DataFetcher getRefreshManager() {
        return createCommand();
    }

    public boolean isIdleTimeout() {
        // The multiplication is done in long: the default 28,800 s makes the machine idle after
        // more than 28,800,000 ms without input, and large settings cannot overflow int.
        return idleTimeoutSeconds > 0 && System.currentTimeMillis() - lastInputTime > idleTimeoutSeconds * 1000L;
    }

    public boolean isPushModeFor(Instrument2 stock) {
        return pushMode && hasConnectionRequest;
    }

    public void setConnectionStatus(boolean up) {
        connected = up;
        // State 2 when up and 0 when down; the mode button and the mode dialog's message follow.
        connectionState = up ? 2 : 0;
        modeController.updateMode();
        modeDialog.updateMessage(true);
    }

    public void setPushMode(boolean push) {
        userWantsPush = push;
        // userWantsPush keeps the user's wish even when the server has no push, and push runs only
        // when both hold.
        pushMode = push && pushAvailable;
        modeController.updateMode();
        modeDialog.updateMessage(true);
    }

    public void setPushModeConnected(boolean up) {
        // connectionClosed is always set to the inverse of the flag.
        hasConnectionRequest = up;
        connectionClosed = !up;
    }

    /** Ends the session: stops the feed and the commands (the licence time is over). */
    public void stopConnection() {
        // The expiration task is cancelled first, so it does not fire again during the shutdown.
        if (expirationTask != null) {
            expirationTask.cancel();
            expirationTask = null;
        }
        connectionState = 0;
        connected = false;
        // Every busy slot is finished through finishCommand, which also makes loadState ready when
        // slot 0 was busy.
        for (int i = 0; i < pendingCommands.length; i++) {
            if (pendingCommands[i] != null) {
                finishCommand(i, null);
            }
        }
        if (dataThread != null) {
            // The feed is told to stop, woken if it is waiting, and dropped.
            dataThread.shutdown();
            dataThread.interrupt();
            dataThread = null;
        }
        messageDialogs.showMessageDetailed(TextsManager.getString("common.sessionexpiredmessage"),
            TextsManager.getString("common.errortitle"), false, 2, null);
    }

    public void showLoginError() {
        // Remembers that the login error has been shown.
        keyErrorShown = true;
        messageDialogs.showMessageDetailed(TextsManager.getString("help.HelpLoginErrorMessage"),
            TextsManager.getString("common.errortitle"), false, 2, null);
    }

    public void onAlertAdded(int resultCode) {
        // Zero is success; any other code shows the alert error.
        if (resultCode != 0) {
            messageDialogs.showMessageDetailed(TextsManager.getString("alerts.addalerterror"),
                TextsManager.getString("common.errortitle"), false, 2, null);
        }
    }

    /** End of the workspace save of command state 2 (the API's saveAllData waits for slot 5 to clear). */
    public void onAlertsChecked(int resultCode) {
        // Slot 5 is freed before the result is checked, so a failed save does not block the next
        // one.
        pendingCommands[5] = null;
        if (resultCode != 0) {
            messageDialogs.showMessageDetailed(TextsManager.getString("common.saveerrormessage"),
                TextsManager.getString("common.errortitle"), false, 2, null);
        }
    }

    public void refresh(int slot) {
        // Every registered chart, the main one included, refreshes its stocks with the same flags
        // relinkAllCharts uses, except the first.
        for (int i = 0; i < chartFrames.size(); i++) {
            ((GraphPanel) chartFrames.get(i)).refreshStocks(false, false, false, true);
        }
    }

    /** Repaints the charts (the crosshair task, once the mouse rests, shows the shared crosshair). */
    public void updateChartsWithData() {
        refreshCursorInfo();
    }

    public void refreshAllCharts() {
        for (int i = 0; i < chartFrames.size(); i++) {
            GraphPanel panel = (GraphPanel) chartFrames.get(i);
            // Each chart rebuilds its bars and is repainted; setDividendsForQuotes relies on this
            // after switching the adjustments.
            panel.rebuildBars(false, 0, false);
            panel.repaint();
        }
    }


    public void resumeFromPause() {
        // The time is recorded first, so isIdleTimeout sees the input even when there is no pause
        // window.
        lastInputTime = System.currentTimeMillis();
        // The null check is needed because the AWT listener is installed in the constructor before
        // pauseWindow is built.
        if (pauseWindow != null && pauseWindow.isShowing()) {
            pauseWindow.setVisible(false);
        }
    }

    // ---------------------------------------------------------------- windows

    /** Registers a window or embedded panel as the container dialogs are centred on. */
    public void showRootContainer(Component component) {
        // A root that is set and still showing is kept; otherwise the component's top window or
        // applet becomes the root, and a component with none changes nothing.
        Container top = findTopContainer(component);
        if (top != null && (rootContainer == null || !rootContainer.isShowing())) {
            rootContainer = top;
        }
    }

    public void setActiveChartFrame(GraphPanel panel) {
        activeChartFrame = panel;
    }

    /** Adds the window to the Display menu and to the views of the chart popup menu. */
    public void registerFrame(ToggleableFrame window) {
        if (!views.contains(window)) {
            // views holds each window once; the Display menu item is added on every call.
            views.add(window);
        }
        sideMenu.addCheckBoxItem(window, sideMenu.displayMenu);
    }

    public ListStack getViews() {
        return views;
    }

    public void collectGarbage() {
        // Only a request; the JVM may ignore it.
        System.gc();
    }

    /** Registers the component for the help tooltip under the help key. */
    public void registerComponentTitle(Component component, String key) {
        registeredComponents.put(component, key);
        // Each call adds a new motion listener, so registering the same component twice gives it
        // two listeners.
        component.addMouseMotionListener(new TooltipMouseMotionListener(this));
    }


    public ImageCache getEventQueue() {
        // The shared ImageCache for this controller's media tracker.
        return ImageCache.getInstance(mediaTracker);
    }

    public ImageCache getIcons() {
        return getEventQueue();
    }

    // ---------------------------------------------------------------- modes and options

    /** Selects the tool mode (see ToolBarPanel): 11 is the cursor. */
    public void setMode(int mode) {
        if (mode == 12 && !Alert.checkLimit(this)) { // the alert tool creates alerts: none past the limit (as the other ways in)
            return;
        }
        // currentMode and every chart's mode are set together, so all the charts act on the new
        // tool.
        currentMode = mode;
        for (int i = 0; i < chartFrames.size(); i++) {
            ((GraphPanel) chartFrames.get(i)).mode = mode;
        }
        for (int i = 0; i < listPanels.size(); i++) {
            ToolBarPanel bar = (ToolBarPanel) listPanels.get(i);
            // A toolbar without a button for the mode, because the index is out of range or the
            // button is null, keeps its old highlight but is still repainted.
            if (mode >= 0 && mode < bar.toolButtons.length && bar.toolButtons[mode] != null) {
                // The previous button is turned off first, so only one button is active.
                if (bar.selectedButton != null) {
                    bar.selectedButton.setActive(false);
                }
                bar.selectedButton = bar.toolButtons[mode];
                bar.selectedButton.setActive(true);
            }
            bar.container.repaint();
        }
    }

    /** Selects the colour of new drawings and shows it in the palettes of the toolbars. */
    public void setColorMode(int mode) {
        colorMode = mode;
        for (int i = 0; i < listPanels.size(); i++) {
            ToolBarPanel bar = (ToolBarPanel) listPanels.get(i);
            // A toolbar's palette panel takes the index when it has one, otherwise its side view
            // takes it; a toolbar with neither is left unchanged.
            if (bar.chartPanel != null) {
                bar.chartPanel.setSelectedIndex(mode);
            } else if (bar.sideView != null) {
                bar.sideView.selectPalette(mode);
            }
        }
    }

    public void refreshOptions() {
        // The menu's tips check box follows helpTooltip.tooltipEnabled.
        sideMenu.tipsItem.setSelected(helpTooltip.tooltipEnabled);
    }

    public void setDividendsForQuotes(boolean on) {
        // Dividends and split adjustment are switched together, and every chart is then rebuilt.
        dividend = on;
        adjustSplits = on;
        refreshAllCharts();
    }

    public void setNewsIconVisible(boolean visible) {
        newsIconVisible = visible;
    }

    public void showNews(boolean visible) {
        setNewsIconVisible(visible);
    }

    public void setOrderTicketVisible(boolean visible) {
        progWindowOpen = visible;
    }

    public void setSummaryVisible(boolean visible) {
        // The flag is stored first, then every chart is repainted.
        commentsVisible = visible;
        for (int i = 0; i < chartFrames.size(); i++) {
            ((GraphPanel) chartFrames.get(i)).repaint();
        }
    }

    public void setUnconnectedVisible(boolean visible) {
        showingSummary = visible;
        for (int i = 0; i < chartFrames.size(); i++) {
            ((GraphPanel) chartFrames.get(i)).clearAndRefresh(); // the panes draw their last image: render them again
        }
    }

    public void setChartsHidden(boolean hidden) {
        dividend = hidden;
    }

    /** Whether drawn objects may be saved now (false while a model is being applied). */
    public boolean showSavingAlert() {
        if (applyingModel == null) { // the offline alerts go to the server with the workspace (as ITChartsAPI.saveAllData, without the wait)
            DataFetcher command = createCommand();
            pendingCommands[5] = command;
            command.setModel(command.getSaveURL(), userModel, false);
            command.start();
        }
        // The result uses the same condition that decided whether the save command was started, so
        // false means nothing was sent.
        return applyingModel == null;
    }

    // ---------------------------------------------------------------- models

    public ModelState findModelByName(String name) {
        for (int i = 0; i < modelList.size(); i++) {
            ModelState model = (ModelState) modelList.get(i);
            // The model's index must match exactly.
            if (model.index.equals(name)) {
                return model;
            }
        }
        return null;
    }

    public ModelState findModelByTitle(String title) {
        for (int i = 0; i < modelList.size(); i++) {
            ModelState model = (ModelState) modelList.get(i);
            // The name must match exactly, including case, unlike sortModels, which ignores case.
            if (model.name.equals(title)) {
                return model;
            }
        }
        return null;
    }

    public void openModel(String title) {
        ModelState model = findModelByTitle(title);
        // An unknown title gives a new model, which is listed, refreshed and saved with type 3; a
        // known one is rebuilt. Either way it becomes the current model.
        if (model == null) {
            model = new ModelState(this, title, false);
            modelList.add(model);
            model.refresh();
            startCommand(3, model);
        } else {
            model.rebuildAndNotify(); // saved again under its name (ModelDialog Save)
        }
        currentModel = model;
    }

    public void deleteModel(String title) {
        ModelState model = findModelByTitle(title);
        // Unknown titles and the default model are left alone.
        if (model != null && model != defaultModel) {
            modelList.remove(model);
            if (currentModel == model) {
                // Deleting the current model makes the default model current again.
                currentModel = defaultModel;
            }
            startCommand(4, model);
        }
    }

    /**
     * Export of a model (ExportModelDialog): the current charts, as a saved model holds them, go
     * to the export script under the name, with the help text and the export password
     * (WorkspaceSync.exportData 3, the TEMPLATE sections); the script's name is not in the code.
     */
    public void renameModel(String title, String help) {
        final ModelState model = new ModelState(this, title, false);
        model.value = help;
        // The model is refreshed and exported with type 3 but never added to modelList.
        model.refresh();
        export(3, model);
    }

    public void sortModels() {
        java.util.Collections.sort(modelList, new java.util.Comparator() {
            public int compare(Object a, Object b) {
                // The comparison ignores case, so "alpha" sorts before "Beta"; the model menu
                // items are rebuilt in the new order.
                return ((ModelState) a).name.compareToIgnoreCase(((ModelState) b).name);
            }
        });
        sideMenu.refreshModelItems();
    }

    /**
     * Periodic refresh (the feed thread, once no load runs): asks the server for the new quotes
     * of the stocks shown in the charts and in the tick windows.
     */
    public void processLoadedModels() {
        // While slot 3 is busy, this round is skipped, not queued; onTradesLoaded frees the slot.
        if (pendingCommands[3] != null) {
            return;
        }
        ListStack stocks = new ListStack();
        for (int i = 0; i < chartFrames.size(); i++) {
            IndicatorBase2[] shown = ((GraphPanel) chartFrames.get(i)).stocks;
            // A missing stocks array and null entries are tolerated, and contains drops
            // duplicates, so a stock shown in two charts is requested once.
            for (int j = 0; shown != null && j < shown.length; j++) {
                if (shown[j] != null && !stocks.contains(shown[j])) {
                    stocks.add(shown[j]);
                }
            }
        }
        ListStack trades = new ListStack();
        for (int i = 0; i < tradesFrames.size(); i++) {
            IndicatorBase2 stock = ((TradesFrame) tradesFrames.get(i)).stock;
            if (stock != null && !trades.contains(stock)) {
                trades.add(stock);
            }
        }
        // Nothing shown anywhere means no command is started.
        if (stocks.isEmpty() && trades.isEmpty()) {
            return;
        }
        DataFetcher command = createCommand();
        command.load(stocks, trades, false, 1);
        // The slot is taken before the command starts, so the next round sees it busy.
        pendingCommands[3] = command;
        command.start();
    }

    /** Records the place and size of every open window, so the model saves them. */
    public void saveAllFrames() {
        // Entries that are not ManagedWindows are skipped, and only showing windows record their
        // bounds, so hidden ones keep the last bounds they saved.
        for (int i = 0; i < windows.size(); i++) {
            if (windows.get(i) instanceof ManagedWindow && ((ManagedWindow) windows.get(i)).isShowing()) {
                ((ManagedWindow) windows.get(i)).saveBounds();
            }
        }
        for (int i = 0; i < openDialogs.size(); i++) {
            if (((ManagedDialog) openDialogs.get(i)).isShowing()) {
                ((ManagedDialog) openDialogs.get(i)).saveBounds();
            }
        }
    }

    /** Saves the workspace: the user model of the open charts and the user data (command state 39). */
    public DataFetcher saveWorkspace() {
        // Window bounds are recorded and the user model is refreshed before the command starts, so
        // the save includes the current window places.
        saveAllFrames();
        if (userModel != null) {
            userModel.refresh();
        }
        DataFetcher command = createCommand();
        // Returned to the caller, who can join the command thread, as setSaveAndExit does.
        command.state = 39;
        command.start();
        return command;
    }

    /** Saves the workspace (File > Save); with exit, waits for the save (at most 30 s) and ends the program. */
    public void setSaveAndExit(boolean exit) {
        saveAndExit = exit;
        DataFetcher command = saveWorkspace();
        if (exit) {
            exiting = true;
            try {
                // The wait is capped at 30 s; a slower save does not stop the program from ending.
                command.join(30000L);
            } catch (InterruptedException e) {
                // ends without waiting further
            }
            // terminate2 runs whether or not the save finished.
            applet.terminate2();
        }
    }

    /** Saves the user indicator with the user data and exports it with the export options just set. */
    public void exportIndicator(int kind, UserIndicator indicator) {
        // An indicator already in the added or updated list is not listed twice.
        if (!indicatorsAdded.contains(indicator) && !indicatorsUpdated.contains(indicator)) {
            indicatorsUpdated.add(indicator);
        }
        saveWorkspace();
        export(kind, indicator);
    }

    // ---------------------------------------------------------------- quitting

    /** Asks whether to save before quitting. */
    public void quit() {
        if (savingExitWindow != null) {
            // savingExitWindow is null only before the constructor has built it; without it the
            // program exits at once.
            savingExitWindow.show(TextsManager.getString("common.saveexittitle"), TextsManager.getString("common.quittitle"), 0, null);
        } else {
            exit();
        }
    }


    public void exit() {
        // exitRequested is set before terminate2 runs.
        exitRequested = true;
        applet.terminate2();
    }

    // ---------------------------------------------------------------- charts and instruments

    /** Opens a new chart window and loads the stock into it, or loads into the given chart. */
    public void openStock(Instrument2 stock, int slot, boolean keepRange, boolean linked, GraphPanel target,
                          boolean newWindow, boolean silent, int mode) {
        GraphPanel panel = target;
        if (panel == null) {
            // A new chart window is listed in chartFrames and frames before it is shown.
            ChartWindow window = new ChartWindow(this, true);
            panel = window.panel;
            chartFrames.add(panel);
            frames.add(window);
            window.setVisible(true);
        }
        // The chart, new or given, becomes the active one, even when no stock is loaded.
        activeChartFrame = panel;
        if (stock != null) {
            loadStock(stock, slot, keepRange, panel, newWindow, silent, mode);
        }
    }

    public void openInstrument(Instrument2 stock, int slot, boolean keepRange, GraphPanel target, boolean newWindow,
                               boolean silent, Object listener, int mode) {
        openStock(stock, slot, keepRange, false, target, newWindow, silent, mode);
    }


    /** Loads the stock into slot of the chart through a data command. */
    public void loadStock(Instrument2 stock, int slot, boolean keepRange, GraphPanel target, boolean newWindow,
                          boolean silent, int mode) {
        ListStack stocks = new ListStack();
        // getEntry gives the one chart entry of the stock's ISIN, making it on first use.
        stocks.add(getEntry(stock));
        DataFetcher command = createCommand();
        // The fetch mode and depth come from the target chart's stored scale.
        int fetchMode = fetchModeFor(target);
        command.configure(stocks, new ListStack(), new ListStack(), 0, 0, false, false, fetchMode, depthFor(target, fetchMode),
            target, null, null, false, -1L, 0);
        // The first slot to fill; onStocksLoaded puts stock i into slot targetIndex + i.
        command.targetIndex = slot;
        if (target != null && target.toolPanel instanceof DetailsPanel) { // an embedded chart: its "Loading..." strip goes with the load
            command.windowControl = ((DetailsPanel) target.toolPanel).loadingDialog;
            ((DetailsPanel) target.toolPanel).loadingDialog.slotIndex = 0;
        }
        command.keepHistory = keepRange;
        command.state = 0;
        // loadState stays not ready until onStocksLoaded or finishCommand(0) sets it back.
        loadState.ready = false;
        // A newer load takes slot 0 over; onStocksLoaded frees the slot only for the command that
        // still holds it.
        pendingCommands[0] = command;
        command.start();
    }

    /**
     * The quotes the chart's scale is drawn from (DataFetcher.configure): 3 daily quotes, 2 five-minute
     * and hourly bars, 1 one-minute bars, 0 ticks (tick-by-tick, N ticks, N volume, seconds). The scale is
     * the stored one (dateScaleIndex, lastCustomUnits): the combo shows the old scale until the load ends.
     */
    static int fetchModeFor(GraphPanel chart) {
        // No chart, or a daily or longer scale, gives 3; tick scales, below the number of default
        // zoom levels, give 0; intraday units divisible by 5 give 2 and others give 1, for example
        // 5 or 60 give 2 and 1 or 3 give 1.
        if (chart == null || chart.dateScaleIndex >= GraphPanel.dailyStartIndex) {
            return 3;
        }
        if (chart.dateScaleIndex < ChartDefaults.defaultZoomLevels.length) {
            return 0;
        }
        return GraphPanel.periodUnitsFor(chart.dateScaleIndex, chart.lastCustomUnits) % 5 == 0 ? 2 : 1;
    }

    /**
     * Ticks per bar (N ticks), minus the volume per bar (N volume), 1 for one-minute bars, else 0; a
     * scale not shown yet takes its default units, as in QuoteSeries.drawAt.
     */
    static int depthFor(GraphPanel chart, int fetchMode) {
        // Mode 1 always gives 1, and any mode other than 0 gives 0.
        if (fetchMode == 1) {
            return 1;
        }
        if (fetchMode != 0) {
            return 0;
        }
        // The custom units count only when the combo still shows the stored scale; otherwise the
        // default is 10000 for a volume item and 100 for the rest.
        int units = chart.dateScaleCombo.getSelectedIndex() == chart.dateScaleIndex ? chart.getCustomUnits() : (QuoteSeries.isVolumeItemSelected(chart) ? 10000 : 100);
        // For example a tick item with 100 units gives 100, a volume item with 10000 gives -10000,
        // and any other tick-type item gives 0.
        if (QuoteSeries.isTickItemSelected(chart)) {
            return units;
        }
        return QuoteSeries.isVolumeItemSelected(chart) ? -units : 0;
    }

    public void loadStock(Instrument2 stock, int slot, int firstBar, int lastBar, GraphPanel target, boolean newWindow,
                          boolean silent, int mode) {
        // Always keeps the range and passes everything else on.
        loadStock(stock, slot, true, target, newWindow, silent, mode);
    }

    /** Opens the instruments in the chart (slot slots[i] gets stocks[i]); false when there are none. */
    public boolean openStockCharts(Instrument2[] stocks, int[] slots, boolean keepRange, boolean linked, GraphPanel target,
                                   Object listener, boolean newWindow, boolean silent, int mode, Object extra) {
        // A null array gives false, and null stocks are skipped; slots must be at least as long as
        // stocks.
        boolean opened = false;
        GraphPanel chart = target;
        for (int i = 0; stocks != null && i < stocks.length; i++) {
            if (stocks[i] != null) {
                // Without a chart, the first stock opens a chart window and the others join it.
                openStock(stocks[i], slots[i], keepRange, linked, chart, newWindow, silent, mode);
                // openStock makes its chart active, so with no target the first stock opens one
                // window and the next ones are loaded into it: three stocks give one window with
                // slots[0], slots[1] and slots[2] filled.
                chart = activeChartFrame;
                opened = true;
            }
        }
        return opened;
    }

    public void addInstrument(Instrument2 stock, boolean enabled) {
        // Added only when enabled and not already listed, as judged by equals.
        if (enabled && !displayedFrames.contains(stock)) {
            displayedFrames.add(stock);
        }
    }

    public void relinkAllCharts(GridTable table) {
        for (int i = 0; i < chartFrames.size(); i++) {
            ((GraphPanel) chartFrames.get(i)).refreshStocks(true, false, false, true);
        }
    }

    public void processUpdates(ListStack entries, ListStack instruments, int from, int kind, int index) {
        for (int i = 0; i < chartFrames.size(); i++) {
            GraphPanel panel = (GraphPanel) chartFrames.get(i);
            for (int j = 0; j < entries.size(); j++) {
                // Entries are compared by identity, and break makes a chart refresh once even when
                // several entries match.
                if (panel.mainStock == entries.get(j)) {
                    panel.refreshStocks(false, false, false, true);
                    break;
                }
            }
        }
        for (int i = 0; i < selectionHandlers.size(); i++) {
            if (selectionHandlers.get(i) instanceof OrderBookFrame) {
                final OrderBookFrame book = (OrderBookFrame) selectionHandlers.get(i);
                // Books are matched by code; the refresh runs later on the event thread and looks
                // up the TickBuffer by ISIN at that time.
                if (book.instrument != null && containsInstrument(instruments, book.instrument, true)) {
                    SwingUtilities.invokeLater(() -> book.refreshBook((TickBuffer) orderBooks.get(book.instrument.isin)));
                }
            }
        }
    }

    /** Keys of the drawing groups shown for the stock: its own code, then its linked codes. */
    public ListStack getCategoryKeys(IndicatorBase2 stock) {
        ListStack keys = new ListStack();
        if (stock != null) {
            // Only the stock's own ISIN; a null stock gives an empty list.
            keys.add(stock.isin);
        }
        return keys;
    }

    public ListStack getLinkedKeys(IndicatorBase2 stock) {
        return getCategoryKeys(stock);
    }

    /**
     * The ISINs whose orders and positions count for the stock: its own and those of the
     * futures labels (FUTURES) that currently resolve to it.
     */
    public ListStack getLinkedIds(Instrument2 stock) {
        ListStack ids = new ListStack();
        if (stock == null) {
            return ids;
        }
        ids.add(stock.isin);
        // Each label is resolved with findMatching; its ISIN is added when the resolved label's
        // code equals the stock's code and it is not listed yet. A label resolving to another code
        // adds nothing.
        for (java.util.Enumeration e = linkedStocks.elements(); e.hasMoreElements();) {
            ScheduledLabel label = (ScheduledLabel) e.nextElement();
            ScheduledLabel current = label.findMatching(linkedStocks);
            if (current != null && stock.code != null && stock.code.equals(current.code) && !ids.contains(label.isin)) {
                ids.add(label.isin);
            }
        }
        return ids;
    }

    public void refreshCursorInfo() {
        for (int i = 0; i < chartFrames.size(); i++) {
            ((GraphPanel) chartFrames.get(i)).repaint();
        }
    }

    /** Starts drawing the object in the pane: it follows the mouse until it is placed. */
    public void startDrawing(DrawObject drawing, ChartPanel3 panel) {
        // The chart keeps the drawing, the pane and drag state 0 until the object is placed.
        GraphPanel chart = panel.controller;
        chart.drawingPreview = drawing;
        chart.dragState = 0;
        chart.drawingPanel = panel;
        chart.dragActive = true;
        panel.setCursor(crosshairCursor);
    }

    // ---------------------------------------------------------------- data command callbacks

    /**
     * Quote load (command state 0), run in the command's thread. On the tick scales the entries
     * first fetch the ticks they lack back to the chart's start date (QuoteSeries.drawAt).
     */
    public void loadFeeds(long firstDate, long lastDate, boolean showOrders, boolean showTrades, GraphPanel graph,
                          TradesFrame trades, boolean forceRefresh, ChartPeriod period, DataFetcher command,
                          boolean keepHistory) {
        // Every stock is prepared one by one, with its start date taken from element 1 of
        // computeStartRange, before the command executes; all of this runs in the command's
        // thread.
        for (int i = 0; graph != null && i < command.stocks.size(); i++) {
            IndicatorBase2 stock = (IndicatorBase2) command.stocks.get(i);
            stock.logic.drawAt(graph, null, this, command, graph.computeStartRange(stock, false)[1]);
        }
        command.execute();
    }

    /** The quotes of the stocks are loaded: they go into their slots of the chart. */
    public void onStocksLoaded(ListStack stocks, int returnCode, ListStack manualStocks, ListStack linked,
                               boolean showOrders, boolean showTrades, GraphPanel graph, TradesFrame trades,
                               WindowControl control, int targetIndex, boolean forceRefresh, boolean extra,
                               boolean silent, DataFetcher command, long fromTime, int fromYear, boolean keepHistory) {
        // The slot is cleared only while it still holds this command, so an older load that ends
        // late does not free the slot of a newer one.
        if (pendingCommands[0] == command) {
            pendingCommands[0] = null;
            loadState.ready = true;
        }
        // The progress window is hidden even when the load failed.
        if (control != null) {
            control.setVisible(false);
        }
        // On failure or an empty result nothing is applied and dataReady keeps its old list.
        if (returnCode != 0 || stocks == null || stocks.isEmpty()) {
            return;
        }
        dataReady = stocks;
        if (graph != null) {
            ListStack slots = new ListStack();
            for (int i = 0; i < stocks.size(); i++) {
                // Consecutive slots from targetIndex: 2 with three stocks gives slots 2, 3 and 4.
                slots.add(new Integer(targetIndex + i));
            }
            graph.applyStocks(stocks, slots, 0, true, !keepHistory, true);
        }
        if (trades != null) {
            // A tick window shows only the first stock loaded.
            trades.setInstrument((Instrument2) stocks.get(0));
        }
        for (int i = 0; i < stocks.size(); i++) {
            // Each loaded stock is listed in displayedFrames once.
            if (!displayedFrames.contains(stocks.get(i))) {
                displayedFrames.add(stocks.get(i));
            }
        }
    }

    /** Trades were loaded (command states 4 and 7): the charts and tick windows of the stocks are refreshed. */
    public void onTradesLoaded(ListStack stocks, ListStack trades, int returnCode, int mode, int level) {
        // Mode 0 leaves slot 3 untouched; any other mode frees it, so processLoadedModels can
        // start the next refresh.
        if (mode != 0) {
            pendingCommands[3] = null;
        }
        if (returnCode != 0 || stocks == null) {
            return;
        }
        for (int i = 0; i < chartFrames.size(); i++) {
            GraphPanel panel = (GraphPanel) chartFrames.get(i);
            // Only charts whose main stock was loaded are rebuilt at the given level and
            // repainted.
            if (panel.mainStock != null && stocks.contains(panel.mainStock)) {
                panel.rebuildBars(false, level, true);
                panel.repaint();
            }
        }
        for (int i = 0; i < tradesFrames.size(); i++) {
            TradesFrame frame = (TradesFrame) tradesFrames.get(i);
            // A tick window refreshes when its stock is in either list.
            if (frame.stock != null && (stocks.contains(frame.stock) || trades != null && trades.contains(frame.stock))) {
                frame.showTrades(frame.stock.logic.getScale());
            }
        }
    }

    /**
     * The instruments of a search arrived (command state 3): the search dialog lists them. mode is
     * the search mode as text (14: several instruments to buy or sell; 5: the instrument of a
     * compare indicator, for the slot the dialog keeps).
     */
    public void onQuoteRead(ListStack quotes, int returnCode, String query, String modeText, WindowControl control) {
        // Slot 6 is freed first, whatever the result.
        pendingCommands[6] = null;
        if (control != null) {
            control.setVisible(false);
        }
        if (returnCode != 0 && returnCode != 23) { // 23: the search found nothing
            messageDialogs.showMessageDetailed(TextsManager.getString("help.HelpGetDataErrorMessage"), TextsManager.getString("common.connectionerrortitle"), false, 2, null);
            return;
        }
        searchResults = quotes;
        int mode = 0;
        // A null or non-numeric mode text leaves mode at 0.
        try {
            mode = Integer.parseInt(modeText);
        } catch (NumberFormatException e) {
            // no mode: a plain search
        }
        String title = TextsManager.getString("common.searchresult");
        // An empty result always shows the no-result message, whatever the mode.
        if (quotes.isEmpty()) {
            searchDialog.showInfo(TextsManager.getString("common.nosearchresult"), title, true);
        } else if (mode == 14) {
            searchDialog.search(title, query, 3, search.searchOptions, 0);
        } else {
            // Mode 5 reuses the dialog's selectionIndex as the slot; every other mode uses 0.
            searchDialog.show(title, query, mode, mode == 5 ? searchDialog.selectionIndex : 0);
        }
    }

    /** The chart image was generated: the browser shows it (print preview); a mailed image is not shown. */
    public void showPreview(String url, WindowControl control, int imageType) {
        pendingCommands[7] = null; // the print/image/mail command (ChartPrinter); while set, print and mail do nothing
        if (control != null) {
            control.setVisible(false);
        }
        // Every image type other than 2 opens the URL in a new browser window.
        if (imageType != 2) {
            applet.openUrl(url, "_blank");
        }
    }

    /**
     * The chart entry of the instrument: one per ISIN, kept in displayedFrames, made on first use
     * from the instrument's identity (the lists read from the server hold plain instruments).
     */
    public IndicatorBase2 getEntry(Instrument2 stock) {
        // indexOf looks the stock up by equals; an entry already stored there is returned as it
        // is.
        int index = displayedFrames.indexOf(stock);
        if (index != -1 && displayedFrames.get(index) instanceof IndicatorBase2) {
            return (IndicatorBase2) displayedFrames.get(index);
        }
        IndicatorBase2 entry;
        // An entry passed in is stored itself; a plain instrument is copied into a new entry.
        if (stock instanceof IndicatorBase2) {
            entry = (IndicatorBase2) stock;
        } else {
            entry = new IndicatorBase2(this);
            entry.copyFrom(stock);
        }
        // A plain instrument already listed is replaced in place by its entry, keeping its
        // position in the list.
        if (index != -1) {
            displayedFrames.set(index, entry);
        } else {
            displayedFrames.add(entry);
        }
        return entry;
    }

    // ---------------------------------------------------------------- orders

    /** Opens the order ticket of the broker for the stock. */
    public void startOrder(Instrument2 stock, boolean buy) {
        // A price of 0 means no limit.
        startOrder(stock, buy, 0);
    }

    /**
     * As above; a price (0: none), as an order book's price row gives, becomes the ticket's limit
     * (its market order turns limit). The ticket takes the broker's selected account.
     */
    public void startOrder(Instrument2 stock, boolean buy, float price) {
        // Without a broker, or with the broker disabled, nothing happens.
        if (broker == null || !brokerEnabled) {
            return;
        }
        // When the broker's push is not open or there is no portfolio, the broker's frame is shown
        // and no ticket opens.
        if (!broker.isPushOpened() || broker.getCurrentPortfolio() == null) {
            broker.getGuiManager().getBrokerFrame().setVisible(true);
            return;
        }
        MarketOrder order = new MarketOrder();
        try {
            order.setBuy(buy);
            // Only a price above 0 makes it a limit order; 0 or less keeps the order's own type.
            if (price > 0) {
                order.setType("LIM");
                order.setLimit(price);
            }
        } catch (InputException e) {
            // A refused side is logged and no ticket opens.
            logger.warning("Order side refused : " + e.getMessage());
            return;
        }
        broker.getGuiManager().createOrderTicket(stock, order).setVisible(true);
    }

    /** The pending orders of the stock in the current account (deferred ones when srd). */
    public ListStack sendBrokerOrder(Instrument2 stock, boolean srd) {
        ListStack orders = new ListStack();
        if (broker == null || broker.getCurrentPortfolio() == null) {
            return orders;
        }
        Position position = findPosition(stock);
        if (position != null) {
            synchronized (position.orders) {
                for (java.util.Iterator it = position.orders.iterator(); it.hasNext();) {
                    Order order = (Order) it.next();
                    // srd true keeps the pending orders of a DelayedPosition and false those of
                    // any other position, so a position of the other kind gives an empty list.
                    if (order.isOrderPending() && (position instanceof DelayedPosition) == srd) {
                        orders.add(order);
                    }
                }
            }
        }
        return orders;
    }

    public double getCurrentPosition(Instrument2 stock, boolean srd) {
        Position position = findPosition(stock);
        // A missing position, or one of the other kind, gives 0.0, the same rule sendBrokerOrder
        // applies.
        return position == null || (position instanceof DelayedPosition) != srd ? 0.0 : position.quantity;
    }

    public double getStockValue(Instrument2 stock, boolean srd) {
        Position position = findPosition(stock);
        return position == null || (position instanceof DelayedPosition) != srd ? 0.0 : position.getValue();
    }

    public double getCurrentProfit(Instrument2 stock) {
        Position position = findPosition(stock);
        return position == null ? 0.0 : position.getProfit();
    }

    public double getTodayProfit(Instrument2 stock) {
        Position position = findPosition(stock);
        return position == null ? 0.0 : position.getTodayProfit();
    }

    private Position findPosition(Instrument2 stock) {
        if (broker == null || broker.getCurrentPortfolio() == null) {
            return null;
        }
        // The position is looked up by ISIN in the broker's current portfolio only.
        return broker.getCurrentPortfolio().getPosition(stock.isin);
    }

    // ---------------------------------------------------------------- statics: borders and theme

    public static Border getTitleBorder(String title) {
        // A steel-blue line with the title at the top left in titleColor; null keeps the default
        // title font.
        return BorderFactory.createTitledBorder(BorderFactory.createLineBorder(ChartDefaults.steelBlue), title,
            TitledBorder.LEFT, TitledBorder.TOP, null, titleColor);
    }

    public static Border getEmptyTitleBorder(String title) {
        // Same title placement, without a visible line.
        return BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), title,
            TitledBorder.LEFT, TitledBorder.TOP, null, titleColor);
    }

    public static Border getLightBorder() {
        return BorderFactory.createLineBorder(ChartDefaults.lightBlue);
    }

    public static Border getDarkBorder() {
        return BorderFactory.createLineBorder(ChartDefaults.steelBlue);
    }

    public static Border getPanelBorder() {
        // 4 pixels of empty space on every side.
        return BorderFactory.createEmptyBorder(4, 4, 4, 4);
    }

    public static Color getHighlightColor() {
        return ChartDefaults.orange;
    }

    public static boolean isDarkBackground() {
        return isDarkTheme();
    }

    public static boolean isDarkTheme() {
        Color c = ChartDefaults.chartBackground;
        // Dark when red plus green plus blue is below 384: (100, 100, 100) sums to 300 and is
        // dark, while (128, 128, 128) sums to 384 and is not.
        return c.getRed() + c.getGreen() + c.getBlue() < 3 * 128;
    }

    public static String getDefaultComment() {
        return TextsManager.getString("common.defaultcomment");
    }

    public static String getOnPriceSuffix() {
        return " " + TextsManager.getString("common.onpricetitle");
    }

    /** Sets the theme colours on the component and all the components it contains. */
    public static void applyTheme(Component component) {
        if (component == null) {
            return;
        }
        // Text fields, text areas and combos get the theme background and text colours, panels and
        // windows get the crosshair colour, and other components keep theirs; containers are then
        // walked down to every descendant.
        if (component instanceof JTextField || component instanceof javax.swing.JTextArea || component instanceof javax.swing.JComboBox) {
            component.setBackground(backgroundColor);
            component.setForeground(textColor);
        } else if (component instanceof javax.swing.JPanel || component instanceof Window) {
            component.setBackground(ChartDefaults.crosshairColor);
        }
        if (component instanceof Container) {
            Component[] children = ((Container) component).getComponents();
            for (int i = 0; i < children.length; i++) {
                applyTheme(children[i]);
            }
        }
    }

    /** The window or applet that holds the component, or null. */
    public static Container findTopContainer(Component component) {
        Component c = component;
        // Parents are followed until a Window or an Applet; a component with neither above it
        // gives null.
        while (c != null && !(c instanceof Window) && !(c instanceof java.applet.Applet)) {
            c = c.getParent();
        }
        return (Container) c;
    }

    // ---------------------------------------------------------------- statics: searching

    /**
     * Index of value in times[from..to] (ascending). When not found, mode 0 returns the index of
     * the last time before value and mode 1 the index of the first time after it (-1 when none).
     */
    public static int binarySearch(long[] times, int from, int to, long value, int mode) {
        // Times 10, 20, 30, 40 over indexes 0 to 3: 30 gives 2; 25 gives 1 in mode 0 and 2 in mode
        // 1; 50 gives 3 in mode 0 and -1 in mode 1; 5 gives -1 in mode 0.
        int low = from, high = to;
        while (low <= high) {
            // The unsigned shift halves the sum without overflow even for very large indexes.
            int mid = (low + high) >>> 1;
            if (times[mid] < value) {
                low = mid + 1;
            } else if (times[mid] > value) {
                high = mid - 1;
            } else {
                return mid;
            }
        }
        // In mode 0 a value below every time gives from - 1, which is -1 only when from is 0.
        return mode == 1 ? (low > to ? -1 : low) : high;
    }

    /** binarySearch on the dates of the quotes. */
    public static int binarySearchQuotes(Quote[] quotes, int from, int to, long date, int mode) {
        // Same search and same not-found results as binarySearch, on the quotes' dates.
        int low = from, high = to;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            if (quotes[mid].date < date) {
                low = mid + 1;
            } else if (quotes[mid].date > date) {
                high = mid - 1;
            } else {
                return mid;
            }
        }
        return mode == 1 ? (low > to ? -1 : low) : high;
    }

    public static void registerLastQuoteDate(long date) {
        // The date is only ever raised, never lowered.
        if (date > lastQuoteDate) {
            lastQuoteDate = date;
        }
    }

    /** The instrument of the list with this code (or ISIN), or null. */
    public static Instrument2 findInstrument(List list, String code) {
        for (int i = 0; i < list.size(); i++) {
            Instrument2 stock = (Instrument2) list.get(i);
            // The first stock in list order whose code or ISIN equals the text wins.
            if (code.equals(stock.code) || code.equals(stock.isin)) {
                return stock;
            }
        }
        return null;
    }

    public static Instrument2 findStock(List list, String isin) {
        return findInstrument(list, isin);
    }

    /** Whether the list holds the stock (compared by code when byCode, else by identity). */
    public static boolean containsInstrument(ListStack list, Instrument2 stock, boolean byCode) {
        for (int i = 0; i < list.size(); i++) {
            Object item = list.get(i);
            // The same object always counts; with byCode, an Instrument2 with an equal code counts
            // too.
            if (item == stock || byCode && item instanceof Instrument2 && ((Instrument2) item).code.equals(stock.code)) {
                return true;
            }
        }
        return false;
    }

    public static boolean containsEntry(ListStack list, IndicatorBase2 entry, boolean byCode) {
        return containsInstrument(list, entry, byCode);
    }

    public static boolean isQueued(ListStack list, IndicatorBase2 entry, boolean byCode) {
        return containsInstrument(list, entry, byCode);
    }

    public static boolean containsStock(ListStack list, Instrument2 stock, boolean byCode) {
        return containsInstrument(list, stock, byCode);
    }

    // ---------------------------------------------------------------- statics: number fields

    /**
     * Reads the number typed in the field into value[0]. An empty field is accepted only when
     * allowEmpty (value 0), a negative number only when allowNegative. On a bad value shows an
     * error naming the field (title) and returns false.
     */
    public static boolean readNumber(double[] value, ChartController app, JTextField field, boolean allowNegative,
                                     boolean allowEmpty, String title) {
        // A missing field reads as empty; spaces are trimmed and a comma becomes a dot, so "1,5"
        // reads as 1.5.
        String text = field == null ? "" : field.getText().trim().replace(',', '.');
        if (text.length() == 0) {
            value[0] = 0;
            // Empty gives 0 and true only when allowEmpty is set; otherwise the error is shown,
            // because fieldError always returns false.
            return allowEmpty || fieldError(app, field, title);
        }
        try {
            value[0] = Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return fieldError(app, field, title);
        }
        // Negative values fail unless allowNegative is set, and value[0] then still holds the
        // number read.
        if (value[0] < 0 && !allowNegative) {
            return fieldError(app, field, title);
        }
        return true;
    }

    /** readNumber for whole numbers. */
    public static boolean readNumber(int[] value, ChartController app, JTextField field, boolean allowNegative,
                                     boolean allowEmpty, String title) {
        double[] d = new double[1];
        if (!readNumber(d, app, field, allowNegative, allowEmpty, title)) {
            return false;
        }
        // "3.0" is accepted as 3, while "2.5" fails with the same error message.
        if (d[0] != Math.rint(d[0])) {
            return fieldError(app, field, title);
        }
        value[0] = (int) d[0];
        return true;
    }

    private static boolean fieldError(ChartController app, JTextField field, String title) {
        // The message is skipped when there is no controller or no message dialog, but the field
        // still gets the focus.
        if (app != null && app.messageDialogs != null) {
            app.messageDialogs.showMessageDetailed(TextsManager.getString("common.invalidnumbermessage")
                + (title != null ? " : " + title : ""), TextsManager.getString("common.errortitle"), false, 2, null);
        }
        if (field != null) {
            field.requestFocusInWindow();
        }
        return false;
    }

    private IndicatorBase2 createDefaultSurface() {
        IndicatorBase2 holder = new IndicatorBase2(this);
        // ISIN and code are both "-1", so this holder is found under that key.
        holder.isin = holder.code = "-1";
        return holder;
    }

    private static int[] inverse(int[] order) {
        int[] result = new int[order.length];
        for (int i = 0; i < order.length; i++) {
            // Each colour index is mapped to its position: paletteOrder[1] is 4, so
            // palettePositions[4] is 1. Every index 0 to length-1 must appear once in the order.
            result[order[i]] = i;
        }
        return result;
    }

    /** What the screener (command state 18) and offline alert (state 40) commands show their results in. */
    public final class ResultsPanel {
        /** The screener's instruments are listed like search results. */
        public void showScreener() {
            // Screener results open in the search dialog in mode 0 with an empty query.
            searchDialog.show(TextsManager.getString("common.searchresult"), "", 0, 0);
        }

        /** The alerts were read again: the alerts list shows them. */
        public void showAlerts() {
            // The table is refreshed first, so the dialog opens on the alerts just read.
            alertsDialog.refreshTable();
            alertsDialog.setVisible(true);
        }
    }

    public ResultsPanel getResultsPanel() {
        return resultsPanel;
    }

    /** The loading progress bar of the main window, shown while a model is being applied. */
    public final class LoadProgress implements java.awt.event.ActionListener {
        /**
         * Indeterminate and hidden until update shows it.
         */
        final javax.swing.JProgressBar bar = new javax.swing.JProgressBar();
        /**
         * The timer fires every 500 ms on the event thread and calls actionPerformed.
         */
        private final javax.swing.Timer hideTimer = new javax.swing.Timer(500, this);

        LoadProgress() {
            bar.setIndeterminate(true);
            bar.setVisible(false);
        }

        /** Shows the bar; it hides itself once no model is being applied. */
        public void update() {
            // invokeLater lets update be called from command threads; the bar is shown and the
            // timer started on the event thread.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    bar.setVisible(true);
                    hideTimer.start();
                }
            });
        }

        public void actionPerformed(java.awt.event.ActionEvent e) {
            // Checked at every tick: once no model is pending or being applied, the timer stops
            // and the bar hides, so a 2-second apply keeps the bar up for about 2 to 2.5 seconds.
            if (applyingModel == null && pendingModel == null) {
                hideTimer.stop();
                bar.setVisible(false);
            }
        }
    }
}
