package General.icalendar.calendar;

import com.toedter.calendar.JDayChooser;
import com.toedter.components.JSpinField;

import java.util.Calendar;

import javax.swing.JFrame;

/**
 * A spin field for entering the year.
 */
public class JYearChooser
    extends JSpinField
{

    private JDayChooser dayChooser = null;
    private int lastYear;

    /**
     * Default constructor.
     */
    public JYearChooser() {
        super();
        setName("JYearChooser");
        
        // initialize calendar object
        Calendar calendar = Calendar.getInstance();
        
        // set min, max, default values
        setMinimum(calendar.getMinimum(Calendar.YEAR));
        // The limits come from the default Calendar's YEAR range.
        setMaximum(calendar.getMaximum(Calendar.YEAR));
        setYear(calendar.get(Calendar.YEAR));
    }

    /**
     * Set a new value for the spin field.
     * 
     * @param year
     *           the value to be set
     */
    public final void setYear(int year) {
        super.setValue(year, true, false);
        if (dayChooser != null) {
            // Everything below uses value, the field's stored result, rather than the year
            // argument. The day chooser is updated before the spinner and before listeners are
            // notified.
            dayChooser.setYear(value);
        }
        spinner.setValue(new Integer(value));
        // lastYear starts at 0, so the first event reports 0 as the old year. Setting the same
        // year again fires no event.
        firePropertyChange("year", lastYear, value);
        lastYear = value;
    }
    public final void updateYear(int ay)
    {
    	setYear(ay);
    }

    /**
     * The current value selected in the spin field.
     *
     * @return the currently selected value
     */
    public final int getYear() {
        return value;
    }

    /**
     * Associate a JDayChooser to this JYearChooser. Each time the year is
     * changed, the associated dayChooser is updated if it isnt <code>null</code>.
     *
     * @param dayChooser JDayChooser to be associated
     */
    public final void setDayChooser(JDayChooser dayChooser) {
        // Passing null detaches the day chooser.
        this.dayChooser = dayChooser;
    }

    /**
     * Main method to test the class.
     * @param args command line args
     */
    public static void main(String[] args) {
        JFrame frame = new JFrame("JYearChooser");
        frame.getContentPane().add(new JYearChooser());
        frame.pack();
        frame.setVisible(true);
    }
}
