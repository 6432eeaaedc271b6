/*
 * Holds one trade's price, date and volume, with var recording how the price compares to a given
 * reference.
 */
package General;

public final class Tick
{
	public float price;
	public long date,volume;
	public short var;
	public final static int TICK_SIZE = 22;

	public Tick()
	{
	}
	
	public Tick(long date, float price, long volume)
	{
		super();
		this.price = price;
		this.date = date;
		this.volume = volume;
	}
	
	public Tick (final Tick tick)
	{
		this.price = tick.price;
		this.date = tick.date;
		this.volume = tick.volume;
		this.var = tick.var;
	}
	
	public final void setVar(final float f)
	{
		// Below f gives 0, above gives 2, equal gives 1.
		if (price<f)
			var=0;
		else if (price>f)
			var=2;
		else
			var=1;
	}
}
