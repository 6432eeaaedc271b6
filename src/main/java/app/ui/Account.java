package app.ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
* Account data object. Access to positions is synchronized on the positions map.
*/
public class Account implements Comparable, Visitor {

    /**
     * accountId stays null with this constructor. It must be set before compareTo, equals or
     * hashCode, which dereference it.
     */
    public Account( PortfolioManager com )
    {
    context = com;
    }
    
    public Account( PortfolioManager com, String acc )
    {
    context = com;
    accountId = acc;
    }

    @Override // Visitor
    public void accept(SignalFilter filter)
    {
    // A disabled filter visits no positions.
    if( !filter.isEnabled() )
        return;

    // Positions are visited under the map's lock, so add and remove cannot change the map during
    // the walk.
    synchronized (positions) {
        for (Iterator i = positions.values().iterator(); i.hasNext();) {
            Position pos = (Position)i.next();
            pos.accept(filter);
        }
    }
    }

    /*
    * Attach another operation to this account
    * @return true if operation was added
    */
    public boolean addCashOperation(final OrderNotification op){
        // Duplicates are allowed in the list, so the same operation can be added twice and fire
        // twice. The event has old null and new op.
        boolean added = cashOperations.add(op);
        if(added)
            fireChange("cashoperation", null, op);
        return added;
    }

    /**
    * Attach specified position to this account
    * @param pos position to attach
    * @return Position that was added or which already present
    */
    public Position addPosition( Position pos )
    {
        // Positions are keyed by instrument id, and the first position stored for an id wins. A
        // later one with the same id is not stored, and the existing one is returned. Event type 0
        // fires only on insertion, while the lock is held.
        if(pos.instrument == null || pos.instrument.isin == null)
            throw new IllegalArgumentException("Instrument are not filled");
        synchronized(positions) {
            // keyed by instrument id
            String key = pos.instrument.isin;
            if( !positions.containsKey(key)) {
                positions.put(key, pos);
                context.fireEvent(new DataEvent(this, pos, 0));
            }
            return (Position)positions.get( key );
        }
    }

    /**
    * Add this component as a listener for changes of all bound properties.
    * @param listener The object to receive property change events
    * @see PropertyChangeEvent
    * @see java.beans.PropertyChangeSupport
    **/
    public final void addPropertyListener(PropertyChangeListener listener) {
        listeners.addPropertyChangeListener(listener);
    }

    /**
    * Add this component as a listener for changes of a bound property of a given name.
    * @param property The property you wish to listen for
    * @param listener The object to receive property change events
    * @see PropertyChangeEvent
    * @see java.beans.PropertyChangeSupport
    **/
    public final void addNamedPropertyListener(String property, PropertyChangeListener listener) {
        listeners.addPropertyChangeListener(property, listener);
    }

    /**
     * Inherited from comparable
     */
    @Override
    public final int compareTo(final Object obj){
        // A non-Account argument throws ClassCastException. Accounts are ordered by accountId
        // alone.
        Account acc = (Account)obj; 
        return accountId.compareTo(acc.accountId);
    }

    @Override
    public final boolean equals(final Object obj) {
        // Two accounts are equal when their accountId values are equal, whatever their other
        // fields hold.
        if(obj == null)
            return false;
        if(!(obj instanceof Account))
            return false;
        Account acc = (Account)obj; 
        return accountId.equals(acc.accountId);
   }
    public final void fireNumericChange(final String property,
                                  final double oValue,
                                  final double nValue) {
        fireChange(property,new Double(oValue), new Double(nValue));
    }

    public final void fireChange(final String property,
                                 final Object oValue,
                                 final Object nValue) {
        // PropertyChangeSupport drops the event when old and new are equal and non-null.
        PropertyChangeEvent pce = new PropertyChangeEvent(this,property,oValue,nValue);
        listeners.firePropertyChange( pce );
    }

    /**
     * Example: cash 1000 with operations of +200 and -50 gives 1150.
     */
    public double getCashBalance() {
        return cash+getCashOperationsTotal();
    }

    public double getReserved() {
        return reserved;
    }

    /*
     * @return sum of all cash operations
     */
    public final double getCashOperationsTotal() {
        double total = 0;
        // This walk over cashOperations takes no lock.
        for(Iterator iter = cashOperations.iterator(); iter.hasNext();){
            OrderNotification op = (OrderNotification)iter.next();
            total += op.value;
        }
        return total;
    }

    /*
     * @return account extra(non-positional) value.
     */
    public double getExtraValue(){
        return 0;
    }

    /*
    * Calculate total value of positions.
    * @return positions value
    */
    public double getPositionsValue(){
        double value = 0;
        synchronized(positions){
            for(Iterator iter = positions.values().iterator(); iter.hasNext();){
                Position pos = (Position)iter.next();
                value += pos.getValue();
            }
        }
        return value;
    }

    public final Position getPosition(String instrumentID) {
        synchronized(positions) {
            return (Position)positions.get( instrumentID );
        }
    }
    /**
     * Returns the live values view, not a copy. Callers must hold the positions lock while
     * iterating.
     */
    public final Collection getPositions() {
        return positions.values();
    }

    /*
     * @return snapshot of positions that are not closed
     */
    private Collection getOpenPositions() {
        // The copy is taken under the lock, so getUnrealizedProfit sums without holding it.
        List open = new ArrayList();
        synchronized(positions){
            for(Iterator iter = positions.values().iterator(); iter.hasNext();){
                Position pos = (Position)iter.next();
                if(!pos.isClosed())
                    open.add(pos);
            }
        }
        return open;
    }

