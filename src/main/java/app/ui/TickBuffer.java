package app.ui;

import General.Tick;

/**
 * Keeps at most 10 ticks, all from the same day as the newest one, oldest first.
 */
public final class TickBuffer {
	private int lastUpdate;
	public long lastModified;
	/** Id (isin) of the instrument whose order book this is; set by whoever creates the buffer. */
	public String isin;
	private Tick[] ticks;
	/**
	 * Order book levels from the push 'A' (bid) and 'B' (ask) frames, best first, indexed by the
	 * 0-based level of the frame (a 4-bit field, so at most 15). A null entry is an empty level.
	 * PriceTick keeps the price, the quantity in time and the number of orders in flags.
	 */
	PriceTick[] bids = new PriceTick[15];
	PriceTick[] asks = new PriceTick[15];

    public final void removeFromList(int _events, ListStack _list) {
		if((_events & 1) == 1) {
    		if((_events & 2) != 2)
    			return;
    	}
    	else _list.remove(this);
    }
    
    /**
     * Drops a tick older than the last one. A tick with the same date is accepted only if _isFinal
     * is greater than the previous call's flag, e.g. 1 after 0.
     */
    public final synchronized void addTick(Tick _tick, int _isFinal) {
    	if (this.ticks != null && this.ticks.length > 0) {
	    	Tick _ticklast = this.ticks[this.ticks.length - 1];
    		if (_ticklast.date > _tick.date || (_ticklast.date == _tick.date && this.lastUpdate >= _isFinal)) return;
    	}
    	if(this.ticks == null) {
			this.ticks = new Tick[1];
			ticks[0] = new Tick(_tick);
			// setVar gets the previous tick's price; the first tick uses its own.
			ticks[0].setVar(ticks[0].price);
		}
    	else if (this.ticks.length >= 10) {
    		// When full, shift left to drop the oldest tick, so there are never more than 10.
    		for (int i = 1; i < this.ticks.length; i++) ticks[i-1] = ticks[i];
    		ticks[ticks.length-1] = new Tick(_tick);
			ticks[ticks.length-1].setVar(ticks[ticks.length-2].price);
    	}
    	else {
			Tick[] _t = new Tick[ticks.length + 1];
			System.arraycopy(ticks, 0, _t, 0, ticks.length);
			_t[_t.length - 1] = new Tick(_tick);
			_t[_t.length - 1].setVar(_t[_t.length - 2].price);
			ticks = _t;
   		}
   		// Keep only the ticks of the same day as the last one
   		if (this.ticks != null && this.ticks.length != 0) {
	   		// Find the first tick on the newest tick's day and drop every tick before it.
	   		int i = Math.max(this.ticks.length - 10, 0);
	   		for (; i < this.ticks.length; i++) {
	   			if (DateUtils.toDateInt(this.ticks[i].date) == DateUtils.toDateInt(this.ticks[this.ticks.length-1].date)) break;
	   		}
	   		if (i > 0) {
	   			Tick[] temp = new Tick[this.ticks.length - i];
	   			System.arraycopy(this.ticks, this.ticks.length - temp.length, temp, 0, temp.length);
	   			this.ticks = temp;
	   		}
	   	}
   		else this.ticks = null;
   		// Remembered for the same-date check on the next call.
   		this.lastUpdate = _isFinal;
    }
    
    /**
     * Returns null when no tick was ever added. The list is new, but it holds the same Tick
     * objects.
     */
    public final synchronized ListStack getTicks() {
    	if(this.ticks == null)
    		return null;
    	ListStack _ticks = new ListStack(this.ticks.length);
    	for(int i = 0; i < this.ticks.length; i++)
    		_ticks.add(this.ticks[i]);
    	return _ticks;
    }
	
	public final synchronized ListStack getTicksBetween(boolean _lastTick, boolean _daily) {
		return queryTicks(_lastTick, _daily, 0, true);
    }
    
    public final synchronized ListStack getTicksWithLimit(boolean _lastTick, boolean _daily, int _maxTicks) {
		return queryTicks(_lastTick, _daily, _maxTicks, false);
    }
    
    /**
     * Copies of the levels of one side, bid when _lastTick is true, best first. Without _noLimit
     * at most _maxTicks levels are returned.
     */
    private synchronized ListStack queryTicks(boolean _lastTick, boolean _daily, int _maxTicks, boolean _noLimit) {
    	PriceTick[] levels = _lastTick ? bids : asks;
    	ListStack list = new ListStack();
    	for (int i = 0; i < levels.length && (_noLimit || list.size() < _maxTicks); i++)
    		if (levels[i] != null)
    			list.add(new PriceTick(levels[i]));
    	return list;
    }
    
    /**
     * Total of one side, bid when _last is true: the quantities summed in time and the orders in
     * flags. Market-order markers (negative quantities) are not counted.
     */
    public final synchronized PriceTick getSnapshot(boolean _last) {
    	PriceTick[] levels = _last ? bids : asks;
    	PriceTick total = new PriceTick();
    	for (int i = 0; i < levels.length; i++)
    		if (levels[i] != null && levels[i].time > 0) {
    			total.time += levels[i].time;
    			total.flags += levels[i].flags;
    		}
    	return total;
    }
    
    /**
     * Copies of all levels of one side, ask when _lastTick is true, best first.
     */
    public final synchronized ListStack getTickCopy(boolean _lastTick) {
   		return queryTicks(!_lastTick, false, 0, true);
    }

}
