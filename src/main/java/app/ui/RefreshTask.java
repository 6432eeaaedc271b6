/*
 * Runs on the java.util.Timer thread, not the event thread, and only calls paintTable on the table
 * it was built with.
 */
package app.ui;

import java.util.TimerTask;

/**
 * Repaints a live table on a timer. While a table holds one, its own selection merges leave the
 * painting to this task.
 */
public final class RefreshTask extends TimerTask {
    private final GridTable table;

    public RefreshTask(GridTable table) {
        this.table = table;
    }

    public final void run() {
        table.paintTable();
    }
}
