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
        // Switches the owning panel's tab panel to its search tab.
        owner.owner.tabPanel.select(owner.owner.tabs.searchTab);
    }

}
