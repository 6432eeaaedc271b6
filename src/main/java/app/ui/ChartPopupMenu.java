/*
 * Right-click menu for a chart window, tied to one ChartController and reused across clicks. The
 * constructor builds the fixed chart items, and addDisplayItem and addBrokerItems append more
 * later. On each click, open resets the per-click state (order, source chart panel, trades frame)
 * from the mouse event. refreshAndShow, run on the Swing event thread, then enables, relabels and
 * hides items from that state and shows the popup. Every item hands its action to a
 * MenuActionListener that receives this menu and a numeric code, and sometimes a row index, a
 * broker or an account.
 */
package app.ui;

import General.Broker;
import General.PlugInInterface;
import General.TextsManager;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.IllegalComponentStateException;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Enumeration;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

public final class ChartPopupMenu extends JPopupMenu {
    /**
     * Starts with the alerts dialog entry; addDisplayItem appends more entries.
     */
    private JMenu displayMenu;
    /**
     * Null until addBrokerItems creates it, and refreshAndShow skips it while null; sellOrderItem
     * and transactionHistoryMenu follow the same rule.
     */
    private JMenuItem buyOrderItem;
    private JMenuItem sellOrderItem;
    /**
     * Declared as a JMenuItem because addBrokerItems sets it either to one item bound to a broker
     * or to a JMenu of broker and account entries.
     */
    private JMenuItem transactionHistoryMenu;
    private JMenuItem removeAllItem;
    private JMenuItem configureItem;
    private JMenuItem toggleSizeItem;
    private JMenuItem removeChartItem;
    private JMenuItem optimizeItem;
    private JMenuItem graphPropertiesItem;
    private JMenuItem duplicateChartItem;
    private JSeparator chartSeparator;
    private JSeparator topSeparator;
    private JSeparator bottomSeparator;
    /** Chart associé au popup. */
    ChartController host;
    /**
     * Set by open only when the click came from a ChartPanel3; while it is null, every
     * indicator-dependent item stays hidden.
     */
    ChartPanel3 chartPanel;
    private GraphPanel lastSelection;
    /**
     * Set by open only when the top-level container is a TradesFrame, and null otherwise.
     */
    ManagedWindow chartFrame;
    private ManagedWindow previousFrame;
    private ManagedWindow candidateFrame;
    /**
     * Instrument the broker items act on; open takes it from its argument, but a TradesFrame's
     * stock replaces it.
     */
    public Instrument2 order;
    /** The price a Buy/Sell from an order book's price row carries (0: none). */
    public float threshold;

    /**
     * Adds the items in the order they are displayed. The four indicator items start with empty
     * labels because refreshAndShow writes their text on each opening.
     */
    public ChartPopupMenu(ChartController h) {
        JMenuItem menuItem;

        host = h;

        displayMenu = new JMenu(TextsManager.getString("common.displaytitle"));

        menuItem = new JMenuItem(host.alertsDialog.getName());
        menuItem.addActionListener(new MenuActionListener(this, 1, ((AlertsDialog) host.alertsDialog).rowIndex));
        displayMenu.add(menuItem);
        // The alerts entry has just been added, so the count is at least one and the submenu is
        // attached.
        if (displayMenu.getItemCount() > 0)
            add(displayMenu);

        // refreshAndShow checks whether this separator sits at index 0 to decide whether
        // chartSeparator is shown.
        topSeparator = new JSeparator();
        add(topSeparator);
        graphPropertiesItem = new JMenuItem(TextsManager.getString("common.graphpropertyframetitle"));
        graphPropertiesItem.addActionListener(new MenuActionListener(this, 17));
        add(graphPropertiesItem);
        duplicateChartItem = new JMenuItem(TextsManager.getString("common.duplicatechartmenutitle"));
        duplicateChartItem.addActionListener(new MenuActionListener(this, 19));
        add(duplicateChartItem);
        chartSeparator = new JSeparator();
        add(chartSeparator);
        configureItem = new JMenuItem("");
        configureItem.addActionListener(new MenuActionListener(this, 13));
        add(configureItem);
        optimizeItem = new JMenuItem("");
        optimizeItem.addActionListener(new MenuActionListener(this, 16));
        add(optimizeItem);
        toggleSizeItem = new JMenuItem("");
        toggleSizeItem.addActionListener(new MenuActionListener(this, 14));
        add(toggleSizeItem);
        removeChartItem = new JMenuItem("");
        removeChartItem.addActionListener(new MenuActionListener(this, 15));
        add(removeChartItem);
        bottomSeparator = new JSeparator();
        add(bottomSeparator);
        removeAllItem = new JMenuItem(TextsManager.getString("common.removeallobjectsmenutitle"));
        removeAllItem.addActionListener(new MenuActionListener(this, 18));
        add(removeAllItem);
        menuItem = new JMenuItem(TextsManager.getString("common.searchvaluetitle"));
        menuItem.addActionListener(new MenuActionListener(this, 8));
        add(menuItem);
    }

