/*
 * Runs off the calling thread. When horizontal or oblique lines are visible on the owner, it
 * requests lines into the given list. If that reports a positive count, it clears and refreshes
 * every chart frame of the owner's bourse.
 */
package app.ui;

import RalviDor.RalviDor_2;

import java.util.List;

/**
 * Background thread that fetches lines and resets the cursors of the graph panels.
 */
public final class LinesUpdateThread extends Thread {
    private final RalviDor_2 owner;
    private final List lines;

    public LinesUpdateThread(RalviDor_2 parent, List cursorLines) {
        this.owner = parent;
        this.lines = cursorLines;
    }

    @Override
    public final void run() {
        if (RalviDor_2.isHorizLinesVisible(owner) || RalviDor_2.isObliqLinesVisible(owner)) {
            int linesFound = RalviDor_2.requestLines(owner, lines);
            // A count of zero or less leaves every panel untouched.
            if (linesFound > 0) {
                for (int i = 0; i < RalviDor_2.getBourse(owner).chartFrames.size(); i++)
                    ((GraphPanel) RalviDor_2.getBourse(owner).chartFrames.get(i)).clearAndRefresh();
            }
        }
    }
}
