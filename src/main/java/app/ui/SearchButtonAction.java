/*
 * Button action that runs the owner context's search with the trimmed text, the selected market,
 * begin and match choices, and the owner's search mode.
 */
package app.ui;

import java.awt.event.ActionEvent;

final class SearchButtonAction extends CheckableAction
{

	private final MarketSearchPanel panel;
	public SearchButtonAction(MarketSearchPanel searchPanel)
	{
		super("common.searchbuttontitle");
		panel = searchPanel;
	}

	public void actionPerformed(ActionEvent e)
	{
		panel.owner.context.search(panel.searchField.getText().trim(), panel.marketList.getSelectedIndex(), panel.beginList.selectedText(),
				panel.matchList.getSelectedIndex(), panel.owner.searchMode);
	}
}
