/*
 * Low-priority worker thread that runs one task for a ChartController. Each start method stores
 * its arguments and a task code, then calls start(), and run() switches on that code to do the
 * work away from the caller's thread. Because Thread.start may be called only once, each instance
 * serves a single task; a second start call on the same instance throws
 * IllegalThreadStateException. The bulk-quote task waits on the controller's load and refresh
 * state and starts a second TaskThread to show the statistics dialog while its grid search runs.
 */
package app.ui;

import General.Quote;
import General.TextsManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.util.logging.Logger;

public class TaskThread extends Thread{
    private static final Logger logger;
    /**
     * Picks the branch in run(); each start method sets it before calling start(), and start()
     * makes that write visible to the new thread.
     */
    private int taskType;
    private int intParam;
    private ModelState dataSource;
    private ProgressDialog3 handler;
    private BacktestPanel provider;
    private Quote quotes[];
    private ChartController owner;
    private Indicator eventTarget;
    private ChartPanel3 chartPanel;
    private String stringA;
    private String stringB;
    private String stringC;
    private InputStream stream;
    private BufferedReader reader;
    private Instrument alert;
    private Instrument2 instrument;
    private boolean flagA;
    private boolean flagB;
    private GridTable request;
    /**
     * Task codes that run() switches on; the start methods set them, and the bulk-quote branch
     * sets SHOW_METRICS_TASK on the helper thread it creates.
     */
    private static final int RELINK_ALL_TASK = 0;
    private static final int LOAD_DATA_FROM_STORE_TASK = 1;
    private static final int BULK_QUOTE_TASK = 3;
    private static final int RECALCULATE_TASK = 4;
    private static final int SHOW_METRICS_TASK = 5;
    private static final int REFRESH_PANEL_TASK = 6;
    private static final int SHOW_MESSAGE_DIALOG_TASK = 7;
    private static final int DISCONNECT_TASK = 8;
    private static final int EDIT_GRID_TASK = 10;
    private static final int SCAN_SYMBOLS_TASK = 11;
    private static final int CALCULATE_TASK = 12;
    private static final int CLOSE_READER_TASK = 14;
    private static final int SHOW_PROGRESS_TASK = 15;
    private static final int EDIT_ALERT_TASK = 16;
    private static final int LOAD_VIEW_TASK = 17;
    private static final int CLOSE_STREAM_TASK = 18;

    public TaskThread(ChartController c){
        this(c, 1);
    }

    private TaskThread(ChartController c, int t){
        owner = c;
        // Minimum priority keeps background work from competing with interactive threads.
        setPriority(MIN_PRIORITY);
    }

    /**
     * Queues RELINK_ALL_TASK, which relinks the controller's charts using the given grid.
     */
    public final void startRequest(GridTable grid){
        taskType = RELINK_ALL_TASK;
        request = grid;
        start();
    }

    /**
     * The boolean is passed unchanged to applyModel on the worker thread.
     */
    public final void startDataLoad(ModelState m, boolean macroState){
        taskType = LOAD_DATA_FROM_STORE_TASK;
        dataSource = m;
        flagA = macroState;
        start();
    }

    public final void startBulkQuote(BacktestPanel bp, Quote q[], boolean b){
        taskType = BULK_QUOTE_TASK;
        provider = bp;
        flagB = b;
        quotes = q;
        start();
    }

    /**
     * Queues RECALCULATE_TASK, which only prepares and shows the indicator's progress dialog;
     * startCalculation queues the actual recompute.
     */
    public final void startLoadView(Indicator j0){
        taskType = RECALCULATE_TASK;
        eventTarget = j0;
        start();
    }

    public final void startRefresh(ChartPanel3 panel){
        taskType = REFRESH_PANEL_TASK;
        chartPanel = panel;
        start();
    }

    /**
     * run() passes these to showMessageDetailed in swapped order, s1 first and then s.
     */
    public final void startSelection(String s, String s1, int i){
        taskType = SHOW_MESSAGE_DIALOG_TASK;
        stringA = s;
        stringB = s1;
        intParam = i;
        start();
    }

    public final void startCalculation(Indicator j0){
        taskType = CALCULATE_TASK;
        eventTarget = j0;
        start();
    }

    /**
     * Closes the stream on the worker thread so the caller does not wait on close; null and close
     * failures are ignored.
     */
    public final void closeStream(InputStream stream2){
        taskType = CLOSE_STREAM_TASK;
        stream = stream2;
        start();
    }

    /**
     * Same as closeStream, but for a reader.
     */
    public final void closeReader(BufferedReader reader2){
        taskType = CLOSE_READER_TASK;
        reader = reader2;
        start();
    }

    public final void startShow(ProgressDialog3 qp){
        taskType = SHOW_PROGRESS_TASK;
        handler = qp;
        start();
    }

    public final void startSync(Instrument d1){
        taskType = EDIT_ALERT_TASK;
        alert = d1;
        start();
    }

