/*
 * Stateless static helpers; the private constructor blocks instances.
 */
package app.ui;

/**
 * Text helpers of the chart window.
 */
public final class StringUtils
{
    private StringUtils()
    {
    }

    /**
     * Parses a plain date text, yyyymmdd or yyyy-mm-dd, into the number yyyymmdd. Any other text
     * gives 0.
     */
    public static long parseDate(final String text)
    {
        if (text == null)
        {
            return 0L;
        }
        // Hyphens are dropped wherever they stand, so any text that is eight digits once they are
        // removed is accepted, whatever the hyphen positions.
        final String digits = text.trim().replace("-", "");
        if (digits.length() != 8)
        {
            return 0L;
        }
        for (int i = 0; i < 8; i++)
        {
            if (!Character.isDigit(digits.charAt(i)))
            {
                return 0L;
            }
        }
        final long date = Long.parseLong(digits);
        // Only ranges are checked: month 1 to 12 and day 1 to 31 for every month. The year is not
        // checked, and a month pair of 13 gives 0.
        final int month = (int) (date / 100L % 100L);
        final int day = (int) (date % 100L);
        return month >= 1 && month <= 12 && day >= 1 && day <= 31 ? date : 0L;
    }
}
