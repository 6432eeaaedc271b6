/*
 * Integer indicator parameter edited with a spinner, held in value. A real spinner change stores
 * the new number and recomputes the bound indicator.
 */
package app.ui;

import java.awt.event.KeyListener;

import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeListener;

public final class SpinnerSetting extends NumericParameterPanel implements KeyListener, ChangeListener {
   public int value;

   public SpinnerSetting(String name, String label, int rangeMode) {
      super(name, label, rangeMode);
   }

   public final void bind(Indicator indicator) {
      super.bind(indicator);
   }

   protected final SpinnerNumberModel createSpinnerModel() {
      double max = 1.0E8D;
      // Lower bound depends on intValue: 0 gives 1, 1 gives 0, anything else −1e8. The upper bound
      // is always 1e8 and the step is 1.
      double min = this.intValue == 0?1.0D:(this.intValue == 1?0.0D:-1.0E8D);
      SpinnerNumberModel model = new SpinnerNumberModel(this.value, (int)min, (int)max, 1);
      return model;
   }

   public final int getCount() {
      return 0;
   }

   public final int getKind() {
      return this.value;
   }

   public final String getValueString(boolean formatted) {
      return String.valueOf(this.value);
   }

   public final void setValueString(String text) {
      // The plain format's decimal separator becomes '.', then the number is rounded, e.g. "2,6"
      // with a comma separator gives 3.
      this.value = Math.round(Float.valueOf(text.replace(NumberFormatter.PLAIN_FORMAT.getDecimalFormatSymbols().getDecimalSeparator(), '.')).floatValue());
   }

   public final void onValueChanged() {
      int i = 0;
      int newValue;
      // Equal values are skipped, so setting the spinner to the current value causes no recompute.
      if((newValue = ((Integer)this.spinner.getValue()).intValue()) != this.value) {
         this.value = newValue;
         this.indicatorRef.recompute();
      }

   }

   public final Object getSpinnerValue() {
      return new Integer(this.value);
   }
}
