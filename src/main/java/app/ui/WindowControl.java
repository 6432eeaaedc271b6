/*
 * Callback contract through which background work sets the message, range, progress and
 * visibility, and cancels.
 */
package app.ui;

/**
 * A progress window or panel that a background command reports to.
 */
public interface WindowControl {
    void setVisible(boolean visible);

    void setMessage(String message);

    void setMaximum(int maximum);

    void setProgress(int value);

    void cancel();
}
