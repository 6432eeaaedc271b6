package app.ui;

public final class PriceRange
{
    public float low;
    public float high;
    public int count;
    public long startTime;
    public long endTime;

    /**
     * Copies all five fields, including count.
     */
    public final void copyFrom(PriceRange other)
    {
        low = other.low;
        high = other.high;
        startTime = other.startTime;
        endTime = other.endTime;
        count = other.count;
    }
}
