package app.ui;

/**
 * <code>PositionUpdater</code> stops the table following the positions of the account it leaves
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
	 * Every position is detached from the table, delayed ones included, and returning false keeps its orders
	 * from being visited.
	 */
	public final boolean acceptsPosition(Position p)
	{
		p.removePropertyChangeListener(owner);
		
		// no need to descend in order list
		return false;
	}
}
