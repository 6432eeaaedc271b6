/*
 * Shows backtest summary statistics as a four-column grid: statistic names, then values for all
 * trades, long trades and short trades. Row 0 of cellTexts holds the column titles set in
 * initLayout, and collectData fills each later row from one entry of rows, a three-string array
 * per statistic. Sorting and data application do nothing, so rows keep the order of resultTitles.
 * rebuildLayout copies the static per-column settings to each column's display position.
 */
package app.ui;

import General.TextsManager;

import java.util.Hashtable;

public final class BacktestResultsTable extends GridTable {
    /**
     * Relative column widths; the statistic-name column is 2.0 against 0.8 for each value column,
     * and the array is handed to init.
     */
    private static float[] columnWidths = new float[]{2.0f, 0.8f, 0.8f, 0.8f};
    private static int[] columnSpans = new int[]{4, 4, 4, 4};
    private static boolean[] columnHidden = new boolean[]{false, false, false, false};
    /**
     * Statistic labels, one per row of data; collectData reads them by row position, so rows must
     * hold no more than these 27 entries and in this same order.
     */
    private static String[] resultTitles = new String[]{TextsManager.getString("backtest.totalnetprofit"), TextsManager.getString("backtest.grossprofit"), TextsManager.getString("backtest.grossloss"), TextsManager.getString("backtest.profitfactor"), TextsManager.getString("backtest.totalnumberoftrades"), TextsManager.getString("backtest.percentprofitable"), TextsManager.getString("backtest.winningtrades"), TextsManager.getString("backtest.losingtrades"), TextsManager.getString("backtest.eventrades"), TextsManager.getString("backtest.avgtradenetprofit"), TextsManager.getString("backtest.avgwinningtrade"), TextsManager.getString("backtest.avglosingtrade"), TextsManager.getString("backtest.stddeviationoftradeprofit"), TextsManager.getString("backtest.largestwinningtrade"), TextsManager.getString("backtest.largestlosingtrade"), TextsManager.getString("backtest.avgbarsintrades"), TextsManager.getString("backtest.avgbarsbetweentrades"), TextsManager.getString("backtest.avgbarsinwinningtrades"), TextsManager.getString("backtest.avgbarsinlosingtrades"), TextsManager.getString("backtest.avgbarsineventrades"), TextsManager.getString("backtest.percentoftimeinthemarket"), TextsManager.getString("backtest.totalcommission"), TextsManager.getString("backtest.maxconsecutivewinningtrades"), TextsManager.getString("backtest.maxconsecutivelosingtrades"), TextsManager.getString("backtest.maxdrawdown"), TextsManager.getString("backtest.maxequityrunup"), TextsManager.getString("backtest.returnoninitialcapital")};

    public BacktestResultsTable(ChartController chartController) {
        this.init(chartController, 4, false, 28, 440, true, false, -1, false, false, columnWidths);
    }

    @Override
    public final void initLayout() {
        // Column 0 has an empty title because it holds the statistic names.
        this.columnTitles[0] = "";
        this.columnTitles[1] = TextsManager.getString("backtest.alltrades");
        this.columnTitles[2] = TextsManager.getString("backtest.longtrades");
        this.columnTitles[3] = TextsManager.getString("backtest.shorttrades");
    }

    @Override
    public final void rebuildLayout() {
        for (int i = 0; i < this.columnCount; ++i) {
            // Settings are indexed by logical column i but stored at displayOrder[i], so a
            // reordered column keeps its own type and alignment.
            this.columnTypes[this.displayOrder[i]] = columnSpans[i];
            this.leftAligned[this.displayOrder[i]] = columnHidden[i];
        }
    }

    /**
     * Empty, so rows are never reordered and stay in resultTitles order.
     */
    @Override
    public final synchronized void refreshSortedRows() {
    }

    @Override
    public final void applyData(boolean full, boolean notify) {
    }

    @Override
    public final Hashtable collectData(boolean rebuild) {
        // Arrays are allocated only when rebuild is true; otherwise the previous sortKeys and
        // cellTexts are overwritten in place, so the first call must pass true.
        if (rebuild) {
            this.sortKeys = new ListStack();
            // Each key array has rowCount - 1 slots because row 0 of cellTexts holds titles; the
            // add order fixes index 0 for names, 1 for all trades, 2 for long and 3 for short,
            // matching the gets below.
            this.sortKeys.add(new String[this.rowCount - 1]);
            this.sortKeys.add(new String[this.rowCount - 1]);
            this.sortKeys.add(new String[this.rowCount - 1]);
            this.sortKeys.add(new String[this.rowCount - 1]);
            this.cellTexts = new String[this.columnCount][this.rowCount];
        }
        for (int i = 0; i < this.columnCount; ++i) {
            this.cellTexts[this.displayOrder[i]][0] = this.columnTitles[i];
        }
        String[] titleKeys = (String[])this.sortKeys.get(0);
        String[] allTradeKeys = (String[])this.sortKeys.get(1);
        String[] longTradeKeys = (String[])this.sortKeys.get(2);
        String[] shortTradeKeys = (String[])this.sortKeys.get(3);
        // Statistic i goes to cellTexts row i + 1, past the title row; for example, row 0's
        // all-trades value lands in cellTexts[1][1].
        for (int i = 0; i < this.rows.size(); ++i) {
            String[] row = (String[])this.rows.get(i);
            titleKeys[i] = resultTitles[i];
            this.cellTexts[0][i + 1] = resultTitles[i];
            allTradeKeys[i] = row[0];
            this.cellTexts[1][i + 1] = row[0];
            longTradeKeys[i] = row[1];
            this.cellTexts[2][i + 1] = row[1];
            shortTradeKeys[i] = row[2];
            this.cellTexts[3][i + 1] = row[2];
        }
        return null;
    }
}
