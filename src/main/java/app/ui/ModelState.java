package app.ui;

import General.Broker;
import General.PlugInInterface;

import java.awt.Dimension;
import java.awt.Point;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.logging.Logger;

/**
 * Holds one saved chart layout and its settings. rebuild captures the live application into the
 * pending list of NamedRange records. applyModel later decodes those records and rebuilds the
 * windows, charts, panels and indicators from them. Each record's endIndex acts as its kind: 3 is
 * the settings record, 0 a graph, 1 a panel container matched to a graph by GRAPHID, and 2 an
 * indicator matched to a container by CONTAINERID.
 */
public final class ModelState {

    /**
     * Receives the warning that applyModel writes when restoring a model throws.
     */
    private static final Logger logger = Logger.getLogger(ModelState.class.getName());

    /**
     * Shared monitor that lets only one applyModel run at a time. applyModel takes it before
     * stateLock, and the code never takes the two in the other order.
     */
    private static Integer applyLock = new Integer(888);

    /**
     * Shared monitor that guards the controller's pendingModel and applyingModel fields and the
     * superseded flags, so requestApply and applyModel see one consistent hand-off.
     */
    private static Integer stateLock = new Integer(999);

    /**
     * Controller that owns the shared state this model reads and writes, such as nextIndex,
     * savedSettings, the chart frames and the dialogs.
     */
    private ChartController app;

    /**
     * Identifier kept as text. The constructor also reads it as a number to keep the controller's
     * nextIndex ahead of every index in use.
     */
    public String index;
    public String name;
    public String value;

    /**
     * After rebuild, maps position strings such as "0" and "1" to entries of history. resolveStock
     * and buildGraph look up instruments here by reference key.
     */
    public Hashtable settings;
    /**
     * Instruments searched by indexOfStock, which compares them by isin. rebuild empties this
     * list.
     */
    public ListStack history;

    public boolean active;
    /**
     * Ordered NamedRange records written by rebuild and read back by findMarkerItem and
     * applyGraphModels. The settings record comes first, then graph, container and indicator
     * records.
     */
    public ListStack pending;
    public ListStack snapshot;
    /**
     * Set by requestApply on the model that is being applied when a newer model is queued.
     * applyGraphModels checks it before each graph, so the rest of this model's graphs are not
     * built.
     */
    private boolean superseded;

    /**
     * An index that cannot be parsed counts as 0. Example: with index "7" and app.nextIndex 5,
     * nextIndex becomes 8, so a later model built from nextIndex never reuses 7.
     */
    public ModelState(ChartController app, String index, String name, boolean active) {
        int value;

        this.app = app;

        try {
            value = Integer.parseInt(index);
        } catch (NumberFormatException nfe) {
            value = 0;
        }
        // Raises the counter only. An index below nextIndex leaves it unchanged.
        if (this.app.nextIndex <= value) {
            this.app.nextIndex = value + 1;
        }

        this.index = index;
        this.name = name;
        this.active = active;

        // Starts with empty lists and an empty settings table. rebuild or the caller fills them
        // before applyModel can find a settings record.
        this.pending = new ListStack();
        this.settings = new Hashtable();
        this.history = new ListStack();
    }

    /**
     * Takes its index from the controller's next free number. The main constructor then advances
     * nextIndex past it.
     */
    public ModelState(ChartController app, String name, boolean active) {
        this(app, String.valueOf(app.nextIndex), name, false);
    }

    /**
     * Rebuilds app.defaultParams from ChartDefaults.chartTemplates. The first cell of each row is
     * the key, and the second cell is parsed into a table of default parameters. buildItem clones
     * these tables before it overlays saved values.
     */
    public static void loadDefaults(ChartController app) {
        Hashtable defaults;
        Hashtable entry;
        StringTokenizer tokenizer;
        int index;

        app.defaultParams.clear();

        // Each template string holds alternating names and values split on '=', ';' and the other
        // listed delimiters. Example: "A=1;B=2" becomes {A=1, B=2}. The two nextToken calls per
        // pass require an even number of tokens, or the second call throws NoSuchElementException.
        for (index = 0; index < ChartDefaults.chartTemplates.length; index++) {
            entry = new Hashtable();

            app.defaultParams.put(ChartDefaults.chartTemplates[index][0], entry);
            defaults = entry;

            tokenizer = new StringTokenizer(ChartDefaults.chartTemplates[index][1], "=;\t\r\n\ufffd\ufffd", false);

            while (tokenizer.hasMoreTokens()) {
                defaults.put(tokenizer.nextToken().trim(), tokenizer.nextToken().trim());
            }
        }
    }

    /**
     * Replaces savedSettings with a new table. It then fills the table from the settings record of
     * the controller's current model, if that model has one. currentModel must be set before this
     * is called.
     */
    public static void loadSavedState(ChartController app) {
        NamedRange marker;

        app.savedSettings = new Hashtable();

        marker = app.currentModel.findMarkerItem();
        if (marker != null) {
            decodeSettings(app.savedSettings, marker.label);
        }
    }

    /**
     * Joins entries as key=value pairs separated by '|'. Example: {A=1, B=2} gives "A=1|B=2", in
     * Hashtable enumeration order, which is not fixed. Keys or values that contain '|' or '=' do
     * not decode back the same.
     */
    public static String encodeSettings(Hashtable settings) {
        boolean started;
        String key;
        String value;
        StringBuffer buffer;

        started = false;
        buffer = new StringBuffer();

        for (Enumeration keys = settings.keys(); keys.hasMoreElements();) {
            key = (String) keys.nextElement();
            value = (String) settings.get(key);

            // The first entry gets no leading separator. Every later entry is preceded by '|'.
            if (!started) {
                started = true;
            } else {
                buffer.append("|");
            }

            buffer.append(key).append("=").append(value);
        }

        return buffer.toString();
    }

    /**
     * Adds key=value pairs from data to target and overwrites keys already there. The string is
     * split on '|' and the other listed delimiters, and each piece is trimmed.
     */
    public static void decodeSettings(Hashtable target, String data) {
        StringTokenizer tokenizer;
        String entry;
        int separator;

        tokenizer = new StringTokenizer(data, "|\t\r\n\ufffd\ufffd", false);

        while (tokenizer.hasMoreTokens()) {
            entry = tokenizer.nextToken().trim();
            separator = entry.indexOf('=');

            // Keeps only pieces whose '=' is neither first nor last. Example: "A=1|B=|=3" stores
            // A=1 and drops "B=" and "=3", so empty keys and empty values never reach target.
            if (separator > 0 && separator < entry.length() - 1) {
                // Splits at the first '=', so the value keeps any later '=' characters.
                target.put(entry.substring(0, separator), entry.substring(separator + 1));
            }
        }
    }

    /**
     * Rebuilds the pending records from the live application without starting the follow-up
     * command that rebuildAndNotify sends.
     */
    public final void refresh() {
        rebuild(false);
    }

