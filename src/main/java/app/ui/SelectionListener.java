/*
 * Single-method callback; value is the scroll bar's new position.
 */
package app.ui;

/**
 * Told the new value when the user moves a ThemedScrollBar.
 */
public interface SelectionListener {
    void onSelect(int value);
}
