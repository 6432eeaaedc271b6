package app.ui;

import General.orders.Order;
import General.orders.proorder.gui.SRDPortfolioTable;

/**
 * Process the selection of a row in a portfolio table.
 */

public final class OrderValidationListener2 implements Refreshable {

	/**
	 * The table within which this component will process selections.
	 */

	private final SRDPortfolioTable table;

	/**
	 * Creates an {@code OrderValidationListener2} to control selections in that table.
	 * 
	 * @param table
	 *            {@code SRDPortfolioTable}
	 */
	public OrderValidationListener2(final SRDPortfolioTable table) {
		super();
		this.table = table;
	}

	public final void refresh() {

		// Nothing to refresh; this listener only reacts through process.
		return;
	}

	/**
	 * Shows the order validation frame for the selected row.
	 * 
	 * @param label
	 *            {@code Instrument2}
	 */

	@Override
	public final void process(final Instrument2 label) {
		
		// Finds the row's instrument by its code and opens the validation frame for its order with
		// mode 0. An InputException anywhere in the chain is reported to the table's log and not
		// rethrown.
		try {
			final DelayedPosition _position;
			final Order order;
			(order = (_position = ((InstrumentContainer) this.table.getAccount()).getInstrument(label.isin)).createOrder())
					.getManager().getBroker().getGuiManager().showOrderValidationFrame(order, 0);
			return;
		} catch (InputException ex) {
			ErrorLog.logWarning(SRDPortfolioTable.getLogger(), ex);
			return;
		}
	}
}
