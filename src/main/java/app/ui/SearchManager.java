/*
 * Turns search requests from its panel into a background fetch command of the main window. search
 * maps a market-combo row to its id through the shared history list, where row 0 gives null, and
 * hands off to startSearch.
 */
package app.ui;

import General.TextsManager;

import java.util.List;

public final class SearchManager {

	public SearchPanel searchPanel;
	public ChartController mainWindow;
	public List history;
	public SelectionUpdate searchOptions;

	public SearchManager(ChartController main) {
		mainWindow = main;
		history = mainWindow.searchHistory;
		// Entry i is the market id of row i of the market combos; row 0, "all markets", has none.
		if (history.isEmpty())
			history.add(null);
		searchPanel = new SearchPanel(this);

	}

	public void search(String searchText, int startIndex, String searchTitle,
			int siteOrder, int siteOptions) {
		startSearch(searchText, (String) history.get(startIndex), null,
				searchTitle, siteOrder, siteOptions, null, null);
	}

	public void startSearch(String searchText, String startID, String keywords,
			String searchTitle, int siteOrder, int siteOptions, String site,
			String area) {
		// Empty text, or a command already held in slot 6, ends the call with no effect.
		if (searchText.length() == 0 || mainWindow.pendingCommands[6] != null)
			return;
		WindowControl window = mainWindow.startCommand(TextsManager
				.getString("common.searchingtitle") + " ...", true, false, 6);

		DataFetcher command = (DataFetcher) mainWindow.createCommand();
		String windowTitle = command.getSearchURL(searchText, startID, null,
				searchTitle, siteOrder, null, null);

		// Stored before start, so a second call returns at the check above.
		mainWindow.pendingCommands[6] = command;

		// hand the search parameters and the progress window to the worker
		command.title = windowTitle;
		command.tag = searchText;
		command.windowControl = window;
		command.state = 3;
		// siteOptions travels as decimal text, so 5 becomes "5".
		command.hint = Integer.toString(siteOptions);
		command.start();

		window.setVisible(true);
	}
}
