/*
 * Subclasses supply performAction and read the panel through the protected getters.
 * searchIfNotEmpty is the single entry point for both the button and the Enter key.
 */
package app.ui;

/**
 * Search started from a button or the Enter key of a SearchPanel: it reads the panel's text, market
 * and type, and runs performAction when there is text to search for. With a selection handler,
 * the request is handed to that handler instead.
 */
public abstract class SearchAction implements SelectionHandler {
    private final SearchPanel panel;
    private final SelectionHandler handler;

    protected SearchAction(SearchPanel panel, SelectionHandler handler) {
        this.panel = panel;
        this.handler = handler;
    }

    public final void searchIfNotEmpty(int mode, boolean flag) {
        // A handler takes priority and gets mode and flag unchanged. Without a handler, mode and
        // flag are ignored, and text that is empty or only whitespace does nothing.
        if (handler != null) {
            handler.searchIfNotEmpty(mode, flag);
        } else if (getSearchText().length() > 0) {
            performAction();
        }
    }

    /** The trimmed text of the search field. */
    protected final String getSearchText() {
        return panel.searchField.getText().trim();
    }

    /** The index of the chosen market, 0 for all markets. */
    protected final int getSelectedIndex() {
        return panel.allMarketsList.getSelectedIndex();
    }

    /** The chosen instrument type. */
    protected final String getSelection() {
        return panel.typeList.selectedText();
    }

    protected abstract void performAction();
}
