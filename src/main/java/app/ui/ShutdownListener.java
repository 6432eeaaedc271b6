package app.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

final class ShutdownListener extends WindowAdapter implements WindowListener
{
    private final SearchResultDialog host;

    ShutdownListener(SearchResultDialog host) {
        this.host = host;
    }

    /**
     * Only search mode 4 reacts to closing, by starting a VisibilityThread; other modes do nothing
     * here.
     */
    public final void windowClosing(WindowEvent windowevent) {
        if(host.searchMode == 4) {
            VisibilityThread thread = new VisibilityThread(this);
            thread.start();
        }
    }
}
