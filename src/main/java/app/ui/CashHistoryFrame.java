/*
 * Shows a portfolio's cash operations in a five-column table with Create and Close buttons.
 * showOrder must run before Create is used. It stores the portfolio on the shared table model and
 * fills the rows, and the create handler later reads that portfolio back from the table. The table
 * and the CashModificationFrame hold references to each other, so the entry frame works on the
 * same model.
 */
package app.ui;

import General.TextsManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

public final class CashHistoryFrame extends ManagedWindow implements ActionListener {
   private final OrderHistoryTableModel table = new OrderHistoryTableModel();
   private final JButton createButton;
   private final CashModificationFrame cashFrame;

   /**
    * The cash operations of a portfolio; a portfolio group can get new ones.
    */
   public CashHistoryFrame(ChartController app) {
      super(app, true);
      // Five columns, each with one float factor in the trailing array.
      table.init(app, 5, false, 0, 750, true, false, 0, true, true, new float[] {1.0F, 0.6F, 0.8F, 0.8F, 3.0F});
      cashFrame = new CashModificationFrame(app, table);
      table.cashFrame = cashFrame;
      createButton = new ImageButton(TextsManager.getString("common.createtitle"), app);
      createButton.setActionCommand("MODEACTIONLISTCASHCREATE");
      createButton.addActionListener(this);
      ImageButton closeButton = new ImageButton(TextsManager.getString("common.closetitle"), app);
      closeButton.setActionCommand("MODEACTIONLISTCASHCANCEL");
      closeButton.addActionListener(this);
      javax.swing.JPanel buttons = new javax.swing.JPanel();
      buttons.add(createButton);
      buttons.add(closeButton);
      getContentPane().setLayout(new java.awt.BorderLayout());
      getContentPane().add("Center", table.getPanel());
      getContentPane().add("South", buttons);
      setSize(new java.awt.Dimension(450, 300));
   }

   public final void showOrder(Account portfolio) {
      this.setTitle(TextsManager.getString("common.histocashframetitle") + " - " + portfolio.name);
      table.portfolio = portfolio;
      ListStack operations = new ListStack();
      operations.addAll(portfolio.cashOperations);
      table.setRows(operations);
      // Create is offered only for StockPortfolio accounts, because its handler casts
      // table.portfolio to StockPortfolio.
      createButton.setVisible(portfolio instanceof StockPortfolio);
      this.setVisible(true);
   }

   public final void actionPerformed(ActionEvent event) {
      if(event.getActionCommand().equals("MODEACTIONLISTCASHCREATE")) {
         // Uses the portfolio stored by the last showOrder call.
         cashFrame.showCashEntry(null, (StockPortfolio)table.portfolio, null);
      } else {
         if(event.getActionCommand().equals("MODEACTIONLISTCASHCANCEL")) {
            this.setVisible(false);
         }

      }
   }
}
