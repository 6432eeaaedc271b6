/*
 * Reacts to every property change event, whatever its name or values, by having the account panel
 * refresh its accounts.
 */
package app.ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class ModelChangeListener implements PropertyChangeListener {

	private final BrokerAccountPanel model;
	
	ModelChangeListener(BrokerAccountPanel model) {
		this.model = model;
	}
	public final void propertyChange(PropertyChangeEvent arg0) {
		model.refreshAccounts();
	}//end propertyChange

}//end ModelChangeListener
