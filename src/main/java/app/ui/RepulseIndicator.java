/*
 * Computes the Repulse line over one window length. Each bar gets a bullish and a bearish
 * percentage from the source price, the window low or high, and the first price of the window's
 * oldest bar. Both series are smoothed exponentially, and the output is their difference. The
 * window is the time parameter, with 0 treated as 1.
 */
package app.ui;

import General.Quote;
import General.TextsManager;

import java.util.Hashtable;

public final class RepulseIndicator extends Indicator {
   private float[] repulseHigh;
   private float[] repulseLow;
   private float[] smoothedHigh;
   private float[] smoothedLow;

   public final void init(GraphPanel dataModel, Hashtable savedParams) {
      this.dataModel = dataModel;
      this.chart = this.dataModel.app;
      this.type = "57";
      this.savedParams = savedParams;
      this.title = TextsManager.getString("indicatorcreation.Repulsetitle");
      this.names = new String[1];
      this.names[0] = TextsManager.getString("indicatorcreation.Repulsecourbe0title");
      this.isCourbeSource = true;
      this.initParams(1);
      this.params[0] = IndicatorParameter.createTimeParameterWithRange(TextsManager.getString("indicatorcreation.indicatortimeparameter"), 0, 0);
      this.initialize(0);
      this.computeValues();
   }

   public final void computeValues() {
      // Matches the first index calculate fills: 6 × period − 2, with 0 giving 4 (the period-1
      // value), e.g. period 3 gives 16.
      this.startIndices[0] = this.params[0].getIntValue() == 0?4:6 * this.params[0].getIntValue() - 2;
   }

   public final void allocateValues(Quote[][] quotes) {
      super.allocateValues(quotes);
      // Work arrays are reallocated only when missing or when their length no longer matches the
      // output array.
      if(this.repulseHigh == null || this.repulseHigh.length != this.values[0].length) {
         this.repulseHigh = new float[quotes[0].length];
         this.repulseLow = new float[quotes[0].length];
         this.smoothedHigh = new float[quotes[0].length];
         this.smoothedLow = new float[quotes[0].length];
      }

   }

   public final void calculate(Quote[][] quotes) {
      this.allocateValues(quotes);
      float[] prices = this.getValuesForQuotes(quotes);
      int period;
      if((period = this.params[0].getIntValue()) == 0) {
         period = 1;
      }

      // Starts at period − 1, the first bar with a full window behind it.
      for(int index = period - 1; index < quotes[0].length; ++index) {
         float min = quotes[0][index - period + 1].min;
         float max = quotes[0][index - period + 1].max;

         for(int inner = index - period + 2; inner <= index && inner < quotes[0].length; ++inner) {
            if(min > quotes[0][inner].min) {
               min = quotes[0][inner].min;
            }

            if(max < quotes[0][inner].max) {
               max = quotes[0][inner].max;
            }
         }

         // Bullish: 100 × (3 × price − 2 × window low − first price of the oldest bar) / price.
         // Bearish below mirrors it with the window high.
         this.repulseHigh[index] = 100.0F * (3.0F * prices[index] - 2.0F * min - quotes[0][index - period + 1].first) / prices[index];
         this.repulseLow[index] = 100.0F * (quotes[0][index - period + 1].first + 2.0F * max - 3.0F * prices[index]) / prices[index];
      }

      // Both series go through the same exponential average, passing period − 1 and 5 × period (15
      // for period 3).
      MovingAverageIndicator.computeExponentialAverage(period - 1, (float)(period * 5), this.repulseHigh, this.smoothedHigh);
      MovingAverageIndicator.computeExponentialAverage(period - 1, (float)(period * 5), this.repulseLow, this.smoothedLow);

      // Entries before 6 × period − 2 keep whatever the allocation left in them.
      for(int index = 6 * period - 2; index < quotes[0].length; ++index) {
         this.values[0][index] = this.smoothedHigh[index] - this.smoothedLow[index];
      }

   }
}
