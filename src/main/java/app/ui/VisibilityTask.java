/*
 * Holds a panel and a visibility flag so that setVisible can be run later as a Runnable.
 */
package app.ui;

final class VisibilityTask implements Runnable {

	private final boolean visible;
	private final InlineProgressPanel panel;

	VisibilityTask(InlineProgressPanel panel, boolean visible) {
		this.panel = panel;
		this.visible = visible;
	}

	public final void run() {
		panel.setVisible(visible);
	}
}
