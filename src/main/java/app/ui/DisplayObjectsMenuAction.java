/*
 * Menu action that shows or hides the frame's unconnected objects, using the checked state
 * resolveChecked returns for the event.
 */
package app.ui;

import java.awt.event.ActionEvent;

public final class DisplayObjectsMenuAction extends FrameAction
{
    public DisplayObjectsMenuAction(ChartController x)
    {
        super(x, "common.displayobjectsmenu");
    }
    public final void actionPerformed(ActionEvent ae) {
        frame.setUnconnectedVisible(resolveChecked(ae, true));
    }
}
