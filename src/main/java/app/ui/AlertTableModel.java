/*
 * Builds a sixteen-column alert grid on top of GridTable. Static per-column tables supply type
 * codes, alignment flags, default order, default visibility, width weights and column pairs, and
 * initColumnState, initLayout and rebuildLayout turn them into the grid's column state. setRows
 * keeps only instruments whose chart is not silent and that are not running. collectData then
 * fills typed per-column arrays in sortKeys and the cellTexts string grid, where row 0 holds
 * titles and data row r sits at r + 1. It returns, per instrument, the columns whose text changed
 * together with a price trend. getCellColor, getCellImage and drawCell read sortKeys and the row
 * instruments to style cells, while a RefreshTask scheduled on app.timer at construction drives
 * repeated updates.
 */
package app.ui;

import General.TextsManager;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Hashtable;

public final class AlertTableModel extends GridTable {

    /**
     * Last seen last price per grid row, indexed like cellTexts (row + 1). A value of 0 means no
     * price has been seen yet, and collectData then seeds the slot from security.change.
     */
    private float[] previousPrices;

    /**
     * Type code per logical column. rebuildLayout copies it into columnTypes at the column's
     * displayed position.
     */
    private static int[] columnKinds = {
        0, 4, 1, 4, 1, 4, 1, 4, 4, 1,
        1, 4, 4, 4, 4, 0};

    /**
     * Despite the name, rebuildLayout copies these flags into leftAligned. They are not read for
     * editing anywhere here.
     */
    private static boolean[] columnEditable = {false, true, false, true, false, false, false, true, true, false, false,
        true, true, true, true, true};
    /**
     * Default displayed position of each logical column. With these values, logical column 1 shows
     * at position 4 and logical column 15 shows at position 1.
     */
    private static int[] columnOrder3 = {0, 4, 5, 6, 7, 8, 9, 10,	11, 12, 13,
        14, 15, 2, 3, 1};
    /**
     * Default visibility per logical column; only columns 13 and 14 start hidden.
     */
    private static boolean[] columnVisible5 = {true, true, true, true, true, true, true, true, true, true, true, true,
        true, false, false, true};
    /**
     * Relative width weight per logical column, handed to GridTable through init.
     */
    private static float[] columnWeights2 = {0.3F, 1.1F, 0.5F, 1.0F, 0.5F, 0.3F, 0.5F, 1.0F,
        0.8F, 0.5F, 0.5F, 0.5F, 0.4F, 0.8F, 0.5F, 0.3F};
    /**
     * Pairs of logical column indices returned by getSpans. By title, {3,4} pairs reference 1 with
     * value 1, and {7,6} pairs reference 2 with value 2.
     */
    private static int[][] columnGroups = {{0,1},{2,8},{3,4},{7,6},{5,11},{9,10},{13,14},{12,15}};

    public AlertTableModel(ChartController controller) {
        // The 16 here must match the length of every static column table above, because the loops
        // index them up to columnCount.
        init(controller, 16, false, 0, 650, true, false, 0, true, true, columnWeights2);
        refreshTask = new RefreshTask(this);
        // Registered with a delay of 0, so the first refresh does not wait for a full period of
        // 200.
        app.timer.schedule(refreshTask, 0, 200);
    }

    public final ColumnChooserPanel createColumnChooser() {
        return new AlertColumnChooser(app, this);
    }

    /**
     * Despite its name, this returns nothing. It switches logical column 12 off in all three state
     * arrays and then reapplies the column order.
     */
    public final void getSortedRows() {
        columnAllowed[12] = false;
        columnVisible[12] = false;
        columnEnabled[12] = false;
        applyColumnOrder();
    }

