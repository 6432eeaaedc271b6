/*
 * Action built with the common.savebuttontitle text key; performing it calls
 * frame.setSaveAndExit(false).
 */
package app.ui;

import java.awt.event.ActionEvent;

public final class SaveAction extends FrameAction {

    public SaveAction(ChartController mainFrame) {
        super(mainFrame, "common.savebuttontitle");
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        frame.setSaveAndExit(false);
    }
}
