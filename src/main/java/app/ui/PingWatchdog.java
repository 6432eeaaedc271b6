/*
 * Timer task that closes the watched input stream once more than 20 seconds have passed since
 * lastPing; callers set input and keep lastPing current in milliseconds.
 */
package app.ui;

import java.io.InputStream;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class PingWatchdog extends TimerTask {

  private static final Logger LOG = Logger.getLogger(PingWatchdog.class.getName());

  public InputStream input;
  /**
   * Starts at 0, so a check that finds input set before any ping closes it at once.
   */
  public long lastPing;

  /**
   * Closes the input when no ping was received for more than 20 seconds
   */
  public final void run() {
    if (input != null) {
      long l = System.currentTimeMillis();
      if (l - lastPing > 20000) {
        try {
          if (LOG.isLoggable(Level.WARNING)) {
            LOG.log(Level.WARNING, "no ping received : closing input ...");
          }
          input.close();
        }
        catch (Exception ex) {}
      }
    }
  }


}
