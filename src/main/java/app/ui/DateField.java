/*
 * Wraps a Swing button as a JCalendar date editor (IDateEditor): the current date appears as the
 * button's text in the locale's medium date style, and listeners registered for "date" are told of
 * changes. setDate, setLocale and setDateFormatString all go through setDateInternal, which stores
 * the date and rewrites the text, but only setDate fires an event. The DateRange only stores the
 * selectable bounds so the getters can return them.
 */
package app.ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

import com.toedter.calendar.IDateEditor;

public final class DateField
  implements IDateEditor
{
  private AbstractButton button;
  private SimpleDateFormat dateFormat;
  private Date date;
  /**
   * Holds only listeners registered for "date". Adding the same listener twice stores it twice, so
   * it is then notified twice.
   */
  private List listeners = new ArrayList();
  private DateRange dateRange;

  public DateField(AbstractButton button)
  {
    this.button = button;
    // Style 2 is DateFormat.MEDIUM. The cast is needed because getDateFormatString calls
    // toPattern.
    this.dateFormat = ((SimpleDateFormat)DateFormat.getDateInstance(2));
    this.dateFormat.setLenient(false);
    this.dateRange = new DateRange();
  }

  public final void addPropertyChangeListener(String propertyName, PropertyChangeListener listener)
  {
    // Listeners for any other property name are silently dropped.
    if (propertyName.equals("date")) this.listeners.add(listener);  }

  public final void addPropertyChangeListener(PropertyChangeListener listener)
  {
    addPropertyChangeListener("date", listener);
  }

  public final void removePropertyChangeListener(String propertyName, PropertyChangeListener listener)
  {
    if (propertyName.equals("date")) this.listeners.remove(listener);
  }

  public final void removePropertyChangeListener(PropertyChangeListener listener)
  {
    // Removes without checking a name, since every stored listener belongs to "date".
    this.listeners.remove(listener);
  }

  public final Date getDate()
  {
    return this.date; }

  public final JComponent getUiComponent()
  {
    return this.button; }

  public final void setDate(Date date)
  {
    setDateInternal(date, true);
  }

  /**
   * The pattern text is ignored. The call only redraws the current date with the existing format
   * and fires no event.
   */
  public final void setDateFormatString(String text) {
    setDateInternal(this.date, false);
  }

  public final void setEnabled(boolean enabled)
  {
    this.button.setEnabled(enabled);
  }

  public final void setLocale(Locale locale)
  {
    // Compares by identity, so an equal but distinct Locale object still rebuilds the format.
    if (locale == this.button.getLocale()) return;

    this.button.setLocale(locale);
    this.dateFormat = ((SimpleDateFormat)DateFormat.getDateInstance(2, locale));

    setDateInternal(this.date, false);
    // The formatted text can change width in a new locale, so the button is laid out again.
    this.button.doLayout();
  }

  public final void setSelectableDateRange(Date minDate, Date maxDate)
  {
    this.dateRange.setRange(minDate, maxDate);
  }

  public final String getDateFormatString()
  {
    return this.dateFormat.toPattern();
  }

  public final Date getMinSelectableDate()
  {
    return this.dateRange.getStartDate();
  }

  public final Date getMaxSelectableDate()
  {
    return this.dateRange.getEndDate();
  }

  public final void setMinSelectableDate(Date minDate)
  {
    // Changing one bound keeps the other one as it is.
    this.dateRange.setRange(minDate, this.dateRange.getEndDate());
  }

  public final void setMaxSelectableDate(Date maxDate)
  {
    this.dateRange.setRange(this.dateRange.getStartDate(), maxDate);
  }

  private void firePropertyChange(String propertyName, Date oldDate, Date newDate) {
    PropertyChangeEvent event = new PropertyChangeEvent(this, propertyName, oldDate, newDate);
    for (int i = 0; i < this.listeners.size(); i++)
      ((PropertyChangeListener)this.listeners.get(i)).propertyChange(event);
  }

  /**
   * The date is stored before the text and the event, so a listener that calls getDate sees the
   * new value. Null shows a single space, and a date shows a space followed by the formatted text.
   */
  private void setDateInternal(Date newDate, boolean notify)
  {
    Date oldDate = this.date;
    this.date = newDate;

    if (newDate == null) {
      this.button.setText(" ");
    } else {
      String str = this.dateFormat.format(newDate);
      this.button.setText(" " + str);
    }

    // Events go straight to each listener in the order they were added, with no check that the old
    // and new values differ.
    if (notify)
      firePropertyChange("date", oldDate, newDate);
  }
}
