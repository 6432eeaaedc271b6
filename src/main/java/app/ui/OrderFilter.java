/*
 * Order visitor that adds to a caller-supplied list each position whose instrument code is in the
 * given stack; acceptsPosition returns false in every case.
 */
package app.ui;

import java.util.List;

final class OrderFilter extends OrderVisitor {
    private final ListStack instruments;
    private final List results;

    OrderFilter(ChartController controller, ListStack stack, List list) {
        instruments = stack;
        results = list;
    }

    public final boolean acceptsPosition(Position p) {
        if (instruments.contains(p.instrument.code)) {
            results.add(p);
        }
        return false;
    }
}
