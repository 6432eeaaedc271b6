package RalviDor;

import General.AbstractPlugin;
import General.TextsManager;

import java.awt.Image;
import java.awt.MediaTracker;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;

import app.ui.BackgroundIndicator;
import app.ui.ChartController;
import app.ui.ChartPanel3;
import app.ui.ChartServices;
import app.ui.ColorReplaceFilter;
import app.ui.GraphPanel;
import app.ui.ImageCache;
import app.ui.IndicatorBase2;
import app.ui.IndicatorSeries;
import app.ui.Instrument2;
import app.ui.LineIconItem;
import app.ui.LinesUpdateThread;
import app.ui.ListStack;
import app.ui.RalviDorReader;
import app.ui.RalviDorTask;
import app.ui.PrtTexts;
import app.ui.SelectionHandler;
import app.ui.ToolBarPanel;
import app.ui.ToolbarButton;
import app.ui.TradeColorScheme;

/**
 * PRT plugin. This plugin draws the PRT Lines. The lines are read from a cgi script with a RalviDorReader,
 * and the line images are taken from the resources folder
 */

public final class RalviDor_2 extends AbstractPlugin implements SelectionHandler {

    private static String cgiScript = "applet_lines.cgi";
    public static Image horizLinesImage, obliqLinesImage;
    private static Image horizLinesColor, obliqLinesColor, horizLinesBlack, obliqLinesBlack;
    private ChartController bourse;
    private RalviDorReader loader;
    private ListStack addedIds;
    private boolean horizLinesVisible, obliqLinesVisible;
    private RalviDorTask refreshTask;
    private Timer timer;
    public Hashtable objectsById;
    private Hashtable lastRequestTimes;

    /*========================================== interfaccia con Bourse ==========================================*/

    /**
     * create the reader, init the cache that contains all the loaded stocks, and load the images from the resources folder
     */
    public final void init(ChartController bourse) {
        // Only the oblique lines are shown at first. The colour images are the default, and
        // filterImageData swaps in the black ones.
        this.bourse = bourse;
        horizLinesVisible = false;
        obliqLinesVisible = true; /* di default attive solo le oblique */
        loader = new RalviDorReader(this.bourse);
        objectsById = new Hashtable();
        lastRequestTimes = new Hashtable();
        addedIds = new ListStack();
        PrtTexts.setLanguage(TextsManager.getLocaleString());
        TradeColorScheme.initStyles();
        horizLinesImage = horizLinesColor = ImageCache.loadImage("/RalviDor/HorizLines.png",
                this.bourse.mediaTracker);
        obliqLinesImage = obliqLinesColor = ImageCache.loadImage("/RalviDor/OblicLines.png",
                this.bourse.mediaTracker);
        horizLinesBlack = ImageCache.loadImage("/RalviDor/HorizLinesBlack.png",
                this.bourse.mediaTracker);
        obliqLinesBlack = ImageCache.loadImage("/RalviDor/OblicLinesBlack.png",
                this.bourse.mediaTracker);
    }

    /**
     * schedule the refresh of the lines every 5 minutes and register on the data source
     */
    public final void afterReadingAll() {
        // The first refresh runs after 5 minutes (300000 ms) and then every 5 minutes.
        getTimer().schedule(getRefreshTask(), 5 * 60 * 1000, 5 * 60 * 1000);
        ((ChartServices) bourse.services).dataSource.lineListeners.add(this);
    }

    /**
     * loads again all the lines on the "ProTrendRefresh" command
     */
    public final void handleRefresh(int a, String data) {
        // Clearing lastRequestTimes makes every stock count as never requested, so the next fetch
        // reloads them all. A cancelled TimerTask cannot be scheduled again, so a new task
        // replaces it. It starts after a random 0 to 60000 ms and then runs every 5 minutes.
        if (a == 1 && data.equals("ProTrendRefresh")) {
            lastRequestTimes.clear(); /* so i force a reload at all stock */
            getRefreshTask().cancel();
            refreshTask = null;
            getTimer().schedule(getRefreshTask(), (int) (Math.random() * 60 * 1000),
                    5 * 60 * 1000);
        }
    }

    /**
     * when a stock is change in the grapich, invoke this method, that loads all the linrs for that stock
     */
    public final void changeSociety(GraphPanel gp, IndicatorBase2 oldInd,
                                    IndicatorBase2 ind) {
        ArrayList v = new ArrayList();
        v.add(ind);
        startLoader(v);
    }

