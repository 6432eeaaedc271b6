/*
 * Right-click menu for a chart drawing object. The caller sets selectedObject, panel, lineIndex
 * and quantity and then calls showMenu. showMenu rebuilds the item layout, relabels items and
 * enables or disables them from the object's state, fills the order submenu from the context's
 * predefined orders and shows the menu at the mouse position. actionPerformed then dispatches on
 * the item's action command: it applies the action through the panel's controller at once, or
 * records it there as a pending drag when the object belongs to another series. predefinedOrders
 * carries the generated order items from showMenu to actionPerformed.
 */
package app.ui;

import General.TextsManager;
import General.orders.Order;

import java.awt.IllegalComponentStateException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

public final class OrderPopupMenu2 extends JPopupMenu implements
	ActionListener {
	/**
	 * When this is null, showMenu only shows the last built layout and actionPerformed ignores
	 * every command.
	 */
	public DrawObject selectedObject;
	/**
	 * lineIndex and quantity go unchanged to the controller, as dragX and dragY or as applyDrawing
	 * arguments; quantity is also converted to a price by panel.valueAt when an alert is added.
	 */
	public int lineIndex;
	public ChartPanel3 panel;
	public int quantity;

	private JMenuItem copyItem;
	private JMenuItem removeAllItem;
	private JMenuItem loadHistoryItem;
	private JMenuItem configureItem;
	private JMenuItem deleteItem;
	private JMenuItem moveItem;
	private JMenuItem modifyItem;
	private JMenu createOrderMenu;
	private JSeparator createOrderSeparator;
	private JSeparator alertSeparator;
	private JSeparator removeAllSeparator;
	private JMenuItem createAlertItem;
	private JMenuItem deleteAlertItem;
	private JSeparator historySeparator;
	private ChartController context;
	/**
	 * Maps each item generated under createOrderMenu to an Integer index into
	 * context.definedOrders. It is cleared and refilled whenever showMenu reaches the order
	 * section, and actionPerformed reads it by event source.
	 */
	private Hashtable predefinedOrders = new Hashtable();

	/**
	 * Creates every item once, with its localized label and action command, and registers this
	 * menu as the listener; showMenu later only relabels, hides or shows, and reorders these same
	 * instances.
	 */
	public OrderPopupMenu2(ChartController context) {
		this.context = context;
		createOrderMenu = new JMenu(TextsManager
			.getString("order.createordermenutitle"));
		createOrderSeparator = new JSeparator();
		configureItem = new JMenuItem(TextsManager
			.getString("common.configureobjecttitle"));
		configureItem.setActionCommand("MODEMENUPROPERTIES");
		configureItem.addActionListener(this);
		modifyItem = new JMenuItem(TextsManager
			.getString("common.modifyobjecttitle"));
		modifyItem.setActionCommand("MODEMENUMODIFYORDER");
		modifyItem.addActionListener(this);
		copyItem = new JMenuItem(TextsManager
			.getString("common.copyobjecttitle"));
		copyItem.setActionCommand("MODEMENUCOPY");
		copyItem.addActionListener(this);
		moveItem = new JMenuItem(TextsManager
			.getString("common.moveobjecttitle"));
		moveItem.setActionCommand("MODEMENUMOVE");
		moveItem.addActionListener(this);
		deleteItem = new JMenuItem(TextsManager
			.getString("common.deleteobjecttitle"));
		deleteItem.setActionCommand("MODEMENUREMOVE");
		deleteItem.addActionListener(this);
		removeAllSeparator = new JSeparator();
		add(removeAllSeparator);
		removeAllItem = new JMenuItem(TextsManager
			.getString("common.removeallobjectsmenutitle"));
		removeAllItem.setActionCommand("MODEMENUREMOVEALLOBJECTS");
		removeAllItem.addActionListener(this);
		historySeparator = new JSeparator();
		loadHistoryItem = new JMenuItem(TextsManager
			.getString("common.loadorderhistoryobjecttitle"));
		loadHistoryItem.setActionCommand("MODEMENULOADORDERHISTORY");
		loadHistoryItem.addActionListener(this);
		alertSeparator = new JSeparator();
		createAlertItem = new JMenuItem(TextsManager
			.getString("alerts.createalertmenutitle"));
		createAlertItem.setActionCommand("MODEMENUADDALERT");
		createAlertItem.addActionListener(this);
		deleteAlertItem = new JMenuItem(TextsManager
			.getString("alerts.deletealertmenutitle"));
		deleteAlertItem.setActionCommand("MODEMENUREMOVEALERT");
		deleteAlertItem.addActionListener(this);
		rebuildMenu();
	}

	public void showMenu(MouseEvent me) {
		if (selectedObject != null) {
			String owner = "";
			// For an object that does not match the panel controller's series, a suffix " (...)"
			// built by GraphPanel.describePeriod is added to the configure, copy and move labels
			// and to the order submenu title.
			if (!selectedObject.matchesSeries(panel.controller)) {
				owner = " ("
					+ GraphPanel.describePeriod(selectedObject.selected,
						selectedObject.layerId, selectedObject.subId) + ")";
			}
			// Non-selectable objects get the default layout with remove-all shown; selectable
			// objects get a different item order with remove-all hidden.
			if (!selectedObject.isSelectable()) {
				rebuildMenu();
				removeAllItem.setVisible(true);
				removeAllSeparator.setVisible(true);
			} else {
				// Returning here skips show(), so no menu appears for a selectable object while
				// the broker only displays orders.
				if (context.broker != null && context.broker.onlyDisplayOrders) {
					return;
				}
				removeAll();
				add(createOrderMenu);
				add(createOrderSeparator);
				add(deleteItem);
				add(moveItem);
				add(modifyItem);
				add(copyItem);
				add(configureItem);
				add(removeAllSeparator);
				add(removeAllItem);
				add(historySeparator);
				add(loadHistoryItem);
				add(alertSeparator);
				add(createAlertItem);
				add(deleteAlertItem);
				removeAllItem.setVisible(false);
				removeAllSeparator.setVisible(false);
			}

			configureItem.setText(TextsManager
				.getString("common.configureobjecttitle")
				+ " "
				+ selectedObject.getName2() + owner);
			// The delete and modify labels never carry the series suffix, unlike configure, copy
			// and move.
			deleteItem.setText(TextsManager.getString("common.deleteobjecttitle")
				+ " " + selectedObject.getName2());
			copyItem.setText(TextsManager.getString("common.copyobjecttitle")
				+ " " + selectedObject.getName2() + owner);
			moveItem.setText(TextsManager.getString("common.moveobjecttitle")
				+ " " + selectedObject.getName2() + owner);
			modifyItem.setText(TextsManager.getString("common.modifyobjecttitle")
				+ " " + selectedObject.getName2());
			// Each of these actions is disabled for a locked object; otherwise each depends on its
			// own check: configure on canMove, delete on isActive(false), copy on canResize and
			// move on isEnabled.
			configureItem.setEnabled(selectedObject.canMove()
				&& !selectedObject.isLocked());
			deleteItem.setEnabled(selectedObject.isActive(false)
				&& !selectedObject.isLocked());
			copyItem.setEnabled(selectedObject.canResize()
				&& !selectedObject.isLocked());
			moveItem.setEnabled(selectedObject.isEnabled()
				&& !selectedObject.isLocked());
			// The history entries are hidden every time an object is shown.
			historySeparator.setVisible(false);
			loadHistoryItem.setVisible(false);
			// A dragging object shows modify, enabled unless the object is locked; a selectable
			// one shows modify disabled; any other object shows configure in place of modify.
			if (selectedObject.isDragging()) {
				modifyItem.setVisible(true);
				configureItem.setVisible(false);
				modifyItem.setEnabled(!selectedObject.isLocked());
			} else if (selectedObject.isSelectable()) {
				modifyItem.setVisible(true);
				configureItem.setVisible(false);
				modifyItem.setEnabled(false);
			} else {
				modifyItem.setVisible(false);
				configureItem.setVisible(true);
			}

			createOrderMenu.setVisible(false);
			createOrderSeparator.setVisible(false);
			boolean createAlert = false;
			boolean deleteAlert = false;
			// Alert and order entries apply only to kind 0 objects, handled as LineDrawing, that
			// carry no order yet. If an alert in context.alertElements already refers to this
			// exact object, delete is offered; otherwise create is offered.
			if (selectedObject.getKind() == 0
				&& ((LineDrawing) selectedObject).getOrder() == null) {
				for (int n = 0; n < context.alertElements.size(); n++) {
					final Instrument ie = (Instrument) context.alertElements.get(n);
					if (ie.symbol == selectedObject) {
						deleteAlert = true;
						break;
					}
				}
				if (!deleteAlert) {
					createAlert = true;
				}
				// Offer the predefined stop, limit and auto orders for this line
				createOrderMenu.removeAll();
				predefinedOrders.clear();
				// The order submenu appears only if brokering is enabled, the line is available
				// for the broker, the push connection is open with a current portfolio, and the
				// main stock is eligible. Otherwise it stays hidden, as set above.
				if (context.brokerEnabled && context.broker != null
					&& ((LineDrawing) selectedObject).isAvailableFor(context.broker)) {
					if (context.broker.isPushOpened()
						&& context.broker.getCurrentPortfolio() != null
						&& panel.controller.mainStock != null
						&& panel.controller.mainStock.isEligibleFor(context)) {
						for (int po = 0; po < context.definedOrders.size(); po++) {
							final MarketOrder templateOrder = (MarketOrder) context.definedOrders.get(po);
							// Only templates of type STP, LIM or AUTO become items. Each item
							// stores its position in definedOrders, not in the submenu, and
							// actionPerformed later selects that position in the order panel's
							// type combo.
							if (templateOrder.getType().equals("STP")
								|| templateOrder.getType().equals("LIM")
								|| templateOrder.getType().equals("AUTO")) {
								final JMenuItem mi = new JMenuItem(templateOrder.getName());
								mi.setActionCommand("MODEMENUCREATEORDER");
								mi.addActionListener(this);
								createOrderMenu.add(mi);
								predefinedOrders.put(mi, new Integer(po));
							}
						}
						// When no template matches, a placeholder item with no action command or
						// listener is added, so the submenu is not empty when it is shown.
						if (createOrderMenu.getItemCount() == 0) {
							createOrderMenu.add(new JMenuItem(TextsManager
								.getString("common.nonomatchingpredefinedorder")));
						}

						createOrderMenu.setText(TextsManager
							.getString("order.createordermenutitle") + owner);
						createOrderMenu.setVisible(true);
						createOrderSeparator.setVisible(true);
					}
				}
			}
			// Objects that skipped the alert check keep both flags false, so all three alert
			// entries stay hidden.
			alertSeparator.setVisible(createAlert || deleteAlert);
			createAlertItem.setVisible(createAlert);
			deleteAlertItem.setVisible(deleteAlert);
		}

		// Also reached when selectedObject is null; the last built layout is then shown unchanged.
		try {
			show(me.getComponent(), me.getX(), me.getY());
		} catch (IllegalComponentStateException icse) {
			// the invoking component is not showing on screen
		}
	}

	/**
	 * Restores the default item order, with configure and modify before copy, move and delete; it
	 * leaves each item's visibility as it was.
	 */
	private void rebuildMenu() {
		removeAll();
		add(createOrderMenu);
		add(createOrderSeparator);
		add(configureItem);
		add(modifyItem);
		add(copyItem);
		add(moveItem);
		add(deleteItem);
		add(removeAllSeparator);
		add(removeAllItem);
		add(historySeparator);
		add(loadHistoryItem);
		add(alertSeparator);
		add(createAlertItem);
		add(deleteAlertItem);
	}

	/**
	 * Configure, copy, move and create-order share one pattern. For an object from another series,
	 * the controller records pendingDrawing, dragChart, dragAction (10, 8, 7 or 36), dragX and
	 * dragY, sets dragActive, and then calls applyObjectType. For a matching object, applyDrawing
	 * runs the same action code at once.
	 */
	public final void actionPerformed(ActionEvent e) {
		if (selectedObject != null) {
			if (e.getActionCommand().equals("MODEMENUPROPERTIES")) {
				if (!selectedObject.matchesSeries(panel.controller)) {
					panel.controller.pendingDrawing = selectedObject;
					panel.controller.dragChart = panel;
					panel.controller.dragAction = 10;
					panel.controller.dragX = lineIndex;
					panel.controller.dragY = quantity;
					panel.controller.dragActive = true;
					panel.controller.applyObjectType(selectedObject);
				} else {
					panel.controller.applyDrawing(panel, selectedObject,
						10, lineIndex, quantity,
						true);
				}
			} else if (e.getActionCommand().equals("MODEMENUREMOVE")) {
				// A line or stop-limit line (kind 0 or 14) that carries an order is not passed to
				// applyDrawing. Its order goes to the broker's order validation frame with origin
				// "LINE" and argument 1. Any other object goes to applyDrawing with action code 9.
				Order order = null;
				if (selectedObject.getKind() == 0) {
					order = ((LineDrawing) selectedObject).getOrder();
				} else if (selectedObject.getKind() == 14) {
					order = ((StopLimitLine) selectedObject).getOrder();
				}
				if (order == null) {
					panel.controller.applyDrawing(panel, selectedObject,
						9, lineIndex, quantity, true);
				} else {
					order.setOrigin("LINE");
					order.getBroker().getGuiManager().showOrderValidationFrame(
						order, 1);
				}
			} else if (e.getActionCommand().equals("MODEMENUCOPY")) {
				if (!selectedObject.matchesSeries(panel.controller)) {
					panel.controller.pendingDrawing = selectedObject;
					panel.controller.dragChart = panel;
					panel.controller.dragAction = 8;
					panel.controller.dragX = lineIndex;
					panel.controller.dragY = quantity;
					panel.controller.dragActive = true;
					panel.controller.applyObjectType(selectedObject);
				} else {
					panel.controller.applyDrawing(panel, selectedObject,
						8, lineIndex, quantity, true);
				}
			} else if (e.getActionCommand().equals("MODEMENUMOVE")) {
				if (!selectedObject.matchesSeries(panel.controller)) {
					panel.controller.pendingDrawing = selectedObject;
					panel.controller.dragChart = panel;
					panel.controller.dragAction = 7;
					panel.controller.dragX = lineIndex;
					panel.controller.dragY = quantity;
					panel.controller.dragActive = true;
					panel.controller.applyObjectType(selectedObject);
				} else {
					panel.controller.applyDrawing(panel, selectedObject,
						7, lineIndex, quantity, true);
				}
			} else if (e.getActionCommand().equals("MODEMENULOADORDERHISTORY")) {
				// nothing to do
			} else if (e.getActionCommand().equals("MODEMENUMODIFYORDER")) {
				selectedObject.reset();
			} else if (e.getActionCommand().equals("MODEMENUADDALERT")) {
				// The condition is added only when Alert.checkLimit allows it, at the price that
				// panel.valueAt gives for quantity.
				if (Alert.checkLimit(context)) {
					((AlertCreationFrame) context.alertFrame).addCondition(
						((AlertCreationFrame) context.alertFrame).pendingCondition,
						panel, panel.valueAt((float) quantity, 0),
						(LineDrawing) selectedObject);
				}
			} else if (e.getActionCommand().equals("MODEMENUREMOVEALERT")) {
				// Only the first alert that refers to this exact object is handled, through
				// fireForced(true) on its chart.
				for (int n = 0; n < context.alertElements.size(); n++) {
					final Instrument ie = (Instrument) context.alertElements.get(n);
					if (ie.symbol == selectedObject) {
						ie.chart.fireForced(true);
						break;
					}
				}
			} else if (e.getActionCommand().equals("MODEMENUCREATEORDER")) {
				// The stored definedOrders index is selected in the order panel's type combo
				// first; action code 36 is then applied or queued like the other actions.
				if (context.brokerEnabled) {
					panel.controller.orderPanel.orderTypeCombo
						.setSelectedIndex(((Integer) predefinedOrders
							.get(e.getSource())).intValue());
					if (!selectedObject.matchesSeries(panel.controller)) {
						panel.controller.pendingDrawing = selectedObject;
						panel.controller.dragChart = panel;
						panel.controller.dragAction = 36;
						panel.controller.dragX = lineIndex;
						panel.controller.dragY = quantity;
						panel.controller.dragActive = true;
						panel.controller.applyObjectType(selectedObject);
					} else {
						panel.controller.applyDrawing(panel, selectedObject,
							36, lineIndex,
							quantity, true);
					}
				}
			} else if (e.getActionCommand().equals("MODEMENUREMOVEALLOBJECTS")) {
				// The remove-all dialog opens only when the panel has a selected indicator and its
				// controller has a main stock.
				if (panel.selectedIndicator != null
					&& panel.controller.mainStock != null) {
					context.removeAllDialog.showFor(panel);
				}
			}
		}
	}
}
