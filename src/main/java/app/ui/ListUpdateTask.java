/*
 * Loads every account of the model as rows, appending one SumPortfolio over all the accounts when
 * there are at least two.
 */
package app.ui;

import java.util.ArrayList;

final class ListUpdateTask implements Runnable
{

	private final PortfolioTableModel model;
	
	ListUpdateTask(PortfolioTableModel apt)
	{
		this.model = apt;
	}
	
	@Override
  public final void run()
	{
		ArrayList localArrayList = new ArrayList();
		localArrayList.addAll(this.model.getAccounts());
		if (localArrayList.size() > 1)
		{
			SumPortfolio portafoglio = new SumPortfolio(this.model.getManager(), this.model.getAccounts());
			localArrayList.add(portafoglio);
		}
		this.model.addRows(localArrayList);
	}
}