    /**
     * request the lines of the societies that were not requested before,
     * add them to addedIds when the request succeeds and return the result of the reader
     */
    public final int addSociety(ListStack inds, BackgroundIndicator lbi) {
        Object responseObj = null;
        StringBuffer requestQuery = new StringBuffer("");//le societa' che non ho nel modo addedIds
        ListStack cIds = new ListStack(); //servono ad addedIds
        int a = 0;
        for (int i = 0; i < inds.size(); i++) {
            IndicatorBase2 ind = (IndicatorBase2) inds.get(i);
            if (!ind.type.equals("MARKIND")) {
                if (!addedIds.contains(ind.isin)) { //se non era tra quelle che
                    //ho lanciato in precedenza
                    cIds.add(ind.isin);
                    requestQuery.append("&id" + a + "=" + ind.isin);
                    a++;
                }
            }
        }
        if (a > 0) {
            int result = loader.
                    readLines(bourse.applet.getBaseUrl() + cgiScript +
                            "?key=" + bourse.applet.key + requestQuery.toString(), this, lbi);
            // IDs are recorded only when the reader returns 0. After a failure they stay eligible
            // for the next call.
            if (result == 0) { //se la risposta e' corretta
                for (int i = 0; i < cIds.size(); i++) {
                    addedIds.add(cIds.get(i)); //aggiungo la societa dentro agli addedIds
                }
            }
            return result;
        } else {
            return 0;
        }
    }

    /**
     * Return the lines for a stock, from the cache objectsById if the lines is present
     */
    public final Hashtable getObjectsToDraw(IndicatorBase2 stock,
                                            ChartPanel3 graph,
                                            boolean v) {
        // This returns an empty table when both line kinds are hidden, and null when the stock has
        // no cached lines.
        Hashtable ph = new Hashtable();
        if (horizLinesVisible || obliqLinesVisible) {
            if (objectsById.containsKey(stock.isin)) {
                // The clone is shallow, but "11" gets a new list, so the cached entry keeps all
                // its series. Every cached entry must hold a ListStack under "11".
                ph = (Hashtable) ((Hashtable) objectsById.get(stock.isin)).clone();
                ListStack objs = (ListStack) ph.get("11");
                ListStack nwObj = new ListStack();
                for (int i = 0; i < objs.size(); i++) {
                    IndicatorSeries is = (IndicatorSeries) objs.get(i);
                    // Time-linear series follow the horizontal toggle and all others follow the
                    // oblique one.
                    if (is.timeLinear && horizLinesVisible) {
                        nwObj.add(is);
                    }
                    if (!is.timeLinear && obliqLinesVisible) {
                        nwObj.add(is);
                    }
                }
                ph.put("11", nwObj);
            } else {
                ph = null;/* se quella societa' non era stata caricata non
                procedo */
            }
        }
        return ph;
    }

    public final Hashtable getAllObjects() {
        return objectsById;
    }

    /**
     * Every chart's cursor is reset. Only this plugin's buttons are synced: mode 105 is horizontal
     * and 106 is oblique.
     */
    private void updateToolbarButtons() {
        for (int i = 0; i < bourse.chartFrames.size(); i++) {
            ((GraphPanel) bourse.chartFrames.get(i)).clearAndRefresh();
        }
        ToolBarPanel p;
        ToolbarButton tb;

        for (int i = 0; i < bourse.listPanels.size(); i++) {
            p = (ToolBarPanel) bourse.listPanels.get(i);


            for (int j = 0; j < p.icons.size(); j++) {
                tb = (ToolbarButton) p.icons.get(j);
                if (tb.listener == this) {
                    if (tb.mode == 105)
                        tb.setActive(horizLinesVisible);
                    else
                    if (tb.mode == 106) {
                        tb.setActive(obliqLinesVisible);
                        tb.repaint();
                    }
                }
            }
        }
    }

    /**
     * Any act other than 105 or 106 is ignored.
     */
    public final void searchIfNotEmpty(int act, boolean b) {
        if (act == 105) {
            horizLinesVisible = b;
            updateToolbarButtons();
        } else
        if (act == 106) {
            obliqLinesVisible = b;
            updateToolbarButtons();
        }
    }

    /**
     * add the buttons for the horizontal and the oblique lines to the ToolBar,
     * before the first button of mode 5
     */
    public final void addIconesInToolBar(ListStack toolbarButtons) {
        // This finds the first button with mode 5, or the end of the list if there is none. If
        // mode 5 sits at index 3, the new buttons take 3 and 4 and it moves to 5.
        int i;
        for (i = 0;
             i < toolbarButtons.size() &&
                     !(((ToolbarButton) toolbarButtons.get(i)).mode == 5);
             i++) {
        }
        toolbarButtons.add(i,
                new LineIconItem(bourse, this, 105,
                        PrtTexts.getText("help.hlineicone"),
                        horizLinesVisible));
        toolbarButtons.add(i + 1,
                new LineIconItem(bourse, this, 106,
                        PrtTexts.getText("help.obliclineicone"),
                        obliqLinesVisible));
    }

    /**
     * Visibility is stored as "t" or "f".
     */
    public final void getSettings(Hashtable ph, boolean b) {
        ph.put("PRTHLINESVIS", horizLinesVisible ? "t" : "f");
        ph.put("PRTOBLICLINESVIS", obliqLinesVisible ? "t" : "f");
    }

