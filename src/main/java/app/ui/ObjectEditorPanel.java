/*
 * Abstract Swing panel contract for editing an Account item: load, get, set, reset, check for
 * changes, and apply to an instrument and an order.
 */
package app.ui;

import General.orders.Order;

import javax.swing.JPanel;

public abstract class ObjectEditorPanel extends JPanel {
   public abstract boolean hasChanges();

   public abstract void loadItem(Account account);

   public abstract void reset();

   public abstract void apply(Instrument2 instrument, Order order, boolean flag, double value);

   public abstract Account getItem();

   public abstract void setItem(Account account);
}
