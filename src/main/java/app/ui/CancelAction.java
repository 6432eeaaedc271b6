package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Cancel button listener of the timeout warning dialog.
 */
final class CancelAction implements ActionListener {
  
  /** Timer task owning the warning dialog.
   */
  private final ExpirationTimerTask host;
  
  CancelAction(ExpirationTimerTask host) {
    super();
    this.host = host;
  } // end of CancelAction()
  
  /** Hides the warning dialog. */
  public final void actionPerformed(ActionEvent e) {
    // Only hides the dialog; it is kept and reused for the next warning.
    host.warningDialog.setVisible(false);
  }
  
}
