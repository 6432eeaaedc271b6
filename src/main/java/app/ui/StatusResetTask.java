/*
 * Timer task that, on each run, sets the broker's status from 1 back to 0 and leaves any other
 * status unchanged.
 */
package app.ui;

import General.Broker;

import java.util.TimerTask;

public final class StatusResetTask extends TimerTask {
 private final Broker broker;

 public StatusResetTask(Broker broker) {
  this.broker = broker;
 }

 public final void run() {
  if (broker.getStatus() == 1) {
   broker.setStatus(0);
  }
 }
}
