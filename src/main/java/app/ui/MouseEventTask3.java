/*
 * Runnable that holds a mouse event and, when run, passes it to the target popup menu's showMenu.
 */
package app.ui;

import java.awt.event.MouseEvent;

public final class MouseEventTask3 implements Runnable
{
    private final MouseEvent event;
    private final OrderPopupMenu2 target;
    
    public MouseEventTask3(final OrderPopupMenu2 target, final MouseEvent event) {
        super();
        this.target = target;
        this.event = event;
    }
    
    public final void run() {
        this.target.showMenu(this.event);
    }
}
