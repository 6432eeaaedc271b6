package app.ui;

public final class PriceRange
{
    public float low;
    public float high;
    /** Series of the high and the low; highDate and lowDate are their dates. */
    public int index;
    public long highDate;
    public long lowDate;

    /**
     * Copies all five fields, including index.
     */
    public final void copyFrom(PriceRange other)
    {
        low = other.low;
        high = other.high;
        highDate = other.highDate;
        lowDate = other.lowDate;
        index = other.index;
    }
}