    /**
     * Clears every field left by the previous opening, so no stale chart, frame or order carries
     * over into this one.
     */
    public final void open(MouseEvent e, Instrument2 o) {
        Container c;
        lastSelection = null;
        previousFrame = null;
        chartFrame = null;
        candidateFrame = null;
        chartPanel = null;
        order = o;
        threshold = 0;

        c = ChartController.findTopContainer(e.getComponent());

        Frame tf = c instanceof Frame ? (Frame) c : null;
        if (tf != null) {
            // Opening from a trades window makes that window's stock the order, overriding the
            // argument.
            if (tf instanceof TradesFrame) {
                TradesFrame oframe = (TradesFrame) tf;
                order = oframe.stock;
                chartFrame = oframe;
            }
        }
        // référence du chartPanel parent
        if (e.getComponent() instanceof ChartPanel3) {
            chartPanel = (ChartPanel3) e.getComponent();
        }
        // Menu work must run on the event dispatch thread; from any other thread, the event is
        // queued there through MouseEventTask2.
        if (!SwingUtilities.isEventDispatchThread())
            SwingUtilities.invokeLater(new MouseEventTask2(this, e));
        else
            refreshAndShow(e);
    }

    /**
     * Updates the state of the menu items and shows the popup at the event location.
     */
    void refreshAndShow(MouseEvent e) {
        // Buy needs an order. With brokers on, the order decides its own eligibility for the host;
        // otherwise one accepting plug-in is enough, and with no plug-ins the item stays disabled.
        if (buyOrderItem != null) {
            boolean enabled = false;
            if (order != null) {
                if (host.brokerEnabled)
                    enabled = order.isEligibleFor(host);
                else {
                    // Because of the short-circuit ||, plug-ins after the first one that accepts
                    // the order are not asked.
                    for (int k = 0; k < host.plugIns.size(); k++)
                        enabled = (enabled || ((PlugInInterface) host.plugIns.get(k)).canUseBrokerOrder(order));
                }
            }
            buyOrderItem.setEnabled(enabled);
        }
        if (sellOrderItem != null) {
            boolean enabled = false;
            if (order != null) {
                if (host.brokerEnabled)
                    enabled = order.isEligibleFor(host);
                else {
                    for (int k = 0; k < host.plugIns.size(); k++)
                        enabled = (enabled || ((PlugInInterface) host.plugIns.get(k)).canUseBrokerOrder(order));
                }
            }
            sellOrderItem.setEnabled(enabled);
        }
        // Transaction history has no plug-in fallback, so it is disabled whenever brokers are off.
        if (transactionHistoryMenu != null) {
            boolean enabled = false;
            if ((order != null) && host.brokerEnabled)
                enabled = order.isEligibleFor(host);
            transactionHistoryMenu.setEnabled(enabled);
        }

        // These three items are hidden on every opening, whatever the state.
        topSeparator.setVisible(false);
        graphPropertiesItem.setVisible(false);
        duplicateChartItem.setVisible(false);
        // With a selected indicator titled RSI, the configure label becomes the configure text,
        // then " RSI...". The toggle label uses the reduce text when this panel is the focused
        // chart and the maximize text otherwise.
        if (chartPanel != null && chartPanel.selectedIndicator != null) {
            // les libellés du menu portent le nom de l'indicateur sélectionné
            String selected = (new StringBuffer(" ").append(chartPanel.selectedIndicator.title)).toString();
            optimizeItem.setText((new StringBuffer(TextsManager.getString("backtest.backtestoptimizetitle"))).append(selected).toString());
            configureItem.setText((new StringBuffer(TextsManager.getString("common.configureTitle"))).append(selected).append("...").toString());
            toggleSizeItem.setText(
                    (new StringBuffer(chartPanel.controller.focusedChart == chartPanel ? TextsManager.getString("common.reducechartpopupmenu") : TextsManager.getString("common.maximizechartpopupmenu")))
                            .append(selected).toString());
            removeChartItem.setText((new StringBuffer(TextsManager.getString("common.removechartpopupmenu"))).append(selected).toString());
        }
        // Shown only when something sits above topSeparator (its index is not 0) and an indicator
        // is selected.
        chartSeparator.setVisible((getComponentIndex(topSeparator) != 0) && (chartPanel != null) && (chartPanel.selectedIndicator != null));
        // The BacktestPanel cast is reached only after isBacktest is true, because && stops at the
        // first false operand.
        optimizeItem.setVisible((chartPanel != null) && (chartPanel.selectedIndicator != null) && chartPanel.selectedIndicator.isBacktest && ((BacktestPanel) chartPanel.selectedIndicator).hasActiveRule());
        configureItem.setVisible((chartPanel != null) && (chartPanel.selectedIndicator != null) && !chartPanel.selectedIndicator.isBacktestOwner);
        // Maximizing and removing need at least two charts and no selection mode, so with a single
        // chart both items stay hidden.
        toggleSizeItem.setVisible((chartPanel != null) && (chartPanel.selectedIndicator != null) && !chartPanel.controller.selectionMode && (chartPanel.controller.chartList.size() > 1));
        removeChartItem.setVisible((chartPanel != null) && (chartPanel.selectedIndicator != null) && !chartPanel.controller.selectionMode && (chartPanel.controller.chartList.size() > 1));

        bottomSeparator.setVisible(false);
        removeAllItem.setVisible(false);

        // Each plug-in receives the order just before the popup appears.
        for (int k = 0; k < host.plugIns.size(); k++)
            ((PlugInInterface) host.plugIns.get(k)).beforePopupMenuShow(order);

        // show throws IllegalComponentStateException when the invoking component is not on screen;
        // that case is ignored and no popup appears.
        try {
            show(e.getComponent(), e.getX(), e.getY());
        } catch (IllegalComponentStateException exc) {
        }
    }

