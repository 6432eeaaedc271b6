/*
 * A component listener whose resize callback does nothing. Both constructors ignore the owner, and
 * the visible one also needs an AccessMarker.
 */
package app.ui;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class WindowResizeAdapter extends ComponentAdapter {

    private WindowResizeAdapter(AutoSizingDialog owner) {
	}

    /**
     * resize listener, does nothing
     */
    public final void componentResized(ComponentEvent e) {
    }

    WindowResizeAdapter(AutoSizingDialog owner, AccessMarker marker) {
        this(owner);
    }

}
