/*
 * Reads the checkbox state of the triggering event through the inherited resolveChecked, with
 * false as the default, and stores it in the frame's displayAlert flag.
 */
package app.ui;

import java.awt.event.ActionEvent;

public final class ArrowDisplayAction
    extends FrameAction {
  public ArrowDisplayAction(ChartController mainFrame) {
    super(mainFrame, "alerts.alertdisplayarrowtitle");
  }

  public final void actionPerformed(ActionEvent evt) {
    boolean checkboxState = false;
    checkboxState = this.resolveChecked(evt, checkboxState);
    this.frame.displayAlert = checkboxState;
  }
}
