/*
 * Handles the apply action of DefinedOrdersFrame. When an order is selected, its name goes into
 * orderLabel and the frame is saved. After that, editDialog is shown.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ApplyActionListener implements ActionListener {
	private final DefinedOrdersFrame frame;
	ApplyActionListener(DefinedOrdersFrame _definedordersdialog) {
		frame = _definedordersdialog;
	}
	public final void actionPerformed(ActionEvent e) {
		try {
			if(frame.selectedOrder != null) {
				frame.orderLabel.setText(frame.selectedOrder.getName());
				frame.save();
			}
			frame.editDialog.setVisible(true);
		}
		catch(IllegalArgumentException _illegalargumentexception) {
            ErrorLog.logWarning(DefinedOrdersFrame.getLogger(), _illegalargumentexception);
        }
	}
}
