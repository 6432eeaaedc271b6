/*
 * Spinner model that steps through a fixed array of long time values by index and shows the
 * current one as a date. Every getter shifts the stored value by precision through
 * DateUtils.addTimeSpan and formats the result with format. The step methods change index
 * themselves, so each call to getNextValue or getPreviousValue moves the selection instead of only
 * previewing the neighbour.
 */
package app.ui;

import javax.swing.AbstractSpinnerModel;

public final class LongValueSpinnerModel extends AbstractSpinnerModel {
	private long[] values;
	private int precision;
	private int format;
	private int index;
	private final ConfigPanel2 owner;

	public LongValueSpinnerModel(ConfigPanel2 owner, int index, int format,
		long[] values, int precision) {
		this.owner = owner;
		this.values = values;
		this.precision = precision;
		this.format = format;

		this.index = index;
	}

	public final long currentValue() {
		return values[index];
	}

	@Override
	public final Object getNextValue() {
		// Forward steps stop at the last element. Unless the controller is unrestricted, they also
		// stop once index reaches the last data bar.
		if (index < (values.length - 1)) {
			if (DrawObject.isUnused(owner.target.controller)
				|| index < owner.target.controller.lastDataBar()) {
				index++;
			}
		}
		return DateUtils.format(DateUtils.addTimeSpan(values[index], 0, 0,
			precision), format);
	}

	@Override
	public final Object getPreviousValue() {
		// Backward steps stop at index 0, so repeated calls at the start keep returning the first
		// value.
		if (index > 0) {
			index--;
		}
		return DateUtils.format(DateUtils.addTimeSpan(values[index], 0, 0,
			precision), format);
	}

	@Override
	public final Object getValue() {
		return DateUtils.format(DateUtils.addTimeSpan(values[index], 0, 0,
			precision), format);
	}

	@Override
	public final void setValue(Object value) {
		fireStateChanged();
	}
}
