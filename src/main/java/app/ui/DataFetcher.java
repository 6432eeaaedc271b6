/*
 * Runs one background server command per run() call, chosen by the inherited integer state. The
 * commands load quotes or trades, read lists, save data and templates, search instruments, send
 * chart images and mail, keep a broker push stream open, and log alerts and orders. configure()
 * prepares a quote load and load() prepares a trades load (state 4 or 7); each stores the request
 * URL in the inherited title field. For states 4, 7 and 32, execute() fetches that URL through the
 * shared data source, parses it with loadStock, filters and refreshes the series in applyUpdates,
 * and reports to the owner controller. In push mode with a connection request, it also gathers
 * push symbols into the context's request queues and hands them to an AlertSyncThread. abort(),
 * pause(), begin(), stopLoading() and startNext() drive the feed manager, refresher and push
 * threads kept on the shared ChartServices context.
 */
package app.ui;

import General.PlugInInterface;
import General.Quote;
import General.TextsManager;

import java.awt.Image;
import java.awt.image.RenderedImage;
import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

/**
 * Inherits state, owner, title, image, graph, trades, windowControl, stopRequested and the other
 * command fields that run() reads; callers set those fields before starting the thread.
 */
public final class DataFetcher
        extends BackgroundIndicator
{
    /**
     * The context.
     */
    private final ChartServices context;
    /**
     * Starts at -1 because getListURL increments before use, so the first list request sends
     * readallcount=0.
     */
    private int        readAllCount = -1;
    /**
     * Written and read only through the static setPushTask and getPushTask helpers at the end of
     * the class.
     */
    private AlertSyncThread pushTask;
    /**
     * Inputs of the quote load (configure, load) and of the other commands, set by their setters
     * or by the controller before start().
     */
    public ListStack stocks, tradeList, manualSocs, linked;
    /**
     * configure() sets one of these four from fetchMode and depth, and load() sets them from its
     * mode; applyUpdates uses them to choose how each series is filtered and merged.
     */
    public boolean fullMode, partialMode, restrictedMode, intradayMode;
    public boolean showOrders, showTrades, forceRefresh, keepHistory, extraFlag;
    /**
     * fetchMode 0 selects full mode, 1 with depth below 5 selects restricted mode, other values
     * below 3 select partial mode, and 3 or more selects intraday mode; sequence holds the
     * alertSequence value claimed by a state 2 check.
     */
    public int fetchMode, fromYear, bufferSize, bufferLimit, mode, sequence, targetIndex;
    /**
     * fromTime is sent as a from timestamp in the quote URLs; firstDate and lastDate are passed to
     * owner.loadFeeds by the state 0 command.
     */
    public long fromTime, firstDate, lastDate;
    /**
     * key is the category or stats key for states 16 and 17, mid is the market id for the screener
     * states 18 and 19, tag is appended raw to the screener query and also passed with hint to
     * onQuoteRead, and options is passed to readStats.
     */
    public String key, mid, tag, hint, options;
    private static final Logger logger = Logger.getLogger(DataFetcher.class.getName());


    public DataFetcher(final ChartController theControl)
    {

        super(theControl);
        // The controller's services must be a ChartServices, otherwise the cast throws
        // ClassCastException during construction.
        this.context = (ChartServices) theControl.services;
    }


    /**
     * Cancels the feed manager, the historic loader and the minute refresher. Each reference it
     * stops is also set to null, so later calls to begin(), pause() or stopLoading() skip that
     * worker.
     */
    public void abort()
    {

        if (context.feedManager != null)
        {
            // Shutdown is followed by an interrupt so that a thread waiting or sleeping is woken.
            // The field is then cleared so no other method reaches the stopped manager.
            context.feedManager.shutdown();
            context.feedManager.interrupt();
            context.feedManager = null;
        }

        // Cancel historic loader
        context.dataSource.stopped = true;
        new TaskThread(owner).closeStream(context.dataSource.pushInput);

        // Cancel minute refresh
        if (context.refresher != null)
        {
            // The flag and the interrupt are set before the reference is dropped, so a refresher
            // sleeping between refreshes wakes and sees it must stop.
            context.refresher.stopRequested = true;
            context.refresher.interrupt();
            context.refresher = null;
        }
    }


    /**
     * Only wakes the feed manager if it exists; it does nothing after abort() has cleared the
     * manager.
     */
    public void pause()
    {
        if (context.feedManager != null)
        {
            context.feedManager.wakeIfReady();
        }
    }


    public void onStart() {}


    public void onStop() {}


    /**
     * Starts the feed manager together with the refresher. This code expects context.refresher to
     * be non-null whenever context.feedManager is set, since it is started without its own check.
     */
    public void begin()
    {
        // Start PUSHBROKER
        if (context.feedManager != null)
        {
            context.feedManager.start();
            context.refresher.start();
        }

        // Push is started either because the owner asks for it at start or because the data source
        // already has push parameters queued.
        if (owner.pushOnStart || !context.dataSource.pushParams.isEmpty())
        {
            // Start push ping
            context.dataSource.pushState = new PingWatchdog();
            // The ping watchdog first runs 15 seconds after scheduling and then every 15 seconds
            // on the owner's shared timer.
            owner.timer.schedule(context.dataSource.pushState, 15000L, 15000L);

            // Start push sync
            new PushThread(this).start();
        }
    }


    public void stopLoading()
    {
        if (context.feedManager != null)
        {
            context.feedManager.markPending();
        }
    }


    /**
     * In push mode with a pending connection request, this starts a separate command in state 32
     * instead of waking the feed manager. That command's execute() resyncs push symbols, clears
     * pendingCommands[2] and then calls stopLoading().
     */
    public void startNext()
    {
        // Synchronize push account state
        if (owner.pushMode && owner.hasConnectionRequest)
        {
            BackgroundIndicator command = owner.createCommand();
            // Slot 2 holds the running push-sync command until execute's state 32 branch sets it
            // back to null.
            owner.pendingCommands[2] = command;
            command.state = 32;
            command.start();
            return;
        }

        // Wake the feed manager
        if (context.feedManager != null)
        {
            context.feedManager.markPending();
        }
    }


    public void hSetup() {}


    public void setMinimumDelay(final float toValue)
    {
        // refreshDelay is a static shared by every UpdateThread, and it is clamped to at least 2:
        // a value of 0.5 becomes 2, while 5 stays 5.
        UpdateThread.refreshDelay = Math.max(2f, toValue);
    }


    /**
     * Digests the input bytes with the given algorithm and returns the hex representation.
     */
    private static String digestHex(final String algorithm, final byte[] byteData)
            throws NoSuchAlgorithmException
    {
        // getInstance throws NoSuchAlgorithmException for an unknown algorithm name; the caller in
        // setImage catches it with every other exception.
        final MessageDigest m = MessageDigest.getInstance(algorithm);

        m.update(byteData);
        final byte[] mb = m.digest();

        // Each digest byte becomes two hex characters, so the buffer is sized at twice the digest
        // length; a SHA-256 digest of 32 bytes gives 64 characters.
        final StringBuffer t = new StringBuffer(mb.length << 1);

        for (int i = 0; i < mb.length; i++)
        {
            // Masking with 0xff maps negative bytes to 0..255, so -1 prints as "ff". Values below
            // 16 get a leading zero, so 0x0A prints as "0a" rather than "a" and every byte keeps
            // its two-character width.
            if ((mb[i] & 0xff) < 16)
            {
                t.append("0");
            }

            t.append(Long.toString(mb[i] & 0xff, 16));
        }

        return t.toString();
    }


    /**
     * After the superclass stores the image and title, every print mode except 1 gets a SHA-256
     * hash parameter appended to the title. If hashing fails, the error is logged and the title
     * keeps no hash.
     */
    public void setImage(final Image theImage,
                         final String theTitle,
                         final int thePrintMode,
                         final WindowControl theControl)
    {
        super.setImage(theImage, theTitle, thePrintMode, theControl);

        if (thePrintMode != 1)
        {
            try
            {
                // PNG format
                final ByteArrayOutputStream bout = new ByteArrayOutputStream();
                // The stored image must be a RenderedImage; otherwise the cast throws, the catch
                // below logs it and no hash is added.
                ImageIO.write((RenderedImage) image, "png", bout);
                // The fixed string and then the applet key are written after the PNG bytes, so the
                // digest changes if either the image or the key changes.
                bout.write("HASH_SALT_PLACEHOLDER".getBytes());
                bout.write(owner.applet.key.getBytes());
                bout.flush();
                bout.close();

                final String hash = digestHex("SHA-256", bout.toByteArray());
                // Appended as a query parameter, so the title must already be a URL that can take
                // further parameters.
                title += "&hash=" + hash;
            }
            catch (Exception e)
            {
                if (DataFetcher.logger.isLoggable(Level.WARNING))
                {
                    DataFetcher.logger.log(Level.WARNING, e.getMessage(), e);
                }
            }
        }
    }


    /**
     * Get ready to load quotes
     */
    public void configure(final ListStack theStocks,
                          final ListStack theManualSocs,
                          final ListStack theLinked,
                          final int theBufferSize,
                          final int theBufferLimit,
                          final boolean showOrders,
                          final boolean showTrades,
                          final int theFetchMode,
                          final int theDepth,
                          final GraphPanel theFrame,
                          final TradesFrame tradesFrame,
                          final WindowControl theControl,
                          final boolean theForceRefresh,
                          final long theFromTime,
                          final int theFromYear)
    {
        // Stores the frames and inputs for a quote load and builds the request URL into title. The
        // four mode flags are only set here, never cleared, so any flag left on by an earlier call
        // stays on.
        graph = theFrame;
        trades = tradesFrame;

        this.stocks = theStocks;

        fetchMode = theFetchMode;
        this.depth = theDepth;
        fromTime = theFromTime;
        fromYear = theFromYear;

        // Chooses the mode. For example, fetchMode 1 with depth 3 gives restrictedMode, fetchMode
        // 1 with depth 7 or fetchMode 2 gives partialMode, and fetchMode 4 gives intradayMode.
        if (fetchMode == 0)
        {
            fullMode = true;
        }
        else if (fetchMode == 1 && depth < 5)
        {
            restrictedMode = true;
        }
        else if (fetchMode < 3)
        {
            partialMode = true;
        }
        else
        {
            intradayMode = true;
        }

        manualSocs = theManualSocs;

        // Partial and intraday loads go to the real-time data script with one id parameter per
        // stock. Full and restricted loads use the trades URL built by getTradesURL.
        if (!fullMode && !restrictedMode)
        {
            // Build the data URL
            final List ids = new LinkedList();
            for (int i = 0; i < stocks.size(); i++)
            {
                ids.add(((IndicatorBase2) stocks.get(i)).isin);
            }

            String url = owner.applet.getBaseUrl() + "applet_data_rt.cgi" + "?key=" + owner.applet.key;
            for (int i = 0; i < ids.size(); i++)
            {
                final IndicatorBase2 stock = (IndicatorBase2) stocks.get(i);
                // The parameter name is "&id", plus "i" when fetchMode is 2, or plus "h" for an
                // active stock in partial mode with fromYear 0, followed by the stock's index. For
                // example, fetchMode 2 and stock 0 with isin X give "&idi0=X".
                String item = url + "&id";
                if (fetchMode == 2)
                {
                    item += "i";
                }
                else if (partialMode && fromYear == 0 && stock.active)
                {
                    item += "h";
                }

                url = item + i + "=" + (String) ids.get(i);
                // The fromyear and from parameters are appended after every id, so a URL for three
                // stocks carries them three times.
                if (intradayMode && fromYear > 0)
                {
                    url += "&fromyear=" + fromYear;
                }
                if (partialMode && fromTime > 0L)
                {
                    url += "&from=" + ServerDataLoader.formatTimestamp(fromTime);
                }
            }

            // The mode parameter is 2 when intraday and partial flags are both set, 0 for intraday
            // only and 1 for partial only; no mode parameter is added otherwise.
            if (intradayMode && partialMode)
            {
                url += "&mode=2";
            }
            else if (intradayMode)
            {
                url += "&mode=0";
            }
            else if (partialMode)
            {
                url += "&mode=1";
            }

            if (DataFetcher.logger.isLoggable(Level.FINE))
            {
                DataFetcher.logger.fine("getDataURL " + url);
            }
            title = url;
        }
        else
        {
            // Full and restricted loads ask for daily series only when fullMode is set. They pass
            // an empty manual list and isTrade false, so getTradesURL may add per-stock fromd
            // dates instead of from keys.
            title = getTradesURL(stocks, new ListStack(), fullMode, false, fromYear, fromTime, depth);
        }

        // A quote load carries no trade list, so execute copies no trades and applyUpdates
        // receives an empty trades list.
        tradeList = null;

        windowControl = theControl;

        linked = theLinked;

        bufferSize = theBufferSize;
        bufferLimit = theBufferLimit;
        this.showOrders = showOrders;
        this.showTrades = showTrades;
        forceRefresh = theForceRefresh;
    }


    /**
     * Get ready to load trades
     */
    public void load(final ListStack theStocks,
                     final ListStack theTradeList,
                     final boolean forceRefresh,
                     final int theMode)
    {
        // Prepares a trades load and its URL; the state chosen at the end routes run() into
        // execute().
        stocks = theStocks;
        tradeList = theTradeList;

        // Mode 0 requests daily trade history with per-stock from keys. Any other mode requests a
        // real-time refresh, where forceRefresh is passed as getRefreshURL's isTrade argument.
        if (theMode == 0)
        {
            title = getTradesURL(stocks, tradeList, true, true, -1, -1, 0);
        }
        else
        {
            title = getRefreshURL(stocks, tradeList, forceRefresh);
        }

        // Mode 0 gives fullMode only, mode 1 gives partialMode only, and mode 2 or higher gives
        // both, because fullMode is true for every mode except 1.
        intradayMode = false;
        partialMode = (theMode != 0);
        fullMode = (theMode != 1);
        mode = theMode;
        restrictedMode = false;

        // State 7 skips parsing in execute and refreshes the trade instruments directly, while
        // state 4 parses the response and keeps only stocks with new data.
        state = forceRefresh ? 7 : 4;
    }


    /**
     * Load data from historic server
     */
    public void execute()
    {
        // Collect push symbols
        if (state == 0 && owner.pushMode && owner.hasConnectionRequest)
        {
            // For a quote load in push mode, the stocks are collected while holding the queue B
            // lock, as collectStock adds them to that queue.
            final Hashtable stockIds = new Hashtable();
            synchronized (context.requestQueueB)
            {
                for (int i = 0; i < stocks.size(); i++)
                {
                    collectStock(stockIds, (IndicatorBase2) stocks.get(i), 1, false);
                }
            }

            // Synchronize push symbols
            final AlertSyncThread syncTask = new AlertSyncThread(context);
            // The collected ids become the sync target, and syncOrders runs on the current thread
            // instead of starting the sync thread.
            syncTask.targetValues = stockIds;
            syncTask.syncOrders();
        }
        // States 32, 4 and 7 rebuild the id table from every open chart and trades frame, which
        // also clears and refills both request queues, then start an asynchronous sync.
        if ((state == 32 || state == 4 || state == 7)
                && owner.pushMode && owner.hasConnectionRequest)
        {
            // Fetch all stock IDs
            final Hashtable stockIds = collectStockIds();

            // Synchronize push symbols
            (new AlertSyncThread(context)).startSync(stockIds, false);
        }

        // Disconnect mode
        if (state == 32)
        {
            // Remove command lock
            owner.pendingCommands[2] = null;
            // State 32 only resyncs push symbols: it releases slot 2 taken by startNext, wakes the
            // feed manager and returns before any data is fetched.
            if (context.feedManager != null)
            {
                stopLoading();
            }
            return;
        }

        // Add stocks loading
        if (state == 0)
        {
            // Before fetching, each plug-in is told about the stocks of a quote load (state 0) or
            // the trade list of a forced trades refresh (state 7).
            for (int i = 0; i < owner.plugIns.size(); i++)
            {
                ((PlugInInterface) owner.plugIns.get(i)).addSociety(stocks, this);
            }
        }
        // Add trades loading
        else if (state == 7)
        {
            for (int i = 0; i < owner.plugIns.size(); i++)
            {
                ((PlugInInterface) owner.plugIns.get(i)).initSociety(tradeList, this);
            }
        }


        // One-element array used as an out parameter: getData places the response text in it. That
        // text is kept only when the return code is 0.
        final String[] netErrorReturn = new String[1];
        int returnCode = context.dataSource.getData(true, title, this, netErrorReturn);
        String resultRef = netErrorReturn[0];


        if (returnCode != 0)
        {
            resultRef = null;
        }


        // Get session counter
        long souLastIndex = 0;
        // DateUtils.calendar is shared, so it is locked while the current date is packed. The
        // packed value is passed to loadStock and applyUpdates as the session date.
        synchronized (DateUtils.calendar)
        {
            DateUtils.currentDate(DateUtils.calendar);
            souLastIndex = DateUtils.packCalendar(DateUtils.calendar);
        }

        // The whole parse, update and callback sequence runs under the owner's data lock. A stop
        // requested before the lock is taken returns here without any callback to the owner.
        synchronized (owner.dataLock)
        {
            if (stopRequested)
            {
                return;
            }

            // Load data for each stock
            final ListStack loadedStocks = new ListStack();
            final ListStack loadedTrades = new ListStack();
            // The input lists are copied into new lists. On fetch failure both copies stay empty
            // and the failing code falls through to the error handling below.
            if (returnCode == 0)
            {
                if (tradeList != null)
                {
                    for (int i = 0; i < tradeList.size(); i++)
                    {
                        loadedTrades.add(tradeList.get(i));
                    }
                }
                for (int i = 0; i < stocks.size(); i++)
                {
                    loadedStocks.add(stocks.get(i));
                }

                // A forced trades refresh ignores the response body: it appends the trades after
                // the stocks and forces success.
                if (state == 7)
                {
                    for (int i = 0; i < loadedTrades.size(); i++)
                    {
                        loadedStocks.add(loadedTrades.get(i));
                    }

                    returnCode = 0;
                }
                else
                {
                    // The last argument is true only for a normal trades load in state 4; quote
                    // loads in state 0 pass false.
                    returnCode = context.dataSource.loadStock(resultRef, loadedStocks, loadedTrades, intradayMode, partialMode, restrictedMode, fullMode, depth, souLastIndex, state == 4);
                }
            }

            // Handle loading error
            if (returnCode == 0)
            {
                // stocks becomes the filtered clone from applyUpdates, so in state 4 stocks
                // without new data are dropped from what the callback receives.
                stocks = applyUpdates(loadedStocks, loadedTrades, souLastIndex);
            }
            else if (state == 0)
            {
                // Errors are shown only for quote loads. Code 17 means no data, -4 a connection
                // error and 24 a volume error; any other nonzero code shows the generic stock-data
                // message with the last message log appended.
                if (returnCode == 17)
                {
                    owner.messageDialogs.showMessageDetailed(TextsManager.getString("help.HelpLoadQuotesNoDataMessage"),
                            TextsManager.getString("common.loadquotesnodatatitle"), false, 2, null);
                }
                else if (returnCode == -4)
                {
                    owner.messageDialogs.showMessageDetailed(TextsManager.getString("help.HelpGetDataErrorMessage"),
                            TextsManager.getString("common.connectionerrortitle"), false, 2, null);
                }
                else if (returnCode == 24)
                {
                    owner.messageDialogs.showMessageDetailed(TextsManager.getString("help.HelpGetDataVolumeMessage"),
                            TextsManager.getString("common.connectionerrortitle"), false, 2, null);
                }
                else
                {
                    owner.messageDialogs.showMessageDetailed(TextsManager.getString("help.HelpLoadStockErrorMessage") + " : " + WorkspaceSync.messageLog,
                            TextsManager.getString("common.errorstockdatatitle"), true, 2, null);
                }

            }

            // Notify chart frame to finish updating
            if (state == 0)
            {
                // The chart callback runs whether loading worked or not, and receives the return
                // code so it can tell the two cases apart.
                owner.onStocksLoaded(stocks, returnCode, manualSocs, linked,
                        showOrders, showTrades,
                        graph, trades, windowControl,
                        this.targetIndex, forceRefresh, extraFlag, false, this, fromTime, fromYear, keepHistory);
            }
                // Notify trades frame to finish updating
            else if (state == 4 || state == 7)
            {
                // The last argument is 3 for mode 0 trade history and 2 for refresh modes.
                owner.onTradesLoaded(stocks, tradeList, returnCode, mode,
                        mode == 0 ? 3 : 2);
            }

        }
    }


    /**
     * Fetches ticks for one stock and parses them into resultRef. It returns true only when the
     * request returns 0, no stop was requested and loadXTicks returns 0.
     */
    public boolean fetchTicks(final MarketDataRecord resultRef,
                              final IndicatorBase2 stock,
                              final int pos,
                              final boolean forward,
                              final int lastTimestamp,
                              final int sourceType)
    {
        boolean result = false;

        final String[] netErrorReturn = new String[1];

        // If the decimal text of sourceType starts with "2", its first two characters are dropped
        // to form the from value; for example 21230 gives "230". Otherwise "0" is sent.
        String startDate = String.valueOf(sourceType).startsWith("2") ? String.valueOf(sourceType).substring(2) : "0";

        // until is lastTimestamp's decimal text without its first two characters, so 123456 gives
        // "3456"; mode is 1 for a forward fetch and 0 otherwise.
        final String ticksURL = owner.applet.getBaseUrl() + "applet_ticks.cgi" + "?key=" + owner.applet.key + "&id=" + stock.isin + "&until=" + String.valueOf(lastTimestamp).substring(2) + "&fp=" + resultRef.flags + "&mode=" + (forward ? 1 : 0) + "&x=" + pos + "&from=" + startDate;
        final int returnCode = context.dataSource.getData(true, ticksURL, this, netErrorReturn, false);
        if (returnCode == 0)
        {
            final String result2 = netErrorReturn[0];
            if (!stopRequested)
            {
                // Parse history
                if (context.dataSource.loadXTicks(null, stock, result2, resultRef) == 0)
                {
                    result = true;
                }
            }
        }

        return result;
    }


    /**
     * Invoked when task's thread is started.
     */
    public void run()
    {
        // Each state names one command. States 4, 7 and 32 share execute(), 3 and 12 share the
        // search path, and unknown states fall through to the default branch; every state except
        // 11 with a non-1 image type then reaches the error-log step at the end.
        switch (state)
        {
            case 0:
                owner.loadFeeds(firstDate, lastDate, showOrders, showTrades, graph, trades, forceRefresh, period, this, keepHistory);
                break;
            case 1:
            {
                new ListStack();
                new ListStack();
                new Hashtable();
                new Hashtable();
                new Hashtable();
                new ListStack();
                new Hashtable();
                new Hashtable();
                new ListStack();

                // The data source is reset before the full list is read, so data from an earlier
                // read is discarded; the return code is handed to onSocietiesRead as is.
                context.dataSource.reset();
                final int returnCode = context.dataSource.readAll(title, this);

                owner.onSocietiesRead(returnCode, windowControl);
            }
            break;
            case 2:
            {
                int resultCode = 0;
                // Each check claims a new sequence number. If this task gets 5 and another check
                // starts and takes 6 before this one finishes, the comparison below fails and this
                // result is dropped.
                owner.alertSequence++;
                sequence = owner.alertSequence;

                resultCode = context.dataSource.saveAllData(title, owner.applet.key, backtestModel);

                // Ignore the result of an outdated or cancelled check
                if (sequence == owner.alertSequence && !stopRequested)
                {
                    owner.onAlertsChecked(resultCode);
                }
            }
            break;

            case 3:
            case 12:
            {
                int returnCode = 0;
                final ListStack quoteList = new ListStack();
                returnCode = context.dataSource.searchStocks(title, quoteList, this);
                // Both states run the search, but only state 3 passes the hits to onQuoteRead;
                // state 12 discards them here.
                if (!stopRequested && state == 3)
                {
                    owner.onQuoteRead(quoteList, returnCode, tag, hint, windowControl);
                }
            }
            break;
            case 4:
            case 7:
            case 32:
            {
                execute();
            }
            break;
            case 5:
            {
                int resultCode = 0;

                // Unlike the alert check, this result is reported even if a stop was requested.
                resultCode = context.dataSource.saveTemplates(title, owner.applet.key, backtestModel, hidden);

                // Handle alert adding error
                owner.onAlertAdded(resultCode);
            }
            break;
            case 8:
            {
                final ListStack hitList = new ListStack();
                // The hits list is filled by searchStocks and then discarded within this method.
                context.dataSource.searchStocks(title, hitList, this);
            }
            break;
            case 10:
            {
                new ListStack();
                synchronized (DateUtils.calendar)
                {
                    DateUtils.currentDate(DateUtils.calendar);
                    DateUtils.packCalendar(DateUtils.calendar);
                }
            }
            break;
            case 11:
            {
                // Image type 1 is saved locally. Any other type is uploaded, and type 2 is also
                // mailed. Both non-local types then show a preview from the server URL.
                if (imageType != 1)
                {
                    // Generate the preview on the server
                    String srvReturnData = context.dataSource.sendImage(title, image);

                    if (!stopRequested)
                    {
                        // The server reply is taken as a path relative to the applet's base URL.
                        srvReturnData = owner.applet.getBaseUrl() + srvReturnData;

                        if (imageType == 2)
                        {
                            String mailError = null;
                            String mailURL = null;
                            int retCode = -1;

                            // Send by e-mail
                            if (srvReturnData.length() > 0 && srvReturnData.indexOf("id=") != -1)
                            {
                                // The part after the first "id=" is passed on as the mail's image
                                // id; a reply ending in "?id=42" gives "42".
                                if (windowControl != null)
                                {
                                    windowControl.setMessage(new StringBuffer().append(TextsManager.getString("mail.sendingemail")).append(" ...").toString());
                                }

                                String param =
                                        srvReturnData.substring(srvReturnData.indexOf("id=") + 3);
                                // The three mail dialog fields are URL-encoded, while the key,
                                // language and image id are appended raw.
                                mailURL =
                                        owner.applet.getBaseUrl() + "applet_email.phtml" +
                                                "?key=" + owner.applet.key + "&language=" + TextsManager.getLocale().getLanguage() +
                                                "&id=" + param + "&emails=" + WorkspaceSync.urlEncode(owner.mailDialog.messageArea.getText()) + "&subject=" + WorkspaceSync.urlEncode(owner.mailDialog.titleField.getText()) + "&comments=" + WorkspaceSync.urlEncode(owner.mailDialog.commentArea.getText());
                                retCode = context.dataSource.sendMail(mailURL, new SectionDocument());
                                mailError = WorkspaceSync.messageLog;
                            }

                            // retCode stays -1 when the reply carries no "id=", so that case shows
                            // the generic error text rather than closing the dialog.
                            if (retCode == 0)
                            {
                                // Close window
                                owner.mailDialog.setVisible(false);
                            }
                            else if (retCode == -4)
                            {
                                owner.messageDialogs.showMessageDetailed(
                                        TextsManager.getString("help.HelpGetDataErrorMessage"),
                                        TextsManager.getString("common.connectionerrortitle"), false, 2, null);
                            }
                            else
                            {
                                if (mailError == null)
                                {
                                    // With no message log, the shown text falls back to a fixed
                                    // label followed by the mail URL.
                                    mailError = "Send Mail ----" + mailURL;
                                }
                                owner.messageDialogs.showMessageDetailed(
                                        mailError, TextsManager.getString("common.errortitle"), false, 2, null);
                            }
                        }

                        // Display preview from server URL
                        owner.showPreview(srvReturnData, windowControl, imageType);
                    }
                    // This break leaves the switch, so the local-save path below runs only for
                    // image type 1. It also skips the error-log step after the switch.
                    break;
                }

                // Save the image locally
                final String path = ServerDataLoader.saveImage(title, image);

                if (!stopRequested)
                {
                    owner.showPreview("file:///" + path, windowControl, imageType);
                }
            }
            break;
            case 15:
                owner.session = context.dataSource.fetchSession();
                break;
            case 16:
                context.dataSource.readStats(key, owner.applet.getBaseUrl() + "", owner.applet.key, this.options);
                break;
            case 17:
            {
                context.dataSource.readOptions(owner.applet.getBaseUrl() + "" + "?key=" + owner.applet.key + "&category=" + key + "&id=" + (String) null, key);
            }
            break;
            //////////
            // Get screener
            //////////
            case 18:
            {
                String suffix = "";
                // eod is "1" when no push feed is available and "0" otherwise; the same value is
                // used in the query and in the checksum.
                String eod = !owner.pushAvailable ? "1" : "0";
                String query = "ts=" + 0
                        + "&screenerid=" + 0
                        + "&eod=" + eod
                        + "&gid=" + 0
                        + "&quantity=" + 50
                        + "&mid=" + mid
                        + "&" + tag;

                query += suffix;
                // The checksum covers the key and the query's fixed fields in query order, then a
                // fixed suffix; tag and suffix are not included. Any change to those fields must
                // be matched here.
                query += "&md5=" + WorkspaceSync.md5Hex(owner.applet.key + 0 + 0 + eod + 0 + 50 + mid + "MD5_SALT_PLACEHOLDER");


                int returnCode;
                // The screener panel is shown only when the post returns 0; other codes leave the
                // panel unchanged.
                if ((returnCode = context.dataSource.postRequest(owner.applet.getBaseUrl() + "", owner.applet.key, null, query, owner)) == 0)
                {
                    owner.getResultsPanel().showScreener();
                }
            }
            break;

            //////////
            // Refresh screener
            //////////
            case 19:
            {
                new ListStack();
                synchronized (DateUtils.calendar)
                {
                    DateUtils.currentDate(DateUtils.calendar);
                    DateUtils.packCalendar(DateUtils.calendar);
                }
                String scrMode = "f";
                String url = owner.applet.getBaseUrl() + "" + "?key=" + owner.applet.key + "&mid=" + mid + "&big=" + scrMode + "&eod=" + (!owner.pushAvailable ? "1" : "0");
                if (DataFetcher.logger.isLoggable(Level.FINE))
                {
                    DataFetcher.logger.fine("getScreenerRefreshURL " + url);
                }
            }
            break;

            //////////
            // Push mode broker
            //////////
            case 20:
            {
                // Each broker command claims a new connection id. A later command bumps the id, so
                // this loop ends at its next check and the newer one takes over the stream.
                broker.connectionid++;
                int myid = broker.connectionid;

                final Random random = new Random();

                while (!stopRequested && !broker.exit && myid == broker.connectionid)
                {
                    try
                    {
                        // Port 0 means no port segment: host "h" with port 0 gives "h/", and with
                        // port 8080 gives "h:8080/".
                        String u = broker.url + (broker.port == 0 ? "/" : ":" + broker.port + "/");
                        String target = u + "applet_broker.cgi" + "?key=" + owner.applet.key + "&broker=" + broker.id + "&login=" + brokerName + "&password=" + brokerId + "&version=" + "v6.70.73" + "&lang=" + TextsManager.getLocaleString();
                        // When the read returns or throws, the exception is logged and the loop
                        // goes on to close and reconnect.
                        context.dataSource.readBrokerStream(target, broker, brokerName, myid);
                    }
                    catch (Exception e)
                    {
                        if (DataFetcher.logger.isLoggable(Level.WARNING))
                        {
                            final String msg = e.hashCode() + " - " + e.getMessage();
                            DataFetcher.logger.log(Level.WARNING, msg);
                            if (DataFetcher.logger.isLoggable(Level.FINE))
                            {
                                DataFetcher.logger.log(Level.FINE, msg + " - additionnal info", e);
                            }
                        }
                    }

                    // Only the loop that still owns the current id marks push closed and
                    // terminates the broker, so an older loop never tears down a newer connection.
                    if (myid == broker.connectionid)
                    {
                        broker.setPushOpened(false);

                        broker.terminate();
                    }

                    // Wait before reconnecting
                    if (!stopRequested && !broker.exit)
                    {
                        try
                        {
                            // Waits between 10 and just under 15 seconds before reconnecting,
                            // since nextInt(5000) yields 0 to 4999. An interrupt only ends the
                            // wait early; the loop then rechecks its conditions.
                            sleep(10000 + random.nextInt(5000));
                        }
                        catch (InterruptedException e)
                        {
                        }
                    }
                }
            }
            break;

            //////////
            // Logo of broker
            //////////
            case 23:
            {
                broker.image = ImageCache.loadImageFromUrl(broker.imageurl, owner.mediaTracker);
            }
            break;

            //////////
            // Log alert
            //////////
            case 28:
            {
                // Logs only if the broker asks for alert logging. On failure, the alert is
                // disabled and the message log is shown.
                if (broker.logalert)
                {
                    String u = broker.url + (broker.port == 0 ? "/" : ":" + broker.port + "/");
                    // alertcreation is "t" or "f" from orderFlag, and the alert's id is sent with
                    // the broker's session id.
                    String url = u + broker.getAppletLogURL() + "?type=alert" + "&key=" + owner.applet.key + "&session=" + broker.sessionid + "&broker=" + broker.id + "&alertcreation=" + (orderFlag ? "t" : "f") + "&alertid=" + alert.id;
                    int returnCode = context.dataSource.sendAlertOrder(url, owner.applet.key, alert, order, orderFlag, false);

                    if (returnCode != 0)
                    {
                        alert.disabled = true;
                        owner.messageDialogs.showMessageDetailed("Log error for alert : " + WorkspaceSync.messageLog, TextsManager.getString("common.errortitle"), false, 2, null);
                    }
                }
            }
            break;

            case 31:
            {
                // Passes -1 to the owner's refresh; what that value selects is decided by refresh
                // itself.
                owner.refresh(-1);
            }
            break;

            case 34:
                context.dataSource.pingUrl(owner.applet.getBaseUrl() + "");
                break;

            //////////
            // Log order
            //////////
            case 35:
            {
                // Same pattern as the alert log. A failure here only shows the message and leaves
                // the order unchanged.
                if (broker.logorder)
                {
                    String u = broker.url + (broker.port == 0 ? "/" : ":" + broker.port + "/");
                    String url = u + broker.getAppletLogURL() + "?type=order" + "&key=" + owner.applet.key + "&session=" + broker.sessionid + "&broker=" + broker.id;
                    int returnCode = context.dataSource.sendOrder(url, owner.applet.key, order, orderFlag, false);

                    if (returnCode != 0)
                    {
                        owner.messageDialogs.showMessageDetailed("Log error for order : " + WorkspaceSync.messageLog, TextsManager.getString("common.errortitle"), false, 2, null);
                    }
                }
            }
            break;

            //////////
            // Buy SMS credits
            //////////
            case 38:
            {
                final String url = owner.applet.getBaseUrl() + "applet_smscredits.phtml?key=" + owner.applet.key +
                        "&language=" + TextsManager.getLocale().getLanguage();
            }
            break;

            //////////
            // Save socs
            //////////
            case 39:
            {
                // Saves the owner's user model to the save URL, ignoring the returned code.
                context.dataSource.saveAllData(getSaveURL(), owner.applet.key, owner.userModel);
            }
            break;

            //////////
            // Get alert
            //////////
            case 40:
            {
                String refreshURL = "?key=" + owner.applet.key;
                if (DataFetcher.logger.isLoggable(Level.FINE))
                {
                    DataFetcher.logger.fine("getOfflineAlertsRefreshURL " + refreshURL);
                }

                if (!stopRequested)
                {
                    // If no stop was requested, slot 13 of the pending commands is released and
                    // the alerts panel is shown.
                    owner.pendingCommands[13] = null;
                    owner.getResultsPanel().showAlerts();
                }
            }
            break;
            default:
                break;
        }

        // Move the last error into the error log
        WorkspaceSync.errorLog += WorkspaceSync.messageLog;
        WorkspaceSync.messageLog = new String();
    }


    /**
     * Builds the trades push URL with one id parameter per stock, then one per manual instrument.
     * The numeric suffix soCount keeps counting across both loops, so two stocks followed by one
     * manual entry give id0, id1 and then idb2.
     */
    private String getTradesURL(final ListStack theStocks, final ListStack manualSocs,
                                final boolean theDaily, final boolean isTrade, final int theFromYear, final long theFromDate,
                                final int depth)
    {
        String result = owner.applet.getBaseUrl() + "applet_trades_push.cgi" + "?key=" + owner.applet.key;

        int soCount = 0;
        IndicatorBase2 stock;

        // Add stocks loading
        for (int i = 0; i < theStocks.size(); i++, soCount++)
        {
            String date = null;
            stock = (IndicatorBase2) theStocks.get(i);

            String item = result + "&id";

            // For daily loads, depth above 1 gives "&idcN=isin&xN=depth" and depth below 0 gives
            // "&idcN=isin&vN=" with the positive depth. For example, depth -3 at index 0 gives
            // "&idc0=X&v0=3", while depth 0 or 1 gives "&idN=isin". Non-daily loads always use
            // "&idcN".
            if (theDaily)
            {
                if (depth > 1)
                {
                    result = item + "c" + soCount + "=" + stock.isin + "&x" + soCount + "=" + depth;
                }
                else if (depth < 0)
                {
                    result = item + "c" + soCount + "=" + stock.isin + "&v" + soCount + "=" + (-depth);
                }
                else
                {
                    result = item + soCount + "=" + stock.isin;
                }
            }
            else
            {
                result = item + "c" + soCount + "=" + stock.isin;
            }

            if (isTrade)
            {
                // A from key is added only when the stock's series has one, so a series with no
                // cached data asks for its full history.
                date = ((SeriesCache) stock.logic).toKey();
                if (date != null)
                {
                    result += "&from" + soCount + "=" + date;
                }
            }
            else if (theFromYear == 0)
            {
                QuoteSeries iSOQuoteFilter;
                iSOQuoteFilter = (QuoteSeries) stock.logic;
                if (stock.active)
                {
                    // With fromYear 0, only active stocks get a fromd date from theFromDate;
                    // inactive ones get no date.
                    result += "&fromd" + soCount + "=" + ServerDataLoader.formatTimestamp(theFromDate);
                }
            }
        }

        // Add trades loading
        for (int i = 0; i < manualSocs.size(); i++, soCount++)
        {
            // Manual instruments use the "b" id prefix and no dates.
            final Instrument2 stock2 = (Instrument2) manualSocs.get(i);
            result += "&id" + "b" + soCount + "=" + stock2.isin;
        }

        if (DataFetcher.logger.isLoggable(Level.FINE))
        {
            DataFetcher.logger.fine("getTradesURL " + result);
        }
        return result;
    }


    /**
     * Builds the real-time refresh URL. Stocks with a known last update go into intradayItems with
     * a from date; the others and all manual instruments go into dailyItems. The intraday group is
     * written first, while each entry keeps its original index.
     */
    private String getRefreshURL(final ListStack theStocks, final ListStack manualSocs, final boolean isTrade)
    {
        String result = owner.applet.getBaseUrl() + "applet_data_rt.cgi" + "?key=" + owner.applet.key;
        int iSO = 0;
        IndicatorBase2 stock = null;
        String intradayItems = "";
        String dailyItems = "";

        // Add stocks loading
        for (int i = 0; i < theStocks.size(); i++, iSO++)
        {
            stock = (IndicatorBase2) theStocks.get(i);
            long lastUpdate = 0;
            // The last date is taken only from a series marked updated; otherwise lastUpdate stays
            // 0 and the stock is sent as a daily "l" entry.
            if (((SeriesCache) stock.logic).updated)
            {
                lastUpdate = ((SeriesCache) stock.logic).getLastDate();
            }

            // Compute update date
            if (lastUpdate > 0)
            {
                String item = intradayItems + "&id";

                String entry = item + iSO + "=" + stock.isin;

                // A positive cached last value is attached after a comma, for example "&id0=X,12",
                // except when isTrade is set.
                if (((SeriesCache) stock.logic).lastValue > 0 && !isTrade)
                {
                    entry += "," + ((SeriesCache) stock.logic).lastValue;
                }

                // Shift by the market's time offset
                if (stock.contract != null)
                {
                    // The timestamp is moved back by the contract's timeOffset through
                    // addTimeSpan's last field before it is formatted.
                    lastUpdate = DateUtils.addTimeSpan(lastUpdate, 0, 0,
                            -stock.contract.timeOffset);
                }

                intradayItems = entry + "&from" + iSO + "=" + ServerDataLoader.formatTimestamp(lastUpdate);
            }
            // No update date yet
            else
            {
                String item = dailyItems + "&id" + "l";

                dailyItems = item + iSO + "=" + stock.isin;
            }
        }

        // Add trades loading
        synchronized (DateUtils.calendar)
        {
            DateUtils.currentDate(DateUtils.calendar);
            // The current date is packed under the shared calendar lock and reused for every
            // manual instrument's pending check.
            final long transNum = DateUtils.packCalendar(DateUtils.calendar);

            for (int i = 0; i < manualSocs.size(); i++, iSO++)
            {
                final Instrument2 stock2 = (Instrument2) manualSocs.get(i);
                final boolean tradable = !DateUtils.isNonWorkingToday(stock2.contract);

                String item = dailyItems + "&id";

                // An "l" entry is used when the instrument already has a last quote or is pending
                // at the packed date; otherwise an "n" entry is used.
                if (stock2.lastQuote != null || stock2.isPendingAt(transNum, tradable, false))
                {
                    dailyItems = item + "l";
                }
                else
                {
                    dailyItems = item + "n";
                }

                dailyItems += iSO + "=" + stock2.isin;
            }
        }

        String symRef = result + intradayItems + dailyItems;
        // Mode 3 is requested when isTrade is set and mode 1 otherwise.
        if (isTrade)
        {
            symRef += "&mode=3";
        }
        else
        {
            symRef += "&mode=1";
        }
        if (DataFetcher.logger.isLoggable(Level.FINE))
        {
            DataFetcher.logger.fine("getRefreshURL " + symRef);
        }
        return symRef;
    }


    public String getImageURL(final int printMode, final String snapshotURL)
    {
        // For every print mode except 1, this returns the server image page. In that branch
        // printMode is never 1, so the print parameter is always 1; mode 1 returns snapshotURL
        // unchanged.
        if (printMode != 1)
        {
            return owner.applet.getBaseUrl() + "applet_img.phtml" + "?key=" + owner.applet.key + "&language=" + TextsManager.getLocale().getLanguage() + "&print=" + (printMode == 1 ? 0 : 1);
        }
        else
        {
            return snapshotURL;
        }
    }


    public String getSaveURL()
    {
        return owner.applet.getBaseUrl() + "applet_save_new.phtml";
    }


    public String getSaveNewURL()
    {
        return owner.applet.getBaseUrl() + "applet_save_new.phtml";
    }


    public String getListURL()
    {
        // URL for loading stock list - Increment read all count
        readAllCount++;

        // The counter is incremented on every call, so successive list requests send 0, 1, 2 and
        // so on.
        return owner.applet.getBaseUrl() + "applet_list_new.phtml" + "?key=" + owner.applet.key + "&java_version=" + System.getProperty("java.version") + "&version=" + "v6.70.73" + "&language=" + TextsManager.getLocaleString() + "&readallcount=" + readAllCount;
    }


    /**
     * Get URL for stock search.
     */
    public String getSearchURL(final String theQuery, final String theMarketId, final String theEuronextOnly, final String type, final int theMode, final String theDate, final String thePattern)
    {
        // Only the search text is URL-encoded; the market id, the fallback value and the other
        // fields are appended raw.
        String searchURL = owner.applet.getBaseUrl() + "" + "?key=" + owner.applet.key + "&search=" + WorkspaceSync.urlEncode(theQuery) + "&mode=" + Integer.toString(theMode);
        if (theMarketId != null)
        {
            searchURL += "&mid=" + theMarketId;
        }
        else
        {
            searchURL += "&mic=" + theEuronextOnly;
        }

        // type must not be null. The localized option-call and option-put labels map to OPT with
        // otype C or P; any other label except the localized "all" is mapped to a type key through
        // the owner's type map.
        if (type.equals(TextsManager.getString("common.TypeOPTIONCALL")))
        {
            searchURL += "&type=OPT&otype=C";
        }
        else if (type.equals(TextsManager.getString("common.TypeOPTIONPUT")))
        {
            searchURL += "&type=OPT&otype=P";
        }
        else if (!type.equals(TextsManager.getString("common.TypeALL")))
        {
            searchURL += "&type=" + Instrument2.keyForValue(type, owner.typeMap);
        }

        // Expiry date and strike are added only in mode 3, and each only when given.
        if (theMode == 3)
        {
            if (theDate != null)
            {
                searchURL += "&expdate=" + theDate;
            }
            if (thePattern != null)
            {
                searchURL += "&strike=" + thePattern;
            }
        }

        final String language = TextsManager.getLocale().getLanguage();
        searchURL += "&language=" + language;

        if (DataFetcher.logger.isLoggable(Level.FINE))
        {
            DataFetcher.logger.fine("getSearchURL " + searchURL);
        }
        return searchURL;
    }


    /**
     * Returns a clone of stocks from which state 4 loads drop stocks without new data. The loops
     * below read the original list, so removals never disturb iteration.
     */
    private ListStack applyUpdates(final ListStack loadedStocks, final ListStack loadedTrades, final long souDate)
    {
        IndicatorBase2 stock;
        final ListStack updatedStocks = (ListStack) stocks.clone();
        // Refresh instruments
        if (state != 7)
        {
            // Include trades
            for (int i = 0; i < loadedTrades.size(); i++)
            {
                final Instrument2 stock2 = (Instrument2) loadedTrades.get(i);
                stock2.registerWith(owner.instrumentListeners, context);

                // Trade instruments are advanced to the packed session date. Plug-ins refresh them
                // only when the load is not in full mode.
                stock2.advance(souDate);

                // Reset society
                if (!fullMode)
                {
                    for (int i2 = 0; i2 < owner.plugIns.size(); i2++)
                    {
                        ((PlugInInterface) owner.plugIns.get(i2)).refreshStock(stock2);
                    }
                }
            }

            // Dispatch quotes
            for (int i = 0; i < stocks.size(); i++)
            {
                stock = (IndicatorBase2) stocks.get(i);
                stock.registerWith(owner.instrumentListeners, context);

                boolean isHit = true;

                // Only state 4 filters; every stock of a state 0 load counts as a hit.
                if (state == 4)
                {
                    boolean ok = true;
                    SeriesCache compiler = (SeriesCache) stock.logic;

                    if (fullMode)
                    {
                        // In full mode, a stock with no daily bars is not a hit.
                        if (compiler.dailyQuotes == null || compiler.dailyQuotes.length == 0)
                        {
                            ok = false;
                        }
                        else
                        {
                            // A stock is also not a hit when its last quote falls on a later day
                            // than the last daily bar, or on that bar's day with a time at or
                            // after getCloseTime(). The time is taken as the low six decimal
                            // digits of lastQuote.date.
                            if (stock.lastQuote != null && (DateUtils.truncateToDay(stock.lastQuote.date) > compiler.dailyQuotes[compiler.dailyQuotes.length - 1].date
                                    || (DateUtils.truncateToDay(stock.lastQuote.date) == compiler.dailyQuotes[compiler.dailyQuotes.length - 1].date
                                    && (int) (stock.lastQuote.date % 1000000L) >= stock.getCloseTime())))
                            {
                                ok = false;
                            }
                        }
                    }
                    else if (partialMode)
                    {
                        // In partial mode, a stock with no last quote, or with one equal to the
                        // cached quote, is not a hit. A new quote is copied into the cache, so a
                        // later refresh with the same quote is dropped.
                        if (stock.lastQuote == null)
                        {
                            ok = false;
                        }
                        else if (compiler.lastQuote != null && compiler.lastQuote.isEqual(stock.lastQuote))
                        {
                            ok = false;
                        }
                        else
                        {
                            compiler.lastQuote = new Quote(stock.lastQuote);
                        }
                    }

                    isHit = ok;
                }

                // Remove society without new data
                if (!isHit)
                {
                    updatedStocks.remove(stock);
                }
                else
                {
                    // flushBuffer's second flag is true only for an active stock in a state 0 load
                    // with fetchMode 1 and fromYear 0. Its third flag is true only for a state 0
                    // load with fetchMode 2.
                    if (partialMode)
                    {
                        ((SeriesCache) stock.logic).flushBuffer(bufferLimit,
                                state == 0 && fetchMode == 1 && fromYear == 0 && stock.active,
                                state == 0 && fetchMode == 2);
                        ((SeriesCache) stock.logic).updateLastDayQuote(false);
                    }

                    if (restrictedMode)
                    {
                        ((SeriesCache) stock.logic).flushNewQuotes(bufferLimit);
                    }

                    // In full mode, ticks are merged with the argument false for a state 0 load
                    // and true for other loads.
                    if (fullMode)
                    {
                        ((SeriesCache) stock.logic).mergeTicks(state != 0);
                    }

                    // Update quotes
                    ((SeriesCache) stock.logic).updateLatestQuote();
                    // After the latest quote is updated, the stock is advanced to the session
                    // date, pending data is applied up to bufferSize and the previous close is
                    // recomputed, in that order.
                    stock.advance(souDate);
                    ((SeriesCache) stock.logic).applyPending(bufferSize);
                    ((SeriesCache) stock.logic).updatePrevClose();

                    // Reset society
                    if (!fullMode && !restrictedMode)
                    {
                        for (int i2 = 0; i2 < owner.plugIns.size(); i2++)
                        {
                            ((PlugInInterface) owner.plugIns.get(i2)).refreshStock(stock);
                        }
                    }
                }
                ((SeriesCache) stock.logic).collectChanged(owner.indicatorListeners, context, partialMode, restrictedMode, fullMode);
            }
        }
        // Refresh society
        else
        {
            // Dispatch trades
            for (int i = 0; i < loadedStocks.size(); i++)
            {
                // In state 7, every loaded entry, stocks followed by trades, is treated as an
                // Instrument2, registered with the listeners and passed to each plug-in; the list
                // returned is the unfiltered clone.
                final Instrument2 stock2 = (Instrument2) loadedStocks.get(i);
                stock2.registerWith(owner.instrumentListeners, context);

                for (int i2 = 0; i2 < owner.plugIns.size(); i2++)
                {
                    ((PlugInInterface) owner.plugIns.get(i2)).refreshStock(stock2);
                }
            }
        }
        return updatedStocks;
    }


    /**
     * Collect push symbol and add to target table.
     */
    private void collectStock(final Hashtable stockIds, final Instrument2 theStock, final int newState, final boolean isTrade)
    {
        // Only stocks handled in push mode
        if (owner.isPushModeFor(theStock))
        {
            // Only instruments the owner handles in push mode are recorded. Callers hold the lock
            // on requestQueueB because the queue is changed here.
            int soState = newState;

            // Add to sync list
            if (stockIds.containsKey(theStock.isin))
            {
                // States are stored as decimal strings. A repeat isin ignores newState and ORs 1
                // into the stored value, so a stored "2" becomes "3" and "1" stays "1".
                soState = 1 | Integer.parseInt((String) stockIds.get(theStock.isin));
            }

            //  Add to request queue B
            if (!ChartController.containsStock(context.requestQueueB, theStock, false))
            {
                // The queue gets each instrument once, as decided by
                // ChartController.containsStock, while the table is keyed by isin.
                context.requestQueueB.add(theStock);
            }
            stockIds.put(theStock.isin, String.valueOf(soState));
        }
    }


    /**
     * Collect all push symbols.
     */
    private Hashtable collectStockIds()
    {
        // Rebuilds queue B from scratch under its lock. It takes every non-null instrument of each
        // chart frame, and the stock of each trades frame whose contract is set, not dirty, has
        // volume and is active.
        final Hashtable stockIds = new Hashtable();
        synchronized (context.requestQueueB)
        {
            context.requestQueueB.clear();

            // Gather from day frames
            for (int i = 0; i < owner.chartFrames.size(); i++)
            {
                final GraphPanel frame = (GraphPanel) owner.chartFrames.get(i);

                for (int i2 = 0; i2 < frame.instruments.length; i2++)
                {
                    if (frame.instruments[i2] != null)
                    {
                        collectStock(stockIds, frame.instruments[i2], 1, false);
                    }
                }
            }

            // Gather from trades frames
            for (int i = 0; i < owner.tradesFrames.size(); i++)
            {
                final TradesFrame frame = (TradesFrame) owner.tradesFrames.get(i);
                final IndicatorBase2 stock = frame.stock;

                if (stock.contract != null && !stock.contract.dirty
                        && stock.contract.hasVolume && stock.contract.isActive)
                {
                    collectStock(stockIds, stock, 1, false);
                }
            }
        }

        // Queue A is emptied under its own lock, taken only after queue B's lock is released.
        synchronized (context.requestQueueA)
        {
            // Clear A for dbl bufferring
            context.requestQueueA.clear();
        }

        return stockIds;
    }


    /**
     * Package-level accessors that let companion classes reach this fetcher's context, push task
     * and logger.
     */
    static ChartServices getContext(final DataFetcher fetcher)
    {
        return fetcher.context;
    }


    static AlertSyncThread setPushTask(final DataFetcher fetcher, final AlertSyncThread task)
    {
        fetcher.pushTask = task;
        return task;
    }


    static AlertSyncThread getPushTask(final DataFetcher fetcher)
    {
        return fetcher.pushTask;
    }


    static Logger getLog()
    {
        return logger;
    }
}
