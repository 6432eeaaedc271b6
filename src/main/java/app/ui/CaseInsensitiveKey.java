package app.ui;

// Holds a lower-cased text together with a numeric value and two flags.
/**
 * A lightweight key object holding lower-cased text, a numeric {@code value}
 * and two boolean flags, {@code selected} and {@code locked}.
 */
public final class CaseInsensitiveKey {

    /** Lower-cased text. */
    public String text;

    /** Numeric payload; initialized to {@link Float#NaN}. */
    float value;

    /** Flag, {@code false} by default. */
    boolean selected = false;

    /** Flag, {@code false} by default. */
    boolean locked = false;

    /**
     * Constructs a key from the given text.  The text is lower-cased and
     * {@link #value} is initialized to {@link Float#NaN}.
     *
     * @param leftText the text to store (will be lower-cased)
     */
    CaseInsensitiveKey(String leftText) {
        // A null text throws NullPointerException; toLowerCase uses the default locale, so the
        // stored text can differ between locales.
        text = leftText.toLowerCase();
        // NaN means no value; NaN never equals itself, so test it with Float.isNaN.
        value = Float.NaN;
    }

    /**
     * Returns the lower-cased text as the string representation of this key.
     *
     * @return the lower-cased text
     */
    public final String toString() {
        return text;
    }
}
