/*
 * Runnable that applies a visibility flag fixed at construction to its ManagedDialog; it does not
 * choose the value itself.
 */
package app.ui;

final class ShowWindowTask implements Runnable {
    private final boolean visible;
    private final ManagedDialog window;

    ShowWindowTask(ManagedDialog window, boolean visible) {
        this.window = window;
        this.visible = visible;
    }

    public final void run() {
        window.setVisible(visible);
    }
}
