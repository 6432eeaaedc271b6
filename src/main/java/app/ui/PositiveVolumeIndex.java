/*
 * Computes a positive volume index as one curve shown in a separate window. calculate seeds the
 * first value from startValue, which prepareQuotes resets to 1000 and onDataChanged replaces with
 * the curve's value at a given index. It then walks the bars: where volume rose over the previous
 * bar, the value grows by the source's relative change, and otherwise it carries over.
 */
package app.ui;

import General.Quote;
import General.TextsManager;

import java.util.Hashtable;

public final class PositiveVolumeIndex extends Indicator {
   private float startValue;

   public final void init(GraphPanel dataModel, Hashtable parameters) {
      this.dataModel = dataModel;
      this.chart = this.dataModel.app;
      this.type = "35";
      this.savedParams = parameters;
      this.title = TextsManager.getString("indicatorcreation.PositiveVolumeIndextitle");
      this.names = new String[1];
      this.names[0] = TextsManager.getString("indicatorcreation.PositiveVolumeIndexcourbe0title");
      this.isCourbeSource = true;
      this.initParams(0);
      this.initialize(0);
      this.startIndices[0] = 1;
   }

   public final boolean isSeparateWindow() {
      return true;
   }

   public final void computeValues() {
      this.startIndices[0] = 1;
   }

   public final void onDataChanged(int index) {
      this.startValue = this.values[0][index];
   }

   public final void prepareQuotes(Quote[][] quotes) {
      // Default seed for each new computation. It is overwritten only by onDataChanged.
      this.startValue = 1000.0F;
   }

   public final void calculate(Quote[][] quotes) {
      this.allocateValues(quotes);
      float[] source = this.getValuesForQuotes(quotes);
      this.values[0][0] = this.startValue;

      // The index only follows the price change on bars where volume rose.
      for(int i = 1; i < quotes[0].length; ++i) {
         if (quotes[0][i].volume > quotes[0][i - 1].volume) {
            // A source move from 50 to 55 gives a change of 0.1, which turns 1000 into 1100.
            float change = (source[i] - source[i - 1]) / source[i - 1];
            this.values[0][i] = this.values[0][i - 1] + change * this.values[0][i - 1];
         } else {
            this.values[0][i] = this.values[0][i - 1];
         }
      }

   }
}
