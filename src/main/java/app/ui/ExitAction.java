package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Exit button listener of the timeout warning dialog.
 */
final class ExitAction implements ActionListener {
  
  /** Timer task owning the warning dialog.
   */
  private final ExpirationTimerTask host;
  
  ExitAction(ExpirationTimerTask host) {
    super();
    this.host = host;
  } // end of ExitAction()
  
  /** Hides the warning dialog and exits the application. */
  public final void actionPerformed(ActionEvent e) {
    // The warning is hidden before the owner's exit is called.
    host.warningDialog.setVisible(false);
    host.owner.exit();
  }
  
}
