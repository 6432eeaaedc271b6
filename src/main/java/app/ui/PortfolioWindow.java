package app.ui;

import General.Broker;

/**
 * Portfolio view built on {@link OrderWindowManager}.  It provides a
 * {@link PortfolioTable} that shows current positions (and optionally historical
 * transactions).
 */
public final class PortfolioWindow extends OrderWindowManager {

    /**
     * Constructs the portfolio window for the given broker session.
     *
     * @param broker the {@link Broker} whose exchange and account data are displayed
     */
    public PortfolioWindow(Broker broker) {
        super(broker);
    }

    /**
     * Does nothing for this window.
     */
    protected final void arrangeFrames() {
    }

    /**
     * Creates the order-list frame.
     */
    protected final void initialize() {
        // The returned frame is discarded; the call is made for its effect of creating the frame.
        getOrderListFrame();
        PortfolioWindow window = this;
    }

    /**
     * Factory method: creates the concrete {@link PortfolioTable} from the broker's exchange
     * and display-history settings.
     *
     * @return a new {@link PortfolioTable}
     */
    public final ObjectEditorPanel createPortfolioPanel() {
        // Virtual portfolios are created, modified and deleted by the user.
        return new PortfolioPanel2(getBroker().bourse, getBroker());
    }

    public final PortfolioTable createPortfolioTable() {
        // The history setting is read once, when the table is created.
        return new PortfolioTable(getBroker().bourse, false, getBroker().displaytransactionshistory);
    }
}
