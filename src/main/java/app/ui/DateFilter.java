package app.ui;

import java.util.Calendar;

public interface DateFilter {

	/**
	 * Returns true when the given calendar date passes this filter.
	 */
	boolean matches(Calendar date);
}
