/*
 * Asks the user to confirm cancelling a list of orders, showing them in a supplied order table
 * with yes and no buttons. showForOrders stores the orders and the broker. It returns at once on
 * an empty list, cancels straight away when the broker's cancelorderswithoutvalidation flag is
 * set, and otherwise fills the table and shows the dialog. Yes hides the dialog and runs
 * cancelOrders, which passes the stored list to a CancelableOrderHandler and shows a warning if
 * removalFailed is true afterwards. showForOrders must run first, because cancelOrders reads
 * pendingOrders.
 */
package app.ui;

import General.Broker;
import General.TextsManager;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public final class CancelOrdersDialog extends ManagedDialog implements ActionListener {
  private ListStack pendingOrders;
  private OrderListTable2 orderPanel;
  Broker broker;

  protected CancelOrdersDialog(ChartController controller,OrderListTable2 odbinder) {
    super(controller,controller.frame,true,true);
    setResizable(false);
    orderPanel=odbinder;
    // Every dialog built around this table starts with its first row selected.
    orderPanel.selectedRow=0;
    CancelOrdersDialog dialog=this;
    dialog.setTitle(TextsManager.getString("common.warningtitle"));
    ImageButton OKButton=new ImageButton(TextsManager.getString("common.yestitle"),dialog.mainFrame);
    OKButton.setActionCommand("MODEACTIONOK");
    OKButton.addActionListener(dialog);
    ImageButton cancelButton=new ImageButton(TextsManager.getString("common.notitle"),dialog.mainFrame);
    cancelButton.setActionCommand("MODEACTIONCANCEL");
    cancelButton.addActionListener(dialog);
    JPanel buttonRow=new JPanel(new FlowLayout(FlowLayout.CENTER,10,2));
    buttonRow.add(OKButton);
    buttonRow.add(cancelButton);
    JLabel textLabel=new JLabel(TextsManager.getString("order.cancelcurrentordersmessage"));
    textLabel.setHorizontalAlignment(SwingConstants.CENTER);
    GridBagLayout gridBag=new GridBagLayout();
    GridBagConstraints gridConstraints=new GridBagConstraints();
    dialog.getContentPane().setLayout(gridBag);
    gridConstraints.fill=GridBagConstraints.HORIZONTAL;
    gridConstraints.weightx = 1;
    gridConstraints.weighty = 0;
    gridConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridConstraints.insets=new Insets(4,2,4,2);
    // GridBagLayout copies the constraints on each setConstraints call, so raising weighty
    // afterwards affects only the order panel, which then takes all spare vertical space.
    gridBag.setConstraints(buttonRow,gridConstraints);
    gridBag.setConstraints(textLabel,gridConstraints);
    gridConstraints.weighty=1;
    gridBag.setConstraints(dialog.orderPanel.getPanel(),gridConstraints);
    // With gridwidth REMAINDER each component gets its own row, so the add order fixes the layout:
    // message on top, orders in the middle, buttons at the bottom.
    dialog.getContentPane().add(textLabel);
    dialog.getContentPane().add(dialog.orderPanel.getPanel());
    dialog.getContentPane().add(buttonRow);
  }

  public final void actionPerformed(ActionEvent actionEvent) {
    if (actionEvent.getActionCommand().equals("MODEACTIONOK")) {
      setVisible(false);
      cancelOrders();
    } else if (actionEvent.getActionCommand().equals("MODEACTIONCANCEL")) {
      setVisible(false);
    }
  }

  /**
   * Read after the handler pass in cancelOrders to decide whether to warn; the dialog is passed to
   * the handler as this.
   */
  boolean removalFailed;

  private void cancelOrders() {
    // Cleared before each pass so a failure from an earlier cancellation is not reported again.
    removalFailed=false;
    new CancelableOrderHandler(this).visitAll(pendingOrders);
    if (removalFailed) {
      TaskThread taskThread;
      taskThread=new TaskThread(mainFrame);
      taskThread.startSelection(TextsManager.getString("common.warningtitle"),TextsManager.getString("order.unabletoremovesomeorders"),1);
    }
  }

  public final void showForOrders(ListStack orders,Broker broker) {
    pendingOrders=orders;
    this.broker=broker;
    // An empty list neither shows the dialog nor cancels anything.
    if (pendingOrders.size()==0) return;
    if (this.broker.cancelorderswithoutvalidation) { cancelOrders(); return; }
    orderPanel.setRows(pendingOrders);
    setVisible(true);
  }
}
