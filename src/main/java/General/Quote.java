/*
 * Holds one price bar (first, last, max and min prices, a date and a volume) and grows it by
 * merging later bars or ticks into it. A bar starts from a Tick or another Quote. Each buildQuote
 * call then widens max and min, replaces last and adds to volume, while first and date keep their
 * starting values.
 */
package General;

public final class Quote
{
	public float first,last,max,min;
	public long date,volume;
	public final static int QUOTE_SIZE = 32;

	public Quote ()
	{
	}
	
	public Quote (long date, float f, float l, float ma, float mi, long v)
	{
		this.date = date;
		this.first = f;
		this.last =l;
		this.min = mi;
		this.max = ma;
		this.volume = v;
	}

	public Quote (final Quote copy)
	{
		this.first = copy.first;
		this.last = copy.last;
		this.max = copy.max;
		this.min = copy.min;
		this.date = copy.date;
		this.volume = copy.volume;
	}
	
	public Quote (Tick tick)
	{
		this.min = this.max = this.last = this.first = tick.price;
		this.date = tick.date;
		this.volume = tick.volume;
	}
	
	/**
	 * Merge bars in time order, since q.last overwrites last; e.g. a bar with max 10 merged with
	 * q.max 12 ends with max 12.
	 */
	public final void buildQuote (Quote q)
	{
		if (max<q.max)
			max=q.max;
		if (min>q.min)
			min=q.min;
		last=q.last;
		volume+=q.volume;
	}
	
	public final void buildQuote (Tick t)
	{
		if (max<t.price)
			max=t.price;
		if (min>t.price)
			min=t.price;
		last=t.price;
		volume+=t.volume;
	}

	/**
	 * Compares all six fields with ==, so a float field holding NaN never matches.
	 */
	public final boolean isEqual(final Quote q)
	{
		if ((this.first == q.first) && (this.last == q.last) && (this.max == q.max) && (this.min == q.min) 
			&& (this.date == q.date) && (this.volume == q.volume))
				return true;
		else
			return false;
	}
	
	 public final String toString()
	 {
		StringBuffer buf = new StringBuffer();
		buf.append(this.getClass().getName()).append(" - ").append(date).append(" f:").append(first).append(" l:").append(last).append(" min:").append(min).append(" max:").append(max);
		return buf.toString();
	 }
}
