/*
 * Builds one pipe-separated key=value string describing an order: instrument fields, quantity with
 * repeat count, side, type, portfolio, limit and stop prices, validity, payment mode, status and
 * id. Type and status codes become English labels inline.
 */
package app.ui;

import General.orders.Order;

public final class OrderDescriber {
    private OrderDescriber() {
    }

    public static String describe(Order order) {
        StringBuffer buffer = new StringBuffer("");
        // Both stockid and stockisin carry the instrument's isin, and the expiration and strike
        // keys are always written with empty values.
        buffer.append("stockid=" + order.getPosition().instrument.isin + "|stockisin=" + order.getPosition().instrument.isin + "|stocksymbol=" + order.getPosition().instrument.symbol + "|stocktype=" + order.getPosition().instrument.type + "|derivativeexpiration=|derivativestrike=");
        // Quantity is written as volume x repeat, with repeat 1 when the order has no "repeat"
        // data, e.g. volume 10 gives "qty=10x1". Any type code other than MKT, LIM, STP or ATP is
        // labelled "Stop limit".
        buffer.append("|qty=" + order.getVolume() + "x" + (order.getData("repeat") != null ? order.getData("repeat") : new Integer(1)) + "|buy=" + order.isBuy() + "|type=" + (order.getType().equals("MKT") ? "At market price" : (order.getType().equals("LIM") ? "Limit" : (order.getType().equals("STP") ? "Stop" : (order.getType().equals("ATP") ? "At any price" : "Stop limit")))) + "|portofolioid=" + order.getPortfolio().accountId);
        StringBuffer p = new StringBuffer().append("|lim=").append(order.getLimit()).append("|stop=").append(order.getStop());
        TimeLimit timeLimit = order.getValidity();
        StringBuffer validityBuffer = new StringBuffer();
        validityBuffer.append("|untildate=");
        // The untildate key is always present but gets a value only for a TimedValue validity.
        if (timeLimit instanceof TimedValue) {
            validityBuffer.append(((TimedValue)timeLimit).getTime());
        }
        validityBuffer.append("|validity=");
        validityBuffer.append(timeLimit.getLabel());
        // directpayment is true unless the position is a DelayedPosition. Status codes 0 to 17 map
        // to fixed labels, e.g. 11 gives "Partially executed"; any other value, negatives
        // included, becomes "In the software".
        buffer.append(p.append(validityBuffer.toString()).append("|directpayment=").append(!(order.getPosition() instanceof DelayedPosition)).append("|status=").append(order.getStatus() == 0 ? "Introduced" : (order.getStatus() == 1 ? "Allowed" : (order.getStatus() == 2 ? "Transmitted" : (order.getStatus() == 3 ? "In the market" : (order.getStatus() == 4 ? "Cancellation asked" : (order.getStatus() == 5 ? "Deleted" : (order.getStatus() == 6 ? "Expired" : (order.getStatus() == 7 ? "History updated" : (order.getStatus() == 8 ? "Insufficient cover" : (order.getStatus() == 9 ? "Refused" : (order.getStatus() == 10 ? "Cancelled" : (order.getStatus() == 11 ? "Partially executed" : (order.getStatus() == 12 ? "Rest executed" : (order.getStatus() == 13 ? "Price changed" : (order.getStatus() == 14 ? "Executed" : (order.getStatus() == 15 ? "Mutated" : (order.getStatus() == 16 ? "Deletion confirmed" : (order.getStatus() == 17 ? "Unknown" : "In the software")))))))))))))))))));
        buffer.append(new StringBuffer().append("|orderid=").append(order.getId()).toString());
        return buffer.toString();
    }
}
