/*
 * When a row of backtestList is selected, shows a warning with the delete-help key and the
 * remove-backtest command. With no selection the click does nothing.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DeleteBacktestListener implements ActionListener {
	private final BacktestPanel2 dialog;

	DeleteBacktestListener(BacktestPanel2 dialog) {
		this.dialog = dialog;
	}

	public final void actionPerformed(ActionEvent e) {
		BacktestPanel2 panel;
		if ((panel = this.dialog).backtestList.getSelectedIndex() != -1) {
			panel.settings.showWarning("backtest.HelpDeleteBacktest", "MODEACTIONVALIDATEREMOVEBACKTEST");
		}

	}
}
