package app.ui;

import java.util.Set;

/**
 * Adds the positions with a non-zero quantity to both sets.
 */
final class NonZeroCollector
        extends OrderVisitor {
    /**
     * First set receiving the positions.
     */
    private final Set all;
    /**
     * Second set receiving the positions.
     */
    private final Set nonZero;

    /**
     * Initialize the order visitor.
     *
     * @param mgr  the order manager
     * @param set1 the first set to fill
     * @param set  the second set to fill
     */
    NonZeroCollector(ProOrderManager mgr,
                                     Set set1, Set set) {
        // The order manager argument is not stored. Only the two sets are used.
        super();
        all = set1;
        nonZero = set;
    }

    /**
     * Visit each position subobject.
     *
     * @param sub the subposition.
     * @return false to continue.
     */
    public final boolean acceptsPosition(Position sub) {
        // Add non null positions only
        if (sub.quantity != 0) {
            // Both sets receive the same object. A position visited twice is stored once if its
            // equals method treats the two visits as equal.
            all.add(sub);
            nonZero.add(sub);
        }
        return false;
    }
}
