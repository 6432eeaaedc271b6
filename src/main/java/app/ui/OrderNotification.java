/*
 * Holds an order notice's date, id, text, order and value as public fields. Its setters report
 * each change as a PropertyChangeEvent through the object's own PropertyChangeSupport.
 */
package app.ui;

import General.orders.Order;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeSupport;

public final class OrderNotification {
   private transient PropertyChangeSupport changeSupport =
         new PropertyChangeSupport(this);
   public long date;
   public String orderId;
   public String text;
   public Order order;
   public double value;

   /**
    * Boxes the doubles so both overloads share one event path.
    */
   private void fireChange(String propertyName, double oldValue, double newValue) {
      fireChange(propertyName, new Double(oldValue), new Double(newValue));
   }

   private void fireChange(String propertyName, Object oldValue, Object newValue) {
      PropertyChangeEvent event = new PropertyChangeEvent(this, propertyName,
            oldValue, newValue);
      changeSupport.firePropertyChange(event);
   }

   /**
    * The long arguments widen to the double overload in preference to boxing, so listeners receive
    * the date as a Double.
    */
   public final void setDate(long date) {
      if (this.date != date) {
         long old = this.date;
         this.date = date;
         this.fireChange("date", old, date);
      }
   }

   /**
    * Strings are compared by reference, so an equal but distinct string still builds an event;
    * PropertyChangeSupport then drops it as an equal non-null pair.
    */
   public final void setId(String id) {
      if (this.orderId != id) {
         String old = this.orderId;
         this.orderId = id;
         this.fireChange("id", old, id);
      }
   }

   /**
    * Sets the order to null and fires with null as the new value; does nothing when no order is
    * set.
    */
   public final void clearOrder(Order order) {
      if (this.order != null) {
         Order old = this.order;
         this.order = null;
         this.fireChange("order", old, null);
      }
   }

   public final void setText(String text) {
      if (this.text != text) {
         String old = this.text;
         this.text = text;
         this.fireChange("text", old, text);
      }
   }

   public final void setValue(double value) {
      if (this.value != value) {
         double old = this.value;
         this.value = value;
         this.fireChange("value", old, value);
      }
   }

   public OrderNotification(Account account) {
   }

   public final String toString() {
      return orderId+" "+date+" "+value+" "+text;
   }
}
