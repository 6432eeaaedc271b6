/*
 * Holds three bounds for a spinner field and exposes them to the superclass: getMax returns
 * firstValue, getMin returns secondValue and getStep returns thirdValue. Each bound can be set
 * directly as a double, parsed from text, formatted back to text, or read as a float.
 */
package app.ui;

public final class NumericParameter extends NumericSpinnerField {

	private double firstValue;
	private double secondValue;
	private double thirdValue;
	
	/**
	 * The single code string is passed as both of the first two superclass arguments.
	 */
	public NumericParameter(String p_code, int p_type) {
		super(p_code, p_code, p_type );
	}

	
	public final void setSecondValue(double newValue) {
		secondValue = newValue;
	}
	public final void setFirstValue(double newValue) {
		firstValue = newValue;
	}
	public final void setThirdValue(double newValue) {
		thirdValue = newValue;
	}
	
	public final void setValue2(double newValue) {
		this.value = newValue;
	}
	protected final double getMax() {
		return firstValue;
	}
	protected final double getMin() {
		return secondValue;
	}
	protected final double getStep() {
		return thirdValue;
	}
	/**
	 * The listener is removed before the model value is set and added back afterwards, so this
	 * programmatic change does not come back to this field as a change event.
	 */
	public final void setValue3(float newValue) {
		spinner.removeChangeListener(this);
		value = newValue;
		spinner.getModel().setValue(new Double( newValue));
		spinner.addChangeListener(this);
	}
	protected final void updateStepSize() {	
	}
	/**
	 * When raw is true the plain Double.toString form is returned; otherwise NumberFormatter
	 * produces the display form.
	 */
	public final String formatFirstValue(boolean raw) {
		if (raw) return String.valueOf(firstValue);
		return NumberFormatter.formatValue(firstValue, -1, false, false, true);
	}
	
	public final String formatSecondValue(boolean raw) {
		if (raw) return String.valueOf(secondValue);
		return NumberFormatter.formatValue(secondValue, -1, false, false, true);
	}
	public final String formatThirdValue(boolean raw) {
		if (raw) return String.valueOf(thirdValue);
		return NumberFormatter.formatValue(thirdValue, -1, false, false, true);
	}
	/**
	 * Double.valueOf throws NumberFormatException on non-numeric text. The result is narrowed to
	 * float before it is stored, so "0.1" is kept as 0.10000000149011612.
	 */
	public final void parseFirstValue(String newShortValue) {
		firstValue = Double.valueOf(newShortValue).floatValue();
		
	}


	public final void parseSecondValue(String newLongValue) {
		secondValue = Double.valueOf(newLongValue).floatValue();
	}


	public final void parseThirdValue(String newStepValue) {
		thirdValue = Double.valueOf(newStepValue).floatValue();
	}


	public final float getFirstValueAsFloat() {
		return (float) firstValue;
	}


	public final float getSecondValueAsFloat() {
		return (float) secondValue;

	}


	public final float getThirdValueAsFloat() {
		return (float) thirdValue;
	}
}
