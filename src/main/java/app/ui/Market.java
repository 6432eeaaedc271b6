/*
 * Holds one market's settings and session times and answers whether a time falls inside its
 * trading window. Setters store times shifted by −60 × timeScale through DateUtils.addDaysToInt.
 * The start and end getters return that stored form, or an instrument's own time when it has one.
 * The open, close, minimum and maximum getters shift by +60 × timeScale. A session string kept in
 * the controller's marketTimeRanges under this market's name can narrow the minimum and maximum.
 */
package app.ui;

public final class Market {
   public String name;
   public String code;
   public String zone;
   public int timeScale;
   public int timeOffset;
   private int startPrimary;
   private int endPrimary;
   private int startSecondary;
   private int openTime;
   private int closeTime;
   public boolean hasVolume;
   public boolean isActive;
   public boolean isHoliday;
   public boolean isExpired;
   public boolean isFixed;
   public int priority;
   public boolean isLocked;
   public boolean isHidden;
   public int position;
   boolean dirty;
   boolean refreshed;

   /**
    * Compares only time % 1000000 against the end widened by timeOffset + 5 and the start narrowed
    * by timeOffset − 5. Equal start and end, or a time of 0, always count as inside, even when
    * excluded is set. Otherwise excluded forces false. useSecondary checks from the secondary
    * start.
    */
   public final boolean isInRange(Instrument2 instrument, long time, boolean excluded, boolean useSecondary) {
      int upperOffset = this.timeOffset + 5;
      int lowerOffset = this.timeOffset - 5;
      if(this.getStartTime(instrument) == this.getEndTime(instrument)) {
         return true;
      } else if(time == 0L) {
         return true;
      } else {
         boolean beforeEnd = (int)(time % 1000000L) < DateUtils.addDaysToInt(this.getEndTime(instrument), upperOffset);
         int start = useSecondary?this.startSecondary:this.getStartTime(instrument);
         // The lower margin is dropped when it would push the start below 0.
         if(start + lowerOffset < 0) {
            lowerOffset = 0;
         }

         boolean afterStart = (int)(time % 1000000L) >= DateUtils.addDaysToInt(start, lowerOffset);
         return !excluded && beforeEnd && afterStart;
      }
   }

   public final void setStartTimes(int start, int secondaryStart) {
      this.startPrimary = DateUtils.addDaysToInt(start, -60 * this.timeScale);
      this.startSecondary = DateUtils.addDaysToInt(secondaryStart, -60 * this.timeScale);
   }

   public final void setEndTime(int end) {
      this.endPrimary = DateUtils.addDaysToInt(end, -60 * this.timeScale);
   }

   /**
    * An instrument's last time, when it is not −1, replaces the market start.
    */
   public final int getStartTime(Instrument2 instrument) {
      return instrument != null && instrument.getLastTime() != -1?instrument.getLastTime():this.startPrimary;
   }

   public final int getEndTime(Instrument2 instrument) {
      int end = instrument == null || instrument.getAuctionTime() == -1?this.endPrimary:instrument.getAuctionTime();
      // A real window's end is stepped back with addTimeOfDay(end, −1, 0, 0, false); an empty
      // window, where start equals end, keeps it.
      return this.getStartTime(instrument) != end?DateUtils.addTimeOfDay(end, -1, 0, 0, false):end;
   }

   public final void setOpenTime(int time) {
      this.openTime = DateUtils.addDaysToInt(time, -60 * this.timeScale);
   }

   public final int getOpenTime(Instrument2 instrument) {
      int time = instrument == null || instrument.getCloseTime() == -1?this.openTime:instrument.getCloseTime();
      return DateUtils.addDaysToInt(time, 60 * this.timeScale);
   }

   public final void setCloseTime(int time) {
      this.closeTime = DateUtils.addDaysToInt(time, -60 * this.timeScale);
   }

   public final int getCloseTime(Instrument2 instrument) {
      int time = instrument == null || instrument.getOpenTime() == -1?this.closeTime:instrument.getOpenTime();
      return DateUtils.addDaysToInt(time, 60 * this.timeScale);
   }

   /**
    * False when no session entry exists, since both parses then give 0.
    */
   public final boolean hasRange(ChartController controller) {
      return this.parseLow(controller) != this.parseHigh(controller);
   }

   // session entries are stored as "low_high"
   public final int parseLow(ChartController controller) {
      int low = 0;
      if(controller.marketTimeRanges.containsKey(this.name)) {
         String session = (String)controller.marketTimeRanges.get(this.name);
         low = Integer.parseInt(session.substring(0, session.indexOf("_")));
      }

      return low;
   }

   public final int parseHigh(ChartController controller) {
      int high = 0;
      if(controller.marketTimeRanges.containsKey(this.name)) {
         String session = (String)controller.marketTimeRanges.get(this.name);
         high = Integer.parseInt(session.substring(session.indexOf("_") + 1));
         // The high is stepped back only when it differs from the low, the same rule getEndTime
         // uses.
         if(this.parseLow(controller) != high) {
            high = DateUtils.addTimeOfDay(high, -1, 0, 0, false);
         }
      }

      return high;
   }

   /**
    * Unshifted start, replaced by the session low when that low is later, or when start and end
    * coincide.
    */
   public final int getMinimum(Instrument2 instrument, ChartController controller) {
      int minimum = DateUtils.addDaysToInt(this.getStartTime(instrument), 60 * this.timeScale);
      if(this.hasRange(controller)) {
         int low = this.parseLow(controller);
         if(low > minimum || minimum == DateUtils.addDaysToInt(this.getEndTime(instrument), 60 * this.timeScale)) {
            minimum = low;
         }
      }

      return minimum;
   }

   /**
    * Unshifted end, replaced by the session high when that high is earlier, or when start and end
    * coincide.
    */
   public final int getMaximum(Instrument2 instrument, ChartController controller) {
      int maximum = DateUtils.addDaysToInt(this.getEndTime(instrument), 60 * this.timeScale);
      if(this.hasRange(controller)) {
         int high = this.parseHigh(controller);
         if(high < maximum || DateUtils.addDaysToInt(this.getStartTime(instrument), 60 * this.timeScale) == maximum) {
            maximum = high;
         }
      }

      return maximum;
   }

   public final String toString() {
      return (new StringBuffer()).append("[market: ").append(this.name).append(" ").append(this.code).append("]").toString();
   }
}
