/*
 * Shows the trades of a backtest as a seven-column grid: entry date, exit date, trade type, bar
 * count, and three percentage columns for absolute performance, relative performance and tax.
 * loadTrades stores the instrument's time offset and the show-time flag, then passes the trade
 * list to setRows. collectData copies each Trade from rows into seven parallel arrays kept in
 * sortKeys, one array per column in that same order. getCellText and getCellColor read those
 * arrays at row - 1, because row 0 is the title row.
 */
package app.ui;

import General.TextsManager;

import java.awt.Color;
import java.util.Hashtable;

public final class BacktestTradeTable extends GridTable {
    /**
     * Per-column weights handed to init; the two date columns get twice the weight of the other
     * five.
     */
    private static float[] weights = new float[] { 1.0F, 1.0F, 0.5F, 0.5F, 0.5F, 0.5F, 0.5F };
    /**
     * Per-column values that rebuildLayout copies into columnTypes, indexed in natural column
     * order.
     */
    private static int[] alignments = new int[] { 2, 2, 4, 0, 1, 1, 1 };
    /**
     * Copied into leftAligned by rebuildLayout; only the trade-type column is flagged.
     */
    private static boolean[] columnFlags = new boolean[]{false, false, true, false, false, false, false};
    /**
     * Number of digits passed to formatPercent for the three percentage columns.
     */
    int precision;
    /**
     * Offset taken from the instrument in loadTrades; it is added to dates only when showTime is
     * set.
     */
    private int timeZoneOffset;
    private boolean showTime;

    public BacktestTradeTable(ChartController controller) {
        // Seven columns, matching the seven titles in initLayout and the seven arrays built in
        // collectData.
        this.init(controller, 7, false, 15, 450, true, false, -1, true, false, weights);
    }
    public final void initLayout() {
        this.columnTitles[0] = TextsManager.getString("backtest.EntryDateListtitle");
        this.columnTitles[1] = TextsManager.getString("backtest.ExitDateListtitle");
        this.columnTitles[2] = TextsManager.getString("backtest.TradeTypeListtitle");
        this.columnTitles[3] = TextsManager.getString("backtest.BarsNumberListtitle");
        this.columnTitles[4] = TextsManager.getString("backtest.AbsPerfListtitle");
        this.columnTitles[5] = TextsManager.getString("backtest.RelatPerfListtitle");
        this.columnTitles[6] = TextsManager.getString("backtest.TaxListtitle");
    }

    /**
     * Entry i of the static tables lands at slot displayOrder[i]; for example, if displayOrder[0]
     * is 3, columnTypes[3] receives alignments[0].
     */
    public final void rebuildLayout() {
        for(int i = 0; i < this.columnCount; ++i) {
            this.columnTypes[this.displayOrder[i]] = alignments[i];
            this.leftAligned[this.displayOrder[i]] = columnFlags[i];
        }

    }

    public final void applyData(boolean reset, boolean redraw) {
    }

    /**
     * The date columns keep the base colour. Every other cell is coloured by its row's trade type,
     * by comparing it with the same localized long-trade label that collectData stored.
     */
    public final Color getCellColor(int column, int row) {
        if (column != 0 && column != 1) {
            String tradeType;
            if ((tradeType = ((String[])this.sortKeys.get(2))[row - 1]).equals(TextsManager.getString("backtest.longtradetitle"))) {
                return BORDER_COLOR;
            } else {
                return GRID_LINE_COLOR;
            }
        } else {
            return super.getCellColor(column, row);
        }
    }

