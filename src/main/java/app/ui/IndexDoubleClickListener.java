/*
 * On a double click, turns the clicked row of the owner's backtest list into a model indicator:
 * the row index picks a name from backtestKeys, addIndicatorNamed adds it to the settings' current
 * model, and the returned BacktestPanel is optimized.
 */
package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class IndexDoubleClickListener extends MouseAdapter {
    private final BacktestPanel2 owner;

    IndexDoubleClickListener(BacktestPanel2 owner) {
        this.owner = owner;
    }

    @Override
    public final void mouseClicked(MouseEvent event) {
        if (event.getClickCount() == 2) {
            BacktestPanel2 panel = this.owner;
            int locationToIndex = panel.backtestList.locationToIndex(event.getPoint());
            panel = this.owner;
            // Hidden before the index check, so even a double click that hits no row closes the
            // edit dialog.
            panel.settings.editDialog.setVisible(false);
            if (locationToIndex != -1) {
                panel = this.owner;
                ModelPanel settings = panel.settings;
                BacktestPanel p = (BacktestPanel) settings.currentModel.addIndicatorNamed(
                        (String) panel.backtestKeys.get(locationToIndex), false, 0);
                p.optimize(true);
            }
        }
    }
}
