/*
 * Waits on its own monitor for up to the timeout plus 2 seconds. Calling wakeUp notifies it and
 * ends the wait early. If more than timeoutMillis has passed by the time it resumes, it sets
 * app.feedTimeoutReported; an interrupt ends the thread without setting it.
 */
package app.ui;

public final class SessionTimeoutThread extends Thread {

   private static long timeoutMillis = 20000L;
   private ServerDataLoader tickDataLoader;
   private ChartController app;


   public SessionTimeoutThread(ChartController app, ServerDataLoader tickDataLoader) {
      this.tickDataLoader = tickDataLoader;
      this.app = app;
   }

   public final void wakeUp() {
      synchronized(this) {
         this.notify();
      }
   }

   public final void run() {
      long startTime = System.currentTimeMillis();

      // Returns early when wakeUp() is called before the timeout
      try {
         synchronized(this) {
            this.wait(timeoutMillis + 2000L);
         }
      } catch(InterruptedException e) {
         return;
      }

      // Woken after 5 seconds, 5000 is not over 20000 and nothing happens. Left alone, the wait
      // ends near 22000, which sets the flag.
      if(System.currentTimeMillis() - startTime > timeoutMillis) {
         if(!this.app.feedTimeoutReported) {
            for(int i = 0; i < this.tickDataLoader.lineListeners.size(); ++i) {
               this.tickDataLoader.lineListeners.get(i);
            }
         }

         this.app.feedTimeoutReported = true;
      }

   }
}
