package app.ui;

import java.util.Hashtable;
import java.util.logging.Level;

/**
 * Reconnect loop for the push channel. Each pass starts an alert sync task, opens the connection,
 * then cleans up when it ends.
 */
final class PushThread extends Thread
{
	private final DataFetcher owner;

	PushThread(DataFetcher app)
	{
		this.owner = app;
	}

	@Override
  public final void run()
	{
		while (!DataFetcher.getContext(this.owner).pushConnection.stopped)
		{
			try
			{
				DataFetcher.setPushTask(this.owner, new AlertSyncThread(DataFetcher.getContext(this.owner)));

				AlertSyncThread task = DataFetcher.getPushTask(this.owner);
				task.targetValues = new Hashtable();
				task.targetValues.put("0", task.owner.pushConnection.sessionId);
				task.state = 2;
				task.start();

				// Once open returns or throws, the cleanup below runs and the loop tries again.
				DataFetcher.getContext(this.owner).pushConnection.open(DataFetcher.getContext(this.owner),
						"http://push.example:80/push/applet_push.cgi");
			}
			catch (Exception e)
			{
				// The message is logged as a warning; the full stack trace is logged only at FINE.
				String errMsg = "End of Push : " + e.getMessage();
				DataFetcher.getLogger().warning(errMsg);
				DataFetcher.getLogger().log(Level.FINE, errMsg, e);
			}
			
			if(DataFetcher.getLogger().isLoggable(Level.INFO))
			{
				DataFetcher.getLogger().info("PUSH closed");
			}
			
			DataFetcher.getContext(this.owner).pushConnection.parameters = new Hashtable();
			DataFetcher.getContext(this.owner).pushConnection.parameters.put("0", String.valueOf(1));

			// Pulizia delle richieste
			this.owner.context.setPushModeConnected(false);
			for (int i = 0; i < this.owner.context.pendingItems.size(); i++)
			{
				((Instrument2)this.owner.context.pendingItems.get(i)).releaseFrom(0, this.owner.context.pendingItems);
			}
			// Each list is cleared after its loop, whatever the release calls did to it.
			this.owner.context.pendingItems.clear();
			for (int i = 0; i < this.owner.context.pendingChartData.size(); i++)
			{
				((SeriesCache)((IndicatorBase2)this.owner.context.pendingChartData.get(i)).logic).removeUnfinished(0, this.owner.context.pendingChartData);
			}
			this.owner.context.pendingChartData.clear();
			for (int i = 0; i < this.owner.context.pendingTicks.size(); i++)
			{
				((TickBuffer)this.owner.context.pendingTicks.get(i)).removeFromList(0, this.owner.context.pendingTicks);
			}
			this.owner.context.pendingTicks.clear();
			if (DataFetcher.getPushTask(this.owner) != null)
			{
				DataFetcher.getPushTask(this.owner).stopped = true;
				DataFetcher.getPushTask(this.owner).interrupt();
			}
			
			// Waits 10 s between attempts. An interrupt only cuts the wait short before the
			// stopped flag is checked again.
			if (!DataFetcher.getContext(this.owner).pushConnection.stopped)
			{
				try
				{
					sleep(10000L);
				}
				catch (InterruptedException ex)
				{
					
				}
			}

		}
	}
	
}
