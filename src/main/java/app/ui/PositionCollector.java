package app.ui;

/**
 * <code>PositionCollector</code> collects all positions before populating the
 * table
 */
final class PositionCollector extends OrderVisitor
{
	/** The active positions collected */
	private final ListStack collected;
	
	/** the table owning this collector */
	private final PortfolioTable owner;
	
	/**
	 * Constructor
	 * 
	 * @param owner the table
	 * @param positions the list of collected lines
	 */
	PositionCollector(PortfolioTable owner, ListStack positions)
	{
		// run super constructor
		super();
		
		// init
		this.owner=owner;
		collected=positions;
	}
	
	/**
	 * Delayed positions are neither collected nor attached. Every other position is attached to
	 * the table, but only one with a non-zero quantity is collected.
	 */
	public boolean acceptsPosition(Position pos)
	{
		// ignore delayed positions
		if(!(pos instanceof DelayedPosition))
		{
			// only positions with a quantity are collected
			if(pos.quantity!=0.0)
			{
				collected.add(pos);
			}
			pos.removePropertyChangeListener(owner);
			pos.addPropertyChangeListener(owner);
		}
		
		// do not enumerate order
		return false;
	}
}
