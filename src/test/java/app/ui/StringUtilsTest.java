/*
 * Checks that StringUtils.parseDate turns a plain date, with or without dashes, into a yyyymmdd
 * number, and that it gives 0 for null or for text that is not a date.
 */
package app.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The chart's last-quote date check compares with StringUtils.parseDate, which reads plain dates only. */
public class StringUtilsTest {

    @Test
    public void plainDateTextIsRead() {
        assertEquals(20260215L, StringUtils.parseDate("20260215"));
        assertEquals(20260215L, StringUtils.parseDate("2026-02-15"));
    }

    @Test
    public void textThatIsNoDateGivesNoDate() {
        assertEquals(0L, StringUtils.parseDate("TTBBSIAISABBSIII"));
        // Eight digits alone are not enough: month 13 and day 40 make this text no date.
        assertEquals(0L, StringUtils.parseDate("20261340"));
        assertEquals(0L, StringUtils.parseDate(null));
    }
}
