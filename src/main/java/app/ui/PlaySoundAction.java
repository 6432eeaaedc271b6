/*
 * Binds a menu action to a fixed help link number of the launcher applet.
 */
package app.ui;

import java.awt.event.ActionEvent;

/**
 * Help menu entry that opens one of the help links of the launcher (StartApplet.openHelpLink):
 * 9 is the interactive tutorial, 5 the general help.
 */
public final class PlaySoundAction extends FrameAction {
    /**
     * Passed unchanged to openHelpLink every time the action runs.
     */
    private final int link;

    public PlaySoundAction(ChartController frame, String name, int link) {
        super(frame, name);
        this.link = link;
    }

    /**
     * Opens the same link each time; the event itself is not read.
     */
    public final void actionPerformed(ActionEvent e) {
        frame.applet.openHelpLink(link);
    }
}
