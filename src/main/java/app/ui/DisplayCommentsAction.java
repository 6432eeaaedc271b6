/*
 * Shows or hides the frame's summary when this menu action fires, following the checked state
 * resolved from the event.
 */
package app.ui;

import java.awt.event.ActionEvent;

/**
 * Action for displaying comments
 */
public final class DisplayCommentsAction extends FrameAction
{
	public DisplayCommentsAction(ChartController mainFrame)
	{
		super(mainFrame,"common.displaycommentsmenu");
	}

	public final void actionPerformed(ActionEvent e)
	{
		super.frame.setSummaryVisible(resolveChecked(e,true));
	}
}
