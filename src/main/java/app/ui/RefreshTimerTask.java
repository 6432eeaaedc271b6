package app.ui;

import java.util.TimerTask;

/**
 * Debounces chart refreshes: events mark a refresh as pending, and each periodic run fires it only
 * after 800ms with no new event.
 */
public final class RefreshTimerTask extends TimerTask {

   // true while an event waits for a refresh
   private boolean pending;
   // true once a refresh has been triggered
   public boolean active;
   private boolean paused;
   // time of the last received event
   private long lastEventTime;
   // reference to owner
   private ChartController host;

   public RefreshTimerTask(ChartController owner) {
      host=owner;
      lastEventTime=0;
      pending=false;
      paused=false;
      active=false;
   }

   public final void update(int x,int y) {
      // each event restarts the delay before the next refresh
      paused=false;
      lastEventTime=System.currentTimeMillis();
      pending=true;
      active=false;
   }

   /**
    * A lastEventTime of 0 means no event yet. Nothing happens until host.dataReady is set.
    */
   public final void run() {
      // refresh once no event has been received for 800ms
      if((System.currentTimeMillis()-lastEventTime)>800 && lastEventTime!=0 && host.dataReady!=null) {
         // in that case we refresh
         if(pending) {
            active=true;
            host.updateChartsWithData();
         }
         // in all cases the event is consumed
         lastEventTime=System.currentTimeMillis();
         // Resetting the time and clearing pending makes one refresh per burst of events; the next
         // one needs a new onEvent.
         pending=false;
      }
   }
}
