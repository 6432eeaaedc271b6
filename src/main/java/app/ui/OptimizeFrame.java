/*
 * Holds the results table of one optimisation run in a window that opens at 600 by 300 pixels.
 */
package app.ui;

import General.TextsManager;

import java.awt.BorderLayout;
import java.awt.Dimension;

/**
 * Window of the optimisation results: one StatsTableModel row per tried set of parameter values,
 * put in by BacktestPanel.showTable.
 */
public final class OptimizeFrame extends ManagedWindow {
    public StatsTableModel panel;
    public ChartController parentFrame;

    public OptimizeFrame(ChartController parentFrame) {
        super(parentFrame, true);
        this.parentFrame = parentFrame;
        setTitle(TextsManager.getString("backtest.backtestoptimizetitle"));
        getContentPane().setLayout(new BorderLayout());
        savedSize = new Dimension(600, 300);
        setSize(savedSize);
    }

    /** Drops the table of the previous optimisation, if any. */
    public final void releasePanel() {
        if (panel != null) {
            // The components come off the pane before the model is disposed. panel is then set to
            // null, so a second call does nothing.
            getContentPane().removeAll();
            panel.dispose();
            panel = null;
        }
    }
}
