/*
 * Runs the portfolio table model's refresh as a Runnable task.
 */
package app.ui;

final class RefreshTask3 implements Runnable
{
	private final PortfolioTableModel model;
	
	RefreshTask3(PortfolioTableModel apt)
	{
		this.model = apt;
	}
	
	@Override
  public final void run()
	{
		this.model.refresh();
	}
}
