/*
 * Hides the settings edit dialog and opens the backtest creation dialog on the current model, with
 * null as the other two arguments.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ConfirmListener implements ActionListener {
	private final BacktestPanel2 dialog;

	ConfirmListener(BacktestPanel2 dialog) {
		this.dialog = dialog;
	}

	public final void actionPerformed(ActionEvent e) {
		BacktestPanel2 panel;
		(panel = this.dialog).settings.editDialog.setVisible(false);
		((BacktestCreateDialog) panel.dataSource.backtestDialog).open(panel.settings.currentModel, null, null);
	}
}
