/*
 * Timer task that runs only while connectionState is positive and at least 600000 ms (ten minutes)
 * have passed since lastKeepAliveTime. It then stamps the current time first and starts a new
 * command with state 15.
 */
package app.ui;

import java.util.TimerTask;

public final class KeepAliveTask extends TimerTask
{
    private ChartController app;
    
    public KeepAliveTask(final ChartController app) {
        super();
        this.app = app;
    }
    
    public final void run() {
        if (this.app.connectionState > 0 && System.currentTimeMillis() - this.app.lastKeepAliveTime >= 600000L) {
            this.app.lastKeepAliveTime = System.currentTimeMillis();
            final BackgroundIndicator createCommand;
            (createCommand = this.app.createCommand()).state = 15;
            createCommand.start();
        }
    }
}
