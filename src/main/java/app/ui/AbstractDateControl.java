/*
 * Base for alert date controls. Subclasses supply the period, threshold, validity and update
 * logic. updateDate fills the shared panel's hour, minute and date widgets, either from the
 * current time or from the instrument's own packed values.
 */
package app.ui;

import java.util.Calendar;

public abstract class AbstractDateControl
{
  protected AlertConditionPanel controls;
  
  public abstract void setPeriod(final int p0);
  
  public abstract boolean isEnabled();
  
  public abstract boolean isValid();
  
  public abstract void calculate();
  
  public abstract void resetState();
  
  public abstract void setThreshold(final float p0);
  
  public abstract void update();
  
  protected final void updateDate(final Instrument instrument)
  {
    this.controls.priceField.setEnabled(false);
    this.setPeriod(0);
    long currentTimeSpec;
    // The calendar is static and shared, so reading it and packing it happen under one lock.
    synchronized (DateUtils.calendar) {
      DateUtils.currentDate(DateUtils.calendar);
      currentTimeSpec = DateUtils.packCalendar(DateUtils.calendar);
    }
    // The exchange offset is applied only when the instrument has a legend with a market.
    if (instrument.getLegend() != null && instrument.getLegend().contract != null) {
      currentTimeSpec = DateUtils.addTimeSpan(currentTimeSpec, 0, 0, instrument.getLegend().contract.timeScale);
    }
    if (instrument.isDirty()) {
      // pack the date and the time of day into a single time spec
      final long timeSpec = (Math.round(instrument.getParent().getLow()) + 20000000L) * 1000000L + Math.round(instrument.getHigh());
      // This replaces the current-time value entirely; when a legend exists, the chart's offset
      // for its contract is added.
      currentTimeSpec = instrument.getLegend() == null ? timeSpec
          : DateUtils.addTimeSpan(timeSpec, 0, 0, instrument.chart.getOffset(instrument.getLegend().contract));
    }
    this.controls.hourSpinner.getModel().setValue(new Integer(DateUtils.getHour(currentTimeSpec)));
    this.controls.minuteSpinner.getModel().setValue(new Integer(DateUtils.getMinute(currentTimeSpec)));
    try
    {
    	// Fields 1, 2 and 5 are year, month and day. The spec's month is 1-based, hence the minus
    	// one, and fields 11 to 13 zero the time of day.
    	final Calendar value = Calendar.getInstance();
      value.set(1, (int)(currentTimeSpec / 10000000000L));
      value.set(2, DateUtils.getMonth(currentTimeSpec) - 1);
      value.set(5, DateUtils.getDay(currentTimeSpec));
      value.set(11, 0);
      value.set(12, 0);
      value.set(13, 0);
      this.controls.dateChooser.setDate(value.getTime());
    }
    catch (Exception ex) {}
  }
  
  /**
   * True only when both hold the same count and each list string equals the label text of the
   * combo item at that index; two empty ones match.
   */
  protected static boolean sameItems(final SelectableComboBox selectableComboBox, final ListStack list)
  {
    if (list.size() == selectableComboBox.getItemCount()) 
    {
      for (int i = 0; i < list.size(); ++i) 
      {
        if (!((String) list.get(i)).equals(((IndicatorCell) selectableComboBox.getItemAt(i)).label.getText())) 
        {
          return false;
        }
      }
    }
    else 
      return false;
    return true;
  }
}
