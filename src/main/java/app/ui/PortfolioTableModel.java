/*
 * Fills a six-column grid with one row per account and redraws it on account and position changes.
 * Change events are not handled on the event thread: they put a ListUpdateTask on a private
 * TaskQueue2, which then rebuilds the rows. collectData reads each account's name, currency, cash,
 * positions value, profit and total worth. Those values go into per-column sort-key arrays and
 * into the cell texts, at positions mapped through displayOrder.
 */
package app.ui;

import General.TextsManager;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * General table of a broker's portfolios: one row per account with its cash, positions value,
 * profit and total, and a sum row when there are several accounts. Rows are rebuilt on the task
 * queue whenever an account or one of its positions changes.
 */
public final class PortfolioTableModel extends GridTable implements PropertyChangeListener {

    /**
     * Per logical column: the cell kind, whether the column is left-aligned text, and its relative
     * width. Only name and currency are text.
     */
    private static final int[] columnKinds = {4, 4, 3, 3, 3, 3};
    private static final boolean[] textColumns = {true, true, false, false, false, false};
    private static final float[] columnWidths = {1.2f, 0.4f, 0.8f, 0.8f, 0.8f, 0.8f};

    private final ObjectEditorPanel owner;
    private PortfolioManager manager;
    /** Accounts shown; null shows every account of the manager. */
    private List accounts;
    /**
     * Runs the row rebuilds, one queued task at a time; the queue starts in the constructor.
     */
    private final TaskQueue2 tasks;

    public PortfolioTableModel(ChartController app, ObjectEditorPanel owner) {
        super();
        this.owner = owner;
        init(app, 6, false, 0, 750, true, false, 0, true, true, columnWidths);
        tasks = new TaskQueue2("Portfolio general table");
        tasks.start();
    }

    public final PortfolioManager getManager() {
        return manager;
    }

    /** The accounts to show. */
    public final List getAccounts() {
        // Callers get a fresh copy of an explicit account list, so changes to that copy leave the
        // table untouched.
        if (accounts != null)
            return new ArrayList(accounts);
        return manager != null ? manager.getAccounts() : new ArrayList();
    }

    /** Shows every account of the manager and follows its changes. */
    public final void setPortfolio(PortfolioManager manager) {
        // The table stops listening to the old manager first; otherwise that manager's events
        // would keep triggering rebuilds.
        if (this.manager != null)
            this.manager.removePropertyListener(this);
        this.manager = manager;
        accounts = null;
        if (manager != null) {
            manager.addPropertyListener(this);
            new TreeVisitor(this).visitItem(manager);
        }
        // A rebuild is queued even when the manager is null.
        tasks.enqueue(new ListUpdateTask(this));
    }

    /** Shows these accounts only. */
    public final void setPortfolio(ListStack accounts) {
        // The manager and its listener registration stay as they are; only the account list shown
        // changes.
        this.accounts = new ArrayList(accounts);
        if (manager != null)
            new ManagerVisitor(this).visitItem(manager);
        tasks.enqueue(new ListUpdateTask(this));
    }

    /** Follows the changes of a position of a shown account. */
    public final void addPosition(Position position) {
        // The remove-then-add pair leaves the table registered once per account, however many of
        // that account's positions are added.
        position.account.removePropertyListener(this);
        position.account.addPropertyListener(this);
    }

    public final void addRows(ArrayList rows) {
        setRows(rows);
    }

    /** Recomputes the figures of the current rows. */
    public final void refresh() {
        // Passing false reuses the arrays from the last rebuild, so the number of rows must not
        // have changed since then.
        collectData(false);
        paintTable();
    }

    public void propertyChange(PropertyChangeEvent evt) {
        // A rebuild still waiting in the queue already covers this change, so a burst of events
        // queues one task rather than one task per event.
        if (tasks.isEmpty())
            tasks.enqueue(new ListUpdateTask(this));
    }

    public final void initLayout() {
        columnTitles[0] = TextsManager.getString("common.portfoliotitle");
        columnTitles[1] = TextsManager.getString("common.currencytitle");
        columnTitles[2] = TextsManager.getString("common.cashtitle");
        columnTitles[3] = TextsManager.getString("common.ValueListtitle");
        columnTitles[4] = TextsManager.getString("common.ProfitListtitle");
        columnTitles[5] = TextsManager.getString("common.totaltitle");
    }

    public final void rebuildLayout() {
        // Logical column i is stored at its display position displayOrder[i], so reordered columns
        // keep their kind and alignment.
        for (int i = 0; i < columnCount; i++) {
            columnTypes[displayOrder[i]] = columnKinds[i];
            leftAligned[displayOrder[i]] = textColumns[i];
        }
    }

    public final void applyData(boolean newFrame, boolean linked) {
    }

    /** Profit cells take the sign's colour. */
    public final Color getCellColor(int column, int row) {
        // Row 0 is the title row, so data row r reads its profit at index r - 1. Only the profit
        // column gets a colour by sign.
        if (row == 0 || displayOrder[4] != column)
            return super.getCellColor(column, row);
        double profit = ((double[]) sortKeys.get(displayOrder[4]))[row - 1];
        if (profit > 0)
            return BORDER_COLOR;
        if (profit < 0)
            return GRID_LINE_COLOR;
        return TEXT_COLOR;
    }

    public final Hashtable collectData(boolean rebuild) {
        // The sort-key arrays hold one slot per data row (rowCount - 1), while cellTexts also
        // holds the title row at index 0.
        if (rebuild) {
            sortKeys = new ListStack();
            for (int j = 0; j < columnCount; j++)
                sortKeys.add(null);
            sortKeys.set(displayOrder[0], new String[rowCount - 1]);
            sortKeys.set(displayOrder[1], new String[rowCount - 1]);
            for (int j = 2; j < columnCount; j++)
                sortKeys.set(displayOrder[j], new double[rowCount - 1]);
            cellTexts = new String[columnCount][rowCount];
        }
        // Titles are written again on every call, so a rebuilt layout gets its header row
        // refilled.
        for (int j = 0; j < columnCount; j++)
            cellTexts[displayOrder[j]][0] = columnTitles[j];
        String[] names = (String[]) sortKeys.get(displayOrder[0]);
        String[] currencies = (String[]) sortKeys.get(displayOrder[1]);
        double[] cash = (double[]) sortKeys.get(displayOrder[2]);
        double[] values = (double[]) sortKeys.get(displayOrder[3]);
        double[] profits = (double[]) sortKeys.get(displayOrder[4]);
        double[] totals = (double[]) sortKeys.get(displayOrder[5]);
        for (int i = 0; i < rows.size(); i++) {
            Account account = (Account) rows.get(i);
            // An account without a name is shown by its id.
            names[i] = account.name != null ? account.name : account.accountId;
            cellTexts[displayOrder[0]][i + 1] = names[i];
            currencies[i] = account.currency != null ? account.currency : "";
            cellTexts[displayOrder[1]][i + 1] = currencies[i];
            cash[i] = account.getCashBalance();
            updateCell(displayOrder[2], i, null, cash[i], 2, 2, false);
            values[i] = account.getPositionsValue();
            updateCell(displayOrder[3], i, null, values[i], 2, 2, false);
            profits[i] = account.getUnrealizedProfit();
            updateCell(displayOrder[4], i, null, profits[i], 2, 2, false);
            totals[i] = account.getTotalWorth();
            updateCell(displayOrder[5], i, null, totals[i], 2, 2, false);
        }
        // Always returns null; the results are left in sortKeys and cellTexts.
        return null;
    }
}
