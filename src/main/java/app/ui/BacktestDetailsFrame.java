/*
 * Builds a window of three tabs, statistics, orders and trades, each showing the panel of its
 * table object, and gives it a starting size of 600 by 500. The tables are public fields, so the
 * code that fills them reaches them through this frame.
 */
package app.ui;

import General.TextsManager;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JTabbedPane;

/**
 * Results window of a backtest: the statistics (all, long and short trades), the orders and the
 * trades, filled by BacktestSettings.buildReportRows and applyResults.
 */
public final class BacktestDetailsFrame extends ManagedWindow {
    public BacktestPanel owner;
    public BacktestResultsTable statisticsPanel;
    public TradeListTable ordersPanel;
    public BacktestTradeTable tradesPanel;

    public BacktestDetailsFrame(ChartController context, BacktestPanel owner) {
        // The controller and a flag go to ManagedWindow; the owner panel is kept for the code that
        // uses this frame.
        super(context, true);
        this.owner = owner;
        statisticsPanel = new BacktestResultsTable(context);
        ordersPanel = new TradeListTable(context);
        tradesPanel = new BacktestTradeTable(context);
        JTabbedPane tabs = new JTabbedPane();
        tabs.addTab(TextsManager.getString("backtest.totalnumberoftrades"), statisticsPanel.getPanel());
        tabs.addTab(TextsManager.getString("backtest.ordersdisplaytitle"), ordersPanel.getPanel());
        tabs.addTab(TextsManager.getString("backtest.alltrades"), tradesPanel.getPanel());
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add("Center", tabs);
        // savedSize gets the same dimension that the window is sized to, before it is first shown.
        savedSize = new Dimension(600, 500);
        setSize(savedSize);
    }
}
