/*
 * Two callbacks with no return value: refresh takes no argument, and process names the instrument
 * acted on.
 */
package app.ui;

/**
 * Callback of ExitPositionDialog: the user asked to cancel the pending orders, or to close the
 * position on an instrument.
 */
public interface Refreshable {
    void refresh();

    void process(Instrument2 instrument);
}
