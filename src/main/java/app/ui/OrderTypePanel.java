/*
 * Shows three mutually exclusive toggles for limit, stop and market orders and tracks the chosen
 * one in orderKind as "LIM", "STP" or "MKT". Both clicks and showOrder go through updateKind,
 * which fires a "kind" property change only when the code actually changes. A click also fires a
 * "choice" event that carries the clicked toggle.
 */
package app.ui;

import General.TextsManager;
import General.orders.Order;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;

public final class OrderTypePanel extends JPanel implements ActionListener {
   BuySellToggle limitRadio;
   BuySellToggle stopRadio;
   BuySellToggle marketRadio;
   /**
    * Empty until a toggle is selected; updateKind leaves it unchanged while no toggle is.
    */
   public String orderKind = "";
   private ButtonGroup buttonGroup;

   protected OrderTypePanel(ChartController controller) {
      this.setBorder(ChartController.getTitleBorder(TextsManager.getString("order.ordertypetitle")));
      // Axis 1 is Y_AXIS, so the toggles stack from top to bottom as limit, stop, market.
      this.setLayout(new BoxLayout(this, 1));
      this.add(this.getLimitRadio());
      if (this.stopRadio == null) {
         this.stopRadio = new BuySellToggle(" " + TextsManager.getString("order.STOPordertype"), false);
         this.stopRadio.addActionListener(this);
         // All three toggles share one ButtonGroup, so selecting one clears the others.
         this.getButtonGroup().add(this.stopRadio);
      }

      this.add(this.stopRadio);
      if (this.marketRadio == null) {
         this.marketRadio = new BuySellToggle(" " + TextsManager.getString("order.PMordertype"), false);
         this.marketRadio.addActionListener(this);
         this.getButtonGroup().add(this.marketRadio);
      }

      this.add(this.marketRadio);
      this.updateKind();
   }

   public final void actionPerformed(ActionEvent event) {
      this.updateKind();
      // Fired after updateKind, so "choice" listeners already see the new orderKind.
      this.firePropertyChange("choice", null, event.getSource());
   }

   private BuySellToggle getLimitRadio() {
      if (this.limitRadio == null) {
         this.limitRadio = new BuySellToggle(" " + TextsManager.getString("order.LIMordertype"), false);
         this.limitRadio.addActionListener(this);
         this.getButtonGroup().add(this.getLimitRadio());
      }

      return this.limitRadio;
   }

   private ButtonGroup getButtonGroup() {
      if (this.buttonGroup == null) {
         this.buttonGroup = new ButtonGroup();
      }

      return this.buttonGroup;
   }

   public final void showOrder(Order order) {
      // An order from a drawn line whose drawing object has index 6 hides the panel and keeps the
      // current selection; the check needs a DrawObject stored under "drawingObject".
      if (order.getOrigin().equals("LINE") && ((DrawObject)order.getData("drawingObject")).index == 6) {
         this.setVisible(false);
      } else {
         this.setVisible(true);
         // A type other than MKT, LIM or STP leaves the previous toggle selected.
         if (order.getType().equals("MKT")) {
            this.marketRadio.setSelected(true);
         } else if (order.getType().equals("LIM")) {
            this.limitRadio.setSelected(true);
         } else if (order.getType().equals("STP")) {
            this.stopRadio.setSelected(true);
         }
      }

      this.updateKind();
   }

   private void setKind(String kind) {
      String previous;
      // Equal codes fire nothing, so repeated showOrder calls with the same type send no "kind"
      // event.
      if (!(previous = this.orderKind).equals(kind)) {
         this.orderKind = kind;
         this.firePropertyChange("kind", previous, kind);
      }

   }

   private void updateKind() {
      if (this.limitRadio.isSelected()) {
         this.setKind("LIM");
      } else if (this.stopRadio.isSelected()) {
         this.setKind("STP");
      } else if (this.marketRadio.isSelected()) {
         this.setKind("MKT");
      }

   }
}
