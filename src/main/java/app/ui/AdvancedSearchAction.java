package app.ui;

import General.TextsManager;

import java.awt.event.ActionEvent;

final class AdvancedSearchAction extends CheckableAction {
   private final MessageDialog2 dialog;

   public AdvancedSearchAction(MessageDialog2 dialog) {
      super("common.advancedsearchtitle");
      this.dialog = dialog;
   }

   /**
    * Hides the dialog, drops the pending search, and shows the parent's existing results under the
    * app's current criteria.
    */
   public final void actionPerformed(ActionEvent event) {
      this.dialog.setVisible(false);
      this.dialog.app.pendingSearch = null;
      this.dialog.parent.criteria = this.dialog.app.searchCriteria;
      this.dialog.parent.showResults(TextsManager.getString("common.searchresult"), "", this.dialog.parent.results, 0);
   }
}