    /**
     * Only the superclass call has an effect; host is null only if this override runs before the
     * constructor assigns it.
     */
    public final void setFont(Font f) {
        super.setFont(f);
        if (host == null)
            return;
    }

    public final void setBackground(Color c) {
        super.setBackground(c);
        if (host == null)
            return;
    }

    public final void setForeground(Color c) {
        super.setForeground(c);
        if (host == null)
            return;
    }

    /**
     * The display submenu is already on the popup, so entries appended here appear without adding
     * it again.
     */
    public final void addDisplayItem(ToggleableFrame ttf) {
        JMenuItem menuItem = new JMenuItem(ttf.getName());
        menuItem.addActionListener(new MenuActionListener(this, 1, ttf.rowIndex));
        displayMenu.add(menuItem);
    }

    /**
     * Does nothing unless brokers are enabled; refreshAndShow later enables the created items per
     * order.
     */
    public final void addBrokerItems() {
        JMenuItem menuItem;
        if (host.brokerEnabled) {
            boolean containsBrokersWithUsedBuySellItems = false;
            Enumeration eb = host.brokersByName.elements();
            while (eb.hasMoreElements()) {
                Broker broker = (Broker) eb.nextElement();
                if (broker.useBuySellItems)
                    containsBrokersWithUsedBuySellItems = true;
            }
            // Buy and sell appear, after a separator, only when at least one broker uses them.
            if (containsBrokersWithUsedBuySellItems) {
                addSeparator();
                buyOrderItem = new JMenuItem(TextsManager.getString("common.buybrokerordertitle"));
                buyOrderItem.addActionListener(new MenuActionListener(this, 10));
                add(buyOrderItem);
                sellOrderItem = new JMenuItem(TextsManager.getString("common.sellbrokerordertitle"));
                sellOrderItem.addActionListener(new MenuActionListener(this, 11));
                add(sellOrderItem);
            }
            // transactionHistoryMenu
            transactionHistoryMenu = null;
            // Set to null so that the flat-menu branch can leave it null and fall through to the
            // submenu form.
            boolean containsBrokerWithDisplayTransactionHistory = false;
            eb = host.brokersByName.elements();
            while (eb.hasMoreElements()) {
                Broker broker = (Broker) eb.nextElement();
                if (broker.displaytransactionshistory)
                    containsBrokerWithDisplayTransactionHistory = true;
            }
            if (containsBrokerWithDisplayTransactionHistory) {
                // Flat mode looks only at the first broker in the enumeration, which exists
                // because the loop above found a broker.
                if (host.flatMenu) {
                    eb = host.brokersByName.elements();
                    Broker b = (Broker) eb.nextElement();
                    // A single item bound to that broker is used when its account cannot change
                    // after connecting; otherwise the submenu form below is built.
                    if (!b.accountchoice || !b.canchangeaccountafterconnection) {
                        transactionHistoryMenu = new JMenuItem(TextsManager.getString("order.transactionhistoryframetitle"));
                        transactionHistoryMenu.addActionListener(new MenuActionListener(this, 12, b));
                    }
                }
                if (transactionHistoryMenu == null) {
                    transactionHistoryMenu = new JMenu(TextsManager.getString("order.transactionhistoryframetitle"));
                    eb = host.brokersByName.elements();
                    while (eb.hasMoreElements()) {
                        Broker broker = (Broker) eb.nextElement();
                        if (broker.displaytransactionshistory) {
                            // Brokers whose account can change after connecting get one item per
                            // account; in flat mode these go straight into the history menu
                            // instead of a broker submenu.
                            if (broker.accountchoice && broker.canchangeaccountafterconnection) {
                                menuItem = new JMenu(broker.name);
                                for (Account account : (Collection<Account>) broker.getManager().getAccounts()) {
                                    JMenuItem accountMenuItem = new JMenuItem(account.name);
                                    accountMenuItem.addActionListener(new MenuActionListener(this, 12, broker, account));
                                    if (!host.flatMenu)
                                        menuItem.add(accountMenuItem);
                                    else
                                        transactionHistoryMenu.add(accountMenuItem);
                                }
                            } else
                                menuItem = new JMenuItem(broker.name);

                            // Broker entries are attached only outside flat mode, and only brokers
                            // without per-account items get an action of their own.
                            if (!host.flatMenu) {
                                if (!broker.accountchoice || !broker.canchangeaccountafterconnection)
                                    menuItem.addActionListener(new MenuActionListener(this, 12, broker));
                                transactionHistoryMenu.add(menuItem);
                            }
                        }
                    }
                }
                add(transactionHistoryMenu);
            }
        }
    }
}
