/*
 * A base filter whose methods all return false. Unless a subclass overrides them, it reports
 * itself disabled and rejects every order, transaction, position and portfolio.
 */
package app.ui;

import General.orders.Order;

public abstract class SignalFilter {
	public boolean isEnabled() {
		return false;
	}

	public boolean acceptsOrder(final Order order) {
		return false;
	}

	public boolean acceptsTransaction(final Transaction transaction) {
		return false;
	}

	public boolean acceptsPosition(final Position position) {
		return false;
	}

	public boolean acceptsPortfolio(final PortfolioManager portfolioManager) {
		return false;
	}
}
