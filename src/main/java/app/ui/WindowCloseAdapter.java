/*
 * When the window is closing, this saves DefinedOrdersFrame and refreshes its order panels,
 * without calling setVisible itself.
 */
package app.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class WindowCloseAdapter extends WindowAdapter {
	private final DefinedOrdersFrame frame;

	WindowCloseAdapter(DefinedOrdersFrame _frame) {
		frame = _frame;
	}

	public final void windowClosing(WindowEvent e) {
		frame.save();
		frame.refreshOrderPanels();
	}
}
