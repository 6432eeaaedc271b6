package app.ui;

public final class DeferredAction extends SearchAction implements SelectionHandler {
   private int actionType;
   private final SearchPanel searchPanel;

   public DeferredAction(SearchPanel searchPanel, int actionType) {
      // No selection handler is passed, so performAction runs the search directly.
      super(searchPanel, (SelectionHandler)null);
      this.searchPanel = searchPanel;
      this.actionType = actionType;
   }

   protected final void performAction() {
      // Passes 0 and the action type given at construction to search, along with the current
      // text and selection.
      this.searchPanel.host.search(this.getSearchText(), this.getSelectedIndex(), this.getSelection(), 0, this.actionType);
   }
}
