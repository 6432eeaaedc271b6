/*
 * Counts open positions into the caller's one-element array and always answers false from
 * acceptsPosition.
 */
package app.ui;

final class ActiveCounter extends OrderVisitor {

	private final int[] counter ;
	
	ActiveCounter(final AbstractPortfolioManager m , final int[] counter)
	{
		super();
		this.counter = counter ;
	}
	
	
	
	public boolean acceptsPosition(final Position selected)
	{
		if(selected.isOpen())
		{
			counter[0] = counter[0] + 1 ;
		}
		return false;
	}
}
