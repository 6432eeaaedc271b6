package app.ui;

import General.orders.Order;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeSupport;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;

public class Transaction implements Comparable, Visitor {

	private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMddhhmmss");

	/**
	 * Transient, so listeners are not serialized with the transaction.
	 */
	private transient PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

	private Order refOrder;

	private Position security;

	private boolean buy;

	private double price;

	private double originalPrice;

	private double tax;

	private double volume;

	/*
	 * format : yyyyMMddhhmmss
	 */
	private long date;

	/**
	 * Constructor for Transaction.
	 */
	public Transaction(Position security) {
		super();
		new HashMap();
		this.security = security;
	}

	public void accept(SignalFilter visitor) {
		visitor.acceptsTransaction(this);
	}

	private void fireDoubleChange(String propName, double oldValue, double newValue) {
		fireChange(propName, new Double(oldValue), new Double(newValue));
	}

	private void fireChange(String propName, Object oldValue, Object newValue) {
		PropertyChangeEvent pce = new PropertyChangeEvent(this, propName, oldValue, newValue);
		changeSupport.firePropertyChange(pce);
	}

	/**
	 * Returns the date.
	 * @return long
	 */
	public final long getDate() {
		return date;
	}

	/**
	 * Returns the security.
	 * @return Position
	 */
	public final Position getSecurity() {
		return security;
	}

	/**
	 * Returns the price.
	 * @return double
	 */
	public final double getPrice() {
		return price;
	}

	/**
	 * @return 0 if tax is NaN
	 */
	public final double getTax() {
		// Callers get 0 instead of NaN, so sums over transactions stay numeric.
		if (Double.isNaN(tax)) {
			return 0;
		}
		return tax;
	}

	/**
	 * Returns the transaction amount.
	 * If the transaction was a buy then its is > 0 OW < 0
	 * @return double
	 */
	public final double getAmount() {
		// Signed volume: positive for a buy, negative for a sell.
		return volume * (isBuy() ? 1 : -1);
	}

	/**
	 * @return the transaction volume
	 */
	public final double getVolume() {
		return volume;
	}

	/**
	 * Returns true if the trade was a buy.
	 * @return boolean
	 */
	public final boolean isBuy() {
		return buy;
	}

	/**
	 * @param buy is the trade a buy
	 */
	public final void setBuy(boolean buy) {
		// Each setter fires a property change only when the value actually differs.
		if (this.buy != buy) {
			boolean oldValue = this.buy;
			this.buy = buy;
			fireChange("buy", Boolean.valueOf(oldValue), Boolean.valueOf(buy));
		}
	}

	/**
	 * @param date
	 */
	public final void setDate(long date) {
		// The check runs before assignment, so a rejected date keeps the old value and fires no
		// event.
		try {
			DATE_FORMAT.parse(Long.toString(date));
		} catch (ParseException e) {
			throw new AppRuntimeException("date should be in format yyyyMMddhhmmss", e);
		}
		if (this.date != date) {
			long oldValue = this.date;
			this.date = date;
			// Listeners receive the date as a Double.
			fireDoubleChange("date", oldValue, date);
		}
	}

	/**
	 * Sets the originalPrice.
	 * @param originalPrice The originalPrice to set
	 */
	public final void setOriginalPrice(double originalPrice) {
		if (this.originalPrice != originalPrice) {
			double oldValue = this.originalPrice;
			this.originalPrice = originalPrice;
			fireDoubleChange("originalprice", oldValue, originalPrice);
		}
	}

	/**
	 * @param price the price > = 0
	 */
	public final void setPrice(double price) {
		// Negative input is rejected before any state change; tax and volume follow the same rule.
		if (price < 0) {
			throw new AppRuntimeException("price should be >= 0");
		}
		if (this.price != price) {
			double oldValue = this.price;
			this.price = price;
			fireDoubleChange("price", oldValue, price);
		}
	}

	/**
	 * @param refOrder the reference order
	 */
	public final void setRefOrder(Order refOrder) {
		if (this.refOrder != refOrder) {
			Order oldValue = this.refOrder;
			this.refOrder = refOrder;
			fireChange("reforder", oldValue, refOrder);
		}
	}

	/**
	 * @param tax the tax to set >= 0
	 */
	public final void setTax(double tax) {
		if (tax < 0) {
			throw new AppRuntimeException("tax should be >= 0");
		}
		if (this.tax != tax) {
			double oldValue = this.tax;
			this.tax = tax;
			fireDoubleChange("tax", oldValue, tax);
		}
	}

	/**
	 * @param volume the volume >= 0
	 */
	public final void setVolume(double volume) {
		if (volume < 0) {
			throw new AppRuntimeException("volume should be >0");
		}
		if (this.volume != volume) {
			double oldValue = this.volume;
			this.volume = volume;
			fireDoubleChange("volume", oldValue, volume);
		}
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public final String toString() {
		return "Transaction on " + security.instrument.name + " Qte:" + (buy ? '+' : '-') + volume + " p:" + price + " date:" + date;
	}

	/**
	 * Orders by security, then date, then volume, then side (buy first), then reference order.
	 */
	public int compareTo(Object o) {
		// Throws ClassCastException if o is not a Transaction.
		Transaction t = (Transaction) o;
		int res = security.compareTo(t.security);
		if (res != 0) {
			return res; // transactions are not on the same security
		}
		long diff = date - t.date;
		res = (int) diff;
		if (res != 0) {
			// The returned sign comes from the long difference, not from the int cast.
			return diff > 0 ? 1 : (-1); // sign of the difference between dates
		}
		res = Double.compare(volume, t.volume); // difference between volumes
		if (res != 0) {
			return res;
		}
		if (buy != t.buy) {
			return buy ? -1 : 1; // a buy and a sell of one volume at one time are two trades
		}
		// If either side has no reference order, equal security, date, volume and side compare as equal.
		if (refOrder == null || t.refOrder == null) {
			return 0;
		}
		return refOrder.compareTo(t.refOrder);
	}
}
