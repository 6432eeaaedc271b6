/*
 * Mutable public-field record grouping a quote array with counters, flags and timestamp.
 */
package app.ui;

import General.Quote;

public final class MarketDataRecord {

   public int count;
   public int firstIndex;
   public int lastIndex;
   public int flags;
   public boolean active;
   public long timestamp;
   public Quote[] quotes;
}
