/*
 * A mutable pair of ints with public low and high fields.
 */
package app.ui;

public final class IntPair
{
	
    public int low;
    
    public int high;


	public IntPair(int low, int high)
	{
		this.low = low;
		this.high = high;
	}

}
