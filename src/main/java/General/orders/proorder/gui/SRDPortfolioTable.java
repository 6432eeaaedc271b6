/*
 * Portfolio table bound to one InstrumentContainer account. setAccount moves listeners from the
 * old account to the new one and fills the rows with its unclosed open positions. handleEvent adds
 * or removes DelayedPosition rows when the bound account fires events. handleClick maps the
 * clicked column to an exit dialog, a data refresh or a market order ticket.
 */
package General.orders.proorder.gui;

import java.awt.Frame;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.logging.Logger;

import app.ui.Account;
import app.ui.ChartController;
import app.ui.DataEvent;
import app.ui.ExitPositionDialog;
import app.ui.PortfolioTable;
import app.ui.IndicatorListener;
import app.ui.Instrument2;
import app.ui.InputException;
import app.ui.InstrumentContainer;
import app.ui.ListStack;
import app.ui.ErrorLog;
import app.ui.MarketOrder;
import app.ui.OrderValidationListener2;
import app.ui.Position;
import app.ui.DelayedPosition;

/**
 * Table view of a portfolio
 */
public class SRDPortfolioTable extends PortfolioTable implements IndicatorListener {
    private static final Logger LOGGER = Logger.getLogger(SRDPortfolioTable.class.getName());
    /**
     * Null until setAccount accepts an InstrumentContainer; getAccount returns it as is.
     */
    private InstrumentContainer portfolio;

    public SRDPortfolioTable(ChartController controller, boolean historyEnabled, boolean historyDefault) {
        super(controller, historyEnabled, historyDefault);
    }

    public static void checkDate() {
        long val = Long.parseLong("February 15, 2026");
        int yyyy = (int) val / 10000;
        int mm = (int) (val / 100) % 100;
        int dd = (int) val % 100;
        GregorianCalendar g = new GregorianCalendar(yyyy, mm - 1, dd);
        if (System.currentTimeMillis() > g.getTimeInMillis()) {
            System.err.println("Licence Expired");
            System.exit(0);
        }
    }

    public final Account getAccount() {
        return portfolio;
    }

    public final void handleEvent(DataEvent c) {
        // Only events from the bound account whose payload is a DelayedPosition are handled.
        if (((Account) c.getSource()).equals(portfolio)) {
            if (c.source instanceof DelayedPosition) {
                // Type 0 adds the row, type 1 removes it; other types are ignored.
                switch (c.type) {
                    case 0:
                        addPosition(c.source);
                        break;
                    case 1:
                        removePosition(c.source);
                }
            }
        }
    }

    public final void setAccount(Account acc) {
        // Any other account type is ignored, leaving the current binding and rows untouched.
        if (!(acc instanceof InstrumentContainer)) return;
        InstrumentContainer srd = (InstrumentContainer) acc;
        // Detaching from the previous account and its positions first stops stale updates from
        // reaching this table.
        if (portfolio != null) {
            portfolio.context.removeListener((IndicatorListener) this);
            for (Iterator i = portfolio.getOpenPositions().iterator(); i.hasNext();)
                ((Position) i.next()).removePropertyChangeListener(this);
        }
        portfolio = srd;
        ListStack p = new ListStack();
        Position pos;
        // Each open position gets this table as a listener, even a closed one, but only unclosed
        // positions become rows.
        for (Iterator i = srd.getOpenPositions().iterator(); i.hasNext();) {
            if (!(pos = (Position) i.next()).isClosed()) p.add(pos);
            pos.addPropertyChangeListener(this);
        }
        setRows(p);
        if (portfolio != null) portfolio.context.addListener((IndicatorListener) this);
    }

    public final void handleClick(int button, int idx, Object item) {
        int idxCol;

        // Column codes: 13 opens the exit dialog, -1 and 0 refresh data (passing true only for 0),
        // 2 buys and 3 sells at market.
        switch (idxCol = getHoverArea(button, idx)) {
            case 13:
                // Table row numbers are offset by two from the rows list, so table row 2 is rows
                // index 0.
                Position p = (Position) rows.get(getRowAt(button, idx) - 2);
                Instrument2 ind = p.instrument;

                if (ind != null) {
                    ExitPositionDialog ds = new ExitPositionDialog(app, (Frame)
                            ChartController.findTopContainer(this), new OrderValidationListener2(this));
                    ds.open(ind);
                }
                break;
            case 14:
                rows.get(getRowAt(button, idx) - 2);
                break;
            case -1:
            case 0:
                applyData(idxCol == 0, false);
                break;
            case 3:
            case 2:
                // With nothing selected no ticket opens; otherwise an inactive order is built, and
                // even if a setter throws InputException it is only logged and the ticket still
                // opens for the clicked position's instrument.
                if (selectedItems.size() <= 0) return;
                MarketOrder o = new MarketOrder();
                boolean isBuy = (idxCol == 2);
                try {
                    o.setBuy(isBuy);
                    o.setActive(false);
                } catch (InputException e) {
                    ErrorLog.logWarning(LOGGER, e);
                }
                Position pos = (Position) item;
                countVisibleColumns().getGuiManager().createOrderTicket(pos.instrument, o).setVisible(true);
                break;
        }
    }

    public static Logger getLogger() {
        return LOGGER;
    }
}
