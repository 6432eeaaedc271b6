/*
 * For each visited position whose isin is in tickers and whose DelayedPosition kind matches
 * isPosition, builds an order and opens the broker's order validation frame on it.
 */
package app.ui;

import General.Broker;
import General.orders.Order;

import java.util.List;

final class OrderValidationVisitor extends OrderVisitor {
	private final List tickers;
	private final boolean isPosition;
	private final Broker broker;

	OrderValidationVisitor(PortfolioSummaryPanel society, List relevantTickers, boolean isPosition, Broker broker) {
		this.tickers = relevantTickers;
		this.isPosition = isPosition;
		this.broker = broker;
	}

	@Override
	public boolean acceptsPosition(Position position) {
		if (this.tickers.contains(position.instrument.isin)
				&& (position instanceof DelayedPosition) == this.isPosition) {
			try {
				Order order = position.createOrder();
				this.broker.getGuiManager().showOrderValidationFrame(order, 0);
			} catch (InputException e) {
				ErrorLog.logWarning(PortfolioSummaryPanel.getLogger(), e);
			}
		}

		// false is returned for every position, matched or not.
		return false;
	}
}
