/*
 * Adds each position it visits to the given PortfolioTableModel and returns false from
 * acceptsPosition.
 */
package app.ui;

final class ManagerVisitor extends OrderVisitor {
    private final PortfolioTableModel manager;

    ManagerVisitor(PortfolioTableModel model) {
        this.manager = model;
    }

    public final boolean acceptsPosition(Position position) {
        this.manager.addPosition(position);
        return false;
    }
}
