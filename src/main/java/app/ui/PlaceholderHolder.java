/*
 * Serves as a marker type with no behaviour; only its type is used to pick a constructor overload.
 */
package app.ui;

/**
 * Empty tag parameter: it only selects the public constructor of LocalizedTexts that forwards to
 * the private one. Callers pass null.
 */
public final class PlaceholderHolder {
    /**
     * The private constructor stops instances from being made, which is why null is the only value
     * callers can pass.
     */
    private PlaceholderHolder() {
    }
}
