package app.ui;

import General.Broker;
import General.TextsManager;
import General.orders.Order;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JLabel;

/**
 * Editor panel for one Portfolio. It listens only to that portfolio's "name" property so the title
 * label follows renames.
 */
public final class PortfolioPanel2 extends ObjectEditorPanel implements ActionListener, PropertyChangeListener, PanelListener
{
	private Account portfolio;

	public Account getItem()
	{
		return portfolio;
	}

	public void addItem(Account k)
	{
		((ListStack) null).add(k);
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
		if (portfolio != null)
		{
			((ModeActionDialog) null).setVisible(false);
			((OrderDialog) null).populate(portfolio, instrument, order, false, 0);
		}
	}

	/**
	 * Accepts null, which clears the label. A non-null argument must be a Portfolio, or the cast
	 * throws ClassCastException.
	 */
	public void loadItem(Account k)
	{
		// The listener comes off the old portfolio before the field is replaced, so name changes
		// from a portfolio no longer shown never reach this panel.
		if (portfolio != null)
			portfolio.removeNamedPropertyListener("name", this);
		portfolio = (Account) k;
		if (portfolio != null)
		{
			portfolio.addNamedPropertyListener("name", this);
			((JLabel) null).setText(portfolio.name);
		}
		else
			((JLabel) null).setText("");
		validate();
		((PortfolioTable) null).setAccount(k);
		reset();
	}

	public void setFont(Font font)
	{
		super.setFont(font);
	}

	public void reset()
	{
		((PortfolioTableModel) null).invalidate();
		validate();
	}

	public void onSelect(Account k)
	{
		loadItem(k);
	}

	public void onSelect(AccountUpdateEvent r)
	{
		((ListStack) null).clear();
		((ListStack) null).addAll(((Broker) null).getManager().getAccounts());
	}

	public void actionPerformed(ActionEvent e)
	{
		// Commands are matched by exact string, and an unrecognised command does nothing.
		if (e.getActionCommand().equals("MODEACTIONPORTFOLIOORDER"))
			apply(null, null, false, 0.0);
		else if (e.getActionCommand().equals("MODEACTIONPORTFOLIOORDERSLIST"))
		{
			if (portfolio != null)
			{
				// A local reference keeps the whole dialog set-up on one portfolio even if
				// loadItem replaces the field meanwhile.
				Account portfolioCopy = portfolio;
				((ModeActionDialog) null).setTitle(TextsManager.getString("common.orderslisttitle") + " - " + portfolioCopy.name);
				((OrderListTable) null).tradeController = this;
				ListStack longOrders = new ListStack();
				portfolioCopy.accept(new OrderCollector2((ModeActionDialog) null, longOrders));
				((OrderListTable) null).setItems(longOrders);
				((JLabel) null).setForeground(portfolioCopy.getOpenPositions() >= 0 ? GridTable.BORDER_COLOR : GridTable.TEXT_COLOR);
				((JLabel) null).setText(NumberFormatter.formatValue(portfolioCopy.getOpenPositions(), 2, true, false, false));
				((ModeActionDialog) null).setVisible(true);
			}
		}
		else if (e.getActionCommand().equals("MODEACTIONPORTFOLIOCASHLIST"))
		{
			if (portfolio != null)
				((CashHistoryFrame) null).showOrder(portfolio);
		}
		else if (e.getActionCommand().equals("MODEACTIONPORTFOLIOCREATE"))
			((PortfolioDialog) null).showDialog(this, null);
		else if (e.getActionCommand().equals("MODEACTIONPORTFOLIOMODIFY"))
		{
			if (portfolio != null)
				((PortfolioDialog) null).showDialog(this, portfolio);
		}
		else if (e.getActionCommand().equals("MODEACTIONPORTFOLIODELETE"))
		{
			if (portfolio != null)
			{
				((PortfolioRemoveDialog) null).portfolioController = portfolio;
				((JLabel) null).setText(TextsManager.getString("common.HelpRemovePortfolioMessage") + " : " + portfolio.name);
				((PortfolioRemoveDialog) null).setVisible(true);
			}
		}
	}

	/**
	 * This fires only for the loaded portfolio's "name", since loadItem unregisters the previous
	 * one.
	 */
	public void propertyChange(PropertyChangeEvent evt)
	{
		((JLabel) null).setText(portfolio.name);
	}


}
