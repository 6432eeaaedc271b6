package app.ui;

import RalviDor.RalviDor_2;

import java.util.TimerTask;

/**
 * <code>RalviDorTask</code> timer task refreshing PRT lines
 */
public final class RalviDorTask extends TimerTask
{
	/** the lines to refresh */
	private RalviDor_2 target;
	
	/**
	 * Constructor.
	 *
	 * @param  target the lines to refresh
	 */
	public RalviDorTask(RalviDor_2 target)
	{
		super();
		
		// set the target
		this.target=target;
	}

	/**
	 * Perform the real refresh
	 */
	public final void run()
	{
		// This runs on the timer's thread; an exception escaping here stops the java.util.Timer
		// running this task.
		target.loadAllLines();
	}
}
