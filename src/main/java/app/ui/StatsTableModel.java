/*
 * Table model for backtest result rows: six fixed statistic columns followed by one column per
 * extra label passed in, each row a PriceStats. collectData fills per-column sort arrays and cell
 * texts from rows, getCellColor colors cells by the sign of the first displayed column, and
 * applyData pushes the first selected row's values into chartPanel and recomputes it.
 */
package app.ui;

import General.TextsManager;

import java.awt.Color;
import java.util.Hashtable;

public final class StatsTableModel extends GridTable {
    private float[] weights;
    private int[] alignments;
    private boolean[] hidden;
    public BacktestPanel chartPanel;
    private String[] extraLabels;
    private int extraCount;

    public StatsTableModel(ChartController window, String[] statValues) {
        // Fixed columns weigh 0.6 and extra ones 0.4, while totalWeight adds 60 or 40 per column;
        // with two extra labels it is 6 × 60 + 2 × 40 = 440.
        int totalWeight = 0;
        this.extraLabels = statValues;
        this.extraCount = this.extraLabels.length;
        this.weights = new float[6 + this.extraCount];
        this.alignments = new int[6 + this.extraCount];
        this.hidden = new boolean[6 + this.extraCount];
        for (int i = 0; i < 6 + this.extraCount; i++) {
            this.weights[i] = i < 6 ? 0.6F : 0.4F;
            totalWeight += i < 6 ? 60 : 40;
            this.alignments[i] = i == 3 ? 0 : 1;
            this.hidden[i] = false;
        }
        init(window, 6 + this.extraCount, false, 15, totalWeight, true, false, -1, true, false,
                this.weights);
    }

    @Override
    public final void initLayout() {
        this.columnTitles[0] = TextsManager.getString("backtest.NetProfitListtitle");
        this.columnTitles[1] = TextsManager.getString("backtest.ReturnOnCapitalListtitle");
        this.columnTitles[2] = TextsManager.getString("backtest.DrawDownListtitle");
        this.columnTitles[3] = TextsManager.getString("backtest.OrdersNbListtitle");
        this.columnTitles[4] = TextsManager.getString("backtest.PercentWinningTradesListtitle");
        this.columnTitles[5] = TextsManager.getString("backtest.MathExpectationListtitle");
        for (int i = 0; i < this.extraLabels.length; i++) {
            this.columnTitles[i + 6] = this.extraLabels[i];
        }
    }

    @Override
    public final void rebuildLayout() {
        for (int i = 0; i < this.columnCount; i++) {
            // Settings are kept by logical column and written at that column's display position
            // from displayOrder.
            this.columnTypes[this.displayOrder[i]] = this.alignments[i];
            this.leftAligned[this.displayOrder[i]] = this.hidden[i];
        }
    }

    @Override
    public final Color getCellColor(int row, int col) {
        // The value at col - 1 comes from the sort array of the column shown first, the offset
        // skipping the title row; positive gives BORDER_COLOR, negative GRID_LINE_COLOR and zero
        // TEXT_COLOR.
        float v = ((float[]) this.sortKeys.get(this.displayOrder[0]))[col - 1];
        if (v > 0.0F)
            return BORDER_COLOR;
        if (v < 0.0F)
            return GRID_LINE_COLOR;
        return TEXT_COLOR;
    }

    @Override
    public final void applyData(boolean fullReset, boolean hasCheckboxes) {
        // Does nothing without a selection or a chartPanel; only the first selected row is
        // applied.
        if (!this.selectedItems.isEmpty() && this.chartPanel != null) {
            PriceStats row = (PriceStats) this.selectedItems.get(0);
            this.chartPanel.applyValues(row.values);
            this.chartPanel.recompute();
        }
    }

    @Override
    public final Hashtable collectData(boolean forceReset) {
        // Sort arrays hold rowCount - 1 entries because row 0 of cellTexts holds the titles, so
        // rows must not hold more items than that; column 3 keeps ints, all others floats, and the
        // extra columns follow in label order.
        if (forceReset) {
            this.sortKeys = new ListStack();
            this.sortKeys.add(new float[this.rowCount - 1]);
            this.sortKeys.add(new float[this.rowCount - 1]);
            this.sortKeys.add(new float[this.rowCount - 1]);
            this.sortKeys.add(new int[this.rowCount - 1]);
            this.sortKeys.add(new float[this.rowCount - 1]);
            this.sortKeys.add(new float[this.rowCount - 1]);
            for (int i = 0; i < this.extraCount; i++) {
                this.sortKeys.add(new float[this.rowCount - 1]);
            }
            this.cellTexts = new String[this.columnCount][this.rowCount];
        }
        // Title row, each title written at its column's display position.
        for (int i = 0; i < this.columnCount; i++) {
            this.cellTexts[this.displayOrder[i]][0] = this.columnTitles[i];
        }
        float[] fColumnKey2 = (float[]) this.sortKeys.get(0);
        float[] fColumnKey3 = (float[]) this.sortKeys.get(1);
        float[] fColumnKey4 = (float[]) this.sortKeys.get(2);
        int[] iColumnKey5 = (int[]) this.sortKeys.get(3);
        float[] fColumnKey6 = (float[]) this.sortKeys.get(4);
        float[] fColumnKey7 = (float[]) this.sortKeys.get(5);
        float[][] fColumnKey = new float[this.extraCount][];
        for (int i = 0; i < this.extraCount; i++) {
            fColumnKey[i] = (float[]) this.sortKeys.get(i + 6);
        }
        for (int i = 0; i < this.rows.size(); i++) {
            PriceStats ps = (PriceStats) this.rows.get(i);
            fColumnKey2[i] = ps.min;
            updateCell(0, i, null, ps.min, 2, 2, false);
            fColumnKey3[i] = ps.max;
            // The sort key keeps the raw max while the cell shows it divided by 100, so 250 shows
            // as 2.5.
            updateCell(1, i, null, ps.max / 100.0F, 2, 2, true);
            fColumnKey4[i] = ps.mean;
            updateCell(2, i, null, ps.mean, 2, 2, false);
            iColumnKey5[i] = ps.count;
            updateCell(3, i, null, ps.count, -1, 2, false);
            fColumnKey6[i] = ps.total;
            // Columns 4 and 5 are formatted straight into cellTexts at row i + 1, below the title
            // row, instead of through updateCell.
            this.cellTexts[4][i + 1] = NumberFormatter.formatValue(ps.total, 2, true, true, false);
            fColumnKey7[i] = ps.deviation;
            this.cellTexts[5][i + 1] = NumberFormatter.formatValue(ps.deviation, 2, true, false, false);
            for (int j = 0; j < this.extraCount; j++) {
                fColumnKey[j][i] = ps.values[j];
                updateCell(j + 6, i, null, ps.values[j], -1, 2, false);
            }
        }
        return null;
    }
}
