/*
 * Swaps the dialog's right-hand panel to match the list selection, then resizes the dialog to fit
 * it. itemList, itemIndicators and itemIndexes are read as parallel arrays indexed by row.
 */
package app.ui;

/**
 * Runs on the event thread after the curve list of an IndicatorListDialog changed or its
 * selection moved: the settings panel of the selected row's indicator, set to that row's curve,
 * fills the right half of the dialog.
 */
final class RefreshListTask implements Runnable
{
    private final IndicatorListDialog dialog;

    RefreshListTask(IndicatorListDialog dialog)
    {
        this.dialog = dialog;
    }

    public final void run()
    {
        int row = dialog.itemList.getSelectedIndex();
        // No selection (-1), or a row past the end of the indicator array, leaves the dialog
        // unchanged.
        if (row < 0 || dialog.itemIndicators == null || row >= dialog.itemIndicators.length)
            return;
        Indicator indicator = dialog.itemIndicators[row];
        // The orders row of a backtest has index names.length and keeps the current curve.
        if (dialog.itemIndexes[row] < indicator.names.length)
        {
            indicator.currentParam = dialog.itemIndexes[row];
            indicator.syncControls();
        }
        // pack after validate sizes the dialog to the new panel's preferred size. setVisible runs
        // only while the dialog is hidden, so later refreshes do not show it again.
        dialog.rightPanel.removeAll();
        dialog.rightPanel.add(indicator.getPanel());
        dialog.validate();
        dialog.pack();
        dialog.repaint();
        if (!dialog.isVisible())
            dialog.setVisible(true);
    }
}