    /**
     * A missing key keeps the current value. Any value other than "t" reads as hidden.
     */
    public final void applySettings(Hashtable ph, boolean b) {
        if (ph.containsKey("PRTHLINESVIS")) {
            horizLinesVisible = ((String) ph.get("PRTHLINESVIS")).equals("t");
        }
        if (ph.containsKey("PRTOBLICLINESVIS")) {
            obliqLinesVisible = ((String) ph.get("PRTOBLICLINESVIS")).equals("t");
        }
        updateToolbarButtons();
    }

    public final void filterImageData(MediaTracker tracker,
                                      ColorReplaceFilter filter) {
        // The public images follow the background. The tracker and filter are not used.
        if (ChartController.isDarkBackground()) {
            RalviDor_2.horizLinesImage = RalviDor_2.horizLinesBlack;
            RalviDor_2.obliqLinesImage = RalviDor_2.obliqLinesBlack;
        } else {
            RalviDor_2.horizLinesImage = RalviDor_2.horizLinesColor;
            RalviDor_2.obliqLinesImage = RalviDor_2.obliqLinesColor;
        }

    }

    /*=============================PROCESSI DI CARICAMENTO DATI======================================*/

    /**
     * Create the Refresh task, that each 5 minuts is scheduled by the timer
     */
    private RalviDorTask getRefreshTask() {
        if (refreshTask == null) refreshTask = new RalviDorTask(this);
        return refreshTask;
    }

    /**
     * Create the timer, that will schedule each 5 minuts the refresh task
     */
    private Timer getTimer() {
        // This is a daemon timer, so it does not keep the JVM running.
        if (timer == null) timer = new Timer("RalviDorTimer", true);
        return timer;
    }

    /**
     * Load the line for every stock shows in the grapichs
     */
    public final void loadAllLines() {
        // A stock shown in several charts is loaded only once.
        ArrayList v = new ArrayList();
        GraphPanel tmp;
        for (int i = 0; i < bourse.chartFrames.size(); i++) {
            tmp = (GraphPanel) bourse.chartFrames.get(i);
            IndicatorBase2 ind = tmp.getStock();
            if (!v.contains(ind)) v.add(ind);
        }
        v.remove(null); // a chart with no instrument yet (the empty main chart, an embedded panel before its load)
        startLoader(v);
    }

    private void startLoader(final List v) {
        // Loading runs on its own thread, so the caller does not wait for the network read.
        LinesUpdateThread th = new LinesUpdateThread(this, v);
        th.start();
    }

    /**
     * does the real work to load the lines, by calling RalviDorReader.readLines,
     * remove stock that is in reloading from the cache, store the request time for each requested stock,
     * return the number of stocks requested, or 0 if the request failed
     */
    private synchronized int fetchLines(List inds) {
        StringBuffer requestQuery = new StringBuffer("");
        List cIds = new ArrayList();
        int a = 0;
        boolean add;
        for (int i = 0; i < inds.size(); i++) {
            Instrument2 ind = (Instrument2) inds.get(i);
            // Placeholders and MARKIND instruments are never requested.
            if (!ind.isPlaceholder()) {
                add = false;
                if (!ind.type.equals("MARKIND")) {
                    if (!lastRequestTimes.containsKey(ind.isin)) {
                        add = true;
                    } else {
                        long last = ((Long) lastRequestTimes.get(ind.isin)).longValue();
                        long now = System.currentTimeMillis();
                        // A stock is fetched again only 20 minutes (1200000 ms) after its last
                        // successful request.
                        if (now - last >= 20 * 60 * 1000L) {
                            add = true;
                        }
                    }
                }
                if (add) {
                    cIds.add(ind.isin);
                    requestQuery.append("&id" + a + "=" + ind.isin);
                    a++;
                    // Cached lines are dropped before the request, so old ones are not drawn
                    // meanwhile. If the request fails, they stay removed.
                    if (objectsById.containsKey(ind.isin)) {
                        objectsById.remove(ind.isin);
                    }
                }
            }
        }
        if (a > 0) {
            int result =
                    loader.
                            readLines(bourse.applet.getBaseUrl() + cgiScript +
                                    "?key=" + bourse.applet.key + requestQuery.toString(),
                            this,
                            null);
            if (result == 0) {
                // The whole batch shares one timestamp. After a failure the times stay unchanged,
                // so the next call retries those stocks.
                Long now = new Long(System.currentTimeMillis());
                for (int i = 0; i < cIds.size(); i++) {
                    lastRequestTimes.put(cIds.get(i), now);
                }
            } else {
                a = 0;
            }
        }
        return a;
    }

    /* static accessors for the helper classes of the plugin */

    public static boolean isHorizLinesVisible(RalviDor_2 plugin) {
        return plugin.horizLinesVisible;
    }

    public static boolean isObliqLinesVisible(RalviDor_2 plugin) {
        return plugin.obliqLinesVisible;
    }

    /**
     * Helper classes come through here to reach the synchronized fetchLines.
     */
    public static int requestLines(RalviDor_2 plugin, List inds) {
        return plugin.fetchLines(inds);
    }

    public static ChartController getBourse(RalviDor_2 plugin) {
        return plugin.bourse;
    }
}
