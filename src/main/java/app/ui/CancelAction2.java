/*
 * Cancel action that hides the search result dialog and, when the dialog's search mode is 4, shows
 * the calling order dialog again.
 */
package app.ui;

import java.awt.event.ActionEvent;

final class CancelAction2 extends CheckableAction {
   private final SearchResultDialog dialog;

   public CancelAction2(SearchResultDialog dialog) {
      super("common.canceltitle");
      this.dialog = dialog;
   }

   public final void actionPerformed(ActionEvent event) {
      this.dialog.setVisible(false);
      // In this mode the caller must be an OrderDialog, or the cast throws.
      if (this.dialog.searchMode == 4) {
         ((OrderDialog)this.dialog.caller).setVisible(true);
      }

   }
}
