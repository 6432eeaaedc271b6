package app.ui;

/**
 * <code>PositionUpdater</code> updates price & other information for every collected reference
 */
final class PositionUpdater extends OrderVisitor
{
	/** owning table */
	private final PortfolioTable owner;
	
	/**
	 * Constructor
	 * 
	 * @param owner the table owning this lister
	 */
	PositionUpdater(PortfolioTable owner)
	{
		super();
		
		// init
		this.owner=owner;
	}
	
	/**
	 * Every position is refreshed, delayed ones included, and returning false keeps its orders
	 * from being visited.
	 */
	public final boolean acceptsPosition(Position p)
	{
		p.refreshIn(owner);
		
		// no need to descend in order list
		return false;
	}
}
