package app.ui;

import java.awt.event.ActionEvent;

final class SearchTabAction extends CheckableAction {

    private final MarketSearchPanel owner;

    public SearchTabAction(final MarketSearchPanel owner) {
        super("common.searchtab");
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(final ActionEvent e) {
        // Selecting the search criteria puts the typing focus in their search field.
        owner.searchField.requestFocusInWindow();
    }

}
