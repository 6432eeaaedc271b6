/*
 * Adapts a single matches(Calendar) test to the JCalendar IDateEvaluator contract. A date is
 * reported invalid exactly when it fails matches. By default no date is special, and every colour
 * and tooltip hook returns null.
 */
package app.ui;

import com.toedter.calendar.IDateEvaluator;

import java.awt.Color;
import java.util.Calendar;
import java.util.Date;

public interface DateFilter extends IDateEvaluator {

	boolean matches(Calendar date);

	/**
	 * A day chooser disables the days that do not pass the filter.
	 */
	default boolean isInvalid(Date date) {
		// The Date is wrapped in a Calendar built for the default time zone and locale before it
		// is tested.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return !matches(calendar);
	}

	default boolean isSpecial(Date date) {
		return false;
	}

	default Color getSpecialForegroundColor() {
		return null;
	}

	default Color getSpecialBackroundColor() {
		return null;
	}

	default String getSpecialTooltip() {
		return null;
	}

	default Color getInvalidForegroundColor() {
		return null;
	}

	default Color getInvalidBackroundColor() {
		return null;
	}

	default String getInvalidTooltip() {
		return null;
	}
}
