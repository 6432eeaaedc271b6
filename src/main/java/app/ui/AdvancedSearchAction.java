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
    * Hides the dialog, frees the search slot, and opens the parent search dialog on the existing
    * results in its current mode, so the criteria can be refined.
    */
   public final void actionPerformed(ActionEvent event) {
      this.dialog.setVisible(false);
      this.dialog.app.pendingCommands[6] = null;
      this.dialog.parent.show(TextsManager.getString("common.searchresult"), "", this.dialog.parent.searchMode, 0);
   }
}
