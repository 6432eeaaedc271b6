/*
 * Updates the backtest panel once its list selection settles. Remove is enabled, and modify is
 * enabled only if the chosen backtest's settings are not flagged enabled. The description for the
 * chosen key is then shown from the top.
 */
package app.ui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class BacktestSelectionListener implements ListSelectionListener
{
  private final BacktestPanel2 panel;

  private BacktestSelectionListener(final BacktestPanel2 panel)
  {
		super();
  	this.panel = panel;
  }

	public final void valueChanged(final ListSelectionEvent listSelectionEvent)
	{
		if (listSelectionEvent.getValueIsAdjusting()) {
			return;
		}
		if (listSelectionEvent.getSource() == panel.backtestList) {
			// A cleared selection gives -1 and leaves the buttons and description as they were.
			if (panel.backtestList.getSelectedIndex() != -1) 
			{
				panel.removeButton.setEnabled(true);
				final String key = (String) panel.backtestKeys.get(panel.backtestList.getSelectedIndex());
				final BacktestSettings backtestSettings = (BacktestSettings) panel.dataSource.backtests
						.get(key);
				panel.modifyButton.setEnabled(!backtestSettings.enabled);
				// insert description into panel
				panel.descriptionArea.setText((String) panel.dataSource.events.get(key));
				panel.descriptionArea.setCaretPosition(0);
			}
		}
	}

	BacktestSelectionListener(final BacktestPanel2 panel, final ConfirmListener listener)
	{
		this(panel);
	}
}
