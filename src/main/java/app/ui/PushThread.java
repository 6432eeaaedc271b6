/*
 * Keeps a push connection alive until the data source is stopped. Each round starts a fresh
 * AlertSyncThread in state 2, carrying the data source's pushVersion under key "0", then blocks in
 * receivePushData against the server's push script. When that returns or throws, the round resets
 * pushParams and marks push mode disconnected. It then releases and clears every instrument,
 * indicator and tick listener and stops the sync task. Unless the source has stopped, it waits ten
 * seconds before reconnecting.
 */
package app.ui;

import java.util.Hashtable;
import java.util.logging.Level;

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
		while (!DataFetcher.getContext(this.owner).dataSource.stopped)
		{
			try
			{
				DataFetcher.setPushTask(this.owner, new AlertSyncThread(DataFetcher.getContext(this.owner)));

				AlertSyncThread task = DataFetcher.getPushTask(this.owner);
				task.targetValues = new Hashtable();
				task.targetValues.put("0", task.owner.dataSource.pushVersion);
				task.state = 2;
				task.start();

				DataFetcher.getContext(this.owner).dataSource.receivePushData(DataFetcher.getContext(this.owner),
						"http://" + ChartDefaults.serverHost + "/push/applet_push.cgi");
			}
			catch (Exception e)
			{
				// A dropped or failed connection is only logged, and the cleanup below runs after
				// either outcome.
				String errMsg = "End of Push : " + e.getMessage();
				DataFetcher.getLog().warning(errMsg);
				DataFetcher.getLog().log(Level.FINE, errMsg, e);
			}
			
			if(DataFetcher.getLog().isLoggable(Level.INFO))
			{
				DataFetcher.getLog().info("PUSH closed");
			}
			
			DataFetcher.getContext(this.owner).dataSource.pushParams = new Hashtable();
			DataFetcher.getContext(this.owner).dataSource.pushParams.put("0", String.valueOf(1));

			// Pulizia delle richieste
			this.owner.owner.setPushModeConnected(false);
			for (int i = 0; i < this.owner.owner.instrumentListeners.size(); i++)
			{
				((Instrument2)this.owner.owner.instrumentListeners.get(i)).releaseFrom(0, this.owner.owner.instrumentListeners);
			}
			this.owner.owner.instrumentListeners.clear();
			for (int i = 0; i < this.owner.owner.indicatorListeners.size(); i++)
			{
				((SeriesCache)((IndicatorBase2)this.owner.owner.indicatorListeners.get(i)).logic).removeUnfinished(0, this.owner.owner.indicatorListeners);
			}
			this.owner.owner.indicatorListeners.clear();
			for (int i = 0; i < this.owner.owner.tickListeners.size(); i++)
			{
				((TickBuffer)this.owner.owner.tickListeners.get(i)).removeFromList(0, this.owner.owner.tickListeners);
			}
			this.owner.owner.tickListeners.clear();
			if (DataFetcher.getPushTask(this.owner) != null)
			{
				DataFetcher.getPushTask(this.owner).stopped = true;
				DataFetcher.getPushTask(this.owner).interrupt();
			}
			
			if (!DataFetcher.getContext(this.owner).dataSource.stopped)
			{
				try
				{
					// An interrupt only cuts the wait short; the loop condition then decides
					// whether to reconnect.
					sleep(10000L);
				}
				catch (InterruptedException ex)
				{
					
				}
			}

		}
	}
	
}
