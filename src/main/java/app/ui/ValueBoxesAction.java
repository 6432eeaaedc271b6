/*
 * Menu action that copies the check box state into the controller's valueBoxes flag each time the
 * item is toggled.
 */
package app.ui;

import java.awt.event.ActionEvent;

/**
 * Options menu check box "value boxes": shows or hides the value boxes on the price scales; the
 * choice is saved with the model (VALUEBOX).
 */
public final class ValueBoxesAction extends FrameAction {
    public ValueBoxesAction(ChartController frame) {
        super(frame, "common.valueboxestitle");
    }

    public final void actionPerformed(ActionEvent e) {
        frame.valueBoxes = resolveChecked(e, true);
    }
}
