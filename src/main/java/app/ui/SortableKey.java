package app.ui;

/**
 * Sort key for table entries.
 */
public final class SortableKey implements Cloneable, Comparable
{
    /** The phone prefix and number the key sorts by, in that order. */
    public String prefix, phone;

    /**
     * Creates a clone of this instance.
     *
     * @return the clone
     * @throws CloneNotSupportedException
     */
    public final Object clone() throws CloneNotSupportedException
    {
        // Shallow copy; the class implements Cloneable, so Object.clone does not throw here.
        return super.clone ();
    }

    /**
     * {@inheritDoc}
     */
    public final int compareTo (Object objValue)
    {
        SortableKey other = (SortableKey) objValue;
        int result = prefix.compareTo(other.prefix);
        if (result != 0) {
            return result;
        }
        result = phone.compareTo(other.phone);
        if (result != 0) {
            return result;
        }
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    public final boolean equals(Object entry)
    {
        if (!(entry instanceof SortableKey)) {
            // not of the same type
            return false;
        }

        SortableKey other = (SortableKey) entry;
        return (prefix.equals(other.prefix) &&
                phone.equals(other.phone));
    }

    
    public final int hashCode()
    {
        StringBuffer buf = new StringBuffer();
        buf.append (prefix);
        buf.append (phone);
        return buf.toString().hashCode();
    }

    
    public final String toString()
    {
        StringBuffer buf = new StringBuffer();
        // Format is "+", two fields separated by a space, then a credits suffix.
        buf.append ("+");
        buf.append (prefix);
        buf.append (" ");
        buf.append (phone);
        buf.append ("  credits:");
        buf.append (0);
        return buf.toString();
    }
}
