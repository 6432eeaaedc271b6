/*
 * Confirm action for a search dialog: it passes the result view's rows to the dialog's source when
 * one is set, then hides the dialog in either case.
 */
package app.ui;

import java.awt.event.ActionEvent;

/** confirms the selection */
final class OkAction extends CheckableAction
{
	/** the dialog */
	private final SearchResultDialog owner;

	public OkAction(SearchResultDialog dialog)
	{
		super("common.oktitle");
		owner = dialog;
	}

	public final void actionPerformed(ActionEvent actionevent)
	{
		if(owner.source != null)
			owner.source.addItems(owner.resultView.getRows());
		owner.setVisible(false);
	}
}
