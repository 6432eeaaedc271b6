/*
 * Modal dialog that creates, edits or deletes one cash deposit or withdrawal of a portfolio, then
 * reloads the cash history table. The constructor builds the form once. showCashEntry stores the
 * portfolio and entry, fills the fields from the entry or from today's defaults, and shows the
 * dialog. actionPerformed then works on the portfolio and entry from the last showCashEntry call.
 * Amounts are typed as positive numbers and the deposit/withdrawal toggle supplies the sign, so a
 * withdrawal is stored as a negative value and shown again as its absolute value.
 */
package app.ui;

import General.TextsManager;
import General.orders.Order;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;

public final class CashModificationFrame extends ManagedDialog implements ActionListener {
	private PortfolioPanel2 manager;
	/**
	 * Portfolio whose cash operations are edited; showCashEntry sets it and actionPerformed reads
	 * it, so showCashEntry must run before any button is used.
	 */
	private StockPortfolio cashOrder;
	/**
	 * Entry being edited, or null when a new operation is created; it chooses the title, whether
	 * Delete is shown, and whether validation updates or creates.
	 */
	private OrderNotification cashEntry;
	/** The cash history table shown behind this dialog. */
	private final OrderHistoryTableModel table;
	/**
	 * Year range runs from 1950 to five years after DateUtils.year, starting at DateUtils.year.
	 */
	private final JSpinner yearSpinner = new JSpinner(new javax.swing.SpinnerNumberModel(DateUtils.year, 1950, DateUtils.year + 5, 1));
	private final JSpinner monthSpinner = new JSpinner(new javax.swing.SpinnerListModel(DateUtils.monthNames));
	/**
	 * Offers 1 to 31 for every month; the chosen day goes through DateUtils.clampDayOfMonth with
	 * the year and month before it is saved.
	 */
	private final JSpinner daySpinner = new JSpinner(new javax.swing.SpinnerNumberModel(1, 1, 31, 1));
	private final JTextField amountField = new JTextField(10), textField = new JTextField(20);
	private final BuySellToggle depositToggle, withdrawToggle;
	private final JButton removeButton;

