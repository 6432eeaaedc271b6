/*
 * Shows a broker's portfolios and handles the actions on them. The constructor builds the north
 * area, with the title, one button per command and the general table, and puts the positions table
 * in the centre. It then registers with the broker's manager and loads the selected account.
 * loadItem is the single place where the shown portfolio changes. It moves the name listener,
 * retitles the panel and refreshes both tables. actionPerformed routes each button's command
 * string to a dialog, and every command except create needs a loaded portfolio.
 */
package app.ui;

import General.Broker;
import General.TextsManager;
import General.orders.Order;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

public final class PortfolioPanel2 extends ObjectEditorPanel implements ActionListener, PropertyChangeListener, PanelListener
{
	/**
	 * The loaded account; it is null when none is selected.
	 */
	private Account portfolio;
	private final Broker broker;
	/**
	 * Accounts known to the panel; onSelect(AccountUpdateEvent) refills it from the manager.
	 */
	private final ListStack items = new ListStack();
	private final JLabel titleLabel = new JLabel();
	private final JLabel profitLabel = new JLabel();
	private final PortfolioTable portfolioTable;
	private final PortfolioTableModel generalTable;
	private final ModeActionDialog ordersDialog;
	private final OrderListTable ordersTable;
	private final OrderDialog orderDialog;
	private final CashHistoryFrame cashFrame;
	private final PortfolioDialog portfolioDialog;
	private final PortfolioRemoveDialog removeDialog;

	/**
	 * The virtual portfolios of a broker: a title, the buttons that create, modify and delete a
	 * portfolio and enter an operation, the general table of all portfolios and the positions of
	 * the loaded one.
	 */
	public PortfolioPanel2(ChartController app, Broker broker)
	{
		this.broker = broker;
		portfolioTable = broker.getGuiManager().createPortfolioTable();
		generalTable = broker.getGuiManager().createPortfolioGeneralTable(this);
		generalTable.setPortfolio(broker.getManager());
		ordersDialog = new ModeActionDialog(app);
		ordersTable = new OrderListTable(app, true, broker);
		JPanel profitPanel = new JPanel();
		profitPanel.add(new JLabel(TextsManager.getString("common.ProfitListtitle") + " :"));
		profitPanel.add(profitLabel);
		// The orders dialog shows the profit line above the order list.
		ordersDialog.getContentPane().add("North", profitPanel);
		ordersDialog.getContentPane().add("Center", ordersTable.getPanel());
		orderDialog = new OrderDialog(app);
		cashFrame = new CashHistoryFrame(app);
		portfolioDialog = new PortfolioDialog(app);
		removeDialog = new PortfolioRemoveDialog(app);
		JPanel buttons = new JPanel();
		// Each row pairs an action command with a text key; actionPerformed matches the command
		// strings, so a row and its branch must change together.
		String[][] commands = {{"MODEACTIONPORTFOLIOCREATE", "common.createtitle"}, {"MODEACTIONPORTFOLIOMODIFY", "common.modifytitle"},
				{"MODEACTIONPORTFOLIODELETE", "common.deletetitle"}, {"MODEACTIONPORTFOLIOORDER", "common.orderframetitle"},
				{"MODEACTIONPORTFOLIOORDERSLIST", "common.orderslisttitle"}, {"MODEACTIONPORTFOLIOCASHLIST", "common.cashtitle"}};
		for (int i = 0; i < commands.length; i++)
		{
			ImageButton button = new ImageButton(TextsManager.getString(commands[i][1]), app);
			button.setActionCommand(commands[i][0]);
			button.addActionListener(this);
			buttons.add(button);
		}
		setLayout(new BorderLayout());
		JPanel north = new JPanel(new BorderLayout());
		north.add("North", titleLabel);
		north.add("Center", buttons);
		north.add("South", generalTable.getPanel());
		add("North", north);
		add("Center", portfolioTable.getPanel());
		// Registers before the first load so that later selections and updates from the manager
		// reach this panel.
		broker.getManager().addListener(this);
		onSelect((AccountUpdateEvent) null);
		loadItem(broker.getManager().getSelectedAccount());
	}

	public void setItem(Account k)
	{
		// Only appends to items; the shown portfolio changes only through loadItem.
		items.add(k);
	}

	public Account getItem()
	{
		return portfolio;
	}