    /**
     * Captures the current state into a new pending list. The settings record goes first with
     * startIndex 0. Then come any linked chart records, then each chart's graph, container and
     * indicator records, which get increasing startIndex values. Children refer back to their
     * parents by those startIndex values.
     */
    private void rebuild(boolean notify) {
        int index;
        StringBuffer entry;
        boolean appended;
        Hashtable settings;
        Object key;
        GraphPanel chartState;
        NamedRange marker;
        ListStack charts;

        index = 0;
        entry = new StringBuffer();
        appended = false;

        // Replaces snapshot and pending instead of clearing them, so any earlier list that is
        // still referenced elsewhere keeps its contents.
        this.snapshot = new ListStack();
        this.pending = new ListStack();
        this.history.clear();

        // Only settings that differ from the saved ones are written, unless every setting is requested
        for (Enumeration keys = (settings = captureSettings()).keys(); keys.hasMoreElements();) {
            String settingName;
            String settingValue;

            key = keys.nextElement();

            settingName = (String) key;
            settingValue = (String) settings.get(key);

            // A setting is written if alwaysWrite is set, if savedSettings lacks the key, or if
            // the saved value differs. Example: with savedSettings {HELP=t} and captured {HELP=t,
            // CURSOR=2}, only "CURSOR=2" is written unless alwaysWrite is set.
            if (this.app.alwaysWrite || !this.app.savedSettings.containsKey(settingName) || !((String) this.app.savedSettings.get(settingName)).equals(settingValue)) {
                if (!appended) {
                    appended = true;
                } else {
                    entry.append("|");
                }

                entry.append(settingName).append("=").append(settingValue);
            }
        }

        // The settings record has startIndex 0 and kind 3. findMarkerItem and applyGraphModels
        // tell it apart from chart records by that kind.
        marker = new NamedRange();

        marker.startIndex = index;
        marker.endIndex = 3;
        marker.label = entry.toString();

        this.pending.add(marker);
        index++;

        charts = new ListStack();

        // Ordinary models save only the secondary chart frame. The initial model saves the initial
        // charts and every chart frame flagged as a graph alert.
        if (this.app.secondaryChartFrame != null && !this.name.equals("@@INITIALMODEL@@")) {
            charts.add(this.app.secondaryChartFrame);
        }

        if (this.name.equals("@@INITIALMODEL@@")) {
            for (int i = 0; i < this.app.initialCharts.size(); i++) {
                charts.add(this.app.initialCharts.get(i));
            }

            for (int i = 0; i < this.app.chartFrames.size(); i++) {
                if (((GraphPanel) this.app.chartFrames.get(i)).isGraphAlert) {
                    charts.add(this.app.chartFrames.get(i));
                }
            }
        }

        // Becomes true as soon as any collected chart is not a graph alert. In that case the
        // linked chart records are neither refreshed nor copied.
        boolean isAlert = false;

        for (int i = 0; i < charts.size(); i++) {
            chartState = (GraphPanel) charts.get(i);
            if (!chartState.isGraphAlert) {
                isAlert = true;
                break;
            }
        }

        // Re-collects the active frame's records with every panel included and stores them as the
        // controller's linkedCharts before they are copied below.
        if (!isAlert && this.app.activeChartFrame != null) {
            this.app.linkedCharts = collectChartItems(
                    this.app.activeChartFrame, null, true);
        }

        if (!isAlert && this.app.linkedCharts != null) {
            Object linkedEntry;

            for (int i = 0; i < this.app.linkedCharts.size(); i++) {
                linkedEntry = this.app.linkedCharts.get(i);

                // Moves index past the highest startIndex among the linked records. Example:
                // linked records with startIndex 1 to 4 make index at least 5, so the chart
                // records added below get numbers not already used.
                index = Math.max(index, ((NamedRange) linkedEntry).startIndex + 1);

                // Copies every linked record except a settings record, so pending still holds only
                // one record of kind 3.
                if (((NamedRange) linkedEntry).endIndex != 3) {
                    this.pending.add(linkedEntry);
                }
            }
        }

        for (int i = 0; i < charts.size(); i++) {
            chartState = (GraphPanel) charts.get(i);
            // Outside the initial model, alert charts are skipped. Only the initial model saves
            // them.
            if (chartState.isGraphAlert && !this.name.equals("@@INITIALMODEL@@")) {
                continue;
            }

            // Each chart's own record takes the current index, and its container and indicator
            // records follow with consecutive numbers.
            this.pending.add(chartState.buildState(index, this, true, false));
            index++;

            for (int j = 0; j < chartState.chartList.size(); j++) {
                ChartPanel3 container;
                Indicator indicator;

                container = (ChartPanel3) chartState.chartList.get(j);

                if (container.selectedIndicator != null) {
                    indicator = chartState.findSeparateDayIndicator();

                    // A container is saved only if no separate-day indicator exists, or if its
                    // selected indicator is that indicator or that indicator's parent. Its
                    // selected indicator must also not be a backtest owner, and its type must not
                    // be "45" or "53". collectChartItems uses the same filter.
                    if ((indicator == null || container.selectedIndicator == indicator
                            || container.selectedIndicator == indicator.parentIndicator)
                            && !container.selectedIndicator.isBacktestOwner
                            && !container.selectedIndicator.type.equals("45")
                            && !container.selectedIndicator.type.equals("53")) {
                        this.pending.add(container.createGraphInfo(index, true));
                        index++;

                        for (int k = 0; k < container.indicators.size(); k++) {
                            indicator = (Indicator) container.indicators.get(k);

                            // Indicators of type "43" are never written as records.
                            if (!indicator.type.equals("43")) {
                                this.pending.add(indicator.buildSaveRequest(index));
                                index++;
                            }
                        }
                    }
                }
            }
        }

        // Rebuilds the position-keyed instrument table from history, with keys "0", "1" and so on,
        // which resolveStock and buildGraph look up.
        this.settings.clear();

        for (int i = 0; i < this.history.size(); i++) {
            this.settings.put(String.valueOf(i), this.history.get(i));
        }
    }

    /**
     * Rebuilds the records and then passes this model to the controller's startCommand with code
     * 3.
     */
    public final void rebuildAndNotify() {
        rebuild(true);
        this.app.startCommand(3, this);
    }

    /**
     * Collects the records of one chart, or of one of its containers, decodes them, and builds a
     * new graph from the first graph record found. Returns null if source has no main stock, so
     * that no graph record exists.
     */
    public static GraphPanel buildChart(GraphPanel source, ChartPanel3 container, ChartController app, boolean includeAlerts) {
        ListStack values;
        Hashtable entries;
        Hashtable settings;
        NamedRange marker;
        boolean allowAlerts = true;

        values = collectChartItems(source, container, false);
        entries = new Hashtable();

        // Decodes every record except settings records into its own table. The table is keyed by
        // the record object, which buildGraph later uses to look up each record's values.
        for (int i = 0; i < values.size(); i++) {
            if (((NamedRange) values.get(i)).endIndex != 3) {
                settings = new Hashtable();

                decodeSettings(settings, ((NamedRange) values.get(i)).label);

                entries.put(values.get(i), settings);
            }
        }

        for (int i = 0; i < values.size(); i++) {
            if (((NamedRange) values.get(i)).endIndex != 0) {
                continue;
            }

            settings = (Hashtable) entries.get(values.get(i));

            // allowAlerts is true here, so this check never skips a record in the code shown.
            if (!allowAlerts && settings.containsKey("ISGRAPHALERT")
                    && ((String) settings.get("ISGRAPHALERT")).equals("t")) {
                continue;
            }

            marker = (NamedRange) values.get(i);
            // Builds from the first graph record only. Any later graph records in the list are
            // ignored.
            return app.currentModel.buildGraph(marker, entries, true, values, null, allowAlerts);
        }

        return null;
    }

    /**
     * Produces numbered records for one chart. Numbering starts at 1 for the graph record and
     * continues through each kept container and its indicators. Example: one container with two
     * indicators gives numbers 1, 2, 3 and 4. A null container means all containers are
     * considered. A null source or a missing main stock gives an empty list.
     */
    public static ListStack collectChartItems(GraphPanel source, ChartPanel3 container, boolean includeAllPanels) {
        int seq;
        ListStack values;
        ChartPanel3 chartPanel;
        Indicator indicator;
        Indicator mainIndicator;

        seq = 1;
        values = new ListStack();

        if (source != null && source.mainStock != null) {
            values.add(source.buildState(1, null, false, includeAllPanels));
            seq++;

            for (int i = 0; i < source.chartList.size(); i++) {
                chartPanel = (ChartPanel3) source.chartList.get(i);

                // With a specific container given, only that container contributes records.
                if ((container == null || chartPanel == container) && chartPanel.selectedIndicator != null) {
                    mainIndicator = source.findSeparateDayIndicator();

                    if (mainIndicator == null || chartPanel.selectedIndicator == mainIndicator
                            || chartPanel.selectedIndicator == mainIndicator.parentIndicator) {
                        if (!chartPanel.selectedIndicator.isBacktestOwner
                                && !chartPanel.selectedIndicator.type.equals("45")
                                && !chartPanel.selectedIndicator.type.equals("53")) {
                            values.add(chartPanel.createGraphInfo(seq, false));
                            seq++;

                            for (int j = 0; j < chartPanel.indicators.size(); j++) {
                                indicator = (Indicator) chartPanel.indicators.get(j);

                                if (!indicator.type.equals("43")) {
                                    values.add(indicator.buildSaveRequest(seq));
                                    seq++;
                                }
                            }
                        }
                    }
                }
            }
        }

        return values;
    }

    /**
     * Returns the first record of kind 3 in pending, or null if there is none. applyModel and
     * loadSavedState use this record as the saved settings string.
     */
    private NamedRange findMarkerItem() {
        boolean match;
        NamedRange result;

        match = false;
        result = null;

        for (int i = 0; i < this.pending.size(); i++) {
            result = (NamedRange) this.pending.get(i);

            if (result.endIndex == 3) {
                match = true;
                break;
            }
        }

        // match separates a real hit from the last record scanned, because result still holds that
        // last record when the loop ends without a match.
        if (match) {
            return result;
        } else {
            return null;
        }
    }

    /**
     * Queues this model to be applied. It returns at once if this model is already being applied
     * or if another model is already waiting. Otherwise it marks this model pending and flags the
     * model being applied as superseded, so that one stops building further graphs.
     */
    public final void requestApply(boolean restoreLayout) {
        synchronized (stateLock) {
            if (this.app.applyingModel == this) {
                return;
            }

            if (this.app.pendingModel != null) {
                return;
            }

            this.app.pendingModel = this;
            // Clears any superseded flag left from an earlier run, so this model's own graphs are
            // built.
            this.superseded = false;

            if (this.app.applyingModel != null) {
                this.app.applyingModel.superseded = true;
            }
        }

        // Starts the load outside the lock, so a long load never holds stateLock.
        new TaskThread(this.app).startDataLoad(this, restoreLayout);
    }

