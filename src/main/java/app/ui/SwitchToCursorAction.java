package app.ui;

import java.awt.event.ActionEvent;

/**
 * Its only effect is to set the frame's switchToCursor flag (the magnet).
 */
public final class SwitchToCursorAction extends FrameAction {

   public SwitchToCursorAction(ChartController mainFrame) {
      super(mainFrame, "common.switchtocursortitle");
   }

   public final void actionPerformed(ActionEvent event) {
      this.frame.switchToCursor = resolveChecked(event, false);
   }
}
