package app.ui;

import General.Broker;
import General.orders.Order;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Panel whose EOD, DATE and NOLIM radios and date chooser reflect an order's validity.
 */
public final class OrderValidityPanel extends OrderLimitPanel {
	// The value set on this panel
	MarketOrder draft;
	
	/**
	 * Create a new panel.
	 * 
	 * @param broker the broker
	 */
	public OrderValidityPanel(Broker broker) {
		super(broker);
	}
	
	/**
	 * Display the specified order, without any modification
	 * to be saved.
	 * 
	 * @param order order to display. null to clear the panel
	 */
	public final void updateFromOrder(Order order) {
		// Reset last selection
		updateVisibility();
		
		// Set the time with current date
		setDateRange(new Date());
		
		// A null order still resets visibility and the date range to today before returning.
		if (order == null) {
			return;
		}
		
		// Select the correct radio
		if (order.getValidity().getLabel().equals(
				"EOD")) {
			// Validity types other than EOD, DATE and NOLIM leave the radios as updateVisibility
			// set them.
			getEodBox().setSelected(true);
			return;
		} else if (order.getValidity().getLabel().equals(
				"DATE")) {
			getDateBox().setSelected(true);
			
			// DATE replaces the current date set above with the order's own time.
			setDateRange(DateUtils.toCalendar(
					((TimedValue) order.getValidity()).getTime()).getTime());
			return;
		} else if (order.getValidity().getLabel().equals(
				"NOLIM")) {
			getNoLimitBox().setSelected(true);
			return;
		}
	}
	
	/**
	 * Specify the order that has to be modified when the user
	 * changes the UI.
	 * 
	 * @param draft the order to modify
	 */
	public final void bindDraft(MarketOrder draft) {
		this.draft = draft;
		
		// A null draft clears the panel.
		updateFromOrder((Order) draft);
		
		// A null draft enables every control, while a static order disables them all.
		boolean enable = (draft == null
				|| !draft.isStaticOrder());
		
		getEodBox().setEnabled(enable);
		getDateBox().setEnabled(enable);
		getNoLimitBox().setEnabled(enable);
		getDateChooser().setEnabled(enable);
	}
	
	/**
	 * Set the selected date and limit the chooser to one year
	 * from the current date.
	 * 
	 * @param date the selected date.
	 */
	private void setDateRange(Date date) {
		// The range starts today. The year is currentTime / 10000000000, and the month is reduced
		// by 1 because Calendar months start at 0.
		Calendar cal = new GregorianCalendar(
				(int) (DateUtils.currentTime / 10000000000L),
				DateUtils.getMonth(
				DateUtils.currentTime) - 1,
				DateUtils.getDay(
				DateUtils.currentTime));
		
		Calendar cal2 = (Calendar) cal.clone();
		// The upper bound is the same day one year later. The selected date itself is not clamped
		// to this range.
		cal2.set(Calendar.YEAR, cal2.get(Calendar.YEAR) + 1);
		
		// Set the date
		getDateChooser().setDate(date);
		
		// Change the date interval
		getDateChooser().setSelectableDateRange(
				cal.getTime(),
				cal2.getTime());
	}
}
