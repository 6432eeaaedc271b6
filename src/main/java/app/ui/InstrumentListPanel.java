/*
 * Fills a five-column grid table of instruments and acts on the one the user picks in the search
 * dialog. collectData copies each Instrument2 in rows into cellTexts, below a title row, and into
 * five sortKeys arrays, one per column. applyData hides the search dialog and passes the selected
 * instrument on according to searchDialog.searchMode: into a chart through loadStock, to a trades
 * frame, to a new order book, or to the calling order dialog. rebuildLayout and
 * updateSelectionIndex map the stored per-column settings through displayOrder.
 */
package app.ui;

import General.TextsManager;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Instrument list with five columns: ISIN, code, stock, market and type.
 */
public final class InstrumentListPanel extends GridTable {
    /**
     * One default width per column, in display order.
     */
    private static float[] defaultWidths = {0.8F, 0.4F, 2.0F, 0.8F, 0.5F};
    /**
     * One entry per display position, copied into columnTypes by rebuildLayout.
     */
    private static int[] columnWidths = {4, 4, 4, 4, 4};
    /**
     * One entry per display position, copied into leftAligned by rebuildLayout.
     */
    private static boolean[] columnVisible3 = {true, true, true, true, true};

    public InstrumentListPanel(ChartController mainFrame) {
        // The column count 5 must match the length of defaultWidths, the other per-column arrays,
        // and the five title slots filled by initLayout.
        super.init(mainFrame, 5, false, 15, 450, true, true, -1, true, false, defaultWidths);
    }

    public final void initLayout() {
        this.columnTitles[0] = TextsManager.getString("common.ISINListtitle");
        this.columnTitles[1] = TextsManager.getString("common.CodeListtitle");
        this.columnTitles[2] = TextsManager.getString("common.StockListtitle");
        this.columnTitles[3] = TextsManager.getString("common.MarketListtitle");
        this.columnTitles[4] = TextsManager.getString("common.TypeListtitle");
    }

    public final void rebuildLayout() {
        // Sizes and visibility are stored by column type, not display position.
        for (int i = 0; i < this.columnCount; i++) {
            // Example: if displayOrder is {2, 0, 1, 3, 4}, columnWidths[0] goes to columnTypes[2].
            this.columnTypes[this.displayOrder[i]] = columnWidths[i];
            this.leftAligned[this.displayOrder[i]] = columnVisible3[i];
        }
    }

    public final void updateSelectionIndex() {
        // The default sort is on the column in display position 2, the stock column.
        this.selectedRow = this.displayOrder[2];
        this.expanded = true;
    }

    public final void applyData(boolean collect, boolean apply) {
        // Acts only when exactly one row can be selected and one is selected.
        if (!this.selectedItems.isEmpty() && !this.multiSelect) {
            Instrument2 instrument = (Instrument2)this.selectedItems.get(0);
            this.app.searchDialog.setVisible(false);
            // Modes 5, 0 and 13 load the instrument into a chart and return. Every other mode
            // falls through to the checks below, of which at most one matches.
            if (this.app.searchDialog.searchMode == 5 || this.app.searchDialog.searchMode == 0 || this.app.searchDialog.searchMode == 13) {
                // Clears the target chart's highlight only when it is displayed and differs from
                // the active chart, and the picked instrument differs from the one shown there.
                if (this.app.searchDialog.searchMode == 5 && this.app.searchDialog.results != null && this.app.activeChartFrame != null && this.app.activeChartFrame.mainStock != null && this.app.searchDialog.results != this.app.activeChartFrame && this.app.searchDialog.results.isShowing() && !instrument.isin.equals(this.app.activeChartFrame.mainStock.isin)) {
                    this.app.searchDialog.results.repaintAll();
                }
                // scrollOffset holds the instrument slot the search was opened for (0 = main).
                // From the new-chart icon, slot 0 opens a new chart: no target chart is passed.
                this.app.loadStock(instrument, this.scrollOffset, false, collect && this.scrollOffset == 0 ? null : this.app.searchDialog.results, false, false, 0);
                return;
            }
            // In mode 7, searchDialog.statusBar holds a TradesFrame, which takes the instrument.
            if (this.app.searchDialog.searchMode == 7) {
                ((TradesFrame)this.app.searchDialog.statusBar).setInstrument(instrument);
            }
            if (this.app.searchDialog.searchMode == 15) {
                // Mode 15 opens a new order book window on the instrument each time.
                new OrderBookFrame(this.app, instrument).setVisible(true);
            }
            // Mode 4: the order dialog that hid itself to open the search takes the instrument.
            if (this.app.searchDialog.searchMode == 4) {
                ((OrderDialog)this.app.searchDialog.caller).selectInstrument(instrument);
            }
        }
    }

    public final Hashtable collectData(boolean collect) {
        // With collect false, sortKeys and cellTexts must already hold arrays of the current size,
        // as left by a call with collect true.
        if (collect) {
            this.sortKeys = new ArrayList();
            // Row 0 of cellTexts holds the titles, so each key array has one slot fewer.
            // rows.size() is rowCount - 1.
            this.sortKeys.add(new String[this.rowCount - 1]);
            this.sortKeys.add(new String[this.rowCount - 1]);
            this.sortKeys.add(new String[this.rowCount - 1]);
            this.sortKeys.add(new String[this.rowCount - 1]);
            this.sortKeys.add(new String[this.rowCount - 1]);
            // cellTexts is indexed [column][row], with row 0 for the titles.
            this.cellTexts = new String[this.columnCount][this.rowCount];
        }
        // Without collect, the arrays from the previous call are reused and overwritten.
        String[] isinCol = (String[])(String[])this.sortKeys.get(0);
        String[] codeCol = (String[])(String[])this.sortKeys.get(1);
        String[] stockCol = (String[])(String[])this.sortKeys.get(2);
        String[] marketCol = (String[])(String[])this.sortKeys.get(3);
        String[] typeCol = (String[])(String[])this.sortKeys.get(4);
        for (int i = 0; i < this.columnCount; i++) {
            // The title of display position i lands in column slot displayOrder[i], while the data
            // rows below are written by fixed column index.
            this.cellTexts[this.displayOrder[i]][0] = this.columnTitles[i];
        }
        for (int i = 0; i < this.rows.size(); i++) {
            Instrument2 instrument = (Instrument2)this.rows.get(i);
            // Data row i goes to cellTexts row i + 1, below the titles. Column 0 takes the
            // instrument's symbol.
            isinCol[i] = instrument.symbol;
            this.cellTexts[0][i + 1] = isinCol[i];
            codeCol[i] = instrument.code;
            this.cellTexts[1][i + 1] = codeCol[i];
            stockCol[i] = instrument.name;
            this.cellTexts[2][i + 1] = instrument.name;
            // Instruments without a contract get an empty market.
            marketCol[i] = instrument.contract != null ? instrument.contract.code : "";
            this.cellTexts[3][i + 1] = marketCol[i];
            // The type label is looked up through the controller's typeMap.
            typeCol[i] = instrument.getTypeLabel(this.app.typeMap);
            this.cellTexts[4][i + 1] = typeCol[i];
        }
        // Always returns null; the results are left in cellTexts and sortKeys.
        return null;
    }
}
