/*
 * Computes a money flow index over a period taken from params[0]. Each bar's flow is
 * PriceIndicator.priceOf(bar,4) times volume. It counts as positive when that price rose from the
 * previous bar, negative when it fell, and zero when unchanged. Windowed sums of both flows give
 * values[0][i] = 100 - 100/(1+pos/neg), drawn in its own window with the axis fixed to 0..100.
 */
package app.ui;

import General.Quote;
import General.TextsManager;

import java.util.Hashtable;

public final class MoneyFlowIndex extends Indicator {

   private float[] positiveSum;
   private float[] negativeSum;
   private float[] positiveFlow;
   private float[] negativeFlow;

   public final void init(GraphPanel dataModel,Hashtable params) {
      this.dataModel=dataModel;
      this.chart=this.dataModel.app;
      type="31";
      savedParams=params;
      title=TextsManager.getString("indicatorcreation.MoneyFlowIndextitle");
      names=new String[1];
      names[0]=TextsManager.getString("indicatorcreation.MoneyFlowIndexcourbe0title");
      initParams(1);
      initialize(0);
      // specific to MFI : set y bounds
      hasMinOverride=true;
      hasMaxOverride=true;
      maxOverride=100;
      minOverride=0;
      computeValues();
   }

   public final boolean isSeparateWindow() {
      return true;
   }

   public final void computeValues() {
      // The start index equals the period, since no value is computed before a full window exists.
      startIndices[0]=params[0].getValue();
   }

   public final void allocateValues(Quote[][] D) {
      super.allocateValues(D);
      // Buffers are reallocated only when their length no longer matches the value series.
      if(positiveSum==null || positiveSum.length!=values[0].length) {
         positiveSum=new float[D[0].length];
         negativeSum=new float[D[0].length];
         positiveFlow=new float[D[0].length];
         negativeFlow=new float[D[0].length];
      }
   }

   public final void calculate(Quote[][] D) {
      allocateValues(D);
      // compute positive and negative money flows
      float previousValue,value,moneyFlow;
      // The first bar has no predecessor, so both flows are 0 and it adds nothing to any window.
      negativeFlow[0]=positiveFlow[0]=0;
      previousValue=PriceIndicator.priceOf(D[0][0],4);
      for(int i=1;i<D[0].length;i++) {
         value=PriceIndicator.priceOf(D[0][i],4);
         moneyFlow=value*D[0][i].volume;
         positiveFlow[i]=negativeFlow[i]=0;
         if(value>previousValue) positiveFlow[i]=moneyFlow;
         if(value<previousValue) negativeFlow[i]=moneyFlow;
         previousValue=value;
      }
      // initialization step
      for(int i=1;i<Math.min(params[0].getValue(),D[0].length);i++) {
         positiveSum[i]=positiveSum[i-1]+positiveFlow[i];
         negativeSum[i]=negativeSum[i-1]+negativeFlow[i];
      }
      // incremental calculation of sums
      for(int i=params[0].getValue();i<D[0].length;i++) {
         // Sliding window: add bar i and drop the bar one period back. With period 3, sum[3] =
         // (flow1+flow2) + flow3 - flow0, the three bars ending at 3.
         positiveSum[i]=positiveSum[i-1]+positiveFlow[i]-positiveFlow[i-params[0].getValue()];
         negativeSum[i]=negativeSum[i-1]+negativeFlow[i]-negativeFlow[i-params[0].getValue()];
      }
      // compute final MFI value
      float ratio;
      for(int i=params[0].getValue();i<D[0].length;i++) {
         // With sums 300 and 100 the ratio is 3 and the value is 100-25 = 75. A zero negative sum
         // with a positive one gives infinity, which yields 100.
         ratio=positiveSum[i]/negativeSum[i];
         // equation that sets values in range 0-100
         values[0][i]=100-(100/(1+ratio));
      }
   }

}
