/*
 * Adds each visited position to the portfolio table model, always answering false from
 * acceptsPosition.
 */
package app.ui;

final class TreeVisitor extends OrderVisitor
{
	private final PortfolioTableModel model;
	
	TreeVisitor(PortfolioTableModel apt)
	{
		this.model = apt;
	}
	
	@Override
  public final boolean acceptsPosition(Position position)
	{
		this.model.addPosition(position);
		return false;
	}
}
