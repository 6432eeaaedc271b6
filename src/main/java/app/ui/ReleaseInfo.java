/*
 * Holds static constants only; the private constructor blocks instances.
 */
package app.ui;

import java.util.Calendar;

/**
 * Release constants shown in the About window.
 */
public final class ReleaseInfo {
    /** The year that ends the copyright range. */
    public static final int currentYear = Calendar.getInstance().get(Calendar.YEAR);

    private ReleaseInfo() {
    }
}
