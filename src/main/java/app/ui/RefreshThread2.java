/*
 * Re-evaluates the application's alerts on a background thread, every 10 seconds or sooner when
 * woken, and then refreshes the alerts dialog table. stopRefresh ends the loop after the current
 * wait or pass.
 */
package app.ui;

import java.util.logging.Logger;

public final class RefreshThread2 extends Thread
{
    private static final Logger logger = Logger.getLogger(RefreshThread2.class.getName());
    private ChartController app;
    private boolean stopped;

    public RefreshThread2(ChartController chartController)
    {
        this.app = chartController;
        this.stopped = false;
    }

    public final void wake()
    {
        synchronized (this)
        {
            notify();
        }
    }

    public final void stopRefresh()
    {
        synchronized (this)
        {
            if (!this.stopped)
            {
                // The flag is set under the monitor the loop waits on, so the notify ends a wait
                // that is in progress.
                this.stopped = true;
                notify();
            }
        }
    }

    public final void run()
    {
        while (!this.stopped)
        {
            try
            {
                synchronized (this)
                {
                    wait(10000L);
                }
            }
            catch (InterruptedException ie)
            {
            }
            // When stopped, or when there are no alerts, both the pass and the table refresh are
            // skipped.
            if ((this.stopped) || (this.app.alerts.size() <= 0)) {
                continue;
            }
            // Evaluation holds the Alert.class lock. An exception stops the rest of the pass and
            // is logged, and the table is still refreshed afterwards.
            synchronized (Alert.class)
            {
                try
                {
                    for (int i = 0; i < this.app.alerts.size(); i++)
                    {
                        Alert alert = (Alert)this.app.alerts.get(i);
                        if (!alert.disabled) {
                            alert.evaluate();
                        }
                    }
                }
                catch (Exception e)
                {
                    ErrorLog.logWarning(logger, "", e);
                }
            }
            ((AlertsDialog) this.app.alertsDialog).refreshTable();
        }
    }
}
