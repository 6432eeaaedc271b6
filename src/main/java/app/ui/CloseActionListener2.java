/*
 * On the close action, this saves DefinedOrdersFrame, refreshes its order panels and then hides
 * it, in that order.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CloseActionListener2 implements ActionListener {
	private final DefinedOrdersFrame frame;
	CloseActionListener2(DefinedOrdersFrame _definedordersdialog) {
		frame = _definedordersdialog;
	}
	public final void actionPerformed(ActionEvent e) {
		frame.save();
		frame.refreshOrderPanels();
		frame.setVisible(false);
	}
}
