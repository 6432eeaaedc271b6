package app.ui;

import java.awt.Window;

/**
 * Brings the specified window to front when run.
 */

final class WindowRunner implements Runnable {

    /**
     * The window to be displayed.
     */

    private final Window window;

    /**
     * Constructs a {@code WindowRunner} to bring the specified window in front.
     *
     * @param window
     *            {@code Window}
     */

    WindowRunner(final Window window) {

        this.window = window;
    }

    /**
     * Holds the window until run, so the raise can be deferred, for instance by queueing this on
     * the event thread.
     */
    public final void run() {

        WindowUtils.bringToFront(this.window);
    }

}
