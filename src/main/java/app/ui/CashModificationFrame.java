package app.ui;

import General.TextsManager;
import General.orders.Order;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;

/**
 * Dialog that creates or edits one cash operation of a portfolio group.
 */
public final class CashModificationFrame extends ManagedDialog implements ActionListener {
	private PortfolioPanel2 manager;
	private StockPortfolio cashOrder;
	private OrderNotification cashEntry;

	/**
	 * A null entry means creation: fields are reset to today and the remove button is hidden.
	 * cashOrderIn is read for the title in both branches, so it must not be null.
	 */
	public final void showCashEntry(PortfolioPanel2 portfolioPanel,
			StockPortfolio cashOrderIn, OrderNotification cashEntryIn) {
		this.manager = portfolioPanel;
		this.cashOrder = cashOrderIn;
		this.cashEntry = cashEntryIn;
		if (cashEntryIn != null) {
			StringBuffer titleBuffer = new StringBuffer();
			String titleText = TextsManager.getString("common.cashmodificationframetitle");
			this.setTitle(
					titleBuffer.append(titleText).append(" - ").append(this.cashOrder.name)
							.toString());
			// dates are packed as yyyyMMddHHmmss
			((JSpinner) null).setValue(new Integer(
					(int) (cashEntryIn.date / 10000000000L)));
			((JSpinner) null).setValue(DateUtils.monthNames[DateUtils.getMonth(cashEntryIn.date)
					- 1]);
			((JSpinner) null).setValue(new Integer(DateUtils.getDay(cashEntryIn.date)));
			((JTextField) null).setText(NumberFormatter.formatValue(
					Math.abs(cashEntryIn.value), -1, true, false, true));
			((JTextField) null).setText(cashEntryIn.text);
			((BuySellToggle) null).setSelected(true);
			((JButton) null).setVisible(true);
		} else {
			StringBuffer titleBuffer = new StringBuffer();
			String titleText = TextsManager.getString("common.cashcreationframetitle");
			this.setTitle(
					titleBuffer.append(titleText).append(" - ").append(this.cashOrder.name)
							.toString());
			((JButton) null).setVisible(false);
			((JSpinner) null).setValue(new Integer(DateUtils.year));
			((JSpinner) null).setValue(DateUtils.monthNames[DateUtils.month - 1]);
			((JSpinner) null).setValue(new Integer(DateUtils.day));
			((BuySellToggle) null).setSelected(true);
			((JTextField) null).setText("");
			((JTextField) null).setText("");
		}

		((JTextField) null).requestFocusInWindow();
		this.setVisible(true);
	}

	public final void actionPerformed(ActionEvent event) {
		if (event.getActionCommand().equals("MODEACTIONCASHVALIDATE")) {
			double[] amount = new double[1];
			String value = TextsManager.getString("common.amountofmoneytitle");
			// If no number is read, the dialog stays open.
			if (ChartController.readNumber(amount, mainFrame, (String) null, false,
					false, value)) {
				// The toggle sets the sign of the stored amount.
				if (((BuySellToggle) null).isSelected()) {
					amount[0] = -amount[0];
				}

				Integer yearObj = (Integer) ((JSpinner) null).getValue();
				String monthName = (String) ((JSpinner) null).getValue();
				int m = 0;

				// A month name with no match ends at monthNames.length + 1.
				while (m < DateUtils.monthNames.length
						&& !DateUtils.monthNames[m].equals(monthName)) {
					++m;
				}

				m += 1;
				Integer dayObj = (Integer) ((JSpinner) null).getValue();
				int dayInt = DateUtils.clampDayOfMonth(dayObj.intValue(), m, yearObj.intValue());
				long opDate = DateUtils.pack(dayObj.intValue(), m, dayInt, 0, 0, 0);
				OrderNotification op;
				// An edited entry is changed in place; a new one is created through the account.
				// Both are then passed to addCashOperation, and the table is rebuilt from a copy
				// of items.
				if (this.cashOrder != null) {
					if (this.cashEntry != null) {
						this.cashEntry.setDate(opDate);
						this.cashEntry.setValue(amount[0]);
						this.cashEntry.setText(TextUtils.truncate(null, 50));
						this.cashEntry.clearOrder((Order) null);
						op = this.cashEntry;
					} else {
						++mainFrame.cashOperationCount;
						OrderNotification op2 = this.cashOrder.account
								.createCashOperation(this.cashOrder);
						op2.setValue(amount[0]);
						op2.setDate(opDate);
						op2.setText(TextUtils.truncate(null, 50));
						op = op2;
					}

					this.cashOrder.addCashOperation(op);
					ListStack items = new ListStack();
					items.addAll(this.cashOrder.items);
					((OrderHistoryTableModel) null).update(items);
				}

				this.setVisible(false);
			}
		} else {
			if (!event.getActionCommand().equals("MODEACTIONCASHCANCEL")) {
				// Unknown commands return without hiding the dialog.
				if (!event.getActionCommand().equals("MODEACTIONCASHREMOVE")) {
					return;
				}

				// Remove only acts when an existing entry is being edited.
				if (this.cashOrder != null && this.cashEntry != null) {
					this.cashOrder.removeCashOperation(this.cashEntry);
					ListStack items = new ListStack();
					items.addAll(this.cashOrder.items);
					((OrderHistoryTableModel) null).update(items);
				}
			}

			this.setVisible(false);
		}

	}
}
