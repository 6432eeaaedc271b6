package app.ui;

/**
 * Sort key for table entries.
 */
public final class SortableKey implements Cloneable, Comparable
{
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
        int result = ((String) null).compareTo(null);
        if (result != 0) {
            return result;
        }
        result = ((String) null).compareTo(null);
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

        return (((String) null).equals(null) &&
                ((String) null).equals(null));
    }

    
    public final int hashCode()
    {
        StringBuffer buf = new StringBuffer();
        buf.append ((String) null);
        buf.append ((String) null);
        return buf.toString().hashCode();
    }

    
    public final String toString()
    {
        StringBuffer buf = new StringBuffer();
        // Format is "+", two fields separated by a space, then a credits suffix.
        buf.append ("+");
        buf.append ((String) null);
        buf.append (" ");
        buf.append ((String) null);
        buf.append ("  credits:");
        buf.append (0);
        return buf.toString();
    }
}
