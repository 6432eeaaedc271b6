/*
 * Checks that JYearChooser fires a "year" property change only when the value really changes,
 * counting the events through a listener registered before any set.
 */
package General.icalendar.calendar;

import static org.junit.Assert.assertEquals;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class JYearChooserTest {

    @Test
    public void settingTheSameYearAgainFiresNoEvent() {
        JYearChooser chooser = new JYearChooser();
        final List years = new ArrayList();
        chooser.addPropertyChangeListener("year", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                years.add(evt.getNewValue());
            }
        });

        chooser.setYear(2091);
        chooser.setYear(2091);
        chooser.updateYear(2092);

        // Two events are expected: one from the first set and one from updateYear, with none from
        // the repeated set.
        assertEquals(2, years.size());
        assertEquals(2092, chooser.getYear());
    }
}
