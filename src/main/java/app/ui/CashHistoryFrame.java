package app.ui;

import General.TextsManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

public final class CashHistoryFrame extends ManagedWindow implements ActionListener {

   /**
    * Shows the portfolio's cash operations under a title with its name; the extra button appears
    * only for a PortfolioGroup.
    */
   public final void showOrder(Account portfolio) {
      this.setTitle(TextsManager.getString("common.histocashframetitle") + " - " + portfolio.name);
      ((OrderHistoryTableModel)null).portfolio = portfolio;
      // Rows come from a fresh list, not portfolio.cashOperations itself.
      ListStack operations = new ListStack();
      operations.addAll(portfolio.cashOperations);
      ((OrderHistoryTableModel)null).setRows(operations);
      ((JButton)null).setVisible(portfolio instanceof StockPortfolio);
      this.setVisible(true);
   }

   public final void actionPerformed(ActionEvent event) {
      // Commands other than create and cancel are ignored.
      if(event.getActionCommand().equals("MODEACTIONLISTCASHCREATE")) {
         ((CashModificationFrame)null).showCashEntry(null, (StockPortfolio)((OrderHistoryTableModel)null).portfolio, null);
      } else {
         if(event.getActionCommand().equals("MODEACTIONLISTCASHCANCEL")) {
            this.setVisible(false);
         }

      }
   }
}
