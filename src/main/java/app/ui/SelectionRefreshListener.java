/*
 * When the orderList selection settles, this saves the frame and then shows the newly selected
 * order. It shows null when nothing is selected (index -1).
 */
package app.ui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class SelectionRefreshListener implements ListSelectionListener {
	private final DefinedOrdersFrame frame;
	SelectionRefreshListener(DefinedOrdersFrame _choosetargettemplatedialog) {
		frame = _choosetargettemplatedialog;
	}
	public final void valueChanged(ListSelectionEvent e) {
		if(e.getValueIsAdjusting())
			return;
		frame.save();
		int index = frame.orderList.getSelectedIndex();
		MarketOrder _order = index < 0 ? null : frame.listModel.getItem(index);
		frame.showOrder(_order);
	}
}
