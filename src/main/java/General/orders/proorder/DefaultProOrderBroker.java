/*
 * Broker whose init adds an account panel and a recurring watchdog task, and whose order-window
 * and portfolio managers are created lazily on first request. Disconnecting and readiness both go
 * through the ProOrderManager from getManager, so isInitialized stays false until that manager has
 * loaded both orders and positions.
 */
package General.orders.proorder;

import General.Broker;

import app.ui.BrokerAccountPanel;
import app.ui.ChartController;
import app.ui.ChartServices;
import app.ui.OrderWindowManager;
import app.ui.PingWatchdogTask;
import app.ui.PortfolioManager;
import app.ui.ProOrderManager;

public class DefaultProOrderBroker extends Broker {
    private ProOrderManager manager;
    private OrderWindowManager guiManager3;

    public void init(ChartController bourse) {
        super.init(bourse);
        connectionLight = new BrokerAccountPanel(bourse, this);
        // Delay 0 and period 5000 ms: the first ping runs at once, then every five seconds.
        bourse.timer.schedule(new PingWatchdogTask(this), 0, 5000);
    }

    public void disconnect() {
        // The parent disconnects first, then the manager.
        super.disconnect();
        ((ProOrderManager) getManager()).disconnect();
    }

    public OrderWindowManager getGuiManager() {
        if (guiManager3 == null) guiManager3 = new OrderWindowManager(this);
        return guiManager3;
    }

    public PortfolioManager getManager() {
        if (manager == null) manager = new ProOrderManager(this,
                ((ChartServices) bourse.services).dataSource);
        return manager;
    }

    public boolean isInitialized() {
        return (super.isInitialized() && ((ProOrderManager) getManager()).ordersLoaded
                && ((ProOrderManager) getManager()).positionsLoaded);
    }
}
