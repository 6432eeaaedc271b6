/*
 * Builds number patterns with grouped integer digits and, only for positive precision, one
 * optional "#" fraction digit per place; precision 2 gives "#,###,###,###,##0.##".
 */
package app.ui;

final class NumberPatternFormat extends NumberFormatCache implements FormatProvider {
    NumberPatternFormat()
    {
        super(null);
    }

    @Override
    protected final String formatPattern(int precision)
    {
        StringBuffer buffer = new StringBuffer("#,###,###,###,##0");
        if (precision > 0)
            {
                buffer.append(".");
                for (int index=0 ; index < precision ; index++)
                    buffer.append("#");
            }
        return buffer.toString();
    }

    
}
