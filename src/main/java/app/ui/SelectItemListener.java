/*
 * Hides the settings edit dialog and opens the backtest creation dialog for the selected list row;
 * nothing happens without a selection.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SelectItemListener implements ActionListener {
	private final BacktestPanel2 dialog;

	SelectItemListener(BacktestPanel2 dialog) {
		this.dialog = dialog;
	}

	public final void actionPerformed(ActionEvent e) {
		BacktestPanel2 panel;
		int index;
		if ((index = (panel = this.dialog).backtestList.getSelectedIndex()) != -1) {
			panel.settings.editDialog.setVisible(false);
			// backtestKeys is read at the same index as the selected row of backtestList.
			String key = (String) panel.backtestKeys.get(index);
			((BacktestCreateDialog) panel.dataSource.backtestDialog).open(panel.settings.currentModel, null, key);
		}

	}
}
