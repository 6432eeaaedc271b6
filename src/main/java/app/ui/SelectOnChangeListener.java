/*
 * Selects the owner's date check box on any property change of the watched component, whatever the
 * property or its new value.
 */
package app.ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class SelectOnChangeListener implements PropertyChangeListener {
	private final OrderLimitPanel owner;

	SelectOnChangeListener(OrderLimitPanel owner) {
		this.owner = owner;
	}

	public final void propertyChange(
		final PropertyChangeEvent evt) {
		owner.getDateBox().setSelected(true);
	}
}
