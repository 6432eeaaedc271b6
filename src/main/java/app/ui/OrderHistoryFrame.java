/*
 * Resizable, non-modal dialog that shows an order history table's panel with a close button below
 * it. Closing only hides the dialog, so the same table and dialog can be shown again.
 */
package app.ui;

import General.TextsManager;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

public final class OrderHistoryFrame
  extends ManagedDialog
  implements ActionListener
{
  OrderListTable2 history;
  
  protected OrderHistoryFrame(ChartController controller, OrderListTable2 history)
  {
    super(controller, controller.frame, false, false);
    this.locked = true;
    setResizable(true);
    this.history = history;
    OrderHistoryFrame dialog = this;
    setTitle(TextsManager.getString("order.orderhistoryframetitle"));
    dialog.getContentPane().setLayout(new BorderLayout());
    JButton closeButton = new ImageButton(TextsManager.getString("common.closetitle"), dialog.mainFrame);
    closeButton.setActionCommand("MODEACTIONCLOSE");
    closeButton.addActionListener(dialog);
    JPanel buttonPanel = new JPanel();
    buttonPanel.add(closeButton);
    // These are the string constraints of BorderLayout: the table fills the center and the button
    // row sits at the bottom.
    dialog.getContentPane().add("Center", dialog.history.getPanel());
    dialog.getContentPane().add("South", buttonPanel);
    dialog.validate();
  }
  
  public final void actionPerformed(ActionEvent event)
  {
    // Any other action command is ignored.
    if (event.getActionCommand().equals("MODEACTIONCLOSE")) {
      setVisible(false);
    }
  }
}
