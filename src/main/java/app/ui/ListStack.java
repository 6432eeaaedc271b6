/*
 * An ArrayList that adds peek for stack-style use.
 */
package app.ui;

import java.util.ArrayList;
import java.util.Collection;

public final class ListStack extends ArrayList
{
    public ListStack()
    {
    }

    public ListStack(int initialCapacity)
    {
        super(initialCapacity);
    }

    public ListStack(Collection c)
    {
        super(c);
    }

    public final Object peek()
    {
        // Returns the last element; an empty list throws IndexOutOfBoundsException.
        return this.get(this.size() - 1);
    }
}
