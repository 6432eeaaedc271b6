/*
 * Frame action labelled by a text key; when fired, it stores resolveChecked(event, true) in the
 * frame's transferObjects field.
 */
package app.ui;

import java.awt.event.ActionEvent;

public final class TransferObjectsAction extends FrameAction {
    public TransferObjectsAction(ChartController controller) {
        super(controller, "common.transferobjectstitle");
    }

    public final void actionPerformed(ActionEvent event) {
        frame.transferObjects = resolveChecked(event, true);
    }
}