    /**
     * Restores the whole model. It waits until no other model is being applied, claims the
     * applying slot, merges this model's settings into a copy of savedSettings, restores the
     * general and per-dialog settings, and rebuilds the graphs. It always releases applyingModel
     * at the end, even after an exception.
     */
    @SuppressWarnings("unchecked")
    public final void applyModel(boolean restoreLayout) {
        NamedRange marker;
        Hashtable mergedSettings;

        this.app.progress.update();

        try {
            // Polls every 100 ms until the previous application clears applyingModel. An interrupt
            // silently stops the wait and goes on to the lock.
            while (this.app.applyingModel != null) {
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
        }

        synchronized (applyLock) {
            synchronized (stateLock) {
                // Taking the applying slot and clearing pendingModel together lets requestApply
                // queue the next model at once.
                this.app.applyingModel = this;
                this.app.pendingModel = null;
            }

            try {
                int delimiter;

                this.app.progress.update();

                // Starts from a copy of savedSettings so that rebuild's delta record, which holds
                // only changed keys, is laid over the full baseline without changing savedSettings
                // itself.
                mergedSettings = (Hashtable) this.app.savedSettings.clone();

                marker = findMarkerItem();
                // Without a settings record there is nothing to restore. The slot is released here
                // because this early return skips the release at the end.
                if (marker == null) {
                    this.app.frame.isShowing();
                    synchronized (stateLock) {
                        this.app.applyingModel = null;
                    }
                    return;
                }

                // Empty values get "0"
                while ((delimiter = marker.label.indexOf("=|")) != -1) {
                    marker.label = String.valueOf(marker.label.substring(0, delimiter + 1))
                            + String.valueOf('0') + String.valueOf(marker.label.substring(delimiter + 1, marker.label.length()));
                }

                decodeSettings(mergedSettings, marker.label);

                // General preferences and dialog bounds are restored before the graphs are
                // rebuilt.
                restoreSettings(mergedSettings, restoreLayout);
                applyGraphModels(mergedSettings);

                // For the initial model with saved initial charts, a QueuedLoadThread is started
                // as the last step.
                if (this.name.equals("@@INITIALMODEL@@")
                        && this.app.initialCharts.size() > 0) {
                    this.app.loadThread = new QueuedLoadThread(this.app);
                    ((QueuedLoadThread) this.app.loadThread).start();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                ErrorLog.logWarning(logger, "Error in applymodel", ex);
            }

            synchronized (stateLock) {
                this.app.applyingModel = null;
            }
        }
    }

    /**
     * Returns the position of the first history entry whose isin equals the given stock's, or -1
     * if none matches.
     */
    public final int indexOfStock(Instrument2 stock) {
        int result;

        result = -1;
        for (int i = 0; i < this.history.size(); i++) {
            if (((Instrument2) this.history.get(i)).isin.equals(stock.isin)) {
                return i;
            }
        }

        return result;
    }

    /**
     * Collects the current settings into a copy of savedSettings, so keys not rewritten keep their
     * saved values. Only the initial model adds the application-wide preferences. The order dialog
     * manager, the alerts dialog, every broker's GUI manager, the dialog bounds and every plug-in
     * write into the same table for every model.
     */
    private Hashtable captureSettings() {
        Enumeration entries;
        String serialized;
        String prompt;
        PlugInInterface plugin;

        Hashtable settings = (Hashtable) this.app.savedSettings.clone();
        if (this.name.equals("@@INITIALMODEL@@")) {
            // Booleans are stored as "t" or "f", and restoreSettings reads anything other than "t"
            // as false.
            settings.put("CURSOR", Integer.toString(this.app.crosshairMode));
            settings.put("FONTSIZE", Integer.toString(FontManager.INSTANCE.sizes[0]));
            settings.put("HELP", this.app.helpTooltip.tooltipEnabled ? "t" : "f");
            settings.put("TABLEREFRESHMODE", Integer.toString(GridTable.initialState));
            settings.put("ASSISTEDDRAWING", this.app.assistedDrawing ? "t" : "f");
            settings.put("VALUEBOX", this.app.valueBoxes ? "t" : "f");
            settings.put("TRANSFEROBJECTS", this.app.transferObjects ? "t" : "f");
            settings.put("MINIMIZEALLWINDOWS", this.app.minimizeAllWindows ? "t" : "f");
            settings.put("SWITCHTOCURSOR", this.app.orderPending ? "t" : "f");
            settings.put("NEWSICONEVIS", this.app.newsIconVisible ? "t" : "f");
            settings.put("COMMENTSVIS", this.app.commentsVisible ? "t" : "f");
            settings.put("OBJECTSVIS", this.app.showingSummary ? "t" : "f");
            settings.put("PROGWINDOWOPEN", this.app.progWindowOpen ? "t" : "f");
            settings.put("PRINTWIDTH", Integer.toString(ChartPrinter.printWidth));
            settings.put("PRINTHEIGHT", Integer.toString(ChartPrinter.printHeight));
            settings.put("GENERALTOOLPANELVIS", this.app.generalToolPanelVisible ? "t" : "f");
            settings.put("DIVIDEND", this.app.dividend ? "t" : "f");
            settings.put("REFRESHSTATICCOLUMNS", this.app.refreshStaticColumns ? "t" : "f");
            settings.put("USERWANTSPUSH", this.app.userWantsPush ? "t" : "f");
            settings.put("ALERTSONG", this.app.alertSong ? "t" : "f");
            settings.put("POPUPALERT", this.app.popupAlert ? "t" : "f");
            settings.put("DISPLAYALERT", this.app.displayAlert ? "t" : "f");
            settings.put("ALERTLOOPSONG", this.app.alertLoopSong ? "t" : "f");
            // Sound file names are URL-encoded before storage, and restoreSettings decodes them
            // again.
            settings.put("ALERTUPSONG", WorkspaceSync.urlEncode(this.app.alertUpSongName));
            settings.put("ALERTDOWNSONG", WorkspaceSync.urlEncode(this.app.alertDownSongName));
            settings.put("ALERTEXITGAINSONG", WorkspaceSync.urlEncode(this.app.alertExitGainSongName));
            settings.put("ALERTEXITLOSSSONG", WorkspaceSync.urlEncode(this.app.alertExitLossSongName));
            settings.put("ALERTNEUTRALSONG", WorkspaceSync.urlEncode(this.app.alertNeutralSongName));
            settings.put("ORDERSONG", this.app.soundEnabled ? "t" : "f");
            settings.put("ORDERCHARTPROFIT", this.app.orderChartProfit ? "t" : "f");
            settings.put("ORDERCHARTVALUE", this.app.orderChartValue ? "t" : "f");
            settings.put("ORDERCHARTPOSITION", this.app.orderChartPosition ? "t" : "f");
            settings.put("ORDERCHARTPENDING", this.app.orderChartPending ? "t" : "f");
            settings.put("ORDERCHARTCREDIT", this.app.orderChartCredit ? "t" : "f");
            settings.put("ORDERPOSITIONLINE", this.app.orderPositionLine ? "t" : "f");
            settings.put("ORDEREXECUTEDSONG", WorkspaceSync.urlEncode(this.app.executedSoundFile));
            settings.put("ORDERCANCELLEDSONG", WorkspaceSync.urlEncode(this.app.cancelledSoundFile));
            settings.put("ORDERPENDINGSONG", WorkspaceSync.urlEncode(this.app.pendingSoundFile));
            settings.put("HIDEWEEKENDDATA", this.app.hideWeekendData ? "t" : "f");

            // Serialised as name[value] pairs in a row. Example: {X=a, Y=b} becomes "X[a]Y[b]".
            // restoreSettings parses the same shape back.
            if (!this.app.marketTimeRanges.isEmpty()) {
                prompt = "";

                for (entries = this.app.marketTimeRanges.keys(); entries.hasMoreElements();) {
                    serialized = (String) entries.nextElement();
                    prompt = String.valueOf(prompt) + serialized + "[" + (String) this.app.marketTimeRanges.get(serialized) + "]";
                }

                settings.put("MARKETSTIMES", prompt);
            }

            if (!this.app.marketTimeOffsets.isEmpty()) {
                prompt = "";

                for (entries = this.app.marketTimeOffsets.keys(); entries.hasMoreElements();) {
                    serialized = (String) entries.nextElement();
                    prompt = String.valueOf(prompt) + serialized + "[" + this.app.marketTimeOffsets.get(serialized) + "]";
                }

                settings.put("MARKETSTIMEZONES", prompt);
            }
        }

        ((OrderWindowManager) this.app.renderer).getSettings(settings, "");
        this.app.alertsDialog.saveState(settings, "");

        // Each broker adds its own keys with an empty prefix, so keys from different writers share
        // one namespace.
        for (Broker broker : (Collection<Broker>) this.app.brokersByName.values()) {
            broker.getGuiManager().getSettings(settings, "");
        }

        // saveBounds is called before lastLocation and lastSize are read, so the stored values
        // reflect the dialog's current bounds.
        this.app.searchDialog.saveBounds();
        if (this.app.searchDialog.lastLocation != null) {
            settings.put("SEARCHLOCX", Integer.toString(this.app.searchDialog.lastLocation.x));
            settings.put("SEARCHLOCY", Integer.toString(this.app.searchDialog.lastLocation.y));
        }

        if (this.app.searchDialog.lastSize != null) {
            settings.put("SEARCHWIDTH", Integer.toString(this.app.searchDialog.lastSize.width));
            settings.put("SEARCHHEIGHT", Integer.toString(this.app.searchDialog.lastSize.height));
        }

        // The indicator frame writes its bounds only when ChartDefaults.alertsEnabled is set.
        if (ChartDefaults.alertsEnabled) {
            ((IndicatorCreationFrame) this.app.indicatorFrame).saveWindowBounds(settings);
        }

        // The backtest dialog's bounds are saved only when ChartDefaults.autoScale is set. A
        // missing location or size leaves its keys out.
        if (ChartDefaults.autoScale) {
            ((BacktestCreateDialog) this.app.backtestDialog).saveBounds();

            if (((BacktestCreateDialog) this.app.backtestDialog).savedLocation != null) {
                settings.put("BACKTESTPROGLOCX", Integer.toString(((BacktestCreateDialog) this.app.backtestDialog).savedLocation.x));
                settings.put("BACKTESTPROGLOCY", Integer.toString(((BacktestCreateDialog) this.app.backtestDialog).savedLocation.y));
            }

            if (((BacktestCreateDialog) this.app.backtestDialog).savedSize != null) {
                settings.put("BACKTESTPROGWIDTH", Integer.toString(((BacktestCreateDialog) this.app.backtestDialog).savedSize.width));
                settings.put("BACKTESTPROGHEIGHT", Integer.toString(((BacktestCreateDialog) this.app.backtestDialog).savedSize.height));
            }
        }

        for (int i = 0; i < this.app.plugIns.size(); i++) {
            plugin = (PlugInInterface) this.app.plugIns.get(i);
            // Plug-ins learn whether this is the initial model, so they can decide which of their
            // settings to include.
            plugin.getSettings(settings, this.name.equals("@@INITIALMODEL@@"));
        }

        return settings;
    }

    /**
     * Applies a merged settings table to the application. restoreGeneral gates the preferences and
     * menu states that captureSettings writes for the initial model. The broker, order, alert,
     * search, indicator, backtest and plug-in sections always run. Malformed numbers throw from
     * Integer.parseInt, and applyModel catches that.
     */
    private void restoreSettings(Hashtable settings, boolean restoreGeneral) {
        int timezone;
        String serialized;
        String prompt;
        PlugInInterface plugin;

        if (restoreGeneral) {
            if (settings.containsKey("CURSOR")) {
                this.app.crosshairMode = Integer.parseInt((String) settings.get("CURSOR"));

                // Selects the matching menu item for values 0 to 3. Any other value is stored
                // without changing the menu selection.
                switch (this.app.crosshairMode) {
                case 0:
                    this.app.sideMenu.circleCursorItem.setSelected(true);
                    break;

                case 1:
                    this.app.sideMenu.lineCursorItem.setSelected(true);
                    break;

                case 2:
                    this.app.sideMenu.crossCursorItem.setSelected(true);
                    break;

                case 3:
                    this.app.sideMenu.noneCursorItem.setSelected(true);
                }
            }

            if (settings.containsKey("HELP")) {
                // The menu item is set first and the field is read back from it, so both always
                // agree.
                this.app.sideMenu.tipsItem.setState(((String) settings.get("HELP")).equals("t"));
                this.app.helpTooltip.tooltipEnabled = this.app.sideMenu.tipsItem.getState();
            }

            if (settings.containsKey("REFRESHSTATICCOLUMNS")) {
                this.app.sideMenu.autoSaveItem.setState(((String) settings.get("REFRESHSTATICCOLUMNS")).equals("t"));
                this.app.refreshStaticColumns = this.app.sideMenu.autoSaveItem.getState();
            }

            if (settings.containsKey("TABLEREFRESHMODE")) {
                GridTable.initialState = Integer.parseInt((String) settings.get("TABLEREFRESHMODE"));
            }

            // Runs even without a TABLEREFRESHMODE key, so the menu selection also reflects the
            // current GridTable.initialState.
            switch (GridTable.initialState) {
            case 0:
                this.app.sideMenu.app.sideMenu.colorGradationItem.setSelected(true);
                break;

            case 1:
                this.app.sideMenu.app.sideMenu.singleColorItem.setSelected(true);
                break;

            case 2:
                this.app.sideMenu.app.sideMenu.boldFontItem.setSelected(true);
                break;

            case 3:
                this.app.sideMenu.app.sideMenu.noEffectItem.setSelected(true);
                break;
            }

            if (settings.containsKey("PROGWINDOWOPEN")) {
                this.app.setOrderTicketVisible(((String) settings.get("PROGWINDOWOPEN")).equals("t"));
            }

            if (settings.containsKey("ASSISTEDDRAWING")) {
                this.app.sideMenu.drawingAssistanceItem.setState(((String) settings.get("ASSISTEDDRAWING")).equals("t"));
                this.app.assistedDrawing = this.app.sideMenu.drawingAssistanceItem.getState();
            }

            if (settings.containsKey("VALUEBOX")) {
                this.app.sideMenu.toolbarVisibleItem.setState(((String) settings.get("VALUEBOX")).equals("t"));
                this.app.valueBoxes = this.app.sideMenu.toolbarVisibleItem.getState();
            }

            if (settings.containsKey("TRANSFEROBJECTS")) {
                this.app.sideMenu.sidebarItem.setState(((String) settings.get("TRANSFEROBJECTS")).equals("t"));
                this.app.transferObjects = this.app.sideMenu.sidebarItem.getState();
            }

            if (settings.containsKey("MINIMIZEALLWINDOWS")) {
                this.app.sideMenu.multiWindowItem.setState(((String) settings.get("MINIMIZEALLWINDOWS")).equals("t"));
                this.app.minimizeAllWindows = this.app.sideMenu.multiWindowItem.getState();
            }

            if (settings.containsKey("USERWANTSPUSH")) {
                this.app.setPushMode(((String) settings.get("USERWANTSPUSH")).equals("t"));
            }

            if (settings.containsKey("SWITCHTOCURSOR")) {
                this.app.sideMenu.magnetItem.setState(((String) settings.get("SWITCHTOCURSOR")).equals("t"));
                this.app.orderPending = this.app.sideMenu.magnetItem.getState();
            }

            if (settings.containsKey("DIVIDEND")) {
                this.app.sideMenu.lockItem.setState(((String) settings.get("DIVIDEND")).equals("t"));
                this.app.setChartsHidden(this.app.sideMenu.lockItem.getState());
            }

            if (settings.containsKey("ALERTSONG")) {
                this.app.sideMenu.statusBarItem.setState(((String) settings.get("ALERTSONG")).equals("t"));
                this.app.alertSong = this.app.sideMenu.statusBarItem.getState();
            }

            if (settings.containsKey("DISPLAYALERT")) {
                this.app.sideMenu.autoScaleItem.setState(((String) settings.get("DISPLAYALERT")).equals("t"));
                this.app.displayAlert = ((String) settings.get("DISPLAYALERT")).equals("t");
            }

            if (settings.containsKey("POPUPALERT")) {
                this.app.sideMenu.gridItem.setState(((String) settings.get("POPUPALERT")).equals("t"));
                this.app.popupAlert = ((String) settings.get("POPUPALERT")).equals("t");
            }

            if (settings.containsKey("ALERTLOOPSONG")) {
                this.app.alertSoundDialog.loopBox.setSelected(((String) settings.get("ALERTLOOPSONG")).equals("t"));
                this.app.alertLoopSong = ((String) settings.get("ALERTLOOPSONG")).equals("t");
            }

            // Sound names are applied only when the up, down and neutral names are all present.
            // The exit gain and exit loss names are optional within that group.
            if (settings.containsKey("ALERTUPSONG") && settings.containsKey("ALERTDOWNSONG")
                    && settings.containsKey("ALERTNEUTRALSONG")) {
                this.app.alertUpSongName = WorkspaceSync.urlDecode((String) settings.get("ALERTUPSONG"));
                this.app.alertDownSongName = WorkspaceSync.urlDecode((String) settings.get("ALERTDOWNSONG"));
                this.app.alertNeutralSongName = WorkspaceSync.urlDecode((String) settings.get("ALERTNEUTRALSONG"));

                if (settings.containsKey("ALERTEXITGAINSONG")) {
                    this.app.alertExitGainSongName = WorkspaceSync.urlDecode((String) settings.get("ALERTEXITGAINSONG"));
                }

                if (settings.containsKey("ALERTEXITLOSSSONG")) {
                    this.app.alertExitLossSongName = WorkspaceSync.urlDecode((String) settings.get("ALERTEXITLOSSSONG"));
                }

                if (this.app.alertUpSongName.equals("NOFILENAME")) {
                    this.app.alertUpSound = this.app.defaultUpSound;
                } else {
                    this.app.alertUpSound = this.app.applet.loadClip("file:///" + this.app.alertUpSongName);
                }

                if (this.app.alertDownSongName.equals("NOFILENAME")) {
                    this.app.alertDownSound = this.app.defaultDownSound;
                } else {
                    this.app.alertDownSound = this.app.applet.loadClip("file:///" + this.app.alertDownSongName);
                }

                if (this.app.alertExitGainSongName.equals("NOFILENAME")) {
                    this.app.alertExitGainSound = this.app.defaultExitGainSound;
                } else {
                    this.app.alertExitGainSound = this.app.applet
                            .loadClip("file:///" + this.app.alertExitGainSongName);
                }

                if (this.app.alertExitLossSongName.equals("NOFILENAME")) {
                    this.app.alertExitLossSound = this.app.defaultExitLossSound;
                } else {
                    this.app.alertExitLossSound = this.app.applet
                            .loadClip("file:///" + this.app.alertExitLossSongName);
                }

                if (this.app.alertNeutralSongName.equals("NOFILENAME")) {
                    this.app.alertNeutralSound = this.app.defaultNeutralSound;
                } else {
                    this.app.alertNeutralSound = this.app.applet
                            .loadClip("file:///" + this.app.alertNeutralSongName);
                }
            }

            // The five order-chart flags are restored together only when all five keys exist. A
            // partial set changes none of them.
            if (settings.containsKey("ORDERCHARTPROFIT") && settings.containsKey("ORDERCHARTVALUE")
                    && settings.containsKey("ORDERCHARTPOSITION") && settings.containsKey("ORDERCHARTPENDING")
                    && settings.containsKey("ORDERCHARTCREDIT")) {
                this.app.orderChartProfit = ((String) settings.get("ORDERCHARTPROFIT")).equals("t");
                this.app.orderChartValue = ((String) settings.get("ORDERCHARTVALUE")).equals("t");
                this.app.orderChartPosition = ((String) settings.get("ORDERCHARTPOSITION")).equals("t");
                this.app.orderChartPending = ((String) settings.get("ORDERCHARTPENDING")).equals("t");
                this.app.orderChartCredit = ((String) settings.get("ORDERCHARTCREDIT")).equals("t");
            }

            if (settings.containsKey("ORDERPOSITIONLINE")) {
                this.app.orderPositionLine = ((String) settings.get("ORDERPOSITIONLINE")).equals("t");
            }

            if (settings.containsKey("ORDERSONG")) {
                this.app.soundEnabled = ((String) settings.get("ORDERSONG")).equals("t");
                this.app.orderInfoDialog.soundCheckBox.setSelected(this.app.soundEnabled);
            }

            if (settings.containsKey("ORDEREXECUTEDSONG") && settings.containsKey("ORDERCANCELLEDSONG")
                    && settings.containsKey("ORDERPENDINGSONG")) {
                this.app.executedSoundFile = WorkspaceSync.urlDecode((String) settings.get("ORDEREXECUTEDSONG"));
                this.app.cancelledSoundFile = WorkspaceSync.urlDecode((String) settings.get("ORDERCANCELLEDSONG"));
                this.app.pendingSoundFile = WorkspaceSync.urlDecode((String) settings.get("ORDERPENDINGSONG"));

                if (this.app.executedSoundFile.equals("NOFILENAME")) {
                    this.app.executedSoundClip = this.app.defaultExecutedClip;
                } else {
                    this.app.executedSoundClip = this.app.applet
                            .loadClip("file:///" + this.app.executedSoundFile);
                }

                if (this.app.cancelledSoundFile.equals("NOFILENAME")) {
                    this.app.cancelledSoundClip = this.app.defaultCancelledClip;
                } else {
                    this.app.cancelledSoundClip = this.app.applet
                            .loadClip("file:///" + this.app.cancelledSoundFile);
                }

                if (this.app.pendingSoundFile.equals("NOFILENAME")) {
                    this.app.pendingSoundClip = this.app.defaultPendingClip;
                } else {
                    this.app.pendingSoundClip = this.app.applet
                            .loadClip("file:///" + this.app.pendingSoundFile);
                }
            }

            if (settings.containsKey("NEWSICONEVIS")) {
                this.app.setNewsIconVisible(((String) settings.get("NEWSICONEVIS")).equals("t"));
            }

            if (settings.containsKey("COMMENTSVIS")) {
                this.app.setSummaryVisible(((String) settings.get("COMMENTSVIS")).equals("t"));
            }

            if (settings.containsKey("OBJECTSVIS")) {
                this.app.setUnconnectedVisible(((String) settings.get("OBJECTSVIS")).equals("t"));
            }

            if (settings.containsKey("PRINTWIDTH")) {
                ChartPrinter.printWidth = Integer.parseInt((String) settings.get("PRINTWIDTH"));
                this.app.printPanel.widthField.setText(Integer.toString(ChartPrinter.printWidth));
            }

            if (settings.containsKey("PRINTHEIGHT")) {
                ChartPrinter.printHeight = Integer.parseInt((String) settings.get("PRINTHEIGHT"));
                this.app.printPanel.heightField.setText(Integer.toString(ChartPrinter.printHeight));
            }

            if (settings.containsKey("GENERALTOOLPANELVIS")) {
                this.app.generalToolPanelVisible = ((String) settings.get("GENERALTOOLPANELVIS")).equals("t");
            }

            if (settings.containsKey("HIDEWEEKENDDATA")) {
                // The checkbox shows the opposite of the setting, so hideWeekendData "t" leaves
                // the box unchecked, and the field is read back from the box.
                this.app.watchlistPanel.weekendCheckBox.setSelected(!((String) settings
                        .get("HIDEWEEKENDDATA")).equals("t"));
                this.app.hideWeekendData = !this.app.watchlistPanel.weekendCheckBox.isSelected();
            }

            if (settings.containsKey("MARKETSTIMES")) {
                prompt = (String) settings.get("MARKETSTIMES");

                // Reads name[value] pairs from the front until no '[' is left. Example: "X[a]Y[b]"
                // stores X=a and then Y=b. Entries are added to marketTimeRanges, and existing
                // names are overwritten.
                while (prompt.indexOf('[') != -1) {
                    serialized = prompt.substring(0, prompt.indexOf('['));

                    this.app.marketTimeRanges.put(serialized, prompt.substring(prompt.indexOf('[') + 1,
                            prompt.indexOf(']')));

                    prompt = prompt.substring(prompt.indexOf(']') + 1);
                }
            }

            if (settings.containsKey("MARKETSTIMEZONES")) {
                prompt = (String) settings.get("MARKETSTIMEZONES");

                while (prompt.indexOf('[') != -1) {
                    serialized = prompt.substring(0, prompt.indexOf('['));

                    timezone = (new Integer(prompt.substring(prompt.indexOf('[') + 1, prompt.indexOf(']'))))
                            .intValue();

                    // An offset of 30 is not stored, so that name keeps no entry from this string.
                    if (timezone != 30) {
                        this.app.marketTimeOffsets.put(serialized, new Integer(timezone));
                    }

                    prompt = prompt.substring(prompt.indexOf(']') + 1);
                }
            }

            // Redraws all charts once, after every general preference has been applied.
            this.app.refreshAllCharts();
        }

        for (Broker broker : (Collection<Broker>) this.app.brokersByName.values()) {
            broker.getGuiManager().applySettings(settings, "");
        }

        ((OrderWindowManager) this.app.renderer).applySettings(settings, "");
        this.app.alertsDialog.restoreState(settings, "");

        // The search dialog is hidden before new bounds are set, and only the bounds are stored
        // here.
        this.app.searchDialog.setVisible(false);
        if (settings.containsKey("SEARCHLOCX") && settings.containsKey("SEARCHLOCY")) {
            this.app.searchDialog.lastLocation = new Point(Integer.parseInt((String) settings.get("SEARCHLOCX")),
                    Integer.parseInt((String) settings.get("SEARCHLOCY")));
        }

        if (settings.containsKey("SEARCHWIDTH") && settings.containsKey("SEARCHHEIGHT")) {
            this.app.searchDialog.lastSize = new Dimension(Integer.parseInt((String) settings.get("SEARCHWIDTH")),
                    Integer.parseInt((String) settings.get("SEARCHHEIGHT")));
        }

        if (ChartDefaults.alertsEnabled) {
            ((IndicatorCreationFrame) this.app.indicatorFrame).restoreWindowBounds(settings);
        }

        if (ChartDefaults.autoScale) {
            ((BacktestCreateDialog) this.app.backtestDialog).setVisible(false);

            if (settings.containsKey("BACKTESTPROGLOCX") && settings.containsKey("BACKTESTPROGLOCY")) {
                ((BacktestCreateDialog) this.app.backtestDialog).savedLocation = new Point(Integer
                        .parseInt((String) settings.get("BACKTESTPROGLOCX")), Integer
                        .parseInt((String) settings.get("BACKTESTPROGLOCY")));
            }

            if (settings.containsKey("BACKTESTPROGWIDTH") && settings.containsKey("BACKTESTPROGHEIGHT")) {
                ((BacktestCreateDialog) this.app.backtestDialog).savedSize = new Dimension(Integer
                        .parseInt((String) settings.get("BACKTESTPROGWIDTH")), Integer
                        .parseInt((String) settings.get("BACKTESTPROGHEIGHT")));
            }
        }

        for (int i = 0; i < this.app.plugIns.size(); i++) {
            plugin = (PlugInInterface) this.app.plugIns.get(i);
            // Each plug-in's failure is caught and printed on its own, so the remaining plug-ins
            // still get their settings.
            try {
                plugin.applySettings(settings, restoreGeneral);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Creates one indicator from an item record. The type number is mapped through
     * indicatorIdsByNumber, the type's default parameters are cloned and overlaid with the saved
     * values, and the result is attached to the panel. Returns null if TYPE is missing, if no
     * indicator can be created, or if init leaves seriesIndex at -1. loadDefaults must already
     * have an entry for the type.
     */
    private Indicator buildItem(ChartPanel3 panel, NamedRange marker, Hashtable entries, boolean includeOutput) {
        Hashtable settings;
        Hashtable defaults;
        Indicator indicator;
        String key;
        String typeId;

        settings = (Hashtable) entries.get(marker);

        if (!settings.containsKey("TYPE")) {
            return null;
        }

        typeId = (String) settings.get("TYPE");

        indicator = Indicator.createIndicator(
                this.app, (String) this.app.indicatorIdsByNumber.get(typeId));

        if (indicator == null) {
            return null;
        }

        defaults = (Hashtable) ((Hashtable) this.app.defaultParams.get(typeId))
                .clone();

        // Saved values replace defaults key by key, and defaults with no saved value stay in
        // place.
        for (Enumeration keys = settings.keys(); keys.hasMoreElements();) {
            key = (String) keys.nextElement();
            defaults.put(key, settings.get(key));
        }

        // Drop the consecutive HLINE entries starting at HLINE0
        int i = 0;
        boolean hasMoreLines = true;
        // Removes HLINE0, HLINE1 and so on, and stops at the first missing number. Example: keys
        // HLINE0, HLINE1 and HLINE3 lose HLINE0 and HLINE1, and HLINE3 stays.
        while (hasMoreLines) {
            if (defaults.containsKey(new StringBuffer("HLINE").append(i)
                    .toString())) {
                defaults.remove(new StringBuffer("HLINE").append(i).toString());
            } else {
                hasMoreLines = false;
            }
            i++;
        }

        indicator.setGraph(panel, includeOutput);

        // The record's startIndex becomes the indicator's dataIndex, so its saved number carries
        // over.
        indicator.dataIndex = marker.startIndex;

        indicator.init(panel.controller, defaults);

        if (indicator.seriesIndex != -1) {
            indicator.addToGraph(includeOutput);
        } else {
            indicator = null;
        }

        return indicator;
    }

    /**
     * Builds one panel for a container record. Item records of kind 2 whose CONTAINERID equals the
     * container's startIndex belong to it. The one marked ISMAIN "t" becomes the main indicator,
     * and the others are added as secondary indicators. If several are marked main, the last one
     * wins.
     */
    private ChartPanel3 buildContainer(GraphPanel source, NamedRange container, Hashtable entries, ListStack items) {
        ChartPanel3 panel;
        Indicator indicator;

        ListStack secondaryItems = new ListStack();
        indicator = null;
        Hashtable settings = (Hashtable) entries.get(container);

        NamedRange primaryItem = null;

        for (int i = 0; i < items.size(); i++) {
            Hashtable values;
            NamedRange item;

            item = (NamedRange) items.get(i);
            if (item.endIndex != 2) {
                continue;
            }

            values = (Hashtable) entries.get(item);
            if (!values.containsKey("CONTAINERID")) {
                continue;
            }

            if (Integer.parseInt((String) values.get("CONTAINERID")) == container.startIndex) {
                if (values.containsKey("ISMAIN") && ((String) values.get("ISMAIN")).equals("t")) {
                    primaryItem = item;
                } else {
                    secondaryItems.add(item);
                }
            }
        }

        panel = new ChartPanel3(source);

        panel.graphId = container.startIndex;

        // Each display field is set only when its key is present. Otherwise the panel's
        // constructor value stays.
        if (settings.containsKey("WEIGHT")) {
            panel.weight = Float.valueOf((String) settings.get("WEIGHT"))
                    .floatValue();
        }

        if (settings.containsKey("PREVSCALETYPE")) {
            panel.prevScaleType = Integer.parseInt((String) settings.get("PREVSCALETYPE"));
        }

        if (settings.containsKey("SCALETYPE")) {
            panel.scaleType = Integer.parseInt((String) settings.get("SCALETYPE"));
        }

        if (settings.containsKey("REFMODE")) {
            panel.refMode = Integer.parseInt((String) settings.get("REFMODE"));
        }

        if (settings.containsKey("REFTYPE")) {
            panel.refType = Integer.parseInt((String) settings.get("REFTYPE"));
        }

        if (settings.containsKey("REFDATE")) {
            panel.refDate = Long.parseLong((String) settings.get("REFDATE"));
        }

        if (primaryItem != null) {
            indicator = buildItem(panel, primaryItem, entries, true);
        }

        // A panel whose main indicator is missing or fails to build is removed from the chart, and
        // null is returned without adding any secondary indicators.
        if (indicator == null) {
            source.removeChart(panel);
            panel = null;
            return panel;
        }

        panel.setMainIndicator(indicator);

        for (int i = 0; i < secondaryItems.size(); i++) {
            buildItem(panel, (NamedRange) secondaryItems.get(i), entries, false);
        }

        return panel;
    }

    /**
     * Builds or refills a chart from a graph record. It resolves the compared instruments,
     * converts old VIEW codes, applies period, scale and colour settings, builds the containers in
     * POSITION order and adds a default indicator if none was built. For the initial model, it
     * also binds pending alert elements. Returns null if no chart is available or no panel could
     * be built.
     */
    private GraphPanel buildGraph(NamedRange graph, Hashtable entries, boolean includeActions, ListStack items, Hashtable settings, boolean includeAlerts) {
        int i, j, k;
        boolean singleBind;
        boolean datefirst;
        boolean datelast;
        Indicator mainIndicator;
        GraphPanel source;
        NamedRange item;
        ChartPanel3 container;
        Hashtable graphSettings;
        Hashtable containerSettings;
        ListStack _containers;
        ListStack _positions;
        ListStack packaged;
        Instrument element;
        ListStack elements;

        _containers = new ListStack();
        _positions = new ListStack();
        Instrument2[] tempStocks = new Instrument2[8];
        Instrument2[] comparedStocks = null;
        int[] comparedIndices = null;
        graphSettings = (Hashtable) entries.get(graph);

        // The chart gets its own new window when alerts are included or when the record is flagged
        // ISGRAPHALERT. Otherwise the existing secondary chart frame is reused.
        boolean singleChart = includeAlerts;
        if (graphSettings.containsKey("ISGRAPHALERT")) {
            if (((String) graphSettings.get("ISGRAPHALERT")).equals("t")) {
                singleChart = true;
            }
        }

        // j counts the non-null instrument slots and starts at 1 for slot 0, which is counted only
        // once slot 0 has resolved.
        if (!includeActions && singleChart) {
            j = 1;

            tempStocks[0] = resolveStock(graphSettings, "STOCKID");
            // If STOCKID does not resolve to an instrument, the model's own first instrument under
            // key "0" fills slot 0.
            if (tempStocks[0] == null && this.settings.containsKey("0")) {
                tempStocks[0] = (Instrument2) this.settings.get("0");
            }

            if (tempStocks[0] != null) {
                for (i = 1; i < 8; i++) {
                    tempStocks[i] = resolveStock(graphSettings, new StringBuffer().append("COMPAREDSTOCKID").append(i)
                            .toString());

                    if (tempStocks[i] != null) {
                        j++;
                    }
                }

                // Packs the non-null slots and keeps their original slot numbers. Example: slots 0
                // and 3 filled give comparedStocks of length 2 and comparedIndices {0, 3}.
                comparedStocks = new Instrument2[j];
                comparedIndices = new int[j];
                k = 0;
                for (i = 0; i < 8; i++) {
                    if (tempStocks[i] != null) {
                        comparedStocks[k] = tempStocks[i];
                        comparedIndices[k] = i;
                        k++;
                    }
                }
            }
        }

        if (singleChart) {
            source = new ChartWindow(this.app, false).panel;
        } else {
            // Without an own window and without a secondary chart frame there is nothing to build
            // into.
            if (this.app.secondaryChartFrame == null) {
                return null;
            }

            source = this.app.secondaryChartFrame;
        }

        // A reused frame keeps the instruments already in its slots, packed the same way.
        if (!singleChart) {
            j = 0;
            for (i = 0; i < 8; i++) {
                if (source.stocks[i] != null) {
                    j++;
                }
            }

            if (j > 0) {
                comparedStocks = new Instrument2[j];
                comparedIndices = new int[j];
                k = 0;
                for (i = 0; i < 8; i++) {
                    if (source.stocks[i] != null) {
                        comparedStocks[k] = source.stocks[i];
                        comparedIndices[k] = i;
                        k++;
                    }
                }
            }
        }

        source.selectionMode = false;
        source.focusedChart = null;

        source.chartLevel = graph.startIndex;

        // Convert the older VIEW codes to the current ones
        if (graphSettings.containsKey("VIEW") && graphSettings.containsKey("DATA")
                && !graphSettings.containsKey("INTRADAY")) {
            graphSettings.put("INTRADAY", "t");
            i = Integer.parseInt((String) graphSettings.get("VIEW"));

            j = 0;
            if (graphSettings.containsKey("CUSTOMUNITS")) {
                j = Integer.parseInt((String) graphSettings.get("CUSTOMUNITS"));
            }

            if (i == -2 && j == 1) {
                graphSettings.put("VIEW", String.valueOf(-5));
            } else {
                if (i == 1) {
                    graphSettings.put("VIEW", String.valueOf(-4));
                } else {
                    if (i == 2) {
                        graphSettings.put("VIEW", String.valueOf(j * 60));
                    } else {
                        if (i == 3 && j > 1) {
                            graphSettings.put("VIEW", String.valueOf(-6));
                            graphSettings.put("INTRADAY", "f");
                        } else {
                            if (i == 3) {
                                graphSettings.put("VIEW", String.valueOf(1));
                                graphSettings.put("INTRADAY", "f");
                            } else {
                                if (i == 4) {
                                    graphSettings.put("VIEW", String.valueOf(7));
                                    graphSettings.put("INTRADAY", "f");
                                } else {
                                    if (i == 5) {
                                        graphSettings.put("VIEW", String.valueOf(30));
                                        graphSettings.put("INTRADAY", "f");
                                    } else {
                                        if (i == 6) {
                                            graphSettings.put("VIEW", String.valueOf(90));
                                            graphSettings.put("INTRADAY", "f");
                                        } else {
                                            if (i == 7) {
                                                graphSettings.put("VIEW", String.valueOf(365));
                                                graphSettings.put("INTRADAY", "f");
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // The saved VIEW and DATA numbers are snapped to the nearest entries in the period tables,
        // and the intraday or daily table is chosen by the INTRADAY flag.
        if (graphSettings.containsKey("VIEW") && graphSettings.containsKey("DATA")
                && graphSettings.containsKey("INTRADAY")) {
            source.setIntraday(((String) graphSettings.get("INTRADAY")).equals("t"));

            j = 0;
            if (graphSettings.containsKey("CUSTOMUNITS")) {
                j = Integer.parseInt((String) graphSettings.get("CUSTOMUNITS"));
            }

            source.setDateScaleUnits(GraphPanel.nearestIndex(Integer.parseInt((String) graphSettings
                    .get("VIEW")),
                    (source.intraday ? GraphPanel.intradayPeriods
                            : GraphPanel.dailyPeriods)), j);

            source.setStartDataIndex(GraphPanel.nearestIndex(Integer
                    .parseInt((String) graphSettings.get("DATA")),
                    GraphPanel.startDataPeriods));

            source.updatePeriodState();
        }

        source.modeChanged = true;

        datefirst = true;
        // A custom first date is used only when CUSTOMFIRST is "t". datefirst records whether the
        // default start applies, and it is passed on as pendingLayout and to openStockCharts.
        if (graphSettings.containsKey("FIRSTDATE") && graphSettings.containsKey("CUSTOMFIRST")
                && ((String) graphSettings.get("CUSTOMFIRST")).equals("t")) {
            datefirst = false;

            source.customFirst = true;
            source.prevCustomFirst = true;

            source.periodSettings.elapsedTicks = Long.parseLong((String) graphSettings.get("FIRSTDATE"));
        } else {
            source.customFirst = false;
            source.prevCustomFirst = false;
        }

        datelast = true;
        // The saved end of the view is restored only when all four related keys exist. Otherwise
        // datelast stays true.
        if (graphSettings.containsKey("LASTDATE") && graphSettings.containsKey("VIEWONLAST")
                && graphSettings.containsKey("NBEXTENDED") && graphSettings.containsKey("UNITSFUTUR")) {
            datelast = false;

            source.periodSettings.totalTicks = Long.parseLong((String) graphSettings.get("LASTDATE"));
            source.periodSettings.ready = ((String) graphSettings.get("VIEWONLAST")).equals("t");
            source.periodSettings.barCount = Integer.parseInt((String) graphSettings.get("NBEXTENDED"));
            source.periodSettings.position = Integer.parseInt((String) graphSettings.get("UNITSFUTUR"));
        }

        if (graphSettings.containsKey("MAXDATA")) {
            source.cachedRange = GraphPanel
                    .nearestIndex(Integer.parseInt((String) graphSettings.get("MAXDATA")), GraphPanel.startDataPeriods);
        }

        if (!source.isMain) {
            graphSettings.containsKey("LINKEDTOMAIN");
        }

        if (graphSettings.containsKey("ISGRAPHALERT")
                && ((String) graphSettings.get("ISGRAPHALERT")).equals("t")) {
            source.setGraphAlert((Instrument) null);
        }

        // The title mode comes from DISPLAYTITLEMODE, then from the older DISPLAYGRAPHTITLE flag
        // ("t" gives 0, anything else 1), and last from the model-wide settings.
        if (graphSettings.containsKey("DISPLAYTITLEMODE")) {
            source.displayTitleMode = Integer.parseInt((String) graphSettings.get("DISPLAYTITLEMODE"));
        } else if (graphSettings.containsKey("DISPLAYGRAPHTITLE")) {
            source.displayTitleMode = ((String) graphSettings.get("DISPLAYGRAPHTITLE")).equals("t") ? 0 : 1;
        } else if (settings != null && settings.containsKey("DISPLAYGRAPHTITLE")) {
            source.displayTitleMode = ((String) settings.get("DISPLAYGRAPHTITLE")).equals("t") ? 0 : 1;
        }

        if (graphSettings.containsKey("VERTICALSCALEDENSITY")) {
            source.verticalScaleDensity = Integer.parseInt((String) graphSettings.get("VERTICALSCALEDENSITY"));
        }

        if (graphSettings.containsKey("CHARTTOOLPANELVIS")) {
            source.toolPanel.setActive(((String) graphSettings.get("CHARTTOOLPANELVIS")).equals("t"));
        }

        if (graphSettings.containsKey("SCALEHLINES") && graphSettings.containsKey("SCALEVLINES")) {
            source.scaleHLines = ((String) graphSettings.get("SCALEHLINES")).equals("t");
            source.scaleVLines = ((String) graphSettings.get("SCALEVLINES")).equals("t");
        } else if (settings != null && settings.containsKey("SCALEHLINES")
                && settings.containsKey("SCALEVLINES")) {
            source.scaleHLines = ((String) settings.get("SCALEHLINES")).equals("t");
            source.scaleVLines = ((String) settings.get("SCALEVLINES")).equals("t");
        }

        if (graphSettings.containsKey("USELEFTSCALE") && graphSettings.containsKey("USERIGHTSCALE")) {
            source.setUseLeftScale(((String) graphSettings.get("USELEFTSCALE")).equals("t"));
            source.setUseRightScale(((String) graphSettings.get("USERIGHTSCALE")).equals("t"));
        }

        if (graphSettings.containsKey("HIGHLOW")) {
            source.highLowMode = ((String) graphSettings.get("HIGHLOW")).equals("t");
        }

        // The background comes from an explicit colour, then from an index into backgroundColors,
        // then from the model-wide BACKGROUND index into colors. The odd-row background falls back
        // to the result.
        if (graphSettings.containsKey("CHARTBACKGROUND")) {
            source.chartBackground = Indicator
                    .parseColor((String) graphSettings.get("CHARTBACKGROUND"));
        } else {
            if (graphSettings.containsKey("BACKGROUND")) {
                source.chartBackground = ChartController.backgroundColors[Integer
                        .parseInt((String) graphSettings.get("BACKGROUND"))];
            } else {
                if (settings != null && settings.containsKey("BACKGROUND")) {
                    source.chartBackground = ChartController.colors[Integer
                            .parseInt((String) settings.get("BACKGROUND"))];
                }
            }
        }

        if (graphSettings.containsKey("ODDCHARTBACKGROUND")) {
            source.oddBackground = Indicator
                    .parseColor((String) graphSettings.get("ODDCHARTBACKGROUND"));
        } else {
            source.oddBackground = source.chartBackground;
        }

        if (graphSettings.containsKey("CHARTFOREGROUND")) {
            source.chartForeground = Indicator
                    .parseColor((String) graphSettings.get("CHARTFOREGROUND"));
        }

        if (graphSettings.containsKey("CHARTSCALEBACKGROUND")) {
            source.scaleBackground = Indicator
                    .parseColor((String) graphSettings.get("CHARTSCALEBACKGROUND"));
        }

        if (graphSettings.containsKey("CHARTSCALETEXT")) {
            source.scaleText = Indicator
                    .parseColor((String) graphSettings.get("CHARTSCALETEXT"));
        }

        source.updateColors();

        // Collects the container records of kind 1 whose GRAPHID equals this graph's startIndex.
        // Containers without a POSITION sort as 0.
        for (i = 0; i < items.size(); i++) {
            item = (NamedRange) items.get(i);
            if (item.endIndex != 1) {
                continue;
            }

            containerSettings = (Hashtable) entries.get(item);
            if (!containerSettings.containsKey("GRAPHID")) {
                continue;
            }

            if (Integer.parseInt((String) containerSettings.get("GRAPHID")) == graph.startIndex) {
                _containers.add(item);

                if (containerSettings.containsKey("POSITION")) {
                    _positions.add(new Integer((String) containerSettings
                            .get("POSITION")));
                } else {
                    _positions.add(new Integer(0));
                }
            }
        }

        // Build the containers in ascending POSITION order
        for (j = _positions.size(), i = 0; i < j; i++) {
            int bestPosition;
            int bestIndex;
            int currentPosition;

            bestPosition = ((Integer) _positions.get(0)).intValue();
            bestIndex = 0;

            for (k = 0; k < _positions.size(); k++) {
                currentPosition = ((Integer) _positions.get(k)).intValue();
                if (bestPosition > currentPosition) {
                    bestPosition = currentPosition;
                    bestIndex = k;
                }
            }

            buildContainer(source, (NamedRange) _containers.get(bestIndex), entries,
                    items);

            _positions.remove(bestIndex);
            _containers.remove(bestIndex);
        }

        // If no container produced a panel, an indicator of type "11" is added as a fallback. If
        // that also yields no panel, the graph is abandoned.
        if (source.chartList.size() == 0) {
            source.addIndicator((Indicator.createIndicator(this.app, (String) this.app.indicatorIdsByNumber
                    .get("11"))), false, -1);
        }

        if (source.chartList.size() == 0) {
            return null;
        }

        source.refreshLayout(false, true);

        mainIndicator = source.findSeparateDayIndicator();

        if (mainIndicator != null) {
            // Links the separate-day indicator to the first panel whose selected indicator has
            // type "11" if it has no parent yet, and then focuses its graph.
            if (mainIndicator.parentIndicator == null) {
                for (i = 0; i < source.chartList.size(); i++) {
                    container = (ChartPanel3) source.chartList.get(i);

                    if (container.selectedIndicator != null && container.selectedIndicator.type.equals("11")) {
                        mainIndicator.parentIndicator = container.selectedIndicator;
                        break;
                    }
                }
            }

            source.toggleFocus(mainIndicator.graph);
        }

        source.pendingLayout = datefirst;
        source.pendingRepaint = datelast;

        // Only graphs restored from a model's records go on to load instruments. The buildChart
        // path passes includeActions true and skips this step.
        if (!includeActions) {
            if (comparedStocks != null) {
                if (!source.isGraphAlert) {
                    this.app.openStockCharts(comparedStocks, comparedIndices, datefirst,
                            datelast, source, null, true, false, 0, null);
                } else {
                    // Only the initial model binds alert series. Each element whose plotHeight
                    // equals this chart's level is bound to the chart and taken off the pending
                    // list.
                    if (this.name.equals("@@INITIALMODEL@@")) {
                        source.instruments = comparedStocks;
                        source.instrumentSlots = comparedIndices;

                        source.pendingLayout = datefirst;
                        source.pendingRepaint = datelast;

                        boolean failed = false;
                        Alert currentAlert = null;
                        elements = (ListStack) this.app.alertElements.clone();
                        for (j = 0; j < elements.size(); j++) {
                            element = (Instrument) elements.get(j);

                            if (element instanceof AlertSeries && ((AlertSeries) element).plotHeight == source.chartLevel) {
                                currentAlert = element.chart;

                                if (!((AlertSeries) element).bind(source)) {
                                    failed = true;
                                }

                                this.app.alertElements.remove(element);
                            }
                        }

                        // If any binding failed, every remaining element of that alert is removed,
                        // the alert is released, and null is returned instead of the chart.
                        if (failed) {
                            source = null;

                            packaged = (ListStack) this.app.alertElements.clone();
                            for (j = 0; j < packaged.size(); j++) {
                                element = (Instrument) packaged.get(j);

                                if (element.chart == currentAlert) {
                                    this.app.alertElements.remove(element);
                                }
                            }

                            packaged = (ListStack) this.app.alertElements.clone();
                            for (j = 0; j < packaged.size(); j++) {
                                element = (Instrument) packaged.get(j);

                                if (element.chart == currentAlert) {
                                    this.app.alertElements.remove(element);
                                }
                            }

                            currentAlert.release();
                            currentAlert = null;
                        }

                        // A successful chart joins initialCharts. The alert is registered only
                        // once no pending element still refers to it.
                        if (currentAlert != null) {
                            this.app.initialCharts.add(source);

                            singleBind = false;
                            for (j = 0; j < this.app.alertElements.size(); j++) {
                                if (((Instrument) this.app.alertElements.get(j)).chart == currentAlert) {
                                    singleBind = true;
                                    break;
                                }
                            }

                            if (!singleBind) {
                                Alert.register(currentAlert, this.app);
                            }
                        }
                    }
                }
            }
        }

        return source;
    }

    /**
     * Clears the secondary chart frame, decodes every record except the settings record, and
     * handles each graph record in order. A graph marked ISGRAPHMODEL "t" replaces linkedCharts
     * with all non-settings records. Any other graph is rebuilt through buildGraph, unless a newer
     * model has marked this one superseded.
     */
    private void applyGraphModels(Hashtable checkSettings) {
        Object payload;
        Hashtable parameters;
        Hashtable graphData;
        boolean isLinked;
        NamedRange graphRange;
        ListStack finalizedSeries;
        Object keys;
        ChartPanel3 panel;
        ListStack panels;

        if (this.app.secondaryChartFrame != null) {
            // Iterates a clone so the loop stays stable even if removing a panel changes
            // chartList.
            panels = (ListStack) this.app.secondaryChartFrame.chartList
                    .clone();

            for (int i = 0; i < panels.size(); i++) {
                panel = (ChartPanel3) panels.get(i);
                panel.removeFromChart(true);
            }
        }

        graphData = new Hashtable();

        for (int i = 0; i < this.pending.size(); i++) {
            if (((NamedRange) this.pending.get(i)).endIndex != 3) {
                parameters = new Hashtable();

                decodeSettings(parameters,
                        ((NamedRange) this.pending.get(i)).label);
                graphData.put(this.pending.get(i), parameters);
            }
        }

        for (int i = 0; i < this.pending.size(); i++) {
            payload = this.pending.get(i);

            if (((NamedRange) payload).endIndex != 0) {
                continue;
            }

            parameters = (Hashtable) graphData.get(payload);

            isLinked = false;

            if (parameters.containsKey("ISGRAPHMODEL")) {
                isLinked = ((String) parameters.get("ISGRAPHMODEL")).equals("t");
            }

            if (isLinked) {
                finalizedSeries = new ListStack();

                for (int j = 0; j < this.pending.size(); j++) {
                    keys = this.pending.get(j);

                    if (((NamedRange) keys).endIndex != 3) {
                        finalizedSeries.add(keys);
                    }
                }

                this.app.linkedCharts = finalizedSeries;
            } else if (!this.superseded) {
                graphRange = (NamedRange) payload;

                buildGraph(graphRange, graphData, false,
                        this.pending, checkSettings, false);
            }
        }
    }

    /**
     * Turns a stored reference into an instrument. A missing key or "STOCKISNULL" gives null.
     * Negative numbers are looked up among the displayed frames, and other values are used as keys
     * into this model's settings. If nothing matches, the first instrument in the current model's
     * settings is used, in Hashtable enumeration order.
     */
    private Instrument2 resolveStock(Hashtable table, String key) {
        if (!table.containsKey(key)) {
            return null;
        }

        String reference;
        Instrument2 stock;

        reference = (String) table.get(key);
        if (reference.equals("STOCKISNULL")) {
            return null;
        }

        stock = null;

        if (Instrument2.isNegativeNumber(reference)) {
            stock = ChartController.findInstrument(this.app.displayedFrames,
                    reference);
        } else {
            if (this.settings.containsKey(reference)) {
                stock = (Instrument2) this.settings.get(reference);
            }
        }

        if (stock == null) {
            if (this.app.currentModel != null) {
                if (!this.app.currentModel.settings.isEmpty()) {
                    stock = (Instrument2) this.app.currentModel.settings.elements()
                            .nextElement();
                }
            }
        }

        return stock;
    }

    /**
     * Returns the model's name, so a list that displays models by toString shows that name.
     */
    public final String toString() {
        return this.name;
    }

}
