package app.ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/*
 * Refreshes the accounts of a portfolio panel on every property change.
 */
final class RefreshListener implements PropertyChangeListener {
	
	private final PortfolioPanel target;
	
	RefreshListener(PortfolioPanel target) {
		
		this.target = target;
		
	}
	
	/**
	 * Whatever property changed, all accounts of the target are refreshed.
	 */
	public final void propertyChange(PropertyChangeEvent e) {
		
		target.refreshAccounts();
		
	}
	
}
