package app.ui;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Label that switches to the closing code once the contract's market time reaches
 * closingAuctionTime.
 */
public final class ScheduledLabel extends Instrument2 {

  /** Code returned before the closing time. */
  public String label;

  /** Code returned from the closing time on. */
  public String closingLabel;

  /** Time of day from which the closing label is used. */
  public int closingAuctionTime;

  public int rank;
  
  /** Returns the closing label once the market's local time has reached
   * the closing time, the regular label otherwise.
   * @return state label.
   */
  public String getText() {
    String stateLabel = label;
    if (closingLabel != null && contract != null) {
      int mmss;
      // DateUtils.calendar is shared, and the lock keeps another thread from changing it between
      // reading the date and packing it.
      synchronized(DateUtils.calendar) {
        DateUtils.currentDate(DateUtils.calendar);
        // The offset is 60 * timeScale - timeOffset, so timeScale 2 and timeOffset 30 give
        // 90. The % 1000000 keeps the six lowest digits, which are compared with
        // closingAuctionTime.
        mmss = (int)
            (DateUtils.addTimeSpan(DateUtils.packCalendar(DateUtils.calendar), 
                0, -contract.timeOffset + 60 * contract.timeScale, 0) % 1000000l);
      }
      if (mmss >= closingAuctionTime)
        stateLabel = closingLabel;
    }
    return stateLabel;
  }

  /** Returns the element of the container whose code is the label currently 
   * in effect (see getText()).
   * @param container container of ScheduledLabel elements.
   * @return matching element; the last element visited if none matches, 
   * null if the container is empty.
   */
  public ScheduledLabel findMatching(Hashtable container) {
    // Same rule as getText; keep both in step.
    String code = label;
    if (closingLabel != null && contract != null) {
      int mmss;
      synchronized(DateUtils.calendar) {
        DateUtils.currentDate(DateUtils.calendar);
        mmss = (int)
            (DateUtils.addTimeSpan(DateUtils.packCalendar(DateUtils.calendar), 
                0, -contract.timeOffset + 60 * contract.timeScale, 0) % 1000000l);
      }
      if (mmss >= closingAuctionTime)
        code = closingLabel;
    }
    ScheduledLabel period = null;
    Enumeration e = container.elements();
    while (e.hasMoreElements() && !(period = (ScheduledLabel) e.nextElement()).code.equals(code));
    return period;
  }

  
} // end of class
