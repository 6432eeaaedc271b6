package app.ui;

import java.awt.event.ActionEvent;

/**
 * Its only effect is to set the frame's needsReload flag.
 */
public final class SwitchToCursorAction extends FrameAction {

   public SwitchToCursorAction(ChartController mainFrame) {
      super(mainFrame, "common.switchtocursortitle");
   }

   public final void actionPerformed(ActionEvent event) {
      this.frame.needsReload = this.getSelectionState(event, false);
   }
}
