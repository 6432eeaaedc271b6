/*
 * Adds one entry per eligible order to parallel ListStacks in a shared Hashtable keyed by column
 * name. Only portfolios whose broker saves soft orders are visited, and only orders with status 18
 * add values. The map must already hold a ListStack for each key used, and acceptsOrder returns
 * false in every case.
 */
package app.ui;

import General.orders.Order;

import java.util.Hashtable;

/**
 * A simple OrderVisitor implementation that collects order information into a Hashtable
 */
final class OrderFieldCollector extends OrderVisitor {
  private final ServerDataLoader formatter;
  private final Hashtable fieldMap;

  OrderFieldCollector(ServerDataLoader messageFormatter, Hashtable fieldMap) {
    formatter = messageFormatter;
    this.fieldMap = fieldMap;
  }

  public boolean acceptsPortfolio(PortfolioManager core) {
    return core.getBroker().savesoftorders;
  }

  public boolean acceptsOrder(Order o) {
    // Orders with any other status add nothing, so every list keeps the same length.
    if (o.getStatus() != 18) return false;

    ((ListStack) fieldMap.get("broker")).add(o.getBroker().id);
    ((ListStack) fieldMap.get("account")).add(o.getPortfolio().accountId);
    ((ListStack) fieldMap.get("orderid")).add("0");
    ((ListStack) fieldMap.get("alertid")).add(o.getData("alert") == null ? "-1" :
                                              String.valueOf(((Alert)o.getData("alert")).id));
    ((ListStack) fieldMap.get("direction")).add(o.isBuy() ? "BUY" : "SELL");
    ((ListStack) fieldMap.get("qty")).add(String.valueOf(o.getVolume()));
    ((ListStack) fieldMap.get("stockid")).add(o.getPosition().instrument.isin);
    ((ListStack) fieldMap.get("lim")).add(String.valueOf(o.getLimit()));
    ((ListStack) fieldMap.get("stp")).add(String.valueOf(o.getStop()));
    ((ListStack) fieldMap.get("type")).add(o.getType());

    ((ListStack) fieldMap.get("date")).add(ServerDataLoader.formatTimestamp(o.getDate()));
    ListStack s = (ListStack) fieldMap.get("expiry");
    // Expiry is stored as a date integer: the validity's own time for DATE, today for EOD, and
    // "-1" for any other label.
    if (o.getValidity().getLabel().equals("DATE"))
      s.add(String.valueOf(DateUtils.toDateInt(((TimedValue) o.getValidity()).getTime())));
    else if (o.getValidity().getLabel().equals("EOD"))
      s.add(String.valueOf(DateUtils.toDateInt(DateUtils.currentTime)));
    else s.add("-1");

    ((ListStack) fieldMap.get("payment")).add(o.getPosition() instanceof DelayedPosition ? "SRD" : "CASH");
    return false;
  }
}