    /**
     * Row 0 holds the titles, so data row r reads index r - 1 of each column array.
     */
    public final String getCellText(int column, int row) {
        switch(row) {
        case 0:
            return this.columnTitles[column];
        default:
            String text;
            long date;
            switch(column) {
            case 0:
                date = ((long[])this.sortKeys.get(0))[row - 1];
                // The offset is applied only when times are shown, so a date-only cell uses the
                // stored timestamp unchanged.
                if (this.timeZoneOffset != 0 && this.showTime) {
                    date = DateUtils.addTimeSpan(date, 0, 0, this.timeZoneOffset);
                }

                // Builds day, month name and year separated by spaces; when showTime is set, "
                // hour:minute:second" is appended.
                text = new StringBuffer() .append(String.valueOf(DateUtils.getDay(date)) ).append(" ").append(DateUtils.formatMonthName(date) ).append(" ").append(DateUtils.formatYear(date) ).toString();
                if (this.showTime) {
                    text = new StringBuffer().append(text).append(" ").append(String.valueOf(DateUtils.getHour(date) ) ).append(":").append(DateUtils.formatMinute(date) ).append(":").append(DateUtils.formatSecond(date) ).toString();
                }

                return text;
            case 1:
                // The exit-date column is formatted exactly like the entry-date column, but from
                // the second array.
                date = ((long[])this.sortKeys.get(1))[row - 1];
                if (this.timeZoneOffset != 0 && this.showTime) {
                    date = DateUtils.addTimeSpan(date, 0, 0, this.timeZoneOffset);
                }

                text = new StringBuffer() .append(String.valueOf(DateUtils.getDay(date)) ).append(" ").append(DateUtils.formatMonthName(date) ).append(" ").append(DateUtils.formatYear(date) ).toString();
                if (this.showTime) {
                    text = new StringBuffer().append(text).append(" ").append(String.valueOf(DateUtils.getHour(date) ) ).append(":").append(DateUtils.formatMinute(date) ).append(":").append(DateUtils.formatSecond(date) ).toString();
                }

                return text;
            case 2:
                return ((String[])this.sortKeys.get(2))[row - 1];
            case 3:
                return String.valueOf(((int[])this.sortKeys.get(3))[row - 1] );
            case 4:
                // All three percentage columns share the precision field and pass false as the
                // last argument.
                return formatPercent(((float[])this.sortKeys.get(4))[row - 1], this.precision, false);
            case 5:
                return formatPercent(((float[])this.sortKeys.get(5))[row - 1], this.precision, false);
            case 6:
                return formatPercent(((float[])this.sortKeys.get(6))[row - 1], this.precision, false);
            default:
                return "";
            }
        }
    }

    /**
     * The offset and flag are stored before setRows so that getCellText has them for the new rows.
     */
    public final synchronized void loadTrades(Instrument2 instrument, boolean showTime, ListStack trades) {
        this.timeZoneOffset = instrument.getPriceOffset(this.app);
        this.showTime = showTime;
        this.setRows(trades);
    }

    public final Hashtable collectData(boolean rebuild) {
        long[] entryDates;
        String[] tradeTypes;
        int[] barCounts;
        float[] absolutePerformances;
        float[] relativePerformances;
        float[] taxes;
        // Existing arrays are reused when all seven are present and sized to rowCount - 1; for
        // example, a rowCount of 11 (title plus 10 trades) reuses arrays of length 10.
        if (rebuild && this.sortKeys != null && this.sortKeys.size() == this.columnCount && ((long[])this.sortKeys.get(0)).length == this.rowCount - 1) {
            rebuild = false;
        }

        if (rebuild) {
            // The order of allocation must match the column indices that getCellText and
            // getCellColor cast against.
            this.sortKeys = new ListStack();
            this.sortKeys.add(new long[this.rowCount - 1]);
            this.sortKeys.add(new long[this.rowCount - 1]);
            this.sortKeys.add(new String[this.rowCount - 1]);
            this.sortKeys.add(new int[this.rowCount - 1]);
            this.sortKeys.add(new float[this.rowCount - 1]);
            this.sortKeys.add(new float[this.rowCount - 1]);
            this.sortKeys.add(new float[this.rowCount - 1]);
        }

        entryDates = (long[])this.sortKeys.get(0);
        long[] exitDates = (long[])this.sortKeys.get(1);
        tradeTypes = (String[])this.sortKeys.get(2);
        barCounts = (int[])this.sortKeys.get(3);
        absolutePerformances = (float[])this.sortKeys.get(4);
        relativePerformances = (float[])this.sortKeys.get(5);
        taxes = (float[])this.sortKeys.get(6);

        // Writes index i of each array from trade i, so rows.size() must not exceed rowCount - 1.
        for(int i = 0; i < this.rows.size(); ++i) {
            Trade trade = (Trade)this.rows.get(i);
            entryDates[i] = trade.entryDate;
            exitDates[i] = trade.exitDate;
            // Stores the localized label text, which getCellColor later compares to pick the row
            // colour.
            tradeTypes[i] = trade.isLong ? TextsManager.getString("backtest.longtradetitle") : TextsManager.getString("backtest.shorttradetitle");
            barCounts[i] = (int)trade.bars;
            absolutePerformances[i] = trade.profit;
            relativePerformances[i] = trade.relativePerformance;
            taxes[i] = trade.tax;
        }

        // The results live in sortKeys; the returned table is always null.
        return null;
    }
}
