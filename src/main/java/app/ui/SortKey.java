/*
 * Comparable key ordered, compared and hashed only by its id string, so it keeps equals and
 * compareTo consistent for sorted and hashed collections; a null id makes all three throw.
 */
package app.ui;

public final class SortKey implements Comparable {
    /** Id of the instrument whose credit coverage this key holds. */
    public String id;

    /**
     * Throws ClassCastException when other is not a SortKey, unlike equals, which returns false.
     */
    public final int compareTo(Object other) {
        SortKey otherKey = (SortKey)other;
        SortKey self = this;
        SortKey key = otherKey;
        return self.id.compareTo(key.id);
    }

    public final boolean equals(Object other) {
        if (!(other instanceof SortKey)) {
            return false;
        }
        SortKey otherKey = (SortKey)other;
        SortKey self = this;
        SortKey key = otherKey;
        return self.id.equals(key.id);
    }

    public final int hashCode() {
        SortKey self = this;
        return self.id.hashCode();
    }
}