    /*
     * Calculate sum of unrealized profits on open positions
     * @return Calculated value
     */
    public double getUnrealizedProfit(){
        double profit = 0;
        Collection col = getOpenPositions();
        for(Iterator iter = col.iterator(); iter.hasNext();){
            Position pos = (Position)iter.next();
            profit += pos.getUnrealizedProfit();
        }
        return profit;
    }

    /*
     * Calculate sum of unrealized profits on positions whose instrument matches the given market
     * @return Calculated value
     */
    public double getUnrealizedProfit(String market){
        double profit = 0;
        synchronized(positions){
            for(Iterator iter = getPositions().iterator(); iter.hasNext();){
                Position pos = (Position)iter.next();
                // Every position must have an instrument with a non-null market.
                if(pos.instrument.contract != null && pos.instrument.contract.name.equals(market))
                    profit += pos.getUnrealizedProfit();
            }
        }
        return profit;
    }
  
    /**
     * Adds unrealized profit on open positions, not positions value. Example: balance 1150 with
     * profit 30 gives 1180.
     */
    public double getTotalWorth() {
        return getCashBalance()+ getUnrealizedProfit();
    }

    /**
     * @return today's profit for all positions
    */
    public double getTodayProfit(){
        // With the setting off, this returns 0 without touching positions.
        if(!context.getBroker().calculatetodayprofit)
            return 0;
        double profit = 0;
        // The copy is taken under the lock, so getTodayProfit runs outside it.
        List positionsList = new ArrayList();
        synchronized(positions){
            positionsList.addAll(getPositions());
        }
        for(Iterator iter = positionsList.iterator(); iter.hasNext();){
            Position pos = (Position)iter.next();
            profit += pos.getTodayProfit();
        }
        return profit;
    }
  
    /**
     * @return Hashcode of account
     */
    @Override
    public final int hashCode(){
        return accountId.hashCode();
    }

  
    public boolean removeCashOperation(final OrderNotification op){
        boolean removed = cashOperations.remove(op);
        if(removed)
            fireChange("cashoperation", op, null);
        return removed;
    }

    /**
    * Detach specified position from this account
    *
    */
    public Position removePosition( Position pos ) {
        Position removed = null;
        if(pos == null || pos.instrument == null || pos.instrument.isin == null){
            throw new IllegalArgumentException("Instrument id are not filled");
        }
        synchronized(positions) {
            String instrumentID = pos.instrument.isin;
            // Removal goes by instrument id, so a different Position object with the same id is
            // removed too. Event type 1 fires only when something was removed.
            if( (removed=(Position)positions.remove(instrumentID)) != null ) {
                // fire event
                context.fireEvent(new DataEvent(this, removed, 1));
            }
        }
        return removed;
    }

    public final void removePropertyListener(PropertyChangeListener listener) {
        listeners.removePropertyChangeListener(listener);
    }

    /**
    * Remove any existing PropertyChangeListener for the specific named property
    * @param property Name of the property of interest
    * @param listener Listener implementation you wish to remove from the listener list
    * @see java.beans.PropertyChangeListener
    * @see java.beans.PropertyChangeEvent
    * @see java.beans.PropertyChangeSupport
    **/
    public final void removeNamedPropertyListener(String property, PropertyChangeListener listener) {
        listeners.removePropertyChangeListener(property, listener);
    }
    public final void setCash(double p) {
        // An unchanged value fires no event.
        if(cash != p) {
            double old = cash;
            cash = p;
            fireNumericChange("cash",old, cash);
        }
    }
    public final void setCurrency(String c) {
        // This compares references. An equal but distinct string passes the check, but
        // PropertyChangeSupport then drops the event.
        if( currency != c ) {
            String old = currency;
            currency = c;
            fireChange("currency", old, currency);
        }
    }
    /**
     * With report false, no event fires and the old value is not looked up. With report true, the
     * property name is "data_" followed by key.
     */
    public final void putData(String key, Object data, boolean report) {
        Object old = null;
        if(report) {
            if(this.data.containsKey(key))
                old = this.data.get(key);
        }
        this.data.put(key,data);
        if(report) {
            fireChange("data_"+key,old,data);
        }
    }

/**
* Retrieves optional information about account
* @param key key
* @return data
*/
public Object getData(String key)
{
  return data.get(key);
}

   public final void setName(String n) {
        if( name != n ) {
            String old = name;
            name = n;
            fireChange("name",old,name);
        }
    }

    public final String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append( accountId ).append(" ").append(
        name).append(" ").append(
        getCashBalance()).append(" ").append(
        currency).append(" ").append(
        getPositionsValue()
        );
        return sb.toString(); 
    }

    /**
     * Keyed by instrument id. This map is also the lock for all position access.
     */
    public Map positions = new HashMap();
    /**
    * Collection of deposited/withdrawn orders
    */
    public List cashOperations = new ArrayList();

    private transient PropertyChangeSupport listeners = new PropertyChangeSupport( this );
    public final PortfolioManager context; // trading context

    public double cash=0.0;
    public String currency;
    public String accountId;
    public String name;
    public double value;
    public double reserved = 0.0;
    private Map data = new HashMap();
}
