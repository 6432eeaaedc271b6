package app.ui;

import General.orders.Order;

/**
 * Adds cancellable, unmodified orders to the caller's list. Their position kind must match
 * isPosition, and the position's isin must be in tickers.
 */
final class CancellableOrderCollector extends OrderVisitor {
	private final ListStack tickers;
	private final boolean isPosition;
	private final ListStack orders;

	CancellableOrderCollector(PortfolioSummaryPanel society, ListStack relevantTickers, boolean isPosition, ListStack orders) {
		this.tickers = relevantTickers;
		this.isPosition = isPosition;
		this.orders = orders;
	}

	@Override
	public boolean acceptsPosition(Position position) {
		return this.tickers.contains(position.instrument.isin);
	}

	@Override
	public boolean acceptsOrder(Order order) {
		if (order.canCancelOrder()
				&& (order.getPosition() instanceof DelayedPosition) == this.isPosition
				&& !order.isOrderModified()) {
			this.orders.add(order);
		}

		return false;
	}
}
