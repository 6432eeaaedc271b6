/*
 * A frame action, titled by the text key common.alertsoundselectiontitle, that shows the frame's
 * alert sound dialog when fired.
 */
package app.ui;

import java.awt.event.ActionEvent;

public final class AlertSoundAction2 extends FrameAction
{
    public AlertSoundAction2(final ChartController app) {
        super(app, "common.alertsoundselectiontitle");
    }
    
    public final void actionPerformed(final ActionEvent actionEvent) {
        this.frame.alertSoundDialog.setVisible(true);
    }
}
