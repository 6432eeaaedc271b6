package General.orders.virtual;

import General.Broker;

import app.ui.ChartController;
import app.ui.OrderManager;
import app.ui.OrderWindowManager;
import app.ui.PortfolioManager;
import app.ui.PortfolioWindow;

/**
 * Broker with local managers that ignores status changes.
 */
public class VirtualBroker extends Broker {
    private OrderManager manager;
    private OrderWindowManager guiManager4;

    /**
     * Creates a new VirtualBroker; the managers are created in init.
     */
    public VirtualBroker() {
    }

    /**
     * Creates a broker bound to the given controller and id.
     */
    public VirtualBroker(ChartController bourse, String id) {
        this.id = id;
        this.bourse = bourse;
    }

    public OrderWindowManager getGuiManager() {
        return guiManager4;
    }

    public PortfolioManager getManager() {
        return manager;
    }

    /**
     * Status changes are ignored. The status stays at the 2 that init sets.
     */
    public void setStatus(int newStatus) {
    }

    /**
     * Both managers are created before super.init, so they already exist while the base init runs.
     */
    public void init(ChartController bourse) {
        manager = new OrderManager(this);
        guiManager4 = new PortfolioWindow(this);
        super.init(bourse);
        this.status = 2;
    }
}
