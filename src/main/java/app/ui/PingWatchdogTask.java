/*
 * Timer task that sets broker status -2 when the push connection is open and more than 10000 ms
 * have passed since the last ping.
 */
package app.ui;

import General.Broker;

import java.util.TimerTask;

final public class PingWatchdogTask extends TimerTask
    {
        public PingWatchdogTask(Broker broker)
        {
            this.broker = broker;
        }
        public void run()
        {
            if(broker.isPushOpened() && (System.currentTimeMillis() - broker.lastpingreceived) > 10000L)
            {
                broker.setStatus(-2); // no pings
            }
        }
        private Broker broker;
    }
