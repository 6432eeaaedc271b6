/*
 * Read-only Swing label that acts as the date editor of a calendar widget, showing the date in the
 * locale's medium date format. Selectable bounds are only stored in a DateRange helper and handed
 * back on request. Every change of date or format goes through applyDate to redraw the text, and
 * only setDate also notifies listeners.
 */
package app.ui;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import com.toedter.calendar.IDateEditor;

/**
 * Label showing a date formatted for the current locale
 */
public final class DateLabel extends JLabel implements IDateEditor
{
    private Date date;

    private java.text.SimpleDateFormat dateFormat;

    private DateRange dateRangeHelper;

    public DateLabel()
    {
        super();

        dateFormat = (SimpleDateFormat)java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM);
        dateFormat.setLenient(false);

        this.setHorizontalAlignment(SwingConstants.LEFT);

        dateRangeHelper = new DateRange();
    }

    public final JComponent getUiComponent()
    {
        return this;
    }

    public final void setDateFormatString(String location)
    {
        applyDate(date, false);
    }

    public final void setSelectableDateRange(Date minDate, Date maxDate)
    {
        dateRangeHelper.setRange(minDate, maxDate);
    }

    public final String getDateFormatString()
    {
        return dateFormat.toPattern();
    }

    public final Date getMinSelectableDate()
    {
        return dateRangeHelper.getStartDate();
    }

    public final Date getMaxSelectableDate()
    {
        return dateRangeHelper.getEndDate();
    }

    public final void setMinSelectableDate(Date minDate)
    {
        // Changes one bound while passing the current other bound back, so the range keeps its
        // other end.
        dateRangeHelper.setRange(minDate, dateRangeHelper.getEndDate());
    }

    public final void setMaxSelectableDate(Date maxDate)
    {
        dateRangeHelper.setRange(dateRangeHelper.getStartDate(), maxDate);
    }

    public final void setLocale(Locale locale)
    {
        // Identity comparison: only the very same Locale object returns early; an equal but
        // separate instance still rebuilds the format.
        if (locale == getLocale())
            return;

        super.setLocale(locale);
        dateFormat = (SimpleDateFormat)java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM, locale);
        // Redraw with the new format without firing, since the date value itself has not changed.
        applyDate(date, false);
        doLayout();
    }

    public final Date getDate()
    {
        return date;
    }

    public final void setDate(Date date)
    {
        applyDate(date, true);
    }

    /**
     * Shared by setDate, setLocale and setDateFormatString; the old value is kept so the "date"
     * property change carries both, and null clears the text.
     */
    private void applyDate(Date date, boolean fireEvent)
    {
        Date old;

        old = this.date;
        this.date = date;

        if (date == null)
            this.setText("");
        else
            setText(dateFormat.format(date));

        if (fireEvent)
            firePropertyChange("date", old, date);
    }
}
