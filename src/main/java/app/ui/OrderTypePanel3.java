/*
 * Shows six order-type toggles in one button group and keeps them in step with one MarketOrder.
 * setOrder attaches the panel to an order and listens to its autotype property. A click writes the
 * chosen type or contextual mode into the order through applySelection, and updateButtons then
 * rebuilds visibility, labels and selection from the broker's modes and the order's state. While
 * no order is set, clicks write nothing.
 */
package app.ui;

import General.Broker;
import General.TextsManager;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;

public class OrderTypePanel3 extends JPanel implements ActionListener, PropertyChangeListener {
	private static final Logger logger = Logger.getLogger(OrderTypePanel3.class.getName());

	private BuySellToggle contextualButton;
	private BuySellToggle limitButton;
	private BuySellToggle stopButton;
	private BuySellToggle atpButton;
	private BuySellToggle marketButton;
	private BuySellToggle stopLimitButton;
	
	private Broker broker;
	private MarketOrder order;

	/**
	 * Until setOrder or a click runs updateButtons, all six buttons stay visible whatever the
	 * broker supports.
	 */
	public OrderTypePanel3 (final Broker br) {
		broker = br;

		setBorder(ChartController.getTitleBorder(TextsManager.getString("order.ordertypetitle")));
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		final ButtonGroup grp = new ButtonGroup();

		contextualButton = new BuySellToggle(" " + TextsManager.getString("order.contextualtypetitle"));
		contextualButton.addActionListener(this);
		contextualButton.setAlignmentX(Component.LEFT_ALIGNMENT);
		grp.add(contextualButton);
		add(contextualButton);
		
		limitButton = new BuySellToggle(" " + TextsManager.getString("order.LIMordertype"));
		limitButton.addActionListener(this);
		limitButton.setAlignmentX(Component.LEFT_ALIGNMENT);
		grp.add(limitButton);
		add(limitButton);

		stopButton = new BuySellToggle(" " + TextsManager.getString("order.STOPordertype"));
		stopButton.addActionListener(this);
		stopButton.setAlignmentX(Component.LEFT_ALIGNMENT);
		grp.add(stopButton);
		add(stopButton);

		atpButton = new BuySellToggle(" " + TextsManager.getString("order.ATPordertype"));
		atpButton.addActionListener(this);
		atpButton.setAlignmentX(Component.LEFT_ALIGNMENT);
		grp.add(atpButton);
		add(atpButton);

		marketButton = new BuySellToggle(" " + TextsManager.getString("order.PMordertype"));
		marketButton.addActionListener(this);
		marketButton.setAlignmentX(Component.LEFT_ALIGNMENT);
		grp.add(marketButton);
		add(marketButton);
		
		stopLimitButton = new BuySellToggle(" " + TextsManager.getString("order.STOPLIMITordertype"));
		stopLimitButton.addActionListener(this);
		stopLimitButton.setAlignmentX(Component.LEFT_ALIGNMENT);
		grp.add(stopLimitButton);
		add(stopLimitButton);
	}

	 
	/**
	 * The order is updated first so that updateButtons reflects what it accepted. If
	 * applySelection throws, the warning is logged and the buttons are still rebuilt from the
	 * order.
	 */
	public void actionPerformed(ActionEvent evt) {
		try {
			applySelection();
		} catch (InputException ex) {
			ErrorLog.logWarning(logger, ex);
		}

		updateButtons();
	}

	private void updateButtons() {
		// The contextual button needs modes 1 and 4, the same modes that show the limit and stop
		// buttons.
		contextualButton.setVisible(broker.useMode(1) && broker.useMode(4));
		limitButton.setVisible(broker.useMode(1));
		stopButton.setVisible(broker.useMode(4));
		atpButton.setVisible(broker.useMode(2));
		marketButton.setVisible(broker.useMode(3));
		stopLimitButton.setVisible(broker.useMode(5));

		contextualButton.setSelected(false);
		limitButton.setSelected(false);
		stopButton.setSelected(false);
		atpButton.setSelected(false);
		marketButton.setSelected(false);
		stopLimitButton.setSelected(false);

		// When the broker's flag is set, the stop-limit button is relabelled as OCO, but the type
		// code it writes stays STPLIM.
		stopLimitButton.setText(" " + (broker.bourse.broker.useStopLimitOrdersasOCO ? TextsManager.getString("order.OCOordertype") : TextsManager.getString("order.STOPLIMITordertype")));

		if (order != null) {
			contextualButton.setEnabled(!order.isAutoBuy());

			// Contextual mode takes precedence: the type buttons are not marked while autoLimit is
			// on.
			if (order.isAutoLimit()) {
				contextualButton.setSelected(true);
			} else {
				limitButton.setSelected(order.getType().equals("LIM"));
				stopButton.setSelected(order.getType().equals("STP"));
				atpButton.setSelected(order.getType().equals("ATP"));
				marketButton.setSelected(order.getType().equals("MKT"));
				stopLimitButton.setSelected(order.getType().equals("STPLIM"));
			}
			
		}
	}

	 
	/**
	 * setOrder registers this only on the current order, so order is set whenever it fires.
	 * Auto-buy orders disable contextual mode. While contextual is selected, setSelected is called
	 * on each type button according to the order's current type.
	 */
	public void propertyChange(PropertyChangeEvent ev) {
		contextualButton.setEnabled(!order.isAutoBuy());

		if (!order.isAutoBuy() && contextualButton.isSelected()) {
			limitButton.setSelected(order.getType().equals("LIM"));
			stopButton.setSelected(order.getType().equals("STP"));
			atpButton.setSelected(order.getType().equals("ATP"));
			marketButton.setSelected(order.getType().equals("MKT"));
			stopLimitButton.setSelected(order.getType().equals("STPLIM"));
		}
	}

	public final void applySelection() throws InputException {
		if (order == null) {
			return;
		}
		// autoLimit is always rewritten. The type changes only if a type button is selected, so
		// with none selected the order keeps its type.
		order.setAutoLimit(contextualButton.isSelected());

		if (limitButton.isSelected()) {
			order.setType("LIM");
		}

		if (stopButton.isSelected()) {
			order.setType("STP");
		}

		if (atpButton.isSelected()) {
			order.setType("ATP");
		}
		
		if (marketButton.isSelected()) {
			order.setType("MKT");
		}
		
		if (stopLimitButton.isSelected()) {
			order.setType("STPLIM");
		}
		
	}

	public final void setOrder(final MarketOrder ord) {
		// The listener moves from the old order to the new one before updateButtons, so later
		// autotype changes come only from the current order.
		if (order != null) {
			order.removePropertyChangeListener("autotype", this); //$NON-NLS-1$
		}
		order = ord;
		if (order != null) {
			order.addPropertyChangeListener("autotype", this); //$NON-NLS-1$
		}

		updateButtons();

		// Static orders lock every button, and the contextual one is also locked for auto-buy
		// orders. A null order leaves all buttons enabled.
		final boolean enabled = order == null || !order.isStaticOrder();
		contextualButton.setEnabled(enabled && (order == null || !order.isAutoBuy()));
		limitButton.setEnabled(enabled);
		stopButton.setEnabled(enabled);
		atpButton.setEnabled(enabled);
		marketButton.setEnabled(enabled);
		stopLimitButton.setEnabled(enabled);
	}
}
