/*
 * Runnable that, when run, sets its cursor on the target chart panel's controller.
 */
package app.ui;

import java.awt.Cursor;

final class CursorSetter implements Runnable {
	private final Cursor cursor;

	private final ChartPanel3 target;

	CursorSetter(ChartPanel3 target, Cursor cursor) {
		this.target = target;
		this.cursor = cursor;
	}

	public final void run() {
		this.target.controller.setCursor(this.cursor);
	}
}
