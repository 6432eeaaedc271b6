/*
 * Callback interface whose single method receives an Order to act on.
 */
package app.ui;

import General.orders.Order;

public interface OrderHandler {
	void handle(Order order);
}
