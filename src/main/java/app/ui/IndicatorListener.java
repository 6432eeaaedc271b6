/*
 * A single callback that receives each DataEvent.
 */
package app.ui;

/**
 * Listener of a manager's position events (position added, removed or updated in an account).
 */
public interface IndicatorListener {
    void handleEvent(DataEvent event);
}
