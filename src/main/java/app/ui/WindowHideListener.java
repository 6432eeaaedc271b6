/*
 * Hides the console dialog on any action.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class WindowHideListener implements ActionListener {
   private final ConsoleDialog window;

   private WindowHideListener(ConsoleDialog window) {
      this.window = window;
   }

   public final void actionPerformed(ActionEvent event) {
      this.window.setVisible(false);
   }

   /**
    * Delegates to the private constructor with only the dialog.
    */
   WindowHideListener(ConsoleDialog window, ScrollToBottomTask task) {
      this(window);
   }
}
