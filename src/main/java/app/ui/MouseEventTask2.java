package app.ui;

import java.awt.event.MouseEvent;

/**
 * Runnable that hands a mouse event to a popup menu.
 */
final class MouseEventTask2 implements Runnable {
	private final MouseEvent event;
	private final ChartPopupMenu target;

	MouseEventTask2(ChartPopupMenu menu, MouseEvent event) {
		this.target = menu;
		this.event = event;
	}

	public final void run() {
		ChartPopupMenu menu = this.target;
		MouseEvent mouseEvent = this.event;
		// Does nothing but call refreshAndShow with the stored event when run.
		menu.refreshAndShow(mouseEvent);
	}
}
