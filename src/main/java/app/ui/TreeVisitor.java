package app.ui;

final class TreeVisitor extends OrderVisitor
{
	private final PortfolioTableModel model;
	
	TreeVisitor(PortfolioTableModel apt)
	{
		this.model = apt;
	}
	
	@Override
  public final boolean visit(Position position)
	{
		position.accept(this.model);
		// Passes each position to the model and always returns false.
		return false;
	}
}
