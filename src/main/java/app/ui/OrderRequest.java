/*
 * Records one request for the broker server, pairing an order with the action to perform on it and
 * the time the request was created.
 */
package app.ui;

import General.orders.Order;

/**
 * A request queued for the broker server: the order, the action ("NEW", "UPD" or "DEL"), the time
 * it was made and the id the server answers with.
 */
public class OrderRequest {
    public final Order order;
    public final String action;
    public final long time;
    /**
     * Stays 0 until it is assigned after construction; the other fields are fixed when the request
     * is made.
     */
    public int requestId;

    public OrderRequest(Order order, String action, long time) {
        this.order = order;
        this.action = action;
        this.time = time;
    }

    public String toString() {
        return "OrderRequest " + requestId + " " + action + " " + order;
    }
}