	public void addItem(Account k)
	{
		items.add(k);
	}

	public String getName()
	{
		return TextsManager.getString("common.fakeportfoliopaneltitle");
	}

	public boolean hasChanges()
	{
		return false;
	}

	public void apply(Instrument2 instrument, Order order, boolean target, double maxRisk)
	{
		// Does nothing without a loaded portfolio; otherwise it closes the orders list and fills
		// the order dialog for that portfolio.
		if (portfolio != null)
		{
			ordersDialog.setVisible(false);
			orderDialog.populate(portfolio, instrument, order, false, 0);
		}
	}

	public void loadItem(Account k)
	{
		// The name listener is moved from the old account to the new one, so only the shown
		// account's renames update the title.
		if (portfolio != null)
			portfolio.removeNamedPropertyListener("name", this);
		portfolio = (Account) k;
		if (portfolio != null)
		{
			portfolio.addNamedPropertyListener("name", this);
			titleLabel.setText(portfolio.name);
		}
		else
			titleLabel.setText("");
		validate();
		// The positions table receives the account even when it is null.
		portfolioTable.setAccount(k);
		reset();
	}

	public void setFont(Font font)
	{
		super.setFont(font);
	}

	public void reset()
	{
		// Invalidates the general table and re-lays out the panel.
		generalTable.invalidate();
		validate();
	}

	public void onSelect(Account k)
	{
		loadItem(k);
	}

	public void onSelect(AccountUpdateEvent r)
	{
		// Rebuilds items from scratch so that removed accounts disappear.
		items.clear();
		items.addAll(broker.getManager().getAccounts());
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getActionCommand().equals("MODEACTIONPORTFOLIOORDER"))
			apply(null, null, false, 0.0);
		else if (e.getActionCommand().equals("MODEACTIONPORTFOLIOORDERSLIST"))
		{
			if (portfolio != null)
			{
				// Keeps a local reference so the whole dialog is filled from one account.
				Account portfolioCopy = portfolio;
				ordersDialog.setTitle(TextsManager.getString("common.orderslisttitle") + " - " + portfolioCopy.name);
				ordersTable.tradeController = this;
				ListStack longOrders = new ListStack();
				// OrderCollector2 visits the account and fills longOrders, which become the table
				// rows.
				portfolioCopy.accept(new OrderCollector2(ordersDialog, longOrders));
				ordersTable.setRows(longOrders);
				// This requires the portfolio to be a StockPortfolio. The value uses BORDER_COLOR
				// when it is zero or positive and TEXT_COLOR when negative, and it is shown with 2
				// decimals.
				profitLabel.setForeground(((StockPortfolio) portfolioCopy).getOpenPositions() >= 0 ? GridTable.BORDER_COLOR : GridTable.TEXT_COLOR);
				profitLabel.setText(NumberFormatter.formatValue(((StockPortfolio) portfolioCopy).getOpenPositions(), 2, true, false, false));
				// Packing before showing sizes the dialog to its current rows.
				ordersDialog.pack();
				ordersDialog.setVisible(true);
			}
		}
		else if (e.getActionCommand().equals("MODEACTIONPORTFOLIOCASHLIST"))
		{
			if (portfolio != null)
				cashFrame.showOrder(portfolio);
		}
		else if (e.getActionCommand().equals("MODEACTIONPORTFOLIOCREATE"))
			portfolioDialog.showDialog(this, null);
		else if (e.getActionCommand().equals("MODEACTIONPORTFOLIOMODIFY"))
		{
			if (portfolio != null)
				portfolioDialog.showDialog(this, portfolio);
		}
		else if (e.getActionCommand().equals("MODEACTIONPORTFOLIODELETE"))
		{
			if (portfolio != null)
			{
				// This only prepares and shows the confirmation, and the dialog receives the
				// account to act on.
				removeDialog.portfolioController = portfolio;
				removeDialog.messageLabel.setText(TextsManager.getString("common.HelpRemovePortfolioMessage") + " : " + portfolio.name);
				removeDialog.confirmDialog.pack();
				removeDialog.confirmDialog.setVisible(true);
			}
		}
	}

	public void propertyChange(PropertyChangeEvent evt)
	{
		// Only reached for "name" changes on the loaded account, because loadItem registers for
		// that property alone.
		titleLabel.setText(portfolio.name);
	}


}
