/*
 * Dialog for changing an existing order. It stacks a quantity panel, an order-type panel, a
 * summary panel and a Validate/Cancel row in a GridBag layout, then loads the order into each
 * panel. The panels are created on demand by their getters and reused afterwards; the order-type
 * panel forwards its "price" property changes to the quantity panel. Validate checks the entered
 * numbers first. For an order whose status is not 18, it fills a clone and hands it to the
 * broker's validation frame; for status 18, the edits go into the given order itself.
 */
package app.ui;

import General.Broker;
import General.TextsManager;
import General.orders.Order;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.util.logging.Logger;

import javax.swing.JPanel;

public class OrderModificationFrame extends ManagedDialog implements
		ActionListener {

	private static Class orderModificationFrameClass;

	private static final Logger logger = Logger
			.getLogger((orderModificationFrameClass == null ? (orderModificationFrameClass = classForName("app.ui.OrderModificationFrame"))
					: orderModificationFrameClass).getName());

	private QuantityPanel quantityPanel;

	private OrderLimitPanel summaryPanel;

	private OrderTypePanel2 limitStopPanel;

	private Order order;

	private ImageButton validateButton;

	private ImageButton cancelButton;

	private JPanel buttonPanel;

	private final Broker broker;

	protected OrderModificationFrame(Broker broker, Order order) {
		super(broker.bourse, broker.bourse.frame, true, true);
		this.broker = broker;
		this.order = order;
		OrderModificationFrame self = this;
		self
				.setTitle(TextsManager
						.getString("order.ordermodificationframetitle"));
		this.setResizable(false);

		self.getContentPane().setLayout(new GridBagLayout());

		Container contentPane = this.getContentPane();
		QuantityPanel quantityPanel = this.getQuantityPanel();
		// Every block uses weights (1.0, 0.0) and horizontal fill, and differs only in the second
		// GridBagHelper argument, 1 to 4, in the order the blocks are added.
		GridBagHelper bagHelper = new GridBagHelper(1, 1).setWeights(1.0, 0.0);
		{
			int fill = GridBagConstraints.HORIZONTAL;
			GridBagHelper qualifiedBagHelper1 = bagHelper;
			qualifiedBagHelper1.fill = fill;
			bagHelper = qualifiedBagHelper1;
		}
		contentPane.add(quantityPanel, bagHelper);
		Container contentPane1 = this.getContentPane();
		OrderTypePanel2 limitStopPanel = this.getLimitStopPanel();
		bagHelper = new GridBagHelper(1, 2).setWeights(1.0, 0.0);
		{
			int fill = GridBagConstraints.HORIZONTAL;
			GridBagHelper qualifiedBagHelper1 = bagHelper;
			qualifiedBagHelper1.fill = fill;
			bagHelper = qualifiedBagHelper1;
		}
		contentPane1.add(limitStopPanel, bagHelper);
		Container contentPane2 = this.getContentPane();
		OrderLimitPanel summaryPanel = this.getSummaryPanel();
		bagHelper = new GridBagHelper(1, 3).setWeights(1.0, 0.0);
		{
			int fill = GridBagConstraints.HORIZONTAL;
			GridBagHelper qualifiedBagHelper1 = bagHelper;
			qualifiedBagHelper1.fill = fill;
			bagHelper = qualifiedBagHelper1;
		}
		contentPane2.add(summaryPanel, bagHelper);
		Container contentPane3 = this.getContentPane();
		OrderModificationFrame self1 = this;
		if (this.buttonPanel == null) {
			self1.buttonPanel = new JPanel();
			JPanel buttonPanel = self1.buttonPanel;
			OrderModificationFrame self2 = self1;
			if (self1.validateButton == null) {
				self2.validateButton = new ImageButton(TextsManager
						.getString("common.validatetitle"),
						self2.mainFrame);
				self2.validateButton
						.setActionCommand("MODEACTIONMODIFICATIONVALIDATE");
				// The dialog itself handles both buttons in actionPerformed, told apart by their
				// action commands.
				self2.validateButton.addActionListener(self2);
			}
			buttonPanel.add(self2.validateButton);
			buttonPanel = self1.buttonPanel;
			self2 = self1;
			if (self1.cancelButton == null) {
				self2.cancelButton = new ImageButton(TextsManager
						.getString("common.canceltitle"),
						self2.mainFrame);
				self2.cancelButton
						.setActionCommand("MODEACTIONMODIFICATIONCANCEL");
				self2.cancelButton.addActionListener(self2);
			}
			buttonPanel.add(self2.cancelButton);
		}
		JPanel buttonPanel = self1.buttonPanel;
		bagHelper = new GridBagHelper(1, 4).setWeights(1.0, 0.0);
		{
			int fill = GridBagConstraints.HORIZONTAL;
			GridBagHelper qualifiedBagHelper1 = bagHelper;
			qualifiedBagHelper1.fill = fill;
			bagHelper = qualifiedBagHelper1;
		}
		contentPane3.add(buttonPanel, bagHelper);
		OrderModificationFrame self2 = this;
		// The order is loaded into the panels only after all of them exist and are laid out.
		self2.getQuantityPanel().setOrder(order);
		self2.getSummaryPanel().updateFromOrder(order);
		self2.getLimitStopPanel().setOrder(order);
	}

	public void actionPerformed(ActionEvent event) {
		String actionCommand = event.getActionCommand();
		if (actionCommand
				.equals("MODEACTIONMODIFICATIONVALIDATE")) {
			this.validateAndSubmit(this.order);
		} else if (actionCommand
				.equals("MODEACTIONMODIFICATIONCANCEL")) {
			// Cancel just hides the dialog; nothing entered is applied.
			this.setVisible(false);
		}
	}

	private OrderLimitPanel getSummaryPanel() {
		if (this.summaryPanel == null) {
			this.summaryPanel = new OrderLimitPanel(this.broker);
		}
		return this.summaryPanel;
	}

	private QuantityPanel getQuantityPanel() {
		if (this.quantityPanel == null) {
			this.quantityPanel = new QuantityPanel(this.mainFrame, false);
			// A fresh quantity panel receives a "price" change from NaN to NaN before anything
			// else; later price changes come from the type panel through the listener added in
			// getLimitStopPanel.
			this.quantityPanel.propertyChange(new PropertyChangeEvent(this,
					"price", new Double(Double.NaN), new Double(Double.NaN)));
		}
		return this.quantityPanel;
	}

	private OrderTypePanel2 getLimitStopPanel() {
		if (this.limitStopPanel == null) {
			this.limitStopPanel = new OrderTypePanel2(this.broker, false);
			// Calling getQuantityPanel here creates the quantity panel first if needed, so the
			// registered listener is the same instance the dialog lays out.
			this.limitStopPanel.addPropertyChangeListener("price",
					this.getQuantityPanel());
		}
		return this.limitStopPanel;
	}

	/**
	 * Always returns null. A null order, or any field that readNumber rejects, ends the method
	 * early without hiding the dialog, so the user can correct the input.
	 */
	private Order validateAndSubmit(Order order) {
		OrderModificationFrame self = this;
		// Ensures the summary panel exists before the checks and the later applyValidity calls.
		self.getSummaryPanel();
		QuantityPanel qp = self.getQuantityPanel();
		boolean valid;
		if (order == null) {
			valid = false;
		} else {
			double[] quantite = new double[1], cash = new double[1];

			// With the cash radio selected, the quantity field must pass readNumber under both the
			// quantity title and the cash-defined title. Otherwise it must pass only under the
			// cash-defined title. && stops at the first failure.
			if (qp.cashRadio.isSelected()) {
				valid = ChartController.readNumber(quantite, qp.owner,
						qp.quantityField, false, false,
						TextsManager.getString("common.quantitytitle"))
						&& ChartController.readNumber(cash, qp.owner,
								qp.quantityField, false, false, TextsManager
										.getString("order.cashdefinedquantitytitle"));
			} else {
				valid = ChartController.readNumber(cash, qp.owner,
						qp.quantityField, false, false, TextsManager
								.getString("order.cashdefinedquantitytitle"));
			}
		}
		// Only the fields of the selected order type are checked; stop-limit needs both of its
		// fields to pass. If no type radio is selected, the earlier result stands.
		if (valid) {
			OrderTypePanel2 typePanel = self.getLimitStopPanel();
			if (typePanel.getLimitRadio().isSelected()) {
				valid = ChartController.readNumber(new double[1],
						typePanel.broker.bourse, typePanel.getLimitField(),
						false, false,
						TextsManager.getString("order.LIMordertype"));
			} else if (typePanel.getStopRadio().isSelected()) {
				valid = ChartController.readNumber(new double[1],
						typePanel.broker.bourse, typePanel.getStopField(),
						false, false,
						TextsManager.getString("order.STOPordertype"));
			} else if (typePanel.getStopLimitRadio().isSelected()) {
				valid = ChartController.readNumber(new double[1],
						typePanel.broker.bourse,
						typePanel.getStopLimitStopField(), false, false,
						TextsManager.getString("order.LIMordertype"))
						&& ChartController.readNumber(new double[1],
								typePanel.broker.bourse,
								typePanel.getStopLimitLimitField(), false,
								false, TextsManager
										.getString("order.STOPordertype"));
			}
		}
		if (!valid) {
			return null;
		}
		try {
			// Any status other than 18 goes through a clone that keeps the original id. The clone
			// is filled by the three panels in turn and passed to the validation frame with mode
			// 2.
			if (order.getStatus() != 18) {
				// get the new order values
				Order validationOrder = null;
				try {
					validationOrder = (Order) order.clone();
					validationOrder.setId(order.getId());
					validationOrder = self.getQuantityPanel().fillOrder(
							validationOrder);
					validationOrder = self.getLimitStopPanel().applyTo(
							validationOrder);
					validationOrder = self.getSummaryPanel().applyValidity(
							validationOrder);
					order.getBroker().getGuiManager()
							.showOrderValidationFrame(validationOrder, 2);
				} catch (CloneNotSupportedException e) {
					// A clone failure is only logged; the dialog is still hidden below.
					ErrorLog.logWarning(logger, e);
				}
			} else {
				// get current order and apply changes
				order = self.getQuantityPanel().fillOrder(order);
				order = self.getLimitStopPanel().applyTo(order);
				order = self.getSummaryPanel().applyValidity(order);
			}
		} catch (InputException e) {
			ErrorLog.logWarning(logger, e);
		}
		this.setVisible(false);
		return null;
	}

	/**
	 * Resolves a class by name for the static logger initializer, wrapping a lookup failure as
	 * NoClassDefFoundError.
	 */
	static Class classForName(String className) {
		try {
			return Class
					.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}
