package app.ui;

import java.awt.event.ActionEvent;

public final class MinimizeAllAction extends FrameAction
{
    public MinimizeAllAction(ChartController x)
    {
        super(x, "common.minimizeallwindowstitle");
    }
    public final void actionPerformed(ActionEvent ae) {
        // Copies the resolved checked state into frame.minimizeAllWindows.
        frame.minimizeAllWindows = resolveChecked(ae, true);
    }
}
