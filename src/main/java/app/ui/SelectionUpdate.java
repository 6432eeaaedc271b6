package app.ui;

import java.util.Iterator;
import java.util.List;

public final class SelectionUpdate extends SearchAction implements SelectionHandler {

	/** Flag passed along with each instrument added to the main window.
	 */
	private boolean enabled;

	/** Panel the searches are run from. */
	private final SearchPanel owner;

	/** Creates a search instance for a given panel.
	 * @param panel panel to run searches from.
	 * @param enabled flag passed along with each added instrument.
	 */
	public SelectionUpdate(SearchPanel panel, boolean enabled) {
		super(panel, null);
		owner = panel;
		this.enabled = enabled;
	}

	protected final void performAction() {
		SearchPanel panel;
		SearchManager manager = (panel = owner).host;
		String search = getSearchText();
		int selectedIndex = getSelectedIndex();
		String selection = getSelection();
		SelectionUpdate self = this;
		String history = selection;
		int searchType = selectedIndex;
		String watchlistCode = search;
		SearchManager target = manager;
		// Registers this instance with the manager before the search starts.
		target.searchOptions = self;
		String historyString = (String) target.history.get(searchType);
		// The search text goes first and the selection fourth, so the local names do not match
		// what they hold. The history string is looked up by the selected index.
		target.startSearch(watchlistCode, historyString, null, history, 0, 14, null, null);
	}

	/** Adds each given instrument to the main window of the search manager.
	 * @param items instruments to add.
	 */
	public void addItems(List items) {
		// An empty list adds nothing, and each instrument gets the same enabled flag.
		Iterator iterator = items.iterator();
		do {
			if (!iterator.hasNext())
				break;
			Instrument2 instrument = (Instrument2) iterator.next();
			SearchPanel panel;
			SearchManager manager;
			(manager = (panel = owner).host).mainWindow.addInstrument(instrument, enabled);
		} while (true);
	}
}
