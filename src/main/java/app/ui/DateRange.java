package app.ui;

import java.util.Calendar;
import java.util.Date;

/**
 * This class holds a date range and tells whether a given date falls within it.
 */
public final class DateRange 
{
	/** Start date */
	private Date startDate;
	/** End date */
	private Date endDate;
	
	/** Earliest allowed date */
	private Date earliestDate;
	/** Latest allowed date */
	private Date latestDate;
	
	/** Sets up a date range */
	public DateRange()
	{
		// Set default earliest and latest dates
		Calendar calendar = Calendar.getInstance();
		// Years 1 and 9999 stand for an open start and end. The time of day and seconds do not
		// matter, because isInRange compares whole days.
		calendar.set(Calendar.YEAR, 1);
		calendar.set(Calendar.MONTH, Calendar.JANUARY);
		calendar.set(Calendar.DATE, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 1);
		calendar.set(Calendar.MINUTE, 1);
		this.earliestDate = calendar.getTime();
		this.startDate = this.earliestDate;
		calendar.set(Calendar.YEAR, 9999);
		calendar.set(Calendar.MONTH, Calendar.JANUARY);
		calendar.set(Calendar.DATE, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 1);
		calendar.set(Calendar.MINUTE, 1);
		this.latestDate = calendar.getTime();
		this.endDate = this.latestDate;
	}
	
	/** Sets the date range. Passing null turns this into an open ended range */
	public final void setRange(Date startDate, Date endDate)
	{
		// Use earliest and latest dates instead of null
		if (startDate == null)
			this.startDate = this.earliestDate;
		else
			this.startDate = startDate;
		// A null end gives the latest sentinel, so the range has no upper bound.
		if (endDate == null)
			this.endDate = this.latestDate;
		else
			this.endDate = endDate;
		// If the range is not a valid one, ignore it and reset range
		if (this.endDate.before(this.startDate))
		{
			this.startDate = this.earliestDate;
			this.endDate = this.latestDate;
		}
	}
	
	/** Start of the range, or the earliest date when it is open */
	public final Date getStartDate()
	{
		return this.startDate;
	}

	/** End of the range, or the latest date when it is open */
	public final Date getEndDate()
	{
		return this.endDate;
	}

	/** Tells whether the given date is within this date range. If it is, returns true */
	public final boolean isInRange(Date date)
	{
		// Reset time values
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		Calendar calendar2 = Calendar.getInstance();
		calendar2.setTime(this.startDate);
		calendar2.set(Calendar.HOUR_OF_DAY, 0);
		calendar2.set(Calendar.MINUTE, 0);
		calendar2.set(Calendar.SECOND, 0);
		calendar2.set(Calendar.MILLISECOND, 0);
		Calendar calendar3 = Calendar.getInstance();
		calendar3.setTime(this.endDate);
		calendar3.set(Calendar.HOUR_OF_DAY, 0);
		calendar3.set(Calendar.MINUTE, 0);
		calendar3.set(Calendar.SECOND, 0);
		calendar3.set(Calendar.MILLISECOND, 0);
		// Return in range flag
		if (!calendar.before(calendar2) &&
				!calendar.after(calendar3))
			return true;
		else
			return false;
	}
}
