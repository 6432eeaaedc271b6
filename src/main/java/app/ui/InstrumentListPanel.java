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
    private static int[] columnWidths = {4, 4, 4, 4, 4};
    private static boolean[] columnVisible3 = {true, true, true, true, true};

    public InstrumentListPanel(ChartController mainFrame) {
        super.init(mainFrame, 5, false, 15, 450, true, true, -1, true, false, defaultWidths);
    }

    public final void initColumnTitles() {
        this.columnTitles[0] = TextsManager.getString("common.ISINListtitle");
        this.columnTitles[1] = TextsManager.getString("common.CodeListtitle");
        this.columnTitles[2] = TextsManager.getString("common.StockListtitle");
        this.columnTitles[3] = TextsManager.getString("common.MarketListtitle");
        this.columnTitles[4] = TextsManager.getString("common.TypeListtitle");
    }

    public final void initColumnSettings() {
        // Sizes and visibility are stored by column type, not display position.
        for (int i = 0; i < this.columnCount; i++) {
            this.columnSizes[this.columnTypes[i]] = columnWidths[i];
            this.columnEnabled[this.columnTypes[i]] = columnVisible3[i];
        }
    }

    public final void initSortColumn() {
        // The default sort is on the column in display position 2, the stock column.
        this.sortColumn = this.columnTypes[2];
        this.initialized = true;
    }

    public final void openSelection(boolean collect, boolean apply) {
        // Acts only when exactly one row can be selected and one is selected.
        if (!this.selectedRows.isEmpty() && !this.multiSelect) {
            Instrument2 instrument = (Instrument2)this.selectedRows.get(0);
            this.mainFrame.searchDialog.setVisible(false);
            if (this.mainFrame.searchDialog.mode == 5 || this.mainFrame.searchDialog.mode == 0 || this.mainFrame.searchDialog.mode == 13) {
                // Clears the target chart's highlight only when it is displayed and differs from
                // the active chart, and the picked instrument differs from the one shown there.
                if (this.mainFrame.searchDialog.mode == 5 && this.mainFrame.searchDialog.targetChart != null && this.mainFrame.activeChart != null && this.mainFrame.activeChart.activeChartFrame != null && this.mainFrame.searchDialog.targetChart != this.mainFrame.activeChart && this.mainFrame.searchDialog.targetChart.isDisplayed() && !instrument.isin.equals(this.mainFrame.activeChart.activeChartFrame.isin)) {
                    this.mainFrame.searchDialog.targetChart.chartView.highlighted = false;
                    this.mainFrame.searchDialog.targetChart.chartView.repaint();
                }
                // When collecting and the first row is picked, no target chart is passed.
                this.mainFrame.openInstrument(instrument, this.selectedRow, false, collect && this.selectedRow == 0 ? null : this.mainFrame.searchDialog.targetChart, false, false, 0);
                return;
            }
            if (this.mainFrame.searchDialog.mode == 7) {
                ((BuySellToggle)this.mainFrame.searchDialog.requester).setInstrument(instrument);
            }
        }
    }

    public final Hashtable buildCells(boolean collect) {
        if (collect) {
            this.sortKeys = new ArrayList();
            // Row 0 of cellTexts holds the titles, so each key array has one slot fewer.
            // rows.size() must stay below visibleRowCount.
            this.sortKeys.add(new String[this.visibleRowCount - 1]);
            this.sortKeys.add(new String[this.visibleRowCount - 1]);
            this.sortKeys.add(new String[this.visibleRowCount - 1]);
            this.sortKeys.add(new String[this.visibleRowCount - 1]);
            this.sortKeys.add(new String[this.visibleRowCount - 1]);
            this.cellTexts = new String[this.columnCount][this.visibleRowCount];
        }
        // Without collect, the arrays from the previous call are reused and overwritten.
        String[] isinCol = (String[])(String[])this.sortKeys.get(0);
        String[] codeCol = (String[])(String[])this.sortKeys.get(1);
        String[] stockCol = (String[])(String[])this.sortKeys.get(2);
        String[] marketCol = (String[])(String[])this.sortKeys.get(3);
        String[] typeCol = (String[])(String[])this.sortKeys.get(4);
        for (int i = 0; i < this.columnCount; i++) {
            this.cellTexts[this.columnTypes[i]][0] = this.columnTitles[i];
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
            marketCol[i] = instrument.contract != null ? instrument.contract.marketName : "";
            this.cellTexts[3][i + 1] = marketCol[i];
            typeCol[i] = instrument.getTypeLabel(this.mainFrame.language);
            this.cellTexts[4][i + 1] = typeCol[i];
        }
        return null;
    }
}