    public final void startOpen(Instrument2 ie2, String s){
        taskType = LOAD_VIEW_TASK;
        instrument = ie2;
        stringC = s;
        start();
    }


    public void run(){
        switch(taskType){

            case RELINK_ALL_TASK:
                owner.relinkAllCharts(request);
                break;
            case LOAD_DATA_FROM_STORE_TASK:
                dataSource.applyModel(flagA);
                break;
            case BULK_QUOTE_TASK:
                // wait until the data is loaded and no refresh is running
                try{
                    // Polls every 100 ms; an interrupt ends the wait early and the task carries
                    // on.
                    while(!owner.loadState.ready || owner.refreshTask.hasPending())
                        sleep(100);
                }catch(Exception e){
                }

                // A failed provider skips the search but still clears optimizeStatistics below.
                if(!provider.failed){
                    try{
                        // The helper thread shows the progress dialog while runGridSearch runs
                        // here on this thread.
                        TaskThread taskthread = new TaskThread(owner);
                        taskthread.taskType = TaskThread.SHOW_METRICS_TASK;
                        taskthread.start();
                        provider.runGridSearch(quotes, flagB);
                    }catch(Exception e){
                        ErrorLog.logWarning(logger, "", e);
                    }
                    try{
                        // Waits until the helper thread has made the dialog visible before hiding
                        // it, so a fast search cannot hide it before it appears.
                        while(!owner.statisticsDialog.isShowing())
                            Thread.sleep(50);
                        owner.statisticsDialog.setVisible(false);
                    }catch(Exception e){
                    }
                    // Copies the collected metrics to the provider before the shared reference is
                    // cleared below.
                    provider.selectedTrades = owner.optimizeStatistics.metrics;
                    provider.recompute();
                }
                owner.optimizeStatistics = null;
                break;
            case RECALCULATE_TASK:
                // Resets the indicator's status-bar dialog: the indicator becomes its worker,
                // progress goes to 0, the label names the indicator, the cancel flag is cleared,
                // and the dialog is shown.
                ProgressDialog h = eventTarget.dataModel.statusBar;
                h.worker = eventTarget;
                h.progressBar.setValue(0);
                h.messageLabel.setText(TextsManager.getString("common.calculationinprogress") + ": " + h.worker.getDisplayTitle());
                h.cancelled = false;
                h.setVisible(true);
                break;
            case SHOW_METRICS_TASK:
                // show the statistics progress dialog
                ProgressDialog2 metricsDialog = (ProgressDialog2)owner.statisticsDialog;
                TradeStatistics stats = owner.optimizeStatistics;
                metricsDialog.worker = stats;
                metricsDialog.progressBar.setValue(0);
                metricsDialog.setVisible(true);
                break;
            case REFRESH_PANEL_TASK:
                // Blocks mouse input and the top panel during recalculation; the finally block
                // restores both and dequeues the panel even if recalculate throws, which lets the
                // bulk-quote wait on hasPending finish.
                chartPanel.ignoreMouse = true;
                chartPanel.controller.topPanel.setEnabled(false);
                try{
                    chartPanel.recalculate();
                }finally{
                    chartPanel.ignoreMouse = false;
                    chartPanel.controller.topPanel.setEnabled(true);
                    owner.refreshTask.dequeue(chartPanel);
                }
                break;

            case SHOW_MESSAGE_DIALOG_TASK:
                owner.messageDialogs.showMessageDetailed(stringB, stringA, false, intParam, null);
                break;

            case DISCONNECT_TASK:
                // Never leaves this loop: the thread renames itself and sleeps in 5-second steps
                // indefinitely.
                while(true){
                    Thread.currentThread().setName("UDPListener");
                    try{
                        Thread.sleep(5000);
                    }catch(Exception e){}
                }
            // Both codes return at once without doing any work.
            case EDIT_GRID_TASK:
                return;
            case SCAN_SYMBOLS_TASK:
                return;
            case CALCULATE_TASK:
                eventTarget.recompute();
                break;
            case CLOSE_READER_TASK:
                try{
                    if(reader != null)
                        reader.close();
                }catch(Exception e){}
                break;
            case CLOSE_STREAM_TASK:
                try{
                    if(stream != null)
                        stream.close();
                }catch(Exception e){}
                break;
            case SHOW_PROGRESS_TASK:
                // Shows the progress dialog passed to startShow.
                handler.setVisible(true);
                break;
            case EDIT_ALERT_TASK:
                // Opens the alert editor for the instrument's chart and the instrument itself.
                owner.alertFrame.editAlert(alert.chart, alert);
                break;
            case LOAD_VIEW_TASK:
                // Refreshes the graph panels that match the instrument's code and stringC.
                GraphPanel.refreshMatching(owner, instrument.code, stringC);
                break;
            default:
                break;
        }
    }

    static {
        logger = Logger.getLogger(TaskThread.class.getName());
    }
}
