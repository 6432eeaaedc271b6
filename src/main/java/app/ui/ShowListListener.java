/*
 * Handles the control that returns the search dialog to its static list.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Switches the search dialog to the static list: the instruments of the last search.
 */
final class ShowListListener implements ActionListener {
	private final ListModePanel owner;

	ShowListListener(ListModePanel owner, AccessMarker marker) {
		this.owner = owner;
	}

	public final void actionPerformed(final ActionEvent ev) {
		owner.staticListRadio.setSelected(true);
		// The rows come from mainFrame.searchResults, read at click time rather than when the
		// listener was built.
		owner.parent.resultView.setRows(owner.parent.mainFrame.searchResults);
	}
}
