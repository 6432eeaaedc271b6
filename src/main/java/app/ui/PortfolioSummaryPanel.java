/*
 * Panel showing, for the selected instrument, the active broker's profits, stock value, current
 * position and pending order counts, plus a credit row, with buttons that lead to order-cancel or
 * exit-position dialogs. setStock selects the instrument, registers this panel with the broker's
 * manager and tags the linked positions, then updateDisplay reads the figures from the controller
 * and hides the panel when nothing applies. Position, account and order-status events all lead
 * back to updateDisplay. layoutPanels arranges the bottom rows to fit a width, and reloadLayout
 * repeats registration and layout with the last width.
 */
package app.ui;

import General.Broker;
import General.TextsManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PortfolioSummaryPanel extends JPanel implements PropertyChangeListener, Refreshable, PanelListener, IndicatorListener, DataVisitor, SelectionHandler, Marker2  {
    private static final Logger LOG = Logger.getLogger(PortfolioSummaryPanel.class.getName());
    /**
     * Set once the listeners are on the broker's manager, so registerListeners adds them only
     * once.
     */
    private boolean initialized = false;
    private ChartController context;
    private JLabel currentPositionValue;
    private JLabel delayedPaymentValue;
    private JLabel pendingOrdersValue;
    private JLabel todayProfitValue;
    private JLabel delayedPaymentTitle;
    private JLabel currentPositionTitle;
    private JLabel currentProfitValue;
    private JLabel delayedPaymentValue2;
    private JLabel pendingOrdersTitle;
    private JLabel delayedPaymentTitle2;
    private JLabel todayProfitTitle;
    private JLabel stockCoverTitle;
    private JLabel stockCoverValue;
    private JLabel stockCashTitle;
    private JLabel stockCashValue;
    private JLabel stockValueTitle;
    private JLabel stockValueValue;
    private JLabel delayedPaymentTitle3;
    private JLabel delayedPaymentValue3;
    private JLabel currentProfitTitle;
    private ToolbarButton pendingBuyControl;
    private ToolbarButton pendingSellControl;
    private JPanel summaryPanel;
    private JPanel currentPositionPanel;
    private JPanel pendingOrdersPanel;
    private JPanel creditPanel;
    private JPanel mainPanel;
    private JPanel stockValuePanel;
    /**
     * Last width passed to layoutPanels and reused by reloadLayout; it is 0 until layoutPanels
     * first runs.
     */
    private int availableWidth;
    /**
     * Null until setStock; handleEvent, accept2 and searchIfNotEmpty then do nothing, and
     * updateDisplay hides the panel.
     */
    private Instrument2 selectedStock;
    private ToolbarButton currentBuyControl;
    private ToolbarButton currentSellControl;
    /**
     * Mode last passed to searchIfNotEmpty; process and refresh derive their short-sale flag from
     * it.
     */
    private int lastActionMode;


    public PortfolioSummaryPanel(ChartController context) {
        this.context = context;
        setBorder(ChartController.getDarkBorder());
        // The numbers given to the buttons are the same modes searchIfNotEmpty switches on: 31 and
        // 37 lead to refresh, while 32 and 36 lead to the exit-position dialog.
        pendingBuyControl = new ToolbarButton(this.context, this, 31, null);
        pendingSellControl = new ToolbarButton(this.context, this, 37, null);
        currentBuyControl = new ToolbarButton(this.context, this, 32, null);
        currentSellControl = new ToolbarButton(this.context, this, 36, null);

        pendingBuyControl.setOffsetX(0);
        pendingBuyControl.setOffsetY(0);
        pendingSellControl.setOffsetX(0);
        pendingSellControl.setOffsetY(0);
        currentBuyControl.setOffsetX(0);
        currentBuyControl.setOffsetY(0);
        currentSellControl.setOffsetX(0);
        currentSellControl.setOffsetY(0);

        currentPositionTitle = new JLabel(TextsManager.getString("order.currentpositiontitle") + " : ");
        currentPositionValue = new JLabel();

        // Every value label gets the same FontManager font with arguments (2, 0); the title labels
        // keep the default label font.
        currentPositionValue.setFont(FontManager.INSTANCE.getFont(2, 0));

        delayedPaymentTitle = new JLabel(" " + TextsManager.getString("order.delayedpaymentshorttitle") + " : ");
        delayedPaymentValue = new JLabel();
        delayedPaymentValue.setFont(FontManager.INSTANCE.getFont(2, 0));

        stockValueTitle = new JLabel(TextsManager.getString("order.stockvaluetitle") + " : ");
        stockValueValue = new JLabel();
        stockValueValue.setFont(FontManager.INSTANCE.getFont(2, 0));


        delayedPaymentTitle3 = new JLabel(" " + TextsManager.getString("order.delayedpaymentshorttitle") + " : ");
        delayedPaymentValue3 = new JLabel();
        delayedPaymentValue3.setFont(FontManager.INSTANCE.getFont(2, 0));
        pendingOrdersTitle = new JLabel(TextsManager.getString("order.pendingorderstitle") + " : ");
        pendingOrdersValue = new JLabel();

        pendingOrdersValue.setFont(FontManager.INSTANCE.getFont(2, 0));

        delayedPaymentTitle2 = new JLabel(" " + TextsManager.getString("order.delayedpaymentshorttitle") + " : ");
        delayedPaymentValue2 = new JLabel();

        delayedPaymentValue2.setFont(FontManager.INSTANCE.getFont(2, 0));

        todayProfitTitle = new JLabel(" " + TextsManager.getString("order.todayprofitshorttitle") + " : ");
        todayProfitValue = new JLabel();

        todayProfitValue.setFont(FontManager.INSTANCE.getFont(2, 0));

        currentProfitTitle = new JLabel(TextsManager.getString("order.currentprofittitle") + " : ");
        currentProfitValue = new JLabel();

        currentProfitValue.setFont(FontManager.INSTANCE.getFont(2, 0));

        stockCoverTitle = new JLabel(TextsManager.getString("order.stockcovertitle") + " : ");
        stockCoverValue = new JLabel();

        stockCoverValue.setFont(FontManager.INSTANCE.getFont(2, 0));

        stockCashTitle = new JLabel(TextsManager.getString("order.stockcashtitle") + " : ");
        stockCashValue = new JLabel();

        stockCashValue.setFont(FontManager.INSTANCE.getFont(2, 0));

        // Each row is a centered FlowLayout of title and value pairs; the four rows sit side by
        // side in mainPanel until layoutPanels rearranges them, and the two credit pairs form
        // creditPanel on top.
        summaryPanel = new JPanel();

        summaryPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 1, 1));
        summaryPanel.add(currentProfitTitle);

        summaryPanel.add(currentProfitValue);
        summaryPanel.add(todayProfitTitle);
        summaryPanel.add(todayProfitValue);
        stockValuePanel = new JPanel();

        stockValuePanel.setLayout(new FlowLayout(FlowLayout.CENTER, 1, 1));
        stockValuePanel.add(stockValueTitle);
        stockValuePanel.add(stockValueValue);
        stockValuePanel.add(delayedPaymentTitle3);

        stockValuePanel.add(delayedPaymentValue3);
        currentPositionPanel = new JPanel();

        currentPositionPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 1, 1));
        currentPositionPanel.add(currentPositionTitle);
        currentPositionPanel.add(currentPositionValue);
        currentPositionPanel.add(currentBuyControl);
        currentPositionPanel.add(delayedPaymentTitle);

        currentPositionPanel.add(delayedPaymentValue);
        currentPositionPanel.add(currentSellControl);
        pendingOrdersPanel = new JPanel();

        pendingOrdersPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 1, 1));
        pendingOrdersPanel.add(pendingOrdersTitle);
        pendingOrdersPanel.add(pendingOrdersValue);
        pendingOrdersPanel.add(pendingBuyControl);
        pendingOrdersPanel.add(delayedPaymentTitle2);

        pendingOrdersPanel.add(delayedPaymentValue2);
        pendingOrdersPanel.add(pendingSellControl);
        mainPanel = new JPanel();

        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.X_AXIS));
        mainPanel.add(summaryPanel);
        mainPanel.add(stockValuePanel);
        mainPanel.add(currentPositionPanel);
        mainPanel.add(pendingOrdersPanel);
        JPanel stockCoverPanel;
        (stockCoverPanel = new JPanel()).setLayout(new FlowLayout(FlowLayout.CENTER, 1, 1));
        stockCoverPanel.add(stockCoverTitle);
        stockCoverPanel.add(stockCoverValue);
        JPanel stockCashPanel;
        (stockCashPanel = new JPanel()).setLayout(new FlowLayout(FlowLayout.CENTER, 1, 1));
        stockCashPanel.add(stockCashTitle);
        stockCashPanel.add(stockCashValue);
        creditPanel = new JPanel();

        creditPanel.setLayout(new BoxLayout(creditPanel, BoxLayout.X_AXIS));
        creditPanel.add(stockCoverPanel);
        creditPanel.add(stockCashPanel);

        setLayout(new BorderLayout());
        add(BorderLayout.NORTH, creditPanel);
        add(BorderLayout.SOUTH, mainPanel);
        // Without a broker this does nothing yet; setStock and reloadLayout call it again later.
        registerListeners();
    }

    public final void process(Instrument2 stock) {
        // Runs once for each broker in brokersByName; the linked ids and the short-sale flag, true
        // only when the last mode was 36, are the same on every pass.
        Enumeration enumeration = context.brokersByName.elements();
        while (enumeration.hasMoreElements()) {
            Broker broker = (Broker) enumeration.nextElement();
            final ListStack linkedStocks = context.getLinkedIds(stock);
            final boolean shortSale = lastActionMode == 36;
            if (broker.getCurrentPortfolio() == null) continue; // a listed broker that is not connected has no account
            broker.getCurrentPortfolio().accept(new OrderValidationVisitor(this, linkedStocks, shortSale, broker));
        }
    }

    public final void refresh() {
        // Called from searchIfNotEmpty only after selectedStock is checked; the short-sale flag is
        // true only when the last mode was 37.
        boolean shortSale = lastActionMode == 37;
        for (Broker broker : (Collection<Broker>) context.brokersByName.values()) {
            final ListStack linkedStocks = context.getLinkedIds(selectedStock);
            ListStack itemList1 = new ListStack();
            // Each broker gets a fresh list filled by the collector from that broker's manager,
            // and its cancel dialog is shown with that list even when nothing was collected.
            new CancellableOrderCollector(this, linkedStocks, shortSale, itemList1).visitItem((Visitor) broker.getManager());
            CancelOrdersDialog cancelOrderFrame = broker.getGuiManager().getCancelOrderFrame();
            itemList1.isEmpty();
            cancelOrderFrame.showForOrders(itemList1, broker);
        }
    }

    public final void onSelect(Account portfolio) {
        // Selecting an account only re-reads the figures.
        updateDisplay();
    }

    private static int preferredWidth(JPanel panel) {
        // Hidden panels count as zero width, so layoutPanels leaves them out when fitting rows.
        if (panel.isVisible()) {
            return panel.getPreferredSize().width;
        }
        return 0;
    }

    public final void searchIfNotEmpty(int controlMode, boolean screenClick) {
        if (selectedStock == null) {
            return;
        }
        // The mode is recorded only when a stock is selected; modes other than 31, 32, 36 and 37
        // are stored but start nothing.
        lastActionMode = controlMode;
        switch (lastActionMode) {
            default: {
                break;
            }
            case 31:
            case 37: {
                refresh();
                break;
            }
            case 32:
            case 36: {
                // The exit-position dialog opens on the top-level frame holding this panel, for
                // the selected stock.
                new ExitPositionDialog(context, (Frame) ChartController.findTopContainer(this), this).open(selectedStock);
                break;
            }
        }
    }

    /**
     * Account updates refresh the figures the same way as a selection.
     */
    public final void onSelect(AccountUpdateEvent event) {
        updateDisplay();
    }

    public final void handleEvent(DataEvent dataEvent) {
        if (selectedStock != null) {
            ListStack linkedStocks = context.getLinkedIds(selectedStock);
            // Only type 2 events are handled; any other type leaves the display as it is.
            switch (dataEvent.type) {
                case 2: {
                    boolean updated = false;
                    if (dataEvent.source != null) {
                        if (linkedStocks.contains(dataEvent.source.instrument.isin)) {
                            updated = true;
                            // Removing before adding keeps a single listener on the position when
                            // the same event arrives again.
                            dataEvent.source.removePropertyChangeListener("society", this);
                            dataEvent.source.addPropertyChangeListener("society", this);
                        }
                    }
                    if (dataEvent.items != null) {
                        // The loop stops at the first linked position, and it is skipped entirely
                        // when dataEvent.source already matched. Later positions in the list get
                        // no listener.
                        for (Iterator iterator = dataEvent.items.iterator(); (!updated && iterator.hasNext());) {
                            Position position;
                            updated |= linkedStocks.contains(((position = (Position) iterator.next()).instrument).isin);
                            if (linkedStocks.contains(position.instrument.isin)) {
                                updated = true;
                                position.removePropertyChangeListener("society", this);
                                position.addPropertyChangeListener("society", this);
                            }
                        }
                    }
                    // The display is refreshed only when the source or one listed position belongs
                    // to the linked instruments.
                    if (updated) {
                        updateDisplay();
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    public final void updateDisplay() {
        // The panel shows only when a broker exists, uses the chart info panel, has push open and
        // a current portfolio; every other case falls through to setVisible(false).
        if (context.broker != null) {
            if (context.broker.usechartinfopanel && context.broker.isPushOpened() && context.broker.getCurrentPortfolio() != null) {
                // The stock must also be eligible for the controller; instruments of type "FUT"
                // never show the stock value row, whatever the setting.
                if (selectedStock != null && selectedStock.isEligibleFor(context)) {
                    // summarypanel
                    summaryPanel.setVisible(context.showSummaryPanel);
                    // stockpanel
                    stockValuePanel.setVisible(context.showStockValuePanel && !selectedStock.type.equals("FUT"));
                    currentPositionPanel.setVisible(context.showCurrentPositionPanel);
                    pendingOrdersPanel.setVisible(context.showPendingOrdersPanel);
                    double todayProfit;
                    // Profit colors follow the sign: a positive value uses BORDER_COLOR, a
                    // negative one such as -12.5 uses GRID_LINE_COLOR, and exactly zero uses
                    // TEXT_COLOR.
                    if ((todayProfit = context.getTodayProfit(selectedStock)) > 0.0) {
                        todayProfitValue.setForeground(GridTable.BORDER_COLOR);
                    } else if (todayProfit < 0.0) {
                        todayProfitValue.setForeground(GridTable.GRID_LINE_COLOR);
                    } else {
                        todayProfitValue.setForeground(GridTable.TEXT_COLOR);
                    }
                    double totalProfit;
                    if ((totalProfit = context.getCurrentProfit(selectedStock)) > 0.0) {
                        currentProfitValue.setForeground(GridTable.BORDER_COLOR);
                    } else if (totalProfit < 0.0) {
                        currentProfitValue.setForeground(GridTable.GRID_LINE_COLOR);
                    } else {
                        currentProfitValue.setForeground(GridTable.TEXT_COLOR);
                    }
                    boolean isContainer;
                    boolean instrumentContainer2;
                    // An InstrumentContainer portfolio shows each row's second title and value,
                    // plus the sell buttons of the position and pending rows, and adds the cash
                    // suffix to the titles; other portfolios hide them.
                    boolean instrumentContainer = (isContainer = context.broker.getCurrentPortfolio() instanceof InstrumentContainer);
                    instrumentContainer2 = isContainer;
                    delayedPaymentValue.setVisible(instrumentContainer);
                    delayedPaymentTitle.setVisible(instrumentContainer2);
                    currentSellControl.setVisible(instrumentContainer2);
                    if (isContainer) {
                        currentPositionTitle.setText(TextsManager.getString("order.currentpositiontitle") + " " + TextsManager.getString("order.cashpaymentshorttitle") + " : ");
                    } else {
                        currentPositionTitle.setText(TextsManager.getString("order.currentpositiontitle") + " : ");
                    }
                    delayedPaymentValue2.setVisible(instrumentContainer2);
                    delayedPaymentTitle2.setVisible(instrumentContainer2);
                    pendingSellControl.setVisible(instrumentContainer2);

                    if (isContainer) {
                        pendingOrdersTitle.setText(TextsManager.getString("order.pendingorderstitle") + " " + TextsManager.getString("order.cashpaymentshorttitle") + " : ");
                    } else {
                        pendingOrdersTitle.setText(TextsManager.getString("order.pendingorderstitle") + " : ");
                    }
                    delayedPaymentTitle3.setVisible(instrumentContainer2);
                    delayedPaymentValue3.setVisible(instrumentContainer2);
                    if (isContainer) {
                        stockValueTitle.setText(TextsManager.getString("order.stockvaluetitle") + " " + TextsManager.getString("order.cashpaymentshorttitle") + " : ");
                    } else {
                        stockValueTitle.setText(TextsManager.getString("order.stockvaluetitle") + " : ");
                    }
                    // Today's profit title and value are shown only when the broker computes
                    // today's profit.
                    todayProfitTitle.setVisible(context.broker.calculatetodayprofit);
                    todayProfitValue.setVisible(context.broker.calculatetodayprofit);
                    todayProfitValue.setText(NumberFormatter.formatValue(todayProfit, 2, true, false, false));
                    currentProfitValue.setText(NumberFormatter.formatValue(totalProfit, 2, true, false, false));
                    // The two pending counts are the sizes of the lists sendBrokerOrder returns
                    // with false and with true.
                    pendingOrdersValue.setText(String.valueOf(context.sendBrokerOrder(selectedStock, false).size()));
                    delayedPaymentValue2.setText(String.valueOf(context.sendBrokerOrder(selectedStock, true).size()));
                    // Positions and stock values use the same pattern, false for the first column
                    // and true for the second.
                    currentPositionValue.setText(NumberFormatter.formatValue(context.getCurrentPosition(selectedStock, false), 2, false, false, false));
                    delayedPaymentValue.setText(NumberFormatter.formatValue(context.getCurrentPosition(selectedStock, true), 2, false, false, false));
                    stockValueValue.setText(NumberFormatter.formatValue(context.getStockValue(selectedStock, false), 2, true, false, false));
                    delayedPaymentValue3.setText(NumberFormatter.formatValue(context.getStockValue(selectedStock, true), 2, true, false, false));
                    // updateCredit runs before the check below because it sets creditPanel's
                    // visibility, which the check reads.
                    updateCredit(context.broker.getManager().getSortKey(selectedStock.isin));
                    // When the settings hide every row, the whole panel hides even though data is
                    // available.
                    if (!summaryPanel.isVisible() && !stockValuePanel.isVisible() && !currentPositionPanel.isVisible() && !pendingOrdersPanel.isVisible() && !creditPanel.isVisible()) {
                        setVisible(false);
                        return;
                    }
                    setVisible(true);
                    return;
                }
            }
        }
        setVisible(false);
    }

    private void registerListeners() {
        // Needs a broker; once registered, later calls return at once.
        if ((initialized) || (context.broker == null)) {
            return;
        }
        // The casts select which addListener overload receives this panel, registering it once per
        // listener interface.
        context.broker.getManager().addListener((IndicatorListener) this);
        context.broker.getManager().addListener((PanelListener) this);
        context.broker.getManager().addListener((DataVisitor) this);
        initialized = true;
        // updateDisplay runs right after registration so the panel shows the broker's state
        // without waiting for an event.
        updateDisplay();
    }

    public final void reloadLayout() {
        // Before any layoutPanels call the stored width is 0, which puts every row in its own
        // line.
        registerListeners();
        layoutPanels(availableWidth);
    }

    /**
     * Lays the four bottom panels out in one row, two rows of two, or one column,
     * depending on how much fits into the given width.
     */
    public final void layoutPanels(int maxWidth) {
        availableWidth = maxWidth;
        // removeAll detaches the rows before they are added back under the new arrangement.
        mainPanel.removeAll();
        // With visible widths 200, 150, 180 and 170 a single row needs 708; at 600 each pair needs
        // 358, so two rows are used, while at 300 every panel gets its own line.
        if ((preferredWidth(summaryPanel) + preferredWidth(stockValuePanel) + preferredWidth(currentPositionPanel) + preferredWidth(pendingOrdersPanel) + 8) > maxWidth) {
            if ((preferredWidth(currentPositionPanel) + preferredWidth(pendingOrdersPanel) + 8) <= maxWidth && (preferredWidth(summaryPanel) + preferredWidth(stockValuePanel) + 8) <= maxWidth) {
                // Axis 1 is BoxLayout.Y_AXIS, stacking the rows vertically.
                mainPanel.setLayout(new BoxLayout(mainPanel, 1));
                JPanel panel2;
                (panel2 = new JPanel()).setLayout(new BoxLayout(panel2, BoxLayout.X_AXIS));
                panel2.add(summaryPanel);
                panel2.add(stockValuePanel);
                mainPanel.add(panel2);
                JPanel panel3;
                (panel3 = new JPanel()).setLayout(new BoxLayout(panel3, BoxLayout.X_AXIS));
                panel3.add(currentPositionPanel);
                panel3.add(pendingOrdersPanel);
                mainPanel.add(panel3);
            } else {
                mainPanel.setLayout(new BoxLayout(mainPanel, 1));
                mainPanel.add(summaryPanel);
                mainPanel.add(stockValuePanel);
                mainPanel.add(currentPositionPanel);
                mainPanel.add(pendingOrdersPanel);
            }
        } else {
            mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.X_AXIS));
            mainPanel.add(summaryPanel);
            mainPanel.add(stockValuePanel);
            mainPanel.add(currentPositionPanel);
            mainPanel.add(pendingOrdersPanel);
        }
        // validate lays the rebuilt hierarchy out again.
        validate();
    }

    public final void setStock(Instrument2 stock) {
        // Before switching, the old stock's linked ids go through SocietyOrderTagger over the
        // broker's manager; the new stock's ids go through SocietyPositionTagger further down.
        if (selectedStock != null) {
            final ListStack linkedStocks = context.getLinkedIds(selectedStock);
            (new SocietyOrderTagger(this, linkedStocks)).visitItem((Visitor) this.context.broker.getManager());
        }
        selectedStock = stock;
        registerListeners();
        // stock and context.broker are dereferenced without checks here, so setStock needs a
        // non-null stock and a broker.
        updateCredit(context.broker.getManager().getSortKey(stock.isin));
        // The Marker2 registration is checked first, so repeated setStock calls add it only once.
        if (!context.broker.getManager().hasListener((Marker2) this)) {
            context.broker.getManager().addListener((Marker2) this);
        }
        ListStack linkedStocks;
        final ListStack linkedStocks1 = linkedStocks = context.getLinkedIds(selectedStock);
        (new SocietyPositionTagger(this, linkedStocks1)).visitItem((Visitor) this.context.broker.getManager());
        updateDisplay();
    }

    private void updateCredit(SortKey key) {
        // The credit row shows only with a current portfolio and a broker using credit for this
        // stock, and then only as showCreditPanel says; a null key leaves both values as "-".
        if ((context.broker.getCurrentPortfolio() != null) && context.broker.useCreditStock(selectedStock)) {
            creditPanel.setVisible(context.showCreditPanel);
            String coverText = "-";
            String cashText = "-";
            if (key != null) {
                coverText = NumberFormatter.formatValue(0.0d, 2, true, false, false);
                cashText = NumberFormatter.formatValue(0.0d, 2, true, false, false);
            }
            stockCoverValue.setText(coverText);
            stockCashValue.setText(cashText);
        } else {
            creditPanel.setVisible(false);
        }
    }

    public void propertyChange(PropertyChangeEvent evt) {
        // Any property event from a registered position ("society") or order ("status") re-reads
        // the whole display.
        updateDisplay();
    }

    public final void accept2(PositionOrderItem positionOrderItem) {
        // Only type 0 items matter: the order gets a status listener when its position is one of
        // the linked instruments, and the display refreshes for every type 0 item, linked or not.
        if (selectedStock != null) {
            switch (positionOrderItem.type) {
                case 0: {
                    final ListStack linkedStocks = context.getLinkedIds(selectedStock);
                    if (linkedStocks.contains(positionOrderItem.position.instrument.isin)) {
                        positionOrderItem.order.addPropertyChangeListener("status", this);
                    }
                    updateDisplay();
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    static Logger getLogger() {
        return LOG;
    }
}
