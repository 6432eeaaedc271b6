/*
 * Six-column grid listing trades by date, direction, price, quantity, value and charge. setData
 * stores the time offset and whether to show clock time, then passes the trade list to setRows.
 * collectData turns each row into one entry of six parallel column arrays in sortKeys. getCellText
 * formats those entries, and getCellColor reads them to colour rows by direction. Row 0 is the
 * header, so data row y sits at array index y - 1.
 */
package app.ui;

import General.TextsManager;

import java.awt.Color;
import java.util.Hashtable;

public final class TradeListTable extends GridTable {
    /**
     * Relative width of each of the six columns, passed to init.
     */
    private static float[] columnWidths = {1.0f, 0.7f, 0.5f, 0.5f, 0.5f, 0.5f};
    /**
     * Defaults listed by display position; rebuildLayout stores entry i at column displayOrder[i].
     */
    private static int[] defaultAlignments = {2, 4, 1, 0, 1, 1};
    private static boolean[] defaultFlags = {false, true, false, false, false, false};
    /**
     * Number of decimals used for the price, value and charge cells.
     */
    int decimals;
    /**
     * Added to shown times only when clock time is displayed and the offset is nonzero.
     */
    private int zoneOffset;
    private boolean showTime;

    public TradeListTable(final ChartController context) {
        this.init(context, 6, false, 15, 370, true, false, -1, true, false, columnWidths);
    }

    public final void initLayout() {
        this.columnTitles[0] = TextsManager.getString("common.DateListtitle");
        this.columnTitles[1] = TextsManager.getString("common.BuySellListtitle");
        this.columnTitles[2] = TextsManager.getString("common.PriceListtitle");
        this.columnTitles[3] = TextsManager.getString("common.QuantityListtitle");
        this.columnTitles[4] = TextsManager.getString("common.ValueListtitle");
        this.columnTitles[5] = TextsManager.getString("common.ChargeListtitle");
    }

    public final void rebuildLayout() {
        for (int i = 0; i < this.columnCount; i++) {
            this.columnTypes[displayOrder[i]] = defaultAlignments[i];
            this.leftAligned[displayOrder[i]] = defaultFlags[i];
        }
    }

    public final void applyData(final boolean reset,
                                final boolean synchronous) {  // do nothing
    }

    public final Color getCellColor(final int x,
                                    final int rowIndex) {
        // Column 0 keeps the base colour; every other cell is coloured by its row's direction.
        if (x == 0) {
            return super.getCellColor(x, rowIndex);
        }

        final String type;

        // Matches the buy label followed by a space and an opening bracket, exactly as collectData
        // builds it; any other label, including every sell, gets GRID_LINE_COLOR.
        if ((type = ((String[]) this.sortKeys.get(1))[rowIndex - 1]).startsWith(TextsManager.getString("common.buytitle") + " (")) {
            return BORDER_COLOR;
        } else {
            return GRID_LINE_COLOR;
        }
    }

    public final String getCellText(final int x,
                                    final int y) {
        // Row 0 holds the column titles.
        switch (y) {
            case 0: return this.columnTitles[x];
        }

        final long[] times;
        final String[] types;
        final float[] values;
        final int[] quantities;
        final float[] amounts;
        final float[] charges;
        long time;

        times = (long[]) this.sortKeys.get(0);
        types = (String[]) this.sortKeys.get(1);
        values = (float[]) this.sortKeys.get(2);
        quantities = (int[]) this.sortKeys.get(3);
        amounts = (float[]) this.sortKeys.get(4);
        charges = (float[]) this.sortKeys.get(5);
        switch (x) {
            case 0:
                time = times[y - 1];
                // The offset is added only when clock time is shown; date-only cells use the
                // stored time unchanged.
                if ((this.zoneOffset != 0) && this.showTime) {
                    time = DateUtils.addTimeSpan(time, 0, 0, this.zoneOffset);
                }
                String cad = "";

                cad = DateUtils.getDay(time) + " " + DateUtils.formatMonthName(time) + " " +
                        DateUtils.formatYear(time);
                if (this.showTime) {
                    cad = cad + " " + DateUtils.getHour(time) + ":" + DateUtils.formatMinute(time) + ":" +
                            DateUtils.formatSecond(time);
                }
                return cad;
            case 1:
                return types[y - 1];
            case 2:
                // Price, value and charge all use the table's decimals setting.
                return formatPercent(values[y - 1], this.decimals, false);
            case 3:
                return String.valueOf(quantities[y - 1]);
            case 4:
                return formatPercent(amounts[y - 1], this.decimals, false);
            case 5:
                return formatPercent(charges[y - 1], this.decimals, false);
            // Any column index beyond 5 yields an empty cell.
            default: return "";
        }
    }

    /**
     * The offset and the time flag are set before setRows receives the trades.
     */
    public final synchronized void setData(final Instrument2 instrument,
                                           final boolean includeTime,
                                           final ListStack trades) {
        this.zoneOffset = instrument.getPriceOffset(this.app);
        this.showTime = includeTime;
        this.setRows(trades);
    }

    public final Hashtable collectData(boolean fullRebuild) {
        // Existing arrays are reused when all six are present and sized for the current data rows;
        // rowCount 11, for example, needs arrays of 10, one per non-header row.
        if (fullRebuild && (this.sortKeys != null) && (this.sortKeys.size() == this.columnCount) &&
                (((long[]) this.sortKeys.get(0)).length ==
                        (this.rowCount - 1))) {
            fullRebuild = false;
        }

        if (fullRebuild) {
            this.sortKeys = new ListStack();
            this.sortKeys.add(new long[this.rowCount - 1]);
            this.sortKeys.add(new String[this.rowCount - 1]);
            this.sortKeys.add(new float[this.rowCount - 1]);
            this.sortKeys.add(new int[this.rowCount - 1]);
            this.sortKeys.add(new float[this.rowCount - 1]);
            this.sortKeys.add(new float[this.rowCount - 1]);
        }

        final long[] times;
        final String[] types;
        final float[] values;
        final int[] quantities;
        final float[] alerts;
        final float[] charges;

        times = (long[]) this.sortKeys.get(0);
        types = (String[]) this.sortKeys.get(1);
        values = (float[]) this.sortKeys.get(2);
        quantities = (int[]) this.sortKeys.get(3);
        alerts = (float[]) this.sortKeys.get(4);
        charges = (float[]) this.sortKeys.get(5);
        // Array index i is filled from rows entry i, so rows must not hold more entries than
        // rowCount - 1.
        for (int i = 0; i < this.rows.size(); i++) {
            final PositionEventType position;

            position = (PositionEventType) this.rows.get(i);
            times[i] = position.time;
            types[i] = ((position.size < 0) ? TextsManager.getString("common.selltitle")
                                                         : TextsManager.getString("common.buytitle")) + " (" +
                    position.getTitle() + ")";
            values[i] = position.price;
            // The quantity is stored unsigned; the direction survives only in the type label.
            quantities[i] = Math.abs(position.size);
            // The value is price times unsigned quantity, so a price of 12.5 with size -40 gives
            // 500.
            alerts[i] = position.price * Math.abs(position.size);
            // The charge column shows the event's stopValue.
            charges[i] = position.stopValue;
        }

        // The results live in sortKeys; the return value is always null.
        return null;
    }
}
