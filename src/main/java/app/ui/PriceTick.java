/*
 * Mutable price sample made of a float price, a long time and package-visible flags. equals
 * compares all three fields exactly.
 */
package app.ui;

public final class PriceTick
{
    public float price;
    public long time;
    int flags;

    public PriceTick()
    {
    }

    public PriceTick(final PriceTick other)
    {
        // Copies the three fields of other, which must be non-null.
        this(other.price, other.time, other.flags);
    }

    public PriceTick(final float f)
    {
        this(f, 0L, 0);
    }

    public PriceTick(final float f, final long l, final int i)
    {
        price = f;
        time = l;
        flags = i;
    }

    public final boolean equals(final Object obj)
    {
        if (!(obj instanceof PriceTick))
            return false;
        final PriceTick p1 = (PriceTick)obj;
        return (price == p1.price) && time == p1.time && flags == p1.flags;
    }
}
