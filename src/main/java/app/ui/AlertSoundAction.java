/*
 * Menu action titled from one of two text keys chosen by ChartDefaults.autoScale; it stores
 * resolveChecked(e, false) in the frame's alertSong.
 */
package app.ui;

import java.awt.event.ActionEvent;

public final class AlertSoundAction extends FrameAction {
  
  /** Creates the action for the given application.
   */
  public AlertSoundAction(ChartController app2) {
    super(app2, ChartDefaults.autoScale ? 
        "backtest.alertandbacktestsoundtitle" : "alerts.alertsoundtitle");
  }
  
  public final void actionPerformed(ActionEvent e) {
    frame.alertSong = resolveChecked(e, false);
  }
  
}
