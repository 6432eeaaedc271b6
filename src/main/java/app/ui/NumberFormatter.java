/*
 * Static number helpers for chart labels. formatValue chooses between three FormatProvider
 * strategies and patterns from the shared FormatCache, based on its flags and on the value's
 * magnitude; the other members are small arithmetic helpers.
 */
package app.ui;

import General.TextsManager;

import java.text.DecimalFormat;

public final class NumberFormatter {

    /**
     * Index 0 serves forcePlainDecimals, index 1 the default path for values below one million,
     * and index 2 suffixAlignedToBase with fixed decimals.
     */
    private static final FormatProvider[] FORMATTERS;
    public static final DecimalFormat PLAIN_FORMAT;
    static {
        PLAIN_FORMAT = new DecimalFormat();
        FORMATTERS = new FormatProvider[]{new DecimalPatternFormat(), new NumberPatternFormat(), new DecimalPatternFormat2()};
    }

    public static DecimalFormat getFormat(String fmt) {
        return FormatCache.getInstance().getFormat(fmt);
    }

    /**
     * Integer division truncates toward zero, so doubling the result differs from value only when
     * value is odd: 7 gives 6, and -3 gives -2.
     */
    public static boolean isOdd(int value) {
        int temp = (value / 2) << 1;
        if (temp != value)
            return true;
        else
            return false;
    }

    /**
     * Checks run in a fixed order: NaN or infinity, plain decimals, percentage, suffix alignment,
     * then the magnitude tiers. A decimals value of -1 asks for automatic precision.
     */
    public static String formatValue(double value, int decimals, boolean suffixAlignedToBase, boolean isPercentage, boolean forcePlainDecimals) {
        String formattedValue = null;

        // check we have valid number
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            formattedValue = TextsManager.getString("common.nodataavailable");
            return formattedValue;
        }

        if (forcePlainDecimals) {
            if (decimals == -1)
                decimals = 4;
            return FORMATTERS[0].formatFor(decimals).format(value);
        }

        if (isPercentage) {
            // Any decimals value other than -1 gives exactly two places: 0.125 prints as 12.5%
            // with -1 and as 12.50% otherwise.
            double percent = value * 100.0D;
            String pattern2;
            if (decimals == -1)
                pattern2 = "#,###,###,###,##0.##";
            else
                pattern2 = "#,###,###,###,##0.00";
            formattedValue = FormatCache.getInstance().getFormat(pattern2).format(percent) + "%";
        } else if (suffixAlignedToBase && decimals != -1) {
            return FORMATTERS[2].formatFor(decimals).format(value);
        } else if (value >= 100000000.0D || value <= -100000000.0D) {
            long rounded = Math.round(value);
            // integer division truncates to whole millions
            double scaled = rounded / 1000000L;
            String pattern1 = "#,###,###,###,##0";
            formattedValue = FormatCache.getInstance().getFormat(pattern1).format(scaled) + "M";
        } else if (value >= 10000000.0D || value <= -10000000.0D) {
            long rounded = Math.round(value);
            // integer division truncates to tenths of millions
            double scaled = rounded / 100000L;
            String pattern = "#,###,###,###,##0.#";
            formattedValue = FormatCache.getInstance().getFormat(pattern).format(scaled / 10.0D) + "M";
        } else if (value >= 1000000.0D || value <= -1000000.0D) {
            long rounded = Math.round(value);
            // integer division truncates to whole thousands
            double scaled = rounded / 1000L;
            String pattern = "#,###,###,###,##0";
            formattedValue = FormatCache.getInstance().getFormat(pattern).format(scaled) + "K";
        } else {
            if (decimals == -1) {
                // Example: 250.5 gets 2 decimals, and 5 gets 4.
                double pmax = value;
                if (pmax >= 100000000.0D || pmax <= -100000000.0D)
                    decimals = -6;
                else if (pmax >= 10000000.0D || pmax <= -10000000.0D)
                    decimals = -5;
                else if (pmax >= 1000000.0D || pmax <= -1000000.0D)
                    decimals = -3;
                else if (pmax >= 10000.0D || pmax <= -10000.0D)
                    decimals = 0;
                else if (pmax >= 1000.0D || pmax <= -1000.0D)
                    decimals = 1;
                else if (pmax >= 100.0D || pmax <= -100.0D)
                    decimals = 2;
                else if (pmax >= 10.0D || pmax <= -10.0D)
                    decimals = 3;
                else
                    decimals = 4;
            }
            return FORMATTERS[1].formatFor(decimals).format(value);
        }

        return formattedValue;
    }

    public static final float square(float value) {
        return value * value;
    }

    /**
     * Scales by 10 to the power of precision, rounds half up and scales back: roundTo(3.14159, 2)
     * gives 3.14. A precision of 0 or less rounds to a whole number.
     */
    public static double roundTo(double x, int precision) {
        int n = 1;
        for (int i = 0; i < precision; i++)
            n *= 10;
        double rounded = Math.round(x * n);
        return rounded / n;
    }

    /**
     * Private, so the class is used only through its static members.
     */
    private NumberFormatter() {
    }
}
