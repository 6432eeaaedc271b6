package app.ui;

import java.awt.event.ActionEvent;

/** Action displaying the markets timeframe dialog. */
public final class MarketsTimeframeAction extends FrameAction {

	/** Creates the action.
	 * @param app2 application the action belongs to.
	 */
	public MarketsTimeframeAction(ChartController app2) {
		super(app2, "common.marketstimeframetitle");
	}

	/** Displays the markets timeframe dialog, selecting the first row if none is selected. */
	public final void actionPerformed(ActionEvent e) {
		MarketTimeDialog timetxt = frame.watchlistPanel;
		timetxt.refreshList();
		// An empty list is left without a selection, and an existing selection is kept.
		if (timetxt.list.getSelectedIndex() == -1 && timetxt.list.getModel().getSize() > 0)
			timetxt.list.selectIndexSilently(0);
		timetxt.updateDisplay();
		timetxt.setVisible(true);
	}

}
