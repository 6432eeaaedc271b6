/*
 * Dialog for closing an account's position on one instrument. The constructor lays out three
 * title/value label rows and an exit message above OK and Cancel buttons. The order and security
 * fields must be set before OK is pressed, because the handler calls
 * order.getPosition(security.isin). On OK, an open position is turned into an order with
 * createOrder and passed to the broker's order validation frame. Cancel only hides the dialog.
 */
package app.ui;

import General.TextsManager;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class EndPositionsDialog extends ManagedDialog implements ActionListener {

   /**
    * Value labels shown beside each title; the constructor leaves them empty.
    */
   JLabel accountLabel;
   JLabel stockLabel;
   JLabel quantityLabel;
   Account order;
   Instrument2 security;
   float maxQuantity;


   public EndPositionsDialog(ChartController app, Frame owner) {
      super(app, owner, true, true);
      this.setResizable(false);
      this.setTitle(TextsManager.getString("order.endpositionstitle"));
      this.setResizable(false);
      this.getContentPane().setLayout(new BorderLayout());
      GridBagLayout layout = new GridBagLayout();
      GridBagConstraints constraints = new GridBagConstraints();
      JPanel panel = new JPanel(layout);
      JLabel accountTitle = new JLabel(TextsManager.getString("order.accounttitle") + " :");
      this.accountLabel = new JLabel();
      JLabel stockTitle = new JLabel(TextsManager.getString("common.stocktitle") + " :");
      this.stockLabel = new JLabel();
      JLabel quantityTitle = new JLabel(TextsManager.getString("common.quantitytitle") + " :");
      this.quantityLabel = new JLabel();
      JLabel exitLabel = new JLabel(TextsManager.getString("order.exitallpositionstitle"));
      // A fill of 0 is GridBagConstraints.NONE. Titles use gridwidth 1 and values use gridwidth 0
      // (REMAINDER), so each value ends its row and the exit message takes a row of its own.
      // setConstraints copies the object, so it can be reused between calls.
      constraints.fill = 0;
      constraints.weightx = 1.0D;
      constraints.weighty = 0.0D;
      constraints.gridwidth = 1;
      constraints.insets = new Insets(5, 5, 5, 5);
      layout.setConstraints(accountTitle, constraints);
      layout.setConstraints(quantityTitle, constraints);
      layout.setConstraints(stockTitle, constraints);
      constraints.gridwidth = 0;
      layout.setConstraints(this.accountLabel, constraints);
      layout.setConstraints(this.stockLabel, constraints);
      layout.setConstraints(this.quantityLabel, constraints);
      layout.setConstraints(exitLabel, constraints);
      panel.add(accountTitle);
      panel.add(this.accountLabel);
      panel.add(stockTitle);
      panel.add(this.stockLabel);
      panel.add(quantityTitle);
      panel.add(this.quantityLabel);
      panel.add(exitLabel);
      JButton okButton = new ImageButton(TextsManager.getString("common.oktitle"), this.mainFrame);
      okButton.setActionCommand("MODEACTIONORDERVALIDATE");
      okButton.addActionListener(this);
      JButton cancelButton = new ImageButton(TextsManager.getString("common.canceltitle"), this.mainFrame);
      cancelButton.setActionCommand("MODEACTIONORDERCANCEL");
      cancelButton.addActionListener(this);
      JPanel buttonPanel = new JPanel();
      buttonPanel.add(okButton);
      buttonPanel.add(cancelButton);
      this.getContentPane().add("Center", panel);
      this.getContentPane().add("South", buttonPanel);
      this.validate();
   }

   public final void actionPerformed(ActionEvent event) {
      if(!event.getActionCommand().equals("MODEACTIONORDERVALIDATE")) {
         event.getActionCommand();
      }

      // Both buttons hide the dialog; OK then closes the account's position on the instrument.
      this.setVisible(false);
      Position position = event.getActionCommand().equals("MODEACTIONORDERVALIDATE") ? this.order.getPosition(this.security.isin) : null;
      // Cancel leaves position null, and a closed position does nothing. An InputException from
      // createOrder or the validation frame is logged as a warning rather than rethrown.
      if (position != null && position.isOpen()) {
         try {
            this.order.context.getBroker().getGuiManager().showOrderValidationFrame(position.createOrder(), 0);
         } catch (InputException e) {
            ErrorLog.logWarning(java.util.logging.Logger.getLogger(EndPositionsDialog.class.getName()), e);
         }
      }
   }
}
