/*
 * Holds a mouse event and, when run, passes it to the popup menu's showMenu, so that showing the
 * menu can be scheduled for later.
 */
package app.ui;

import java.awt.event.MouseEvent;

public final class MouseEventTask implements Runnable
{
    private final MouseEvent event;
    private final ChartPopupMenu2 target;

    public MouseEventTask(ChartPopupMenu2 target, MouseEvent event)
    {
        this.target = target;
        this.event = event;
    }

    public final void run()
    {
        ChartPopupMenu2 target = this.target;
        MouseEvent event = this.event;
        target.showMenu(event);
    }
}
