/*
 * Spinner-backed numeric parameter field that holds a double, rounds it to four decimals and
 * clamps it when building the spinner model, and changes the spinner step to suit the value's
 * size. User edits reach onValueChanged, which rounds the spinner value, stores it when it differs
 * and asks the bound indicator to recompute. Text goes in and out through getValueString and
 * setValueString, and the setter accepts the locale decimal separator.
 */
package app.ui;

import java.awt.event.KeyListener;
import java.util.logging.Logger;

import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class NumericSpinnerField extends NumericParameterPanel implements KeyListener, ChangeListener {
private static final Logger logger;
protected double value;

public NumericSpinnerField(String eventName, String label, int column){
    super(eventName, label, column);
}

protected double getStep(){
    return .1d;
}

public final void bind(Indicator b){
    super.bind(b);
    updateStepSize();
}

protected final SpinnerNumberModel createSpinnerModel(){
    double max = getMax();
    double step = getStep();
    double min = getMin();
    // Rounds to four decimals, e.g. 1.234567 becomes 1.2346, then clamps into [min, max] because
    // SpinnerNumberModel rejects an initial value outside its bounds.
    value = ((double)Math.round(value*10000))/10000;
    if(value < min) value = min;
    if(value > max) value = max;
    return new SpinnerNumberModel(value, min, max, step);
}

public final int getCount(){
    return 1;
}

protected double getMax(){
    return 100000000;
}

protected double getMin(){
    // The lower bound depends on intValue: 0 requires a strictly positive value of at least
    // 0.0001, 1 allows zero, and any other value allows negatives down to -100000000.
    if(intValue == 0)
        return .0001;
    if(intValue == 1)
        return 0;
    return -100000000;
}

public final String getValueString(boolean flag){
    if(flag)
        return String.valueOf(value);
    return NumberFormatter.formatValue(value, -1, false, false, true);
}

public final void setValueString(String value2){
    // Swaps the plain format's decimal separator for a dot so Float can parse it, e.g. "1,5"
    // becomes 1.5; parsing through float keeps only about seven significant digits.
    value = Float.valueOf(value2.replace(NumberFormatter.PLAIN_FORMAT.getDecimalFormatSymbols().getDecimalSeparator(), '.')).floatValue();
    updateStepSize();
}

public void setValue2(double v){
    value = v;
}

public final void onValueChanged(){
    double d1 = 0;
    // Rounds the spinner value to four decimals and compares it with the stored one, so a change
    // event that carries the same value does not trigger a recompute.
    if((d1 = ((double)Math.round(((Double)spinner.getValue()).doubleValue()*10000))/10000d) != value){
        value = d1;
        indicatorRef.recompute();
        updateStepSize();
    }
}

protected void updateStepSize(){
    if(spinner != null){
        // The step grows with the value's size: |value| 25 gives 1, 3.5 gives 0.1, 0.5 gives 0.01,
        // 0.05 gives 0.001, and anything below 0.01 keeps 0.0001.
        double step = .0001;
        double d = Math.abs(value);
        if(d >= 10)
            step = 1;
        else if(d < 10 && d >= 1)
            step = .1;
        else if(d < 1 && d >= .1d)
            step = .01;
        else if(d < .1 && d >= .01)
            step = .001;
        SpinnerNumberModel model = (SpinnerNumberModel)spinner.getModel();
        // Sets a new step only when it differs from the model's current one.
        if(model.getStepSize().doubleValue() != step)
            model.setStepSize(new Double(step));
    }
}

public final int getKind(){
    logger.severe("Don't call getValue on a float parameter !");
    return 0;
}

public final float getFloatValue(){
    float f1 = (float)value;
    // Logs when narrowing to float drifts by more than a ten-thousandth of the value's size, but
    // still returns the float.
    if(Math.abs(value - f1) > Math.abs(value)/10000)
        logger.severe("cast error : " + f1 + "!=" + value);
    return f1;
}

public final Object getSpinnerValue(){
    return new Double(value);
}

public void stateChanged(ChangeEvent changeevent){
    super.stateChanged(changeevent);
    // The step size is refreshed here only while the indicator's graph state is 2.
    if(indicatorRef.graph.state == 2)
        updateStepSize();
}

static {
    logger = Logger.getLogger(NumericSpinnerField.class.getName());
}
}
