package app.ui;

import General.orders.Order;

/**
 * <code>OrderValidationListener</code> updates a table to reflect changes due
 * to new orders
 */
final class OrderValidationListener implements Refreshable
{
	/** the table owning this listener */
	private final PortfolioTable owner;
	
	/**
	 * Constructor
	 * 
	 * @param p owner
	 */
	OrderValidationListener(PortfolioTable p)
	{
		// init
		owner=p;
	}
	
	/**
	 * A cancelled order needs no table change.
	 */
	public void refresh()
	{
		// no action needed if the order is canceled
	}
	
	/**
	 * Update when the order is validated
	 * 
	 * @param i related instrument
	 */
	public void process(Instrument2 i)
	{
		try
		{
			Position pos;
			// The position is looked up by the instrument's isin, and its order is passed to the
			// validation frame.
			Order od=(pos=owner.getAccount().getPosition(i.isin)).createOrder();
			
			// display the validation frame
			owner.countVisibleColumns().getGuiManager().showOrderValidationFrame(od,0);
		}
		catch(InputException e)
		{
			// On an InputException the warning is logged and no validation frame is shown.
			ErrorLog.logWarning(PortfolioTable.getLogger(),e);
		}
	}
}
