/*
 * Holds one trading order tied to a Position: a numeric status, a string type code, price, stop,
 * limit, volumes and a free-form map of extra data. Most setters compare the new value with the
 * current one and, only when it differs, store it and fire a PropertyChangeEvent through the
 * order's own PropertyChangeSupport, so registered listeners follow each change. The price is kept
 * as an original price times a conversion factor, and both setters report changes under the single
 * "price" property. Broker settings are reached through the position's account and its context,
 * which is why several checks need a position with an account. Identity, ordering and hashing rest
 * on the id once one is set.
 */
package General.orders;

import General.Broker;
import General.TextsManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import app.ui.Account;
import app.ui.AppRuntimeException;
import app.ui.DateUtils;
import app.ui.InputException;
import app.ui.OrderInfo;
import app.ui.TimeLimit;
import app.ui.Position;
import app.ui.PortfolioManager;
import app.ui.SignalFilter;
import app.ui.Visitor;

public class Order
        implements Cloneable, Comparable, Visitor {
    /**
     * Status codes. The methods below test the raw numbers rather than these names, so renumbering
     * a constant silently changes what canCancelOrder, isOrderPending, isOrderCancelled and the
     * two string lookups report.
     */
    public static final int INTRODUCED = 0;
    public static final int ALLOWED = 1;
    public static final int TRANSMITTED = 2;
    public static final int PENDING = 3;
    public static final int CANCELASKED = 4;
    public static final int REMOVED = 5;
    public static final int EXPIRED = 6;
    public static final int HISTORIZED = 7;
    public static final int INSUFFICIENTCOVER = 8;
    public static final int REJECTED = 9;
    public static final int CANCELLED = 10;
    public static final int PARTIALLYFILLED = 11;
    public static final int RESTISFILLED = 12;
    public static final int PRICECHANGED = 13;
    public static final int DONE = 14;
    public static final int MUTATED = 15;
    public static final int REMOVEDCONFIRMED = 16;
    public static final int UNKNOWN = 17;
    public static final int NOTSENT = 18;
    /**
     * Type codes compared by string value in setType, setLimit, setStop, setStopLimit, copyFrom
     * and getStringFromType.
     */
    public static final String MARKETORDER = "MKT";
    public static final String ATANYPRICEORDER = "ATP";
    public static final String STOPLIMITORDER = "STPLIM";
    public static final String STOPORDER = "STP";
    public static final String LIMITORDER = "LIM";
    /**
     * Origin tags; origin starts as UNKNOWN and is changed only through setOrigin.
     */
    public static final String UNKNOWNORIGIN = "UNKNOWN";
    public static final String ORDERBOOKORIGIN = "ORDERBOOK";

    public static final String ORDERTICKETORIGIN = "ORDERTICKET";
    public static final String ALERTORIGIN = "ALERT";
    public static final String LINEORIGIN = "LINE";
    public static final String CHARTORIGIN = "CHART";
    public static final String CLOSEPOSITIONORIGIN = "CLOSEPOSITION";
    /**
     * Shared by all instances; used both to validate dates in setDate and to turn a stored long
     * into a Date in getDate.
     */
    private static final DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    /**
     * Source of every event fired by notifyChange; clone replaces it so the copy does not share
     * the original's listeners.
     */
    private transient PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    protected String id;
    /**
     * Starts as UNKNOWN (17), the state in which setId still allows changing an existing id.
     */
    protected int status = 17;
    protected String type;
    private TimeLimit validity = TimeLimit.noLimit;
    private boolean orderModified = false;
    private double stop;
    private double limit;
    private Position position;
    private long date;
    private String userComments;
    private boolean buy = true;
    private double volume = 0.0D;
    private double originalprice;
    /**
     * Multiplier from originalprice to price; starting at 1 makes price and original price equal
     * until a conversion is set.
     */
    private double conversion = 1.0D;
    private double charge = 0.0D;
    private double doneQuantity = 0.0D;
    private String reasonText = "";
    private String origin = "UNKNOWN";
    /**
     * Extra values keyed by name; each put or removal is announced as property "data_" followed by
     * the key.
     */
    private Map allData = new HashMap();
    protected double volumeInCash;

    public Order(Position position) {
        this.position = position;
    }

    /**
     * Reads the long as its decimal digits against the yyyyMMddHHmmss pattern, the same form
     * setDate accepts.
     */
    public static Date getDate(long date)
            throws ParseException {
        return dateFormat.parse(Long.toString(date));
    }

    /**
     * Double dispatch: the filter receives this order through its order-specific callback.
     */
    public void accept(SignalFilter filter) {
        filter.acceptsOrder(this);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        this.changeSupport.addPropertyChangeListener(listener);
    }

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        this.changeSupport.addPropertyChangeListener(propertyName, listener);
    }

    /**
     * Cancellation is offered only when the broker is not in display-only mode and the status is
     * NOTSENT, TRANSMITTED, PENDING, MUTATED or PARTIALLYFILLED. getBroker walks position, account
     * and context, so this needs an order with a position.
     */
    public boolean canCancelOrder() {
        if ((!getBroker().onlyDisplayOrders) && ((this.status == 18) || (this.status == 2) || (this.status == 3) || (this.status == 15) || (this.status == 11))) {
            return true;
        }
        return false;
    }

    /**
     * The copy starts with an unknown status, no listeners and no data.
     */
    public Object clone()
            throws CloneNotSupportedException {
        Order order = (Order) super.clone();
        order.status = 17;
        order.changeSupport = new PropertyChangeSupport(this);
        order.allData = new HashMap();
        return order;
    }


    /**
     * Orders sort by id string; both orders need a non-null id or the comparison throws a
     * NullPointerException.
     */
    public final int compareTo(Object other) {
        return getId().compareTo(((Order) other).getId());
    }

    /**
     * Copies the source's fields onto this order through the setters, so each real change fires
     * its own event. Conversion is set before setPrice, so price divided by conversion gives back
     * the source's original price. Type is set before limit and stop because those setters check
     * it. A zero date, the field's initial value, is treated as unset and leaves this order's date
     * alone. Limit and stop are copied only when positive, and for STPLIM only when both are.
     */
    public void copyFrom(Order order)
            throws InputException {
        setValidity(order.getValidity());
        setOriginalprice(order.getOriginalprice());
        setCharge(order.getCharge());
        setConversion(order.getConversion());
        setPrice(order.getPrice());
        setType(order.getType());
        if (order.getDate() != 0L) {
            setDate(order.getDate());
        }
        setBuy(order.isBuy());
        setVolume(order.getVolume());
        setVolumeInCash(order.getVolumeInCash());
        setDoneQuantity(order.getDoneQuantity());
        // Data entries are added or overwritten one by one; keys present here but absent in the
        // source are kept.
        Iterator iterator = order.getAllData().entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            setData((String) entry.getKey(), entry.getValue());
        }
        if ((getType().equals("LIM")) && (order.getLimit() > 0.0D)) {
            setLimit(order.getLimit());
        }
        if ((getType().equals("STP")) && (order.getStop() > 0.0D)) {
            setStop(order.getStop());
        }
        if ((getType().equals("STPLIM")) && (order.getLimit() > 0.0D) && (order.getStop() > 0.0D)) {
            setStopLimit(order.getStop(), order.getLimit());
        }
    }

    public final boolean equals(Object other) {
        if (!(other instanceof Order)) {
            return false;
        }
        Order order = (Order) other;
        // With an id, orders are equal exactly when their ids match. Only two id-less orders fall
        // back to comparing position, type, price, status and date; one without a position (a
        // template or a ticket) is equal only to itself.
        if (getId() != null) {
            return getId().equals(order.getId());
        }
        if (order.getId() != null) {
            return false;
        }
        if (getPosition() == null || order.getPosition() == null) {
            return this == order;
        }
        // Type is compared before price, so an id-less order with no type throws a
        // NullPointerException here.
        boolean same = (getPosition().equals(order.getPosition())) && (getType().equals(order.getType()));
        if (same) {
            same = getPrice() == order.getPrice();
        }
        if (same) {
            same = getStatus() == order.getStatus();
        }
        if (same) {
            same = getType().equals(order.getType());
        }
        if (same) {
            same = getDate() == order.getDate();
        }
        return same;
    }


    /**
     * Id-less orders all hash to 0, which keeps hashing consistent with equals, since such orders
     * can only be equal to other id-less ones.
     */
    public final int hashCode() {
        if (getId() == null) {
            return 0;
        }
        return getId().hashCode();
    }

    protected final void notifyChange(String propertyName, boolean oldValue, boolean newValue) {
        notifyChange(propertyName, Boolean.valueOf(oldValue), Boolean.valueOf(newValue));
    }

    protected final void notifyChange(String propertyName, double oldValue, double newValue) {
        notifyChange(propertyName, new Double(oldValue), new Double(newValue));
    }

    /**
     * PropertyChangeSupport skips firing when old and new values are equal and non-null, so
     * setData with an equal value stays silent.
     */
    protected final void notifyChange(String propertyName, Object oldValue, Object newValue) {
        PropertyChangeEvent event = new PropertyChangeEvent(this, propertyName, oldValue, newValue);

        this.changeSupport.firePropertyChange(event);
    }

    /**
     * Returns the live map, so changes made through it bypass the data events.
     */
    public Map getAllData() {
        return this.allData;
    }

    public Broker getBroker() {
        return getManager().getBroker();
    }

    public double getCharge() {
        return this.charge;
    }

    public double getConversion() {
        return this.conversion;
    }

    public Object getData(String key) {
        return this.allData.get(key);
    }

    public long getDate() {
        return this.date;
    }

    public double getDoneQuantity() {
        return this.doneQuantity;
    }

    public String getId() {
        return this.id;
    }

    public double getLimit() {
        return this.limit;
    }

    /**
     * Fixed English labels for logging, independent of the localized texts; any number outside 0
     * to 18 falls back to the NOTSENT label.
     */
    public String getLogStringFromState() {
        switch (this.status) {
            case 17:
                return "Unknown";
            case 18:
                return "In the software";
            case 0:
                return "Introduced";
            case 1:
                return "Allowed";
            case 2:
                return "Transmitted";
            case 3:
                return "In the market";
            case 4:
                return "Cancellation asked";
            case 5:
                return "Deleted";
            case 6:
                return "Expired";
            case 7:
                return "History updated";
            case 8:
                return "Insufficient cover";
            case 9:
                return "Refused";
            case 11:
                return "Partially executed";
            case 12:
                return "Rest executed";
            case 10:
                return "Cancelled";
            case 13:
                return "Price changed";
            case 14:
                return "Executed";
            case 15:
                return "Mutated";
            case 16:
                return "Deletion confirmed";
        }
        return "In the software";
    }

    /**
     * Needs a position whose account is set; the manager is the account's context.
     */
    public PortfolioManager getManager() {
        Account portfolio = getPortfolio();
        return portfolio.context;
    }

    public String getOrigin() {
        return this.origin;
    }

    public double getOriginalprice() {
        return this.originalprice;
    }

    public Account getPortfolio() {
        Position position = getPosition();
        return position.account;
    }

    public Position getPosition() {
        return this.position;
    }

    /**
     * Derived, not stored: an original price of 100 with a conversion of 1.5 gives 150.
     */
    public double getPrice() {
        return getOriginalprice() * getConversion();
    }

    public double getVolume() {
        return this.volume;
    }

    public double getVolumeInCash() {
        return this.volumeInCash;
    }

    public String getReasonText() {
        return this.reasonText;
    }

    public int getStatus() {
        return this.status;
    }

    public double getStop() {
        return this.stop;
    }

    /**
     * Localized title per status via TextsManager; an unmatched number falls back to the NOTSENT
     * title, as in the log variant.
     */
    public String getStringFromStatus() {
        switch (this.status) {
            case 17:
                return TextsManager.getString("order.unknownorderstatetitle");
            case 18:
                return TextsManager.getString("order.notsentorderstatetitle");
            case 0:
                return TextsManager.getString("order.introducedorderstatetitle");
            case 1:
                return TextsManager.getString("order.allowedorderstatetitle");
            case 2:
                return TextsManager.getString("order.transmittedorderstatetitle");
            case 3:
                return TextsManager.getString("order.pendingorderstatetitle");
            case 4:
                return TextsManager.getString("order.canceledaskedorderstatetitle");
            case 5:
                return TextsManager.getString("order.removedorderstatetitle");
            case 6:
                return TextsManager.getString("order.expiredorderstatetitle");
            case 7:
                return TextsManager.getString("order.historizedorderstatetitle");
            case 8:
                return TextsManager.getString("order.insufficientcoverorderstatetitle");
            case 9:
                return TextsManager.getString("order.rejectedorderstatetitle");
            case 10:
                return TextsManager.getString("order.cancelledorderstatetitle");
            case 11:
                return TextsManager.getString("order.partiallufilledorderstatetitle");
            case 12:
                return TextsManager.getString("order.restisfilledorderstatetitle");
            case 13:
                return TextsManager.getString("order.pricechangedorderstatetitle");
            case 14:
                return TextsManager.getString("order.doneorderstatetitle");
            case 15:
                return TextsManager.getString("order.mutatedorderstatetitle");
            case 16:
                return TextsManager.getString("order.removedconfirmedorderstatetitle");
        }
        return TextsManager.getString("order.notsentorderstatetitle");
    }

    /**
     * Any type other than ATP, LIM, STP and STPLIM, MKT included, gets the PM text; a null type
     * throws a NullPointerException.
     */
    public String getStringFromType() {
        if (this.type.equals("ATP")) {
            return TextsManager.getString("order.ATPordertype");
        }
        if (this.type.equals("LIM")) {
            return TextsManager.getString("order.LIMordertype");
        }
        if (this.type.equals("STP")) {
            return TextsManager.getString("order.STOPordertype");
        }
        if (this.type.equals("STPLIM")) {
            return TextsManager.getString("order.STOPLIMITordertype");
        }
        return TextsManager.getString("order.PMordertype");
    }

    /**
     * Comma-separated record of account, id, date converted by DateUtils.toDateInt, volume,
     * instrument code, original price, conversion and charge; needs a position with an instrument.
     */
    public String getStringToSave() {
        Position position = getPosition();
        return position.account + "," + this.id + "," + DateUtils.toDateInt(getDate()) + "," + getVolume() + "," + position.instrument.code + "," + getOriginalprice() + "," + getConversion() + "," + getCharge();
    }

    public String getType() {
        return this.type;
    }

    public String getUserComments() {
        return this.userComments;
    }

    public TimeLimit getValidity() {
        return this.validity;
    }

    public boolean isBuy() {
        return this.buy;
    }

    /**
     * REMOVED, EXPIRED, INSUFFICIENTCOVER, REJECTED, CANCELLED and REMOVEDCONFIRMED count as
     * cancelled; the two error states are also in this set.
     */
    public boolean isOrderCancelled() {
        return (this.status == 5) || (this.status == 6) || (this.status == 8) || (this.status == 9) || (this.status == 10) || (this.status == 16);
    }

    public boolean isOrderError() {
        return (this.status == 9) || (this.status == 8);
    }

    public boolean isOrderExecuted() {
        return this.status == 14;
    }

    public boolean isOrderModified() {
        return this.orderModified;
    }

    /**
     * UNKNOWN and HISTORIZED count as pending; NOTSENT and RESTISFILLED are neither pending nor
     * terminated.
     */
    public boolean isOrderPending() {
        return (this.status == 0) || (this.status == 1) || (this.status == 2) || (this.status == 3) || (this.status == 4) || (this.status == 7) || (this.status == 11) || (this.status == 13) || (this.status == 15) || (this.status == 17);
    }

    public boolean isOrderTerminate() {
        return (isOrderCancelled()) || (isOrderExecuted());
    }

    /**
     * Fires only when the removed value was non-null, so dropping a key mapped to null sends no
     * event.
     */
    public void removeData(String key) {
        Object oldValue;
        if ((oldValue = this.allData.remove(key)) != null) {
            notifyChange("data_" + key, oldValue, null);
        }
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        this.changeSupport.removePropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        this.changeSupport.removePropertyChangeListener(propertyName, listener);
    }

    public void setBuy(boolean buy)
            throws InputException {
        if (this.buy != buy) {
            boolean oldValue = this.buy;
            this.buy = buy;
            notifyChange("buy", oldValue, this.buy);
        }
    }

    /**
     * Unlike the other setters, charge changes fire no event.
     */
    public void setCharge(double charge) {
        this.charge = charge;
    }

    /**
     * Reports the change as a price change: with original price 100, moving conversion from 1.5 to
     * 2 fires "price" from 150 to 200.
     */
    public void setConversion(double conversion) {
        if (this.conversion != conversion) {
            double oldPrice = getPrice();
            this.conversion = conversion;
            notifyChange("price", oldPrice, getPrice());
        }
    }

    /**
     * The old value is null when the key was absent, so listeners cannot tell a new key from one
     * previously mapped to null.
     */
    public void setData(String key, Object value) {
        Object oldValue = null;
        if (this.allData.containsKey(key)) {
            oldValue = this.allData.get(key);
        }
        this.allData.put(key, value);
        notifyChange("data_" + key, oldValue, value);
    }

    /**
     * The digits are parsed before anything is stored, and an unparsable value leaves the date
     * untouched by throwing AppRuntimeException. SimpleDateFormat parses leniently by default, so
     * fields out of range roll over rather than fail.
     */
    public void setDate(long date) {
        try {
            dateFormat.parse(Long.toString(date));
        } catch (ParseException e) {
            throw new AppRuntimeException("date should be in format yyyyMMddhhmmss", e);
        }
        if (this.date != date) {
            long oldValue = this.date;
            this.date = date;
            notifyChange("date", oldValue, date);
        }
    }

    /**
     * A negative quantity is rejected with an unchecked exception; zero is allowed.
     */
    public void setDoneQuantity(double doneQuantity) {
        if (doneQuantity < 0.0D) {
            throw new IllegalArgumentException("doneQuantity should be >= 0");
        }
        if (this.doneQuantity != doneQuantity) {
            double oldValue = this.doneQuantity;
            this.doneQuantity = doneQuantity;
            notifyChange("donequantity", oldValue, doneQuantity);
        }
    }

    /**
     * An existing id may be replaced only while the status is UNKNOWN or NOTSENT; setting the
     * first id is allowed in any status.
     */
    public void setId(String id)
            throws InputException {
        if ((this.id != null) && (getStatus() != 17) && (getStatus() != 18)) {
            throw new InputException("could not change order id");
        }
        if (this.id != id) {
            String oldValue = this.id;
            this.id = id;
            notifyChange("id", oldValue, id);
        }
    }

    /**
     * Allowed only for LIM and STPLIM types. When the position has an instrument the value is
     * rounded to its tick before comparison, so a request that rounds to the current limit fires
     * nothing.
     */
    public void setLimit(double limit)
            throws InputException {
        if ((!getType().equals("LIM")) && (!getType().equals("STPLIM"))) {
            throw new InputException("Could not set limit on this kind of order");
        }
        if (limit < 0.0D) {
            throw new InputException("limit should be >= 0");
        }
        if ((getPosition() != null) &&
                (getPosition().instrument != null)) {
            limit = getPosition().instrument.roundToTick(limit);
        }
        if (this.limit != limit) {
            double oldValue = this.limit;
            this.limit = limit;
            notifyChange("limit", oldValue, limit);
        }
    }

    public void setOrderModified(boolean orderModified) {
        if (this.orderModified != orderModified) {
            boolean oldValue = this.orderModified;
            this.orderModified = orderModified;
            notifyChange("isOrderModified", oldValue, orderModified);
        }
    }

    public void setOrigin(String origin) {
        if (this.origin != origin) {
            String oldValue = this.origin;
            this.origin = origin;
            notifyChange("origin", oldValue, origin);
        }
    }

    /**
     * Negative values throw; zero is accepted. The event carries the derived prices, not the raw
     * original prices.
     */
    public void setOriginalprice(double originalprice) {
        if (originalprice < 0.0D) {
            throw new IllegalArgumentException("price should be > 0");
        }
        if (this.originalprice != originalprice) {
            double oldPrice = getPrice();
            this.originalprice = originalprice;
            notifyChange("price", oldPrice, getPrice());
        }
        this.originalprice = originalprice;
    }

    /**
     * Stores price divided by the current conversion: a price of 150 at conversion 1.5 stores 100.
     * A conversion of 0 makes the quotient infinite, or NaN for a price of 0.
     */
    public void setPrice(double price) {
        setOriginalprice(price / getConversion());
    }

    /**
     * Zero is accepted; only negative volumes raise InputException.
     */
    public void setVolume(double volume)
            throws InputException {
        if (volume < 0.0D) {
            throw new InputException("volume should be > 0");
        }
        if (this.volume != volume) {
            double oldValue = this.volume;
            this.volume = volume;
            notifyChange("volume", oldValue, volume);
        }
    }

    /**
     * Fired under the name "quantityInCash", not the field name.
     */
    public void setVolumeInCash(double volumeInCash)
            throws InputException {
        if (volumeInCash < 0.0D) {
            throw new InputException("volume in cash should be > 0");
        }
        if (this.volumeInCash != volumeInCash) {
            double oldValue = this.volumeInCash;
            this.volumeInCash = volumeInCash;
            notifyChange("quantityInCash", oldValue, volumeInCash);
        }
    }

    /**
     * The current text must be non-null, since equals is called on it; it starts as an empty
     * string.
     */
    public void setReasonText(String reasonText) {
        if (!this.reasonText.equals(reasonText)) {
            String oldValue = this.reasonText;
            this.reasonText = reasonText;
            notifyChange("reasontext", oldValue, reasonText);
        }
    }

    /**
     * Any int is stored; no transition between statuses is enforced here.
     */
    public void setStatus(int status)
            throws InputException {
        if (this.status != status) {
            int oldValue = this.status;
            this.status = status;
            notifyChange("status", new Integer(oldValue), new Integer(status));
        }
    }

    /**
     * Allowed only for STP and STPLIM types, with the same tick rounding as setLimit.
     */
    public void setStop(double stop)
            throws InputException {
        if ((!getType().equals("STP")) && (!getType().equals("STPLIM"))) {
            throw new InputException("Could not set stop on this kind of order");
        }
        if (stop < 0.0D) {
            throw new InputException("stop should be >= 0");
        }
        if ((getPosition() != null) &&
                (getPosition().instrument != null)) {
            stop = getPosition().instrument.roundToTick(stop);
        }
        if (this.stop != stop) {
            double oldValue = this.stop;
            this.stop = stop;
            notifyChange("stop", oldValue, stop);
        }
    }

    /**
     * Both fields are assigned before any event fires, so a listener reacting to the stop change
     * already sees the new limit. Each event fires only for the value that changed after rounding.
     */
    public void setStopLimit(double stop, double limit)
            throws InputException {
        if (!getType().equals("STPLIM")) {
            throw new InputException("Could not set stoplimit on this kind of order");
        }
        if (stop < 0.0D) {
            throw new InputException("stop should be >= 0");
        }
        if (limit < 0.0D) {
            throw new InputException("limit should be >= 0");
        }
        if ((getPosition() != null) &&
                (getPosition().instrument != null)) {
            stop = getPosition().instrument.roundToTick(stop);
            limit = getPosition().instrument.roundToTick(limit);
        }
        double oldStop = this.stop;
        this.stop = stop;
        double oldLimit = this.limit;
        this.limit = limit;
        if (oldStop != stop) {
            notifyChange("stop", oldStop, stop);
        }
        if (oldLimit != limit) {
            notifyChange("limit", oldLimit, limit);
        }
    }

    /**
     * Only ATP needs a check, and it requires a position with an account and an instrument. Orders
     * are refused only when the broker has entries for both the contract name and the instrument
     * type and that OrderInfo disallows ATP; missing entries allow it.
     */
    public void setType(String type)
            throws InputException {
        // The broker's order infos may forbid ATP orders for the position's security
        if (type.equals("ATP")) {
            Account portfolio = getPosition().account;
            Broker broker = portfolio.context.getBroker();
            if (broker.orderinfos.containsKey(this.position.instrument.contract.name)) {
                Hashtable marketInfos = (Hashtable) broker.orderinfos.get(this.position.instrument.contract.name);
                if (marketInfos.containsKey(this.position.instrument.type)) {
                    OrderInfo orderInfo = (OrderInfo) marketInfos.get(this.position.instrument.type);
                    if (!orderInfo.atp)
                        throw new InputException("ATP orders are not allowed for this security");
                }
            }
        }
        if (this.type != type) {
            String oldValue = this.type;
            this.type = type;
            notifyChange("type", oldValue, type);
        }
    }

    public void setUserComments(String userComments) {
        if (this.userComments != userComments) {
            String oldValue = this.userComments;
            this.userComments = userComments;
            notifyChange("userComments", oldValue, userComments);
        }
    }

    public void setValidity(TimeLimit validity) {
        if (this.validity != validity) {
            TimeLimit oldValue = this.validity;
            this.validity = validity;
            notifyChange("validity", oldValue, validity);
        }
    }

    /**
     * An order with id "A1", date 0, buying 10, status 3 and type LIM prints as "A1 d:0 vol:+10.0
     * s:3 t:LIM val:" followed by the validity.
     */
    public String toString() {
        return getId() + " d:" + getDate() + " vol:" + (isBuy() ? "+" : "-") + getVolume() + " s:" + getStatus() + " t:" + getType() + " val:" + getValidity();
    }
}
