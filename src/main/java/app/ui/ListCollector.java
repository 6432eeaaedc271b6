package app.ui;

import java.util.List;

/**
 * Visitor that appends every visited position to the caller's list. The order manager argument is
 * not kept.
 */
final class ListCollector extends OrderVisitor {
    /**
     * List to which we append found positions.
     */
    private final List sink;

    /**
     * Initialize the order visitor.
     *
     * @param theProOrderManager the order manager
     * @param list               list receiving the positions
     */
    ListCollector(ProOrderManager theProOrderManager,
                          List list) {
        // Positions are appended in visit order, and duplicates are kept.
        sink = list;
    }

    /**
     * Add the subposition to the list.
     *
     * @param sub the subposition.
     * @return false to continue.
     */
    public final boolean acceptsPosition(Position sub) {
        sink.add(sub);
        return false;
    }
}
