/*
 * Runnable that sets its ManagedDialog's visibility to the flag given at construction, so the
 * change can run later.
 */
package app.ui;

final class HideWindowTask implements Runnable {
    private final boolean visible;
    private final ManagedDialog window;

    HideWindowTask(ManagedDialog window, boolean visible) {
        this.window = window;
        this.visible = visible;
    }

    public final void run() {
        window.setVisible(visible);
    }
}
