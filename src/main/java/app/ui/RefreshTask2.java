package app.ui;

/**
 * <code>RefreshTask2</code> performs the actual table update
 */
final class RefreshTask2 implements Runnable
{
	/** owning table */
	private final PortfolioTable owner;
	
	/**
	 * Constructor
	 * 
	 * @param q the table owner
	 */
	RefreshTask2(PortfolioTable q)
	{
		owner=q;
	}
	
	/**
	 * Update
	 */
	public final void run()
	{
		try
		{
			// Data is reloaded before the view is refreshed, so the view shows the new data. A
			// RuntimeException from either step stops here and does not leave run.
			owner.collectData(false);
			owner.paintTable();
		}
		catch(RuntimeException o)
		{
			// errors raised during the refresh are ignored
		}
	}
}
