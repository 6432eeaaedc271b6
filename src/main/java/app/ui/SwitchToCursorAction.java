package app.ui;

import java.awt.event.ActionEvent;

/**
 * Its only effect is to set the frame's orderPending flag (switch to cursor: ChartPanel3 goes back
 * to the cursor tool after one use of a tool).
 */
public final class SwitchToCursorAction extends FrameAction {

   public SwitchToCursorAction(ChartController mainFrame) {
      super(mainFrame, "common.switchtocursortitle");
   }

   public final void actionPerformed(ActionEvent event) {
      this.frame.orderPending = resolveChecked(event, false);
   }
}
