package app.ui;

import java.awt.event.ActionEvent;

/**
 * Menu action that stores a fixed value in the controller.
 */
public final class IntSelectAction
        extends FrameAction {
    /**
     * Value stored when the action is performed.
     */
    private int index;

    /**
     * Initialize this menu action.
     *
     * @param root  the root manager.
     * @param name  action name as it appears in the menu.
     * @param index value stored when the action is performed.
     */
    public IntSelectAction(ChartController root, String name, int index) {
        // The index is fixed at construction, so every invocation stores the same value.
        super(root, name);
        this.index = index;
    }

    /**
     * Store the value in the controller.
     *
     * @param ev the callback event.
     */
    public final void actionPerformed(ActionEvent ev) {
        // frame comes from FrameAction. Repeating the action leaves the same value in place.
        frame.crosshairMode = index;
    }
}
