/*
 * Turns account renames into account update events that the owning OrderManager fires to its
 * account listeners.
 */
package app.ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Listens to the accounts of an OrderManager: a new name is told to the account listeners as an
 * update (type 2) of that account.
 */
final class PortfolioNameListener implements PropertyChangeListener {
    private final OrderManager manager;

    PortfolioNameListener(OrderManager manager) {
        this.manager = manager;
    }

    public void propertyChange(PropertyChangeEvent evt) {
        // Only the "name" property matters; any other property change is ignored. The source is
        // cast to Account, so this listener must be registered on accounts alone.
        if ("name".equals(evt.getPropertyName()))
            manager.fireEvent(new AccountUpdateEvent(manager, (Account) evt.getSource(), 2));
    }
}
