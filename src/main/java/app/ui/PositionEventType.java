/*
 * Holds one backtest position event with its time, price, stop value, size, type code and index.
 * getTitle maps type codes 0 to 5 to a localized title for entry, exit, stop loss, profit stop,
 * trailing stop or inactivity stop.
 */
package app.ui;

import General.TextsManager;

public final class PositionEventType
{
	public long time;
	public float price;
	public float stopValue;
	public int size;
	public int type;
	public int index;

	public final String getTitle()
	{
		String title = "";

		// Any other type code gives an empty title.
		switch (type)
		{
			case 0: 
				title = TextsManager.getString("backtest.enterpositiontitle");
				break;
			case 1: 
				title = TextsManager.getString("backtest.exitpositiontitle");
				break;
			case 2: 
				title = TextsManager.getString("backtest.stoplosstitle");
				break;
			case 3: 
				title = TextsManager.getString("backtest.profitstoptitle");
				break;
			case 4: 
				title = TextsManager.getString("backtest.trailingstoptitle");
				break;
			case 5: 
				title = TextsManager.getString("backtest.inactivitystoptitle");
		}

		return title;
	}
}
