/*
 * Builds an order-entry strip of three sub-panels placed side by side (kind, price, volume) and
 * turns their settings into orders. The constructor fills the sub-panels from a limit, end-of-day
 * template order. createOrder asks the broker's manager for a new order on the owner's instrument
 * and lets each sub-panel write its part into it. Changes of the kind sub-panel's "kind" property
 * are passed on to the owner frame.
 */
package app.ui;

import General.Broker;
import General.orders.Order;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

public class OrderBookPanel extends JPanel implements PropertyChangeListener {
	private static final Logger LOG = Logger.getLogger(OrderBookPanel.class.getName());
	private Broker broker;
	private ChartController market;
	private OrderBookFrame owner;
	private QuantityPanel pricePanel;
	private OrderLimitPanel volumePanel;
	private OrderTypePanel kindPanel;
	public OrderBookPanel(Broker broker_, OrderBookFrame owner_) {
		market = broker_.bourse;
		broker = broker_;
		owner = owner_;
		// Template used only to fill the sub-panels; if a setter throws, the warning is logged and
		// the partly set order is still shown.
		MarketOrder order = new MarketOrder();
		try {
			order.setType("LIM");
			order.setValidity(TimeLimit.endOfDay);
			order.setName("@@ORDERBOOK@@");
			order.setAutoBuy(true);
		} catch (InputException e) {
			ErrorLog.logWarning(LOG, e);
		}
		JPanel panel;
		(panel = this).setBorder(ChartController.getLightBorder());
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		panel.add(this.getKindPanel());
		panel.add(this.getPricePanel());
		panel.add(this.getVolumePanel());
		this.getPricePanel().showPosition(order, owner.instrument);
		this.getVolumePanel().update(order, owner.instrument);
		this.getKindPanel().showOrder(order);
		this.validate();
	}

	private OrderLimitPanel getVolumePanel() {
		if (volumePanel == null) {
			volumePanel = new OrderLimitPanel(broker, owner.instrument);
		}
		return volumePanel;
	}

	public final Order createOrder(double price) {
		Order order = null;
		try {
			Position position = market.broker.getManager().getOrCreatePosition(market.broker.getCurrentPortfolio(), owner.instrument);
			order = market.broker.getManager().createOrder(position);
			OrderTypePanel kind = this.getKindPanel();
			// orders from a line drawing of kind 6 keep their type
			if (!order.getOrigin().equals("LINE") || ((DrawObject) order.getData("drawingObject")).index != 6) {
				if (kind.limitRadio.isSelected()) {
					order.setType("LIM");
				} else if (kind.stopRadio.isSelected()) {
					order.setType("STP");
				} else if (kind.marketRadio.isSelected()) {
					order.setType("MKT");
				}
			}
			this.getPricePanel().fillOrder(order);
			this.getVolumePanel().applyValidity(order);
			// When the volume panel leaves no share count, it is derived from the cash amount. For
			// example, 1000 cash at price 50 with point value 1 gives 20, and the int cast
			// truncates, so 1000 at 30 gives 33.
			if (order.getVolume() <= 0) {
				order.setVolume((int) ((order.getVolumeInCash() / price) / order.getPosition().instrument.getPointValue()));
			}
			order.setOrigin("ORDERBOOK");
		} catch (InputException e1) {
			ErrorLog.logWarning(LOG, e1);
			// Any input error discards the whole order, so callers get null rather than a
			// half-filled one.
			order = null;
		}
		return order;
	}

	private QuantityPanel getPricePanel() {
		if (pricePanel == null) {
			pricePanel = new QuantityPanel(market, true);
		}
		return pricePanel;
	}

	public final OrderTypePanel getKindPanel() {
		if (kindPanel == null) {
			kindPanel = new OrderTypePanel(market);
			// The listener is added only when the sub-panel is first created, so it is registered
			// once.
			kindPanel.addPropertyChangeListener("kind", this);
		}
		return kindPanel;
	}

	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("kind")) {
			owner.onShown();
		}
	}
}
