/*
 * Gives an order expiry time a fixed period after the current time and a localized label for that
 * period; an index chooses one of four periods.
 */
package app.ui;

import General.TextsManager;

import java.util.Calendar;

public final class ExpiryDelay
	extends SessionLimit
	implements DisplayModes {
	
	private final int periodIndex;
	private Calendar calendar = Calendar.getInstance();
	private static final String periodLabels[] = {"order.oneweek", "order.onemonth", "order.twomonths", "order.sixmonths"};

	protected ExpiryDelay(final int periodIndex) {
		super("DELAY");
		this.periodIndex = periodIndex;
	}

	public final long getTime() {
		calendar.setTimeInMillis(System.currentTimeMillis());
        // Calendar field 3 is WEEK_OF_YEAR and 2 is MONTH, so indices 0 to 3 add one week, one
        // month, two months and six months. Any other index adds nothing.
        switch(periodIndex) {
 	    	case 0 :
				calendar.add(3, 1);
 	    		break;
 	    	case 1 :
				calendar.add(2, 1);
 	    		break;
 	    	case 2 :
				calendar.add(2, 2);
 	    		break;
 	    	case 3 :
				calendar.add(2, 6);
 	    		break;
        }
		return DateUtils.packCalendar(calendar);
	}
	
	public final int getPeriodIndex() {
		return periodIndex;
	}

	public final String toString() {
    	return TextsManager.getString(periodLabels[periodIndex]);
    }
}
