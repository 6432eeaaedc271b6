/*
 * Runnable that calls dispose on the window given at construction.
 */
package app.ui;

final class DisposeTask implements Runnable {
	private final ManagedWindow frame;

	DisposeTask(ManagedWindow frame) {
		this.frame = frame;
	}

	public final void run() {
		this.frame.dispose();
	}
}