	/**
	 * Date, deposit or withdrawal, amount and text of one cash operation.
	 */
	public CashModificationFrame(ChartController app, OrderHistoryTableModel table) {
		super(app, app.frame, true, true);
		this.table = table;
		setResizable(false);
		depositToggle = new BuySellToggle(" " + TextsManager.getString("common.positiveoperationtitle"), true);
		withdrawToggle = new BuySellToggle(" " + TextsManager.getString("common.negativeoperationtitle"), false);
		// The ButtonGroup keeps exactly one of the two toggles selected once one has been set.
		javax.swing.ButtonGroup kind = new javax.swing.ButtonGroup();
		kind.add(depositToggle);
		kind.add(withdrawToggle);
		// Two columns with as many rows as needed, so each label sits left of its field and the
		// two toggles share a row.
		javax.swing.JPanel form = new javax.swing.JPanel(new java.awt.GridLayout(0, 2, 4, 2));
		javax.swing.JPanel datePanel = new javax.swing.JPanel();
		datePanel.add(daySpinner);
		datePanel.add(monthSpinner);
		datePanel.add(yearSpinner);
		form.add(new javax.swing.JLabel(TextsManager.getString("common.datetitle")));
		form.add(datePanel);
		form.add(depositToggle);
		form.add(withdrawToggle);
		form.add(new javax.swing.JLabel(TextsManager.getString("common.amountofmoneytitle")));
		form.add(amountField);
		form.add(new javax.swing.JLabel(TextsManager.getString("common.TextListtitle")));
		form.add(textField);
		ImageButton validateButton = new ImageButton(TextsManager.getString("common.validatetitle"), app);
		// These action commands send each click to the matching branch of actionPerformed.
		validateButton.setActionCommand("MODEACTIONCASHVALIDATE");
		validateButton.addActionListener(this);
		removeButton = new ImageButton(TextsManager.getString("common.deletetitle"), app);
		removeButton.setActionCommand("MODEACTIONCASHREMOVE");
		removeButton.addActionListener(this);
		ImageButton cancelButton = new ImageButton(TextsManager.getString("common.canceltitle"), app);
		cancelButton.setActionCommand("MODEACTIONCASHCANCEL");
		cancelButton.addActionListener(this);
		javax.swing.JPanel buttons = new javax.swing.JPanel();
		buttons.add(validateButton);
		buttons.add(removeButton);
		buttons.add(cancelButton);
		getContentPane().add("Center", form);
		getContentPane().add("South", buttons);
		pack();
	}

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
			yearSpinner.setValue(new Integer(
					(int) (cashEntryIn.date / 10000000000L)));
			// Subtracts one to turn the month number into an index into monthNames, the same list
			// the month spinner offers.
			monthSpinner.setValue(DateUtils.monthNames[DateUtils.getMonth(cashEntryIn.date)
					- 1]);
			daySpinner.setValue(new Integer(DateUtils.getDay(cashEntryIn.date)));
			amountField.setText(NumberFormatter.formatValue(
					Math.abs(cashEntryIn.value), -1, true, false, true));
			textField.setText(cashEntryIn.text);
			(cashEntryIn.value < 0 ? withdrawToggle : depositToggle).setSelected(true);
			removeButton.setVisible(true);
		} else {
			StringBuffer titleBuffer = new StringBuffer();
			String titleText = TextsManager.getString("common.cashcreationframetitle");
			this.setTitle(
					titleBuffer.append(titleText).append(" - ").append(this.cashOrder.name)
							.toString());
			// A new entry has nothing to delete, so the Delete button is hidden.
			removeButton.setVisible(false);
			yearSpinner.setValue(new Integer(DateUtils.year));
			monthSpinner.setValue(DateUtils.monthNames[DateUtils.month - 1]);
			daySpinner.setValue(new Integer(DateUtils.day));
			depositToggle.setSelected(true);
			amountField.setText("");
			textField.setText("");
		}

		amountField.requestFocusInWindow();
		this.setVisible(true);
	}

	public final void actionPerformed(ActionEvent event) {
		if (event.getActionCommand().equals("MODEACTIONCASHVALIDATE")) {
			double[] amount = new double[1];
			String value = TextsManager.getString("common.amountofmoneytitle");
			// readNumber fills amount[0]; when it returns false nothing is saved and the dialog
			// stays open.
			if (ChartController.readNumber(amount, mainFrame, amountField, false,
					false, value)) {
				if (withdrawToggle.isSelected()) {
					amount[0] = -amount[0];
				}

				Integer yearObj = (Integer) yearSpinner.getValue();
				String monthName = (String) monthSpinner.getValue();
				int m = 0;

				// The spinner's list model only holds monthNames entries, so the search finds the
				// chosen name; adding one makes the month one-based, e.g. index 2 gives month 3.
				while (m < DateUtils.monthNames.length
						&& !DateUtils.monthNames[m].equals(monthName)) {
					++m;
				}

				m += 1;
				Integer dayObj = (Integer) daySpinner.getValue();
				int dayInt = DateUtils.clampDayOfMonth(yearObj.intValue(), m, dayObj.intValue());
				// The time of day is packed as zero.
				long opDate = DateUtils.pack(yearObj.intValue(), m, dayInt, 0, 0, 0);
				OrderNotification op;
				// Without a portfolio nothing is saved and the dialog just closes.
				if (this.cashOrder != null) {
					if (this.cashEntry != null) {
						this.cashEntry.setDate(opDate);
						this.cashEntry.setValue(amount[0]);
						this.cashEntry.setText(WindowUtils.getFieldValue(textField, 50));
						this.cashEntry.clearOrder((Order) null);
						op = this.cashEntry;
					} else {
						// The counter goes up before the new operation is created.
						++mainFrame.cashOperationCount;
						OrderNotification op2 = ((OrderManager) this.cashOrder.context)
								.createCashOperation(this.cashOrder);
						op2.setValue(amount[0]);
						op2.setDate(opDate);
						op2.setText(WindowUtils.getFieldValue(textField, 50));
						op = op2;
					}

					// Edited and new entries both go through addCashOperation, then the table is
					// reloaded from a fresh ListStack copy of cashOperations.
					this.cashOrder.addCashOperation(op);
					ListStack items = new ListStack();
					items.addAll(this.cashOrder.cashOperations);
					table.setRows(items);
				}

				this.setVisible(false);
			}
		} else {
			// Any command other than cancel or remove returns with the dialog still open; remove
			// deletes the current entry when one is loaded, and both then hide the dialog.
			if (!event.getActionCommand().equals("MODEACTIONCASHCANCEL")) {
				if (!event.getActionCommand().equals("MODEACTIONCASHREMOVE")) {
					return;
				}

				if (this.cashOrder != null && this.cashEntry != null) {
					this.cashOrder.removeCashOperation(this.cashEntry);
					ListStack items = new ListStack();
					items.addAll(this.cashOrder.cashOperations);
					table.setRows(items);
				}
			}

			this.setVisible(false);
		}

	}
}
