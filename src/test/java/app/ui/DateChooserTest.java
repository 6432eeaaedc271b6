/*
 * Checks the project's date editors and filters with jcalendar's JDateChooser: a DateLabel as the
 * chooser's editor, a DateField tied to a toggle button, a DateFilter deciding invalid days and a
 * DateRange bounding the selectable days. Each test builds its own objects from dates made by day,
 * and listens on the date property where notifications matter.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.toedter.calendar.JDateChooser;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JToggleButton;

import org.junit.Test;

/**
 * The date choosers of the alert and order panels: jcalendar's JDateChooser with the project's
 * DateLabel and DateField editors and its DateFilter day evaluators.
 */
public class DateChooserTest {

    /**
     * Gives midnight of the given day in the default time zone; months count from zero, hence the
     * Calendar constants.
     */
    private static Date day(int year, int month, int dayOfMonth) {
        return new GregorianCalendar(year, month, dayOfMonth).getTime();
    }

    /** The job: a chooser built as AlertConditionPanel builds it shows and reports the picked date. */
    @Test
    public void chooserWithDateLabelShowsAndReportsTheDate() {
        DateLabel label = new DateLabel();
        // The label is passed as the chooser's date editor.
        JDateChooser chooser = new JDateChooser(null, day(2030, Calendar.JANUARY, 15), null, label);
        final List events = new ArrayList();
        // The listener is added after construction, so only the later setDate is counted, giving
        // one event.
        chooser.addPropertyChangeListener("date", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                events.add(evt.getNewValue());
            }
        });

        chooser.setDate(day(2030, Calendar.MARCH, 2));

        // The label shows the medium date format of the default locale.
        assertEquals(DateFormat.getDateInstance(DateFormat.MEDIUM).format(day(2030, Calendar.MARCH, 2)), label.getText());
        assertEquals(day(2030, Calendar.MARCH, 2), chooser.getDate());
        assertEquals(1, events.size());
        assertSame(label, chooser.getDateEditor().getUiComponent());
    }

    @Test
    public void dateFieldNotifiesDateListenersOnlyWhenTheDateIsSet() {
        JToggleButton button = new JToggleButton();
        DateField field = new DateField(button);
        final List events = new ArrayList();
        field.addPropertyChangeListener("date", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                events.add(evt);
            }
        });

        field.setDate(day(2031, Calendar.JUNE, 1));
        // A null format string fires no date event, so only the two setDate calls count.
        field.setDateFormatString(null);
        field.setDate(null);

        assertEquals(2, events.size());
        assertNull(field.getDate());
        // Once cleared, the button shows a single space.
        assertEquals(" ", button.getText());
    }

    @Test
    public void filterMarksRejectedDaysInvalid() {
        // Accepts weekdays only; isInvalid is true for a day the filter rejects, and isSpecial
        // stays false.
        DateFilter weekdays = new DateFilter() {
            public boolean matches(Calendar date) {
                int dayOfWeek = date.get(Calendar.DAY_OF_WEEK);
                return dayOfWeek != Calendar.SATURDAY && dayOfWeek != Calendar.SUNDAY;
            }
        };

        assertTrue(weekdays.isInvalid(day(2030, Calendar.JANUARY, 5)));   // a Saturday
        assertFalse(weekdays.isInvalid(day(2030, Calendar.JANUARY, 7)));  // a Monday
        assertFalse(weekdays.isSpecial(day(2030, Calendar.JANUARY, 5)));
    }

    @Test
    public void selectableRangeIgnoresTheTimeOfDayAndResetsWhenReversed() {
        DateRange range = new DateRange();
        range.setRange(day(2030, Calendar.JANUARY, 10), day(2030, Calendar.JANUARY, 20));
        // The last day at 23:59 is still in range, so the bounds compare whole days.
        Calendar lastDayEvening = new GregorianCalendar(2030, Calendar.JANUARY, 20, 23, 59);

        assertTrue(range.isInRange(lastDayEvening.getTime()));
        assertFalse(range.isInRange(day(2030, Calendar.JANUARY, 21)));

        // A start after the end resets the range, so even a date decades earlier is accepted.
        range.setRange(day(2030, Calendar.JANUARY, 20), day(2030, Calendar.JANUARY, 10));
        assertTrue(range.isInRange(day(1990, Calendar.JANUARY, 1)));
    }

    @Test
    public void editorKeepsTheSelectableRangeOfTheChooser() {
        DateLabel label = new DateLabel();
        JDateChooser chooser = new JDateChooser(null, day(2030, Calendar.JANUARY, 15), null, label);

        // The chooser's range is set first, then only the label's minimum is changed; the label
        // keeps the new minimum and the chooser's maximum.
        chooser.setSelectableDateRange(day(2030, Calendar.JANUARY, 1), day(2031, Calendar.JANUARY, 1));
        label.setMinSelectableDate(day(2030, Calendar.FEBRUARY, 1));

        assertEquals(day(2030, Calendar.FEBRUARY, 1), label.getMinSelectableDate());
        assertEquals(day(2031, Calendar.JANUARY, 1), label.getMaxSelectableDate());
    }
}
