/*
 * A window that quits the shared ChartController when its close button is used, and that runs its
 * resize adapter once each time it is shown.
 */
package app.ui;

import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;

public final class AutoSizingDialog extends ManagedWindow {
	private final ComponentListener resizeListener;

	public AutoSizingDialog(ChartController context) {
		super(context, true);
		// 0 is DO_NOTHING_ON_CLOSE, so closing is left to windowClosing.
		this.setDefaultCloseOperation(0);
		this.resizeListener = new WindowResizeAdapter(this, null);
	}

	public final void pack() {
		this.validate();
		super.pack();
	}

	public final void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			// The adapter is called directly with a null event.
			this.resizeListener.componentResized(null);
		}

	}

	public final void windowClosing(WindowEvent event) {
		this.context.quit();
	}
}
