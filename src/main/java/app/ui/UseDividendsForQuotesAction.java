/*
 * Frame action, labelled by a text key, that sets the frame's dividend adjustment of quotes from
 * the checked state resolveChecked derives from the event.
 */
package app.ui;

import java.awt.event.ActionEvent;

/** use dividends to adjust historical quotes */
public final class UseDividendsForQuotesAction extends FrameAction
{
	public UseDividendsForQuotesAction(ChartController mainframe)
	{
		super(mainframe, "common.usedividendsforquotestitle");
	}

	public final void actionPerformed(ActionEvent actionevent)
	{
		frame.setDividendsForQuotes(resolveChecked(actionevent, false));
	}
}
