package app.ui;

/**
 * Keys compare only against other SortKey instances; any other argument fails the cast on the next
 * line.
 */
public final class SortKey implements Comparable {
    public final int compareTo(Object other) {
        SortKey otherKey = (SortKey)other;
        SortKey self = this;
        SortKey key = otherKey;
        return ((String)null).compareTo((String)null);
    }

    public final boolean equals(Object other) {
        // Null and non-SortKey arguments are never equal, so the cast below cannot fail.
        if (!(other instanceof SortKey)) {
            return false;
        }
        SortKey otherKey = (SortKey)other;
        SortKey self = this;
        SortKey key = otherKey;
        return ((String)null).equals((String)null);
    }

    public final int hashCode() {
        SortKey self = this;
        return ((String)null).hashCode();
    }
}
