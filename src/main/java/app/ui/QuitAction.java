/*
 * Frame action, labelled by the "common.quittitle" text key, that calls the frame's quit().
 */
package app.ui;

import java.awt.event.ActionEvent;

public final class QuitAction extends FrameAction{
public QuitAction(ChartController cc){
    super(cc, "common.quittitle");
}

public final void actionPerformed(ActionEvent actionevent){
    frame.quit();
}
}
