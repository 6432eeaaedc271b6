/*
 * Table model that lists a portfolio's order and cash history, one OrderNotification per row, in
 * date, operation, amount, ID and text columns. initLayout sets the titles, initColumnState shows
 * only the first three columns, and rebuildLayout copies per-column settings to the slots given by
 * displayOrder. collectData fills the sort-key arrays in sortKeys and the strings in cellTexts,
 * where row 0 holds titles and notification i lands in row i + 1. getCellColor reads those amounts
 * back to color rows by sign.
 */
package app.ui;

import General.TextsManager;

import java.awt.Color;
import java.util.Hashtable;

public final class OrderHistoryTableModel extends GridTable {

    /**
     * Indexed by logical column (date, operation, amount, ID, text); rebuildLayout writes each
     * entry into columnTypes at that column's display slot.
     */
    private static int[] columnWidths = {2, 4, 3, 4, 4};
    /**
     * Per logical column, copied into leftAligned by rebuildLayout; true for operation and text.
     */
    private static boolean[] columnNumeric = {false, true, false, false, true};
    /**
     * Only a StockPortfolio here lets applyData open the cash entry; other account types leave
     * selections inert.
     */
    Account portfolio;
    /** Edits the operation of a selected row. */
    CashModificationFrame cashFrame;

    static {
        float[] columnWeights = {1.0F, 0.6F, 0.8F, 0.8F, 3.0F};
    }

    public final void initLayout() {
        columnTitles[0] = TextsManager.getString("common.DateListtitle");
        columnTitles[1] = TextsManager.getString("common.OperationListtitle");
        columnTitles[2] = TextsManager.getString("common.AmountListtitle");
        columnTitles[3] = TextsManager.getString("alerts.IDListTitle");
        columnTitles[4] = TextsManager.getString("common.TextListtitle");
    }

    public final void initColumnState() {
        for (int i = 0; i < columnCount; i++) {
            columnAllowed[i] = columnVisible[i] = columnEnabled[i] = true;
            displayOrder[i] = columnOrder[i] = i;
        }
        // ID and text start disallowed, hidden and disabled, so a fresh table shows date,
        // operation and amount; recomputeOrder runs after all flags are final.
        columnAllowed[3] = columnVisible[3] = columnEnabled[3] = false;
        columnAllowed[4] = columnVisible[4] = columnEnabled[4] = false;

        recomputeOrder();
    }

    public final void rebuildLayout() {
        // The loop index is the logical column and displayOrder[i] the slot it is drawn in, so
        // reordered columns keep their own settings.
        for (int i = 0; i < columnCount; i++) {
            super.columnTypes[displayOrder[i]] = columnWidths[i];
            leftAligned[displayOrder[i]] = columnNumeric[i];
        }
    }

    /**
     * Both parameters are ignored. Only the first selected notification counts, and only one with
     * no order, a cash credit or debit, opens the cash entry.
     */
    public final void applyData(boolean showLoading, boolean fluctuate) {
        if (!selectedItems.isEmpty() && (this.portfolio instanceof StockPortfolio)) {
            OrderNotification on = (OrderNotification) selectedItems.get(0);
            if (on.order == null) {
                cashFrame.showCashEntry(null, (StockPortfolio) portfolio, on);
            }
        }
    }

    public final Color getCellColor(int column, int row) {
        if (column == 0) {
            return super.getCellColor(column, row);
        } else {
            // Amounts sit at slot displayOrder[2] and row 0 is the title row, so row is shifted by
            // one and must be at least 1 here. Example: -50.0 in row 3 is amounts[2] and gives
            // GRID_LINE_COLOR; 0.0 gives TEXT_COLOR.
            double[] amounts = (double[]) super.sortKeys.get(super.displayOrder[2]);

            double value = amounts[row - 1];
            if (value > 0) {
                return BORDER_COLOR;
            } else if (value < 0) {
                return GRID_LINE_COLOR;
            } else {
                return TEXT_COLOR;
            }
        }
    }

    public final Hashtable collectData(boolean flag) {
        // A true flag reallocates sortKeys and cellTexts; rowCount includes the title row, so each
        // key array has rowCount - 1 entries. A false flag reuses arrays from an earlier true
        // call, and rows.size() must not exceed rowCount - 1.
        if (flag) {
            Object[] sortArrays = new Object[super.columnCount];
            sortArrays[displayOrder[0]] = new long[super.rowCount - 1];
            sortArrays[displayOrder[1]] = new java.lang.String[super.rowCount - 1];
            sortArrays[displayOrder[2]] = new double[super.rowCount - 1];
            sortArrays[displayOrder[3]] = new java.lang.String[super.rowCount - 1];
            sortArrays[displayOrder[4]] = new java.lang.String[super.rowCount - 1];

            super.sortKeys = new ListStack();
            for (int j = 0; j < sortArrays.length; j++) {
                super.sortKeys.add(sortArrays[j]);
            }

            super.cellTexts = new String[super.columnCount][super.rowCount];
        }
        for (int j = 0; j < super.columnCount; j++) {
            super.cellTexts[displayOrder[j]][0] = super.columnTitles[j];
        }

        long[] dates = (long[]) super.sortKeys.get(super.displayOrder[0]);
        String[] notes = (String[]) super.sortKeys.get(super.displayOrder[1]);
        double[] amounts = (double[]) super.sortKeys.get(super.displayOrder[2]);
        java.lang.String[] ids = (java.lang.String[]) super.sortKeys.get(super.displayOrder[3]);
        java.lang.String[] texts = (java.lang.String[]) super.sortKeys.get(super.displayOrder[4]);
        for (int i = 0; i < super.rows.size(); i++) {
            OrderNotification on = (OrderNotification) super.rows.get(i);
            dates[i] = on.date;
            String s;
            // A date that is an exact multiple of 1,000,000 shows day, month and year only; any
            // other value also gets hour, minute and second, so 3,000,000 shows no time and
            // 3,000,001 does.
            if (dates[i] % 1000000 != 0) {
                s = DateUtils.getDay(on.date) + " " + DateUtils.formatMonthName(on.date) + " " + DateUtils.formatYear(on.date) + " " + DateUtils.getHour(on.date) + ":" + DateUtils.formatMinute(on.date) + ":" + DateUtils.formatSecond(on.date);
            } else {
                s = DateUtils.getDay(on.date) + " " + DateUtils.formatMonthName(on.date) + " " + DateUtils.formatYear(on.date);
            }
            super.cellTexts[displayOrder[0]][i + 1] = s;

            java.lang.String label;
            // Cash operations are labelled by sign, with zero counted as positive; order
            // notifications by buy or sell side.
            if (on.order == null) {
                label = on.value < 0 ? TextsManager.getString("common.negativeoperationtitle") : TextsManager.getString("common.positiveoperationtitle");
            } else {
                label = on.order.isBuy() ? TextsManager.getString("common.buytitle") : TextsManager.getString("common.selltitle");
            }
            notes[i] = label;
            super.cellTexts[displayOrder[1]][i + 1] = notes[i];
            amounts[i] = on.value;
            this.updateCell(super.displayOrder[2], i, null, on.value, 2, 2, false);
            ids[i] = on.orderId;
            super.cellTexts[displayOrder[3]][i + 1] = on.orderId;
            texts[i] = on.text;
            super.cellTexts[displayOrder[4]][i + 1] = on.text;
        }

        // Always returns null; results are read through sortKeys and cellTexts.
        return null;
    }
}