    /**
     * Resets every column to allowed and enabled, with default visibility and order, and writes
     * the same defaults into both displayOrder and columnOrder.
     */
    public final void initColumnState() {
        for (int kind  =0; kind < columnCount; kind++) {
            columnAllowed[kind] = true;
            columnEnabled[kind] = true;
            columnVisible[kind] = columnVisible5[kind];
            displayOrder[kind] = columnOrder[kind] = columnOrder3[kind];
        }
        // Columns 2, 4, 6, 9 and 10 are fully switched off before recomputeOrder, so that call
        // sees them as disabled.
        columnAllowed[2] = columnEnabled[2] = columnVisible[2] = false;
        columnAllowed[4] = columnEnabled[4] = columnVisible[4] = false;
        columnAllowed[6] = columnEnabled[6] = columnVisible[6] = false;
        columnAllowed[9] = columnEnabled[9] = columnVisible[9] = false;
        columnAllowed[10] = columnEnabled[10] = columnVisible[10] = false;
        recomputeOrder();
        // Column 15 is switched off only after recomputeOrder has run, so that call still sees it
        // as allowed, enabled and visible.
        columnAllowed[15] = columnEnabled[15] = columnVisible[15] = false;
    }

    public final void initLayout() {
        // Titles are stored by logical column index. The reference and value columns get suffixes
        // 1 and 2 to tell the two sides apart.
        columnTitles[0] = TextsManager.getString("alerts.IDListTitle");
        columnTitles[1] = TextsManager.getString("common.StockListtitle");
        columnTitles[2] = TextsManager.getString("alerts.AlertGapListtitle");
        columnTitles[3] = TextsManager.getString("alerts.AlertReferenceListTitle") + " 1";
        columnTitles[4] = TextsManager.getString("alerts.AlertValueListtitle") + " 1";
        columnTitles[5] = TextsManager.getString("alerts.AlertSignListTitle");
        columnTitles[6] = TextsManager.getString("alerts.AlertValueListtitle") + " 2";
        columnTitles[7] = TextsManager.getString("alerts.AlertReferenceListTitle") + " 2";
        columnTitles[8] = TextsManager.getString("alerts.AlertStateListTitle");
        columnTitles[9] = TextsManager.getString("common.VariationListtitle");
        columnTitles[10] = TextsManager.getString("common.LastListtitle");
        columnTitles[11] = TextsManager.getString("alerts.PeriodListtitle");
        columnTitles[12] = TextsManager.getString("common.OrderListtitle");
        columnTitles[13] = TextsManager.getString("common.ISINListtitle");
        columnTitles[14] = TextsManager.getString("common.CodeListtitle");
        columnTitles[15] = TextsManager.getString("alerts.AlertOfflineListTitle");
    }

    public final void rebuildLayout() {
        // Values are stored at the displayed position. With the default order, logical column 1
        // (type 4) lands in columnTypes[4].
        for (int kind = 0; kind < columnCount; kind++) {
            columnTypes[displayOrder[kind]] = columnKinds[kind];
            leftAligned[displayOrder[kind]] = columnEditable[kind];
        }
    }

    public final int[][] getSpans() {return columnGroups;}

    /**
     * Only the column showing logical column 15 gets an image. Row 0 is the header, so data row r
     * reads flag index r - 1; a flag of 0 picks icon 96 and any other value picks icon 95.
     */
    public final Image getCellImage(int column, int row) {
        if (column == displayOrder[15]) {
            int flag;
            if ((flag = ((int[]) (int[])sortKeys.get(column))[row - 1]) == 0) {return app.getIcons().getImageAt(96);}
            return app.getIcons().getImageAt(95);
        } 
        return null;
    }

    /**
     * Both parameters are ignored. With an empty selection nothing happens. Otherwise the first
     * selected instrument is synced at once if it is not ready. If it is ready, the sync starts
     * only when every item in its chart already has a legend.
     */
    public final void applyData(boolean mode, boolean mode2) {
        if (!selectedItems.isEmpty()) {
            Instrument instrument;
            if ((instrument = (Instrument) selectedItems.get(0)).isReady()) {
                boolean allSet = true;
                for (int idx = 0; idx < instrument.chart.items.size(); idx++) {
                    if (((Instrument) instrument.chart.items.get(idx)).getLegend() == null) {
                        allSet = false;
                        break;
                    }
                }
                if (allSet) {new TaskThread(app).startSync(instrument);}
            } else {new TaskThread(app).startSync(instrument);}
        }
    }

