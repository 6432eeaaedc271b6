/*
 * Keeps a growing list of order snapshots for a portfolio manager. It registers as the manager's
 * listener on construction. accept2 copies each type-0 position item's order and subscribes to
 * that order's changes. Every later "status" change appends another copy, so one order can appear
 * many times, once per state.
 */
package app.ui;

import General.orders.Order;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

final class OrderTracker implements PropertyChangeListener, DataVisitor {
   List orders = new ArrayList();

   public OrderTracker(AbstractPortfolioManager manager) {
      manager.addListener(this);
   }

   /**
    * Item types other than 0 are ignored. A failed copy is logged and not stored, but the listener
    * is still attached.
    */
   public final void accept2(PositionOrderItem item) {
      switch(item.type) {
      case 0:
         OrderCopy copy = new OrderCopy(item.position);
         try {
            copy.copyFrom(item.order);
            copy.setId(item.order.getId());
            copy.setStatus(item.order.getStatus());
            this.orders.add(copy);
         } catch (InputException e) {
            ErrorLog.logWarning(AbstractPortfolioManager.logger, e);
         }

         item.order.addPropertyChangeListener(this);
      }

   }

   /**
    * Only "status" events add a snapshot; a copy failure is logged and the event dropped.
    */
   public final void propertyChange(PropertyChangeEvent event) {
      if(event.getPropertyName().equals("status")) {
         Order order = (Order)event.getSource();
         OrderCopy copy = new OrderCopy(order.getPosition());
         try {
            copy.copyFrom(order);
            copy.setId(order.getId());
            copy.setStatus(order.getStatus());
            this.orders.add(copy);
         } catch (InputException e) {
            ErrorLog.logWarning(AbstractPortfolioManager.logger, e);
         }
      }

   }
}
