/*
 * Shows the controller's order info dialog when performed, and passes its title text key to
 * FrameAction.
 */
package app.ui;

import java.awt.event.ActionEvent;

public final class OrderInfoOptionsAction extends FrameAction {

  public OrderInfoOptionsAction(ChartController frame) {
    super(frame, "order.orderinfooptionsframetitle");
  }

  public void actionPerformed(ActionEvent event) {
    frame.orderInfoDialog.setVisible(true);
  }
}