    /**
     * Filters into a new list, so the caller's source list is left unchanged.
     */
    public final void setRows(ListStack source) {
        ListStack filtered = new ListStack();
        for (int idx = 0; idx < source.size(); idx++) {
            Instrument instrument;
            if (!(instrument = (Instrument) source.get(idx)).chart.silent && !instrument.isRunning()) {filtered.add(instrument);}
        }
        super.setRows(filtered);
    }

    public final Color getCellColor(int column, int row) {
        // The ID, stock, ISIN and code columns keep the base colour.
        if (column == displayOrder[0] || column == displayOrder[1] || column == displayOrder[13] ||
            column == displayOrder[14]) {return super.getCellColor(column, row);}
        // Both the variation and last-price columns are coloured by the sign of the variation:
        // positive gives BORDER_COLOR, negative gives GRID_LINE_COLOR, and zero gives TEXT_COLOR.
        if (column == displayOrder[9] || column == displayOrder[10]) {
            float variation;
            if ((variation = ((float[]) (float[]) sortKeys.get(displayOrder[9]))[row-1]) > 0) {return BORDER_COLOR;}
            if (variation < 0) {return GRID_LINE_COLOR;}
            return TEXT_COLOR;
        } 
        // The remaining columns are highlighted only when the state text matches the triggered or
        // expired string. This works because collectData writes exactly these TextsManager strings
        // into the state array.
        if (!((String[]) (String[]) sortKeys.get(displayOrder[8]))[row - 1]
            .equals(TextsManager.getString("alerts.alertstatetriggered")) &&
            !((String[]) (String[]) sortKeys.get(displayOrder[8]))[row - 1]
            .equals(TextsManager.getString("alerts.alertstateexpired"))) {return TEXT_COLOR;}
        return CELL_COLOR;
    }

    public final void drawCell(Graphics g, int column, int row, int left, int top, int right, int bottom) {
        Instrument instrument;
        // Grid row r maps to rows index r - 1. Triggered charts and charts in state 1 get an inset
        // background fill.
        if ((instrument = (Instrument) rows.get(row - 1)).chart.triggered || instrument.chart.state == 1) {
            g.setColor(GRADIENT_BOTTOM_COLOR);
            g.fillRect(left + 2, top + 1, right - left - 2, bottom - top - 2);
        }
    }

