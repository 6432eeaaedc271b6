/*
 * Runs on its own thread only to queue a call on the Swing event thread that shows the listener
 * host's caller window again.
 */
package app.ui;

import javax.swing.SwingUtilities;

/**
 * Shows again, off the closing event, the window that hid itself to open the search dialog in
 * mode 4.
 */
final class VisibilityThread extends Thread {
    private final ShutdownListener listener;

    VisibilityThread(ShutdownListener listener) {
        this.listener = listener;
    }

    public final void run() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Nothing is shown when no caller was recorded.
                if (listener.host.caller != null) {
                    listener.host.caller.setVisible(true);
                }
            }
        });
    }
}
