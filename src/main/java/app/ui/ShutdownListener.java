/*
 * Window listener for a SearchResultDialog: when the window is closing and the host's searchMode
 * is 4, it starts a VisibilityThread built with this listener; in any other mode closing does
 * nothing here.
 */
package app.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

final class ShutdownListener extends WindowAdapter implements WindowListener
{
    final SearchResultDialog host;

    ShutdownListener(SearchResultDialog host) {
        this.host = host;
    }

    /**
     * Package-level entry to the constructor; the marker argument is ignored.
     */
    ShutdownListener(SearchResultDialog host, AccessMarker marker) {
        this(host);
    }

    public final void windowClosing(WindowEvent windowevent) {
        if(host.searchMode == 4) {
            // Thread.start returns at once, so windowClosing does not wait for that work.
            VisibilityThread thread = new VisibilityThread(this);
            thread.start();
        }
    }
}