    public final Hashtable collectData(boolean arg) {
        if (arg) {
            // Reallocate only when arg is true. Otherwise the arrays from the last true call are
            // reused, so rows.size() must still be at most rowCount - 1. previousPrices is
            // indexed like cellTexts (row + 1), so it has rowCount slots, and resetting it
            // discards every stored price.
            previousPrices = new float[rowCount];
            // Each array is stored at its column's displayed position and holds rowCount - 1
            // entries, so data row indices run from 0 to rowCount - 2.
            Object[] data = new Object[columnCount];
            data[displayOrder[0]] = new int[rowCount - 1];
            data[displayOrder[1]] = new String[rowCount - 1];
            data[displayOrder[2]] = new float[rowCount - 1];
            data[displayOrder[3]] = new String[rowCount - 1];
            data[displayOrder[4]] = new float[rowCount - 1];
            data[displayOrder[5]] = new String[rowCount - 1];
            data[displayOrder[6]] = new float[rowCount - 1];
            data[displayOrder[7]] = new String[rowCount - 1];
            data[displayOrder[8]] = new String[rowCount - 1];
            data[displayOrder[9]] = new float[rowCount - 1];
            data[displayOrder[10]] = new float[rowCount - 1];
            data[displayOrder[11]] = new String[rowCount - 1];
            data[displayOrder[12]] = new String[rowCount - 1];
            data[displayOrder[13]] = new String[rowCount - 1];
            data[displayOrder[14]] = new String[rowCount - 1];
            data[displayOrder[15]] = new int[rowCount - 1];
            // sortKeys follows displayed order, so every reader here fetches a logical column's
            // array through sortKeys.get(displayOrder[x]).
            sortKeys = new ListStack();
            for (int idx = 0; idx < data.length; idx++) {sortKeys.add(data[idx]);}
            // A fresh cellTexts holds null in every cell. Because changes are recorded only
            // against a non-null previous text, the first fill after reallocation reports no
            // changes.
            cellTexts = new String[columnCount][rowCount];
        }
        Hashtable result = new Hashtable();
        // Row 0 of every displayed column gets its title on every call.
        for (int col = 0; col < columnCount; col++) {cellTexts[displayOrder[col]][0] = columnTitles[col];}
        Instrument instrument;
        int[] indices = (int[]) (int[]) sortKeys.get(displayOrder[0]);
        String[] names = (String[]) (String[]) sortKeys.get(displayOrder[1]);
        float[] percentChanges = (float[]) (float[]) sortKeys.get(displayOrder[2]);
        String[] codes = (String[]) (String[]) sortKeys.get(displayOrder[3]);

        float[] lows = (float[]) (float[]) sortKeys.get(displayOrder[4]);
        String[] operators = (String[]) (String[]) sortKeys.get(displayOrder[5]);
        float[] highs = (float[]) (float[]) sortKeys.get(displayOrder[6]);
        String[] descriptions = (String[]) (String[]) sortKeys.get(displayOrder[7]);
        String[] states = (String[]) (String[]) sortKeys.get(displayOrder[8]);
        float[] variations = (float[]) (float[]) sortKeys.get(displayOrder[9]);
        float[] lasts = (float[]) (float[]) sortKeys.get(displayOrder[10]);
        String[] fullNames = (String[]) (String[]) sortKeys.get(displayOrder[11]);
        String[] sides = (String[]) (String[]) sortKeys.get(displayOrder[12]);
        String[] symbols = (String[]) (String[]) sortKeys.get(displayOrder[13]);
        String[] instrumentCodes = (String[]) (String[]) sortKeys.get(displayOrder[14]);
        int[] flags = (int[]) (int[]) sortKeys.get(displayOrder[15]);
        for (int row = 0; row < rows.size(); row++) {
            ListStack changes = new ListStack();
            Instrument2 security = (instrument = (Instrument) rows.get(row)).getLegend();
            // 0 = price went up, 1 = price went down, 2 = unchanged
            int trend = 2;
            indices[row] = app.alerts.indexOf(instrument.chart);
            cellTexts[displayOrder[0]][row + 1] = String.valueOf(indices[row]);
            // Without a legend the row is a placeholder: prices show "-", the state shows loading,
            // and no changes are collected, so the instrument never enters the result.
            if (security == null) {
                names[row] = instrument.isReady() ? ((AlertSeries) instrument).study.instruments[0].name :
                    "";
                cellTexts[displayOrder[1]][row + 1] = names[row];
                lasts[row] = 0;
                cellTexts[displayOrder[10]][row + 1] = "-";
                variations[row] = 0;
                cellTexts[displayOrder[9]][row + 1] = "-";
                codes[row] = instrument.getCode();
                cellTexts[displayOrder[3]][row + 1] = codes[row];
				lows[row] = 0;
				cellTexts[displayOrder[4]][row + 1] = "-";
                // A dirty instrument shows " = ". Otherwise visible selects a greater-than sign
                // and anything else a less-than sign, and enabled picks the strict form while
                // disabled adds " = ".
                if (instrument.isDirty()) {
                    operators[row] = " = ";
                } else if (instrument.visible) {
                    operators[row] = instrument.enabled ? " > " : " > = ";
                } else {
                    operators[row] = instrument.enabled ? " < " : " < = ";
                }
                cellTexts[displayOrder[5]][row + 1] = operators[row];
                descriptions[row] = instrument.getDescription();
                cellTexts[displayOrder[7]][row + 1] = descriptions[row];
                highs[row] = 0;
                cellTexts[displayOrder[6]][row + 1] = "-";
                states[row] = TextsManager.getString("alerts.alertstateloading");
                cellTexts[displayOrder[8]][row + 1] = states[row];
                percentChanges[row] = 0;
                cellTexts[displayOrder[2]][row + 1] = "-";
                fullNames[row] = "";
                cellTexts[displayOrder[11]][row + 1] = fullNames[row];
                sides[row] = "";
                cellTexts[displayOrder[12]][row + 1] = sides[row];
                symbols[row] = "";
                cellTexts[displayOrder[13]][row + 1] = symbols[row];
                instrumentCodes[row] = "";
				cellTexts[displayOrder[14]][row + 1] = instrumentCodes[row];
				flags[row] = instrument.chart.repeating ? 1 : 0;
				cellTexts[displayOrder[15]][row + 1] = "";
			} else {
				names[row] = security.name;
				cellTexts[displayOrder[1]][row + 1] = security.name;
				if (security.lastQuote != null) {
                    // A trend is computed only for selected securities; otherwise it stays at 2.
                    if (security.selected) {
                        // Seeding from security.change makes the first trend compare the last
                        // price against change. For example, with change 10 and last 10.5, the
                        // slot is set to 10, 10 < 10.5 gives trend 0, and 10.5 is stored. A
                        // following call with last still 10.5 gives trend 2.
                        if (previousPrices[row + 1] == 0) {previousPrices[row + 1] = security.change;}
						if (previousPrices[row + 1] > security.lastQuote.last) {
                            trend = 1;
                        } else if (previousPrices[row + 1] < security.lastQuote.last) {
                            trend = 0;
                        } else {
                            trend = 2;
                        }
						previousPrices[row + 1] = security.lastQuote.last;
					}
                    lasts[row] = security.lastQuote.last;
                    String s = NumberFormatter.formatValue(security.lastQuote.last, security
                        .decimals, true, false, false);
                    // The "(c)" suffix is part of the text, so toggling security.alert also counts
                    // as a change.
                    if (security.alert) {s += "(c)";}
                    if (cellTexts[displayOrder[10]][row + 1] != null && !s.equals
                        (cellTexts[displayOrder[10]][row + 1])) {changes.add(new IntPair(displayOrder[10],trend));}
                    cellTexts[displayOrder[10]][row + 1] = s;
                } else {
                    lasts[row] = 0;
                    cellTexts[displayOrder[10]][row + 1] = "-";
                }
                // The change != 0 guard keeps the division finite. For example, last 105 and
                // change 100 give (105 - 100) / 100 = 0.05, which is shown with 2 decimals and a
                // leading "+" because 0.05 >= 0.
                if (security.change != 0 && security.lastQuote != null) {
                    float variation = (security.lastQuote.last - security.change) / Math.abs
                        (security.change);
                    variations[row] = variation;
                    String sign = variation >= 0 ? "+" : "";
                    String t = sign + NumberFormatter.formatValue(variation, 2, true, true, false);
                    if (cellTexts[displayOrder[9]][row + 1] != null && !t.equals
                        (cellTexts[displayOrder[9]][row + 1])) {changes.add(new IntPair(displayOrder[9],trend));}
                    cellTexts[displayOrder[9]][row + 1] = t;
                } else {
                    variations[row] = 0;
                    cellTexts[displayOrder[9]][row + 1] = "-";
                }
                codes[row] = instrument.getCode();
                cellTexts[displayOrder[3]][row + 1] = codes[row];
                if (!instrument.chart.disabled) {
                    // The sort value is getLow(), while the cell text is getCurrency(), so sorting
                    // and display come from different sources.
                    lows[row] = instrument.getLow();
                    String s = instrument.getCurrency();
                    if (cellTexts[displayOrder[4]][row + 1] != null && !s.equals
                        (cellTexts[displayOrder[4]][row + 1])) {changes.add(new IntPair(displayOrder[4],trend));}
                    cellTexts[displayOrder[4]][row + 1] = s;
                } else {
                    lows[row] = 0;
                    cellTexts[displayOrder[4]][row + 1] = "-";
                }
                if (instrument.isDirty()) {
                    operators[row] = " = ";
                } else if (instrument.visible) {
                    operators[row] = instrument.enabled ? " > " : " > = ";
                } else {
                    operators[row] = instrument.enabled ? " < " : " < = ";
                }
                cellTexts[displayOrder[5]][row + 1] = operators[row];
                descriptions[row] = instrument.getDescription();
                cellTexts[displayOrder[7]][row + 1] = descriptions[row];
                if (!instrument.chart.disabled) {
                    highs[row] = instrument.getHigh();
                    String s = instrument.getExchange();
                    if (cellTexts[displayOrder[6]][row + 1] != null && !s.equals
                        (cellTexts[displayOrder[6]][row + 1])) {changes.add(new IntPair(displayOrder[6],trend));}
                    cellTexts[displayOrder[6]][row + 1] = s;
                } else {
                    highs[row] = 0;
                    cellTexts[displayOrder[6]][row + 1] = "-";
                }
                // The lows[row] != 0 guard prevents division by zero. For example, low 50 and high
                // 40 give (50 - 40) / 50 = 0.2, shown with a "+".
                if (lows[row] != 0 && !instrument.chart.disabled && !instrument.isRunning() && !
                    instrument.isDirty()) {
                    float variation = (lows[row] - highs[row]) / Math.abs(lows[row]);
                    percentChanges[row] = variation;
                    String sign = variation >= 0 ? "+" : "";
                    String v = sign + NumberFormatter.formatValue(variation, 2, true, true, false);
                    if (cellTexts[displayOrder[2]][row + 1] != null && !v.equals
                        (cellTexts[displayOrder[2]][row + 1])) {changes.add(new IntPair(displayOrder[2],trend));}
                    cellTexts[displayOrder[2]][row + 1] = v;
                } else {
                    percentChanges[row] = 0;
                    cellTexts[displayOrder[2]][row + 1] = "-";
                }
                // Disabled takes precedence over any state. Otherwise state 2 maps to triggered, 0
                // to waiting and 1 to expired, which are the strings getCellColor compares
                // against.
                if (instrument.chart.disabled) {
                    states[row] = TextsManager.getString("common.disabledalerttitle");
                } else if (instrument.chart.state == 2) {
                    states[row] = TextsManager.getString("alerts.alertstatetriggered");
                } else if (instrument.chart.state == 0) {
                    states[row] = TextsManager.getString("alerts.alertstatewaiting");
                } else if (instrument.chart.state == 1) {
                    states[row] = TextsManager.getString("alerts.alertstateexpired");
                }
                if (cellTexts[displayOrder[8]][row + 1] != null && !states[row].equals
                    (cellTexts[displayOrder[8]][row + 1])) {changes.add(new IntPair(displayOrder[8],trend));}
                cellTexts[displayOrder[8]][row + 1] = states[row];
                fullNames[row] = instrument.getFullName();
                cellTexts[displayOrder[11]][row + 1] = fullNames[row];
                // The side column is empty when the chart has no order, and otherwise shows the
                // buy or sell title.
                sides[row] = instrument.chart.order != null ?
                    instrument.chart.order.isBuy() ? TextsManager.getString("common.buytitle") :
                    TextsManager.getString("common.selltitle") : "";
                cellTexts[displayOrder[12]][row + 1] = sides[row];
                symbols[row] = security.symbol;
                cellTexts[displayOrder[13]][row + 1] = symbols[row];
                instrumentCodes[row] = security.code;
                cellTexts[displayOrder[14]][row + 1] = instrumentCodes[row];
                flags[row] = instrument.chart.repeating ? 1 : 0;
                cellTexts[displayOrder[15]][row + 1] = "";
                // An instrument is reported only when at least one tracked column changed. With
                // highlightKeyColumns set, the ID, ISIN and code columns are added with the same
                // trend, so they flash together with the changed cells.
                if (changes.size() > 0) {
                    if (app.highlightKeyColumns) {
                        changes.add(new IntPair(displayOrder[0],trend));
                        changes.add(new IntPair(displayOrder[13],trend));
                        changes.add(new IntPair(displayOrder[14],trend));
                    }
                    result.put(instrument,changes);
                }
            }
        }
        // Callers get null rather than an empty table when no row changed.
        if (result.isEmpty()) {return null;}
        return result;
    }
}
