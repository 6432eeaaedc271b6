package app.ui;

import java.awt.event.ActionEvent;

// Action that shows the "About" window.
/**
 * Menu / toolbar action that opens the application "About" dialog.
 * The {@code aboutWindow} field of the owning frame is made visible on invocation.
 * The action text key is {@code "common.abouttitle"}.
 */
public final class AboutAction extends FrameAction {

    /**
     * Creates the AboutAction bound to the given chart controller.
     *
     * @param controller the chart controller that owns this action
     */
    public AboutAction(ChartController controller) {
        super(controller, "common.abouttitle");
    }

    /**
     * Shows the about window by calling {@code setVisible(true)} on the frame's
     * {@code aboutWindow} object.
     *
     * @param e the triggering action event
     */
    public final void actionPerformed(ActionEvent e) {
        // The same window object is shown each time; calling this while it is visible leaves it
        // shown.
        frame.aboutWindow.setVisible(true);
    }
}
