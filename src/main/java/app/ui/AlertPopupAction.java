/*
 * Menu action whose title key depends on ChartDefaults.autoScale; invoking it stores the check-box
 * item's selection in frame.popupAlert, or false.
 */
package app.ui;

import java.awt.event.ActionEvent;

public final class AlertPopupAction extends FrameAction
{

    public AlertPopupAction(ChartController mainframe) {
        super(mainframe, ChartDefaults.autoScale ? "backtest.alertandbacktestpopuptitle" : "alerts.alertpopuptitle");
    }

    public final void actionPerformed(ActionEvent event) {
        frame.popupAlert = resolveChecked(event, false);
    }
}
