/*
 * Builds and shows the timeout warning dialog for an ExpirationTimerTask, storing the dialog and
 * its text area in that task so later runs reuse them. The run method formats a message around the
 * seconds count and offers it first to the applet's message handler. The Swing dialog is shown
 * only when there is no handler or the handler returns true. Its exit and cancel buttons get
 * ExitAction and CancelAction bound to the same task, and both hide the dialog through its
 * warningDialog field.
 */
package app.ui;

import General.TextsManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JPanel;
import javax.swing.JTextArea;

/** Task displaying the timeout warning dialog, which offers an exit 
   * button and a cancel button.
   */
final class TimeoutDialogTask implements Runnable {
  
  /** Number of seconds shown in the message. */
  private final int seconds;
  /**
   * Holds the warningDialog and messageArea fields that run creates on its first pass and reuses
   * afterwards.
   */
  private final ExpirationTimerTask host;
  
  /** Creates message task.
   */
  TimeoutDialogTask(ExpirationTimerTask host, int seconds) {
    super();
    this.host = host;
    this.seconds = seconds;
  } // end of TimeoutDialogTask()
  
  /** Shows the timeout message, building the warning dialog on first use, 
   * unless the message handler declines it.
   */
  public final void run() {
    ExpirationTimerTask timer = host;
    int limit = seconds;
    ExpirationTimerTask timer2 = timer;
    int s = limit;
    ExpirationTimerTask timer3 = timer2;
    String message = new StringBuffer().
        append(TextsManager.getString("help.HelpTimeOutBeginMessage")).
        append(" ").append(s).append(" ").
        append(TextsManager.getString("help.HelpTimeOutEndMessage")).toString();
    // With no handler the dialog is always used; otherwise a false return from showMessage skips
    // it entirely.
    if (timer3.owner.applet.messageHandler == null || 
        timer3.owner.applet.messageHandler.showMessage(message, 
        TextsManager.getString("common.timeouttitle"), false, 
        1, null)) {
      // Built once per task, so the buttons and layout are never duplicated.
      if (timer3.warningDialog == null) {
        timer3.warningDialog = new ManagedDialog(timer3.owner, timer3.owner.frame, true, false);
        timer3.warningDialog.
            setTitle(TextsManager.getString("common.timeouttitle"));
        timer3.warningDialog.setResizable(false);
        timer3.warningDialog.getContentPane().setLayout(new BorderLayout());
        timer3.messageArea = new JTextArea();
        timer3.messageArea.setEditable(false);
        timer3.messageArea.setBackground(timer3.warningDialog.getBackground());
        timer3.messageArea.setSelectedTextColor(
            timer3.warningDialog.getBackground());
        ImageButton t = 
            new ImageButton(TextsManager.getString("common.exittitle"), 
                timer3.owner);
        t.addActionListener(new ExitAction(timer3));
        ImageButton cancelButton = new ImageButton(
            TextsManager.getString("common.canceltitle"), timer3.owner);
        cancelButton.addActionListener(new CancelAction(timer3));
        JPanel p = new JPanel();
        p.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
        p.add(t);
        p.add(cancelButton);
        timer3.warningDialog.getContentPane().
            add("Center", timer3.messageArea);
        timer3.warningDialog.getContentPane().add("South", p);
        timer3.warningDialog.validate();
      } // end of if
      // The text is replaced on every run, so a later task with another seconds count updates the
      // shown dialog; pack then resizes the dialog to fit the new text.
      timer3.messageArea.setText(message);
      timer3.warningDialog.pack();
      if (!timer3.warningDialog.isVisible())
        timer3.warningDialog.setVisible(true);
      timer3.warningDialog.requestFocus();
    } // end of if
  }
  
}
