/*
 * Looks for the order whose id equals the given id and stores it in the caller's one-element
 * array. Each accepts method and isEnabled return true only while found[0] is still null, so the
 * walk can stop once the order is found.
 */
package app.ui;

import General.orders.Order;

final class OrderFinder extends OrderVisitor
{

	private final String id;
	private final Order[] found;
	
	OrderFinder(final AbstractPortfolioManager m ,final String id, final Order[] found)
	{
		super();
		this.id = id;
		this.found = found;
	}
	
	public boolean acceptsOrder(final Order order)
	{
		// equals is called on getId(), so an order with a null id throws here.
		if(order.getId().equals(id))
		{
			found[0]= order;
		}
		// Tested after the match, so the call that finds the order already answers false.
		if(found[0] == null)
		{
			return true ;
		}
		else
		{
			return false ;
		}
	}
	
	public boolean acceptsPortfolio(PortfolioManager portFolioManager)
	{
		if(found[0] == null)
  	    {
  	    	return true ;
  	    }
  	    else
  	    {
  	    	return false ;
  	    }
	}
	
	public boolean isEnabled()
	{
		if(found[0] == null)
  	    {
  	    	return true ;
  	    }
  	    else
  	    {
  	    	return false ;
  	    }
	}
	
	
	public boolean acceptsPosition(final Position pos)
	{
		if(found[0] == null)
  	    {
  	    	return true ;
  	    }
  	    else
  	    {
  	    	return false ;
  	    }
	}
	
	
	public boolean acceptsTransaction(final Transaction transaction)
	{
		if(found[0] == null)
  	    {
  	    	return true ;
  	    }
  	    else
  	    {
  	    	return false ;
  	    }
	}
}
