/*
 * A toggleable window lists the broker's orders in four tabs that share one OrderListTable2 panel.
 * Switching tabs moves that panel into the selected tab and gives it the matching decorator. A
 * label shows the order manager's count, which is refreshed on construction, on tab change, on
 * each visited order item and on each order "status" change. restoreState reads the column layout,
 * sort, position, size, tab and visibility from settings keys that all start with a caller-given
 * prefix.
 */
package app.ui;

import General.Broker;
import General.TextsManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public final class OrdersFrame extends ToggleableFrame
	implements ActionListener, PropertyChangeListener, ChangeListener, PanelListener, DataVisitor, SelectionHandler
{
	public JTabbedPane tabs;
	/**
	 * One panel is shared by all tabs. A Swing component has only one parent, so stateChanged
	 * moves it into whichever tab is selected.
	 */
	OrderListTable2 ordersPanel;
	private JPanel allTab;
	private JPanel pendingTab;
	private JPanel executedTab;
	private JPanel rejectedTab;
	private JLabel countLabel;
	private Broker broker;
	/**
	 * Set by restoreState when the saved state says the window was shown, and cleared each time
	 * setVisible(true) is called.
	 */
	public boolean displayed;

	protected OrdersFrame(Broker broker, OrderListTable2 ordersPanel)
	{
		super(broker.bourse);
		setResizable(true);

		this.broker = broker;

		this.ordersPanel = ordersPanel;
		// The default decorator matches tab 0, which is selected when the tabs are built.
		this.ordersPanel.setDecoratorDefault(broker.getManager());

		setTitle(getName());

		getContentPane().setLayout(new BorderLayout());

		JLabel titleLabel = new JLabel(TextsManager.getString("order.pendingorderstitle") + " : ");
		this.countLabel = new JLabel();
		applyFontSize(this.countLabel, 2);

		// Action code 31 is the one searchIfNotEmpty handles by opening the cancel dialog.
		ToolbarButton cancelButton = new ToolbarButton(this.context, this, 31, null);
		ImageButton logButton = new ImageButton(TextsManager.getString("order.logframebuttontitle"), this.context);
		logButton.setActionCommand("MODEACTIONLOGFRAME");
		logButton.addActionListener(this);

		JPanel topPanel = new JPanel();
		topPanel.add(logButton);
		topPanel.add(titleLabel);
		topPanel.add(this.countLabel);
		topPanel.add(cancelButton);

		this.tabs = new ColoredTabbedPane(this.context.applet.lightMode);
		this.allTab = new JPanel(new BorderLayout());
		// Only the first tab gets the table here. The others stay empty until stateChanged moves
		// the table into them.
		this.allTab.add("Center", this.ordersPanel.getPanel());
		this.pendingTab = new JPanel(new BorderLayout());
		this.executedTab = new JPanel(new BorderLayout());
		this.rejectedTab = new JPanel(new BorderLayout());

		this.tabs.addTab(TextsManager.getString("order.allorderstab"), this.allTab);
		this.tabs.addTab(TextsManager.getString("order.pendingorderstab"), this.pendingTab);
		this.tabs.addTab(TextsManager.getString("order.executedorderstab"), this.executedTab);
		this.tabs.addTab(TextsManager.getString("order.rejectedorderstab"), this.rejectedTab);

		// Registered after the tabs are added, so the automatic selection of the first tab during
		// addTab does not call stateChanged.
		this.tabs.addChangeListener(this);

		getContentPane().add("North", topPanel);
		getContentPane().add("Center", this.tabs);

		validate();
		// A default size, which restoreState may replace.
		savedSize = new Dimension(600, 400);

		// Runs after the tabs exist, because refreshView reads the selected tab index.
		refreshView();

		// Registers as a DataVisitor of the order manager, which is how accept2 receives items.
		broker.getManager().addListener((DataVisitor) this);
	}

	public final String getName() {
		return TextsManager.getString("order.currentorderstitle");
	}

	public final int getDisplayOrder() {
		return 85;
	}

	private void refreshView() {
		this.countLabel.setText(String.valueOf(this.broker.getManager().getOrderCount()));

		// Tabs 0 to 3 map to the default, tree, grouped and alternate decorators. Any other index,
		// such as -1 with no tab selected, changes only the count.
		switch (this.tabs.getSelectedIndex())
		{
		case 0: 
			this.ordersPanel.setDecoratorDefault(this.broker.getManager());
			break;
		case 1: 
			this.ordersPanel.setDecoratorTree(this.broker.getManager());
			break;
		case 2: 
			this.ordersPanel.setDecoratorGrouped(this.broker.getManager());
			break;
		case 3: 
			this.ordersPanel.setDecoratorAlternate(this.broker.getManager());
		}
	}

	public final void setVisible(boolean visible)
	{
		// Showing the window clears the pending "show after restore" flag.
		if (visible) this.displayed = false;
		super.setVisible(visible);
	}

	public final void actionPerformed(ActionEvent event)
	{
		if (event.getActionCommand().equals("MODEACTIONLOGFRAME"))
			this.broker.getGuiManager().getOrderlogFrame().setVisible(true);
	}

	public final void restoreState(Hashtable settings, String prefix)
	{
		setVisible(false);

		// The column layout is restored only when all three keys are present.
		if ((settings.containsKey(prefix + "CURORDERSPOSITIONS")) && (settings.containsKey(prefix + "CURORDERSVISIBLE")) && (settings.containsKey(prefix + "CURORDERSWEIGHTS"))) {
			this.ordersPanel.loadLayout((String)settings.get(prefix + "CURORDERSPOSITIONS"), (String)settings.get(prefix + "CURORDERSVISIBLE"), (String)settings.get(prefix + "CURORDERSWEIGHTS"));
		}
		if ((settings.containsKey(prefix + "CURORDERSORDERCOL")) && (settings.containsKey(prefix + "CURORDERSORDERUP"))) {
			// The saved order column goes into selectedRow, and "t" under the up key sets
			// expanded. Any other text means false.
			this.ordersPanel.selectedRow = Integer.parseInt((String)settings.get(prefix + "CURORDERSORDERCOL"));
			this.ordersPanel.expanded = ((String)settings.get(prefix + "CURORDERSORDERUP")).equals("t");
		}

		if ((settings.containsKey(prefix + "CURORDERSLOCX")) && (settings.containsKey(prefix + "CURORDERSLOCY"))) {
			// Values go through Integer.parseInt, so a malformed number throws and stops the rest
			// of the restore.
			this.savedLocation = new Point(Integer.parseInt((String)settings.get(prefix + "CURORDERSLOCX")), Integer.parseInt((String)settings.get(prefix + "CURORDERSLOCY")));
		}

		if ((settings.containsKey(prefix + "CURORDERSWIDTH")) && (settings.containsKey(prefix + "CURORDERSHEIGHT"))) {
			this.savedSize = new Dimension(Integer.parseInt((String)settings.get(prefix + "CURORDERSWIDTH")), Integer.parseInt((String)settings.get(prefix + "CURORDERSHEIGHT")));
		}

		int tabIndex;
		if ((settings.containsKey(prefix + "CURORDERSTAB")) && 
			((tabIndex = Integer.parseInt((String)settings.get(prefix + "CURORDERSTAB"))) < this.tabs.getComponentCount())) {
			this.tabs.setSelectedIndex(tabIndex);
		}

		if ((settings.containsKey(prefix + "CURORDERSDISPLAYED")) && (((String)settings.get(prefix + "CURORDERSDISPLAYED")).equals("t"))) {
			this.displayed = true;

			// The window is shown at once only when the broker's status is 2. Either way,
			// displayed stays true.
			if (this.context.broker.getStatus() == 2)
				setVisible(true);
		}
		else
			this.displayed = false;
	}

	public final void stateChanged(ChangeEvent event)
	{
		JPanel selectedPanel;
		(selectedPanel = (JPanel)this.tabs.getSelectedComponent()).removeAll();
		selectedPanel.add("Center", this.ordersPanel.getPanel());
		refreshView();
	}

	public final void searchIfNotEmpty(int action, boolean selected) {
		switch (action) {
		case 31: 
			ListStack orders = new ListStack();
			// Collects orders into a list by visiting the manager, then hands the list to the
			// cancel dialog even when it is empty.
			new OrderCollector(this, orders).visitItem(broker.getManager());
			CancelOrdersDialog cancelDialog = 
				this.broker.getGuiManager().getCancelOrderFrame();
			orders.isEmpty();
			cancelDialog.showForOrders(orders, this.broker);
		}
	}

	public final void onSelect(AccountUpdateEvent entry)
	{
	}

	public final void onSelect(Account portfolio)
	{
	}

	public final void accept2(PositionOrderItem item)
	{
		this.countLabel.setText(String.valueOf(this.broker.getManager().getOrderCount()));

		// Only item types 0 and 1 are watched. Removing before adding means repeated visits of the
		// same order never register this frame twice.
		if ((item.type == 0) || (item.type == 1)) {		
			item.order.removePropertyChangeListener("status", this);
			item.order.addPropertyChangeListener("status", this);
		}
	}

	public final void propertyChange(PropertyChangeEvent event)
	{
		// Any status change recounts the orders rather than adjusting the count.
		this.countLabel.setText(String.valueOf(this.broker.getManager().getOrderCount()));
	}
}
