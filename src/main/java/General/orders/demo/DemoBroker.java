/*
 * Broker that replaces the inherited manager with an AccountSynchronizer, built on the first call
 * to getManager from the controller's data source.
 */
package General.orders.demo;

import General.orders.proorder.DefaultProOrderBroker;

import app.ui.AccountSynchronizer;
import app.ui.ChartServices;
import app.ui.PortfolioManager;

public class DemoBroker extends DefaultProOrderBroker {
    private PortfolioManager manager;

    public PortfolioManager getManager() {
        if (manager == null) manager = new AccountSynchronizer(this,
                ((ChartServices) bourse.services).dataSource);
        return manager;
    }
}
