package app.ui;

final class ManagerVisitor extends OrderVisitor {
    private final PortfolioTableModel manager;

    ManagerVisitor(PortfolioTableModel model) {
        this.manager = model;
    }

    /**
     * Applies each position to the model and always returns false.
     */
    public final boolean visit(Position position) {
        position.applyTo(this.manager);
        return false;
    }
}
