/*
 * Timer task that stops the owner's connection once the deadline has passed, and queues a warning
 * dialog on the Swing event thread when one or two whole minutes remain.
 */
package app.ui;

import java.util.TimerTask;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

public final class ExpirationTimerTask extends TimerTask {
   long deadline;
   ChartController owner;
   ManagedDialog warningDialog;
   JTextComponent messageArea;

   public ExpirationTimerTask(ChartController owner) {
      this.owner = owner;
   }

   public final void run() {
      // deadline must be set before the task runs. Minutes are truncated, so 150000 ms left gives
      // 2 (warning) and 59999 ms gives 0 (stop).
      int minutesLeft = (int)((this.deadline - System.currentTimeMillis()) / 60000L);
      if (minutesLeft <= 0) {
         this.owner.stopConnection();
      } else if (minutesLeft < 3) {
         // warn during the last minutes before the deadline
         SwingUtilities.invokeLater(new TimeoutDialogTask(this, minutesLeft));
      }

   }
}
