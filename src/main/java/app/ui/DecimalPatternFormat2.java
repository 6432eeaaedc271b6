package app.ui;

/**
 * Pattern formatter class
 */
final class DecimalPatternFormat2 
extends NumberFormatCache 
implements FormatProvider 
{
	DecimalPatternFormat2() {
		super(null);
	}
	
    /**
     * Builds the decimal format pattern
     * for the given number of decimals.
     *
     * @return the pattern string
     */
    protected final String formatPattern(int decimals) 
    {
        // Digits are grouped by three with at least one integer digit. 2 decimals appends ".00";
        // zero or negative decimals add no decimal point.
        StringBuffer pattern = new StringBuffer("#,###,###,###,##0");
        if (decimals > 0) {
            pattern.append(".");
            for (int i = 0; i < decimals; i++) {
                pattern.append("0");
            }
        }
        return pattern.toString();
    }
}
