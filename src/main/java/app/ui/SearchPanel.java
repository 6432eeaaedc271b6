/*
 * Builds a one-row search bar. It holds a text field that reacts to Enter, search, buy, sell and
 * chart buttons, a market filter starting with an all-markets entry, a type filter, and an order
 * book button. refreshButtons shows buy and sell only when brokerEnabled and tradingEnabled are
 * both set, and shows the order book button only if some market is both fixed and has volume; it
 * can be called again after those settings change.
 */
package app.ui;

import General.TextsManager;

import java.awt.GridBagLayout;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Search bar with a text field, action buttons and market and type filters.
 */
public final class SearchPanel extends JPanel {
    final SearchManager host;

    ToolbarButton searchButton;
    private ToolbarButton searchBuyButton;
    private ToolbarButton searchSellButton;
    private ToolbarButton searchOrderBookButton;
    private ToolbarButton searchGraphButton;
    JTextField searchField;

    public SelectableComboBox allMarketsList;
    public SelectableComboBox typeList;

    public SearchPanel(SearchManager m) {
        host = m;
        setBorder(new BottomLineBorder());
        setLayout(new GridBagLayout());

        typeList = new SelectableComboBox(null);
        // Runs after host is set, since the type names come from host.mainWindow.typeMap.
        populateTypeList();
        searchField = new ThemedTextField(8);
        searchField.addKeyListener(new EnterKeyListener(this, null));
        allMarketsList = new SelectableComboBox(null);
        allMarketsList.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("common.allmarketstitle"))));

        searchButton = new ToolbarButton(host.mainWindow, new DeferredAction(this, 0), 38, "search");
        searchBuyButton = new ToolbarButton(host.mainWindow, new SelectionUpdate(this, true), 39, "searchbuy");
        searchSellButton = new ToolbarButton(host.mainWindow, new SelectionUpdate(this, false), 40, "searchsell");
        searchGraphButton = new ToolbarButton(host.mainWindow, new DeferredAction(this, 13), 42, "searchgraph");
        searchOrderBookButton = new ToolbarButton(host.mainWindow, new DeferredAction(this, 15), 41, "searchorderbook");

        // Only the text field has weights, so it takes the spare width of the row.
        GridBagHelper fieldConstraints = new GridBagHelper(0, 0).setWeights(0.8D, 0.8D);
        fieldConstraints.fill = 2;
        add(searchField, fieldConstraints.setInsets(0, 5, 0, 0));
        add(searchButton, new GridBagHelper(1, 0).setInsets(2, 2, 2, 4));
        add(searchBuyButton, new GridBagHelper(2, 0));
        add(searchSellButton, new GridBagHelper(3, 0));
        add(searchGraphButton, new GridBagHelper(4, 0));
        add(allMarketsList, new GridBagHelper(5, 0).setInsets(2, 2, 2, 2));
        add(typeList, new GridBagHelper(6, 0).setInsets(2, 2, 2, 2));
        add(searchOrderBookButton, new GridBagHelper(7, 0));

        // Must run after the buttons exist, since it sets their visibility.
        refreshButtons();
    }

    public final void refreshButtons() {
        searchBuyButton.setVisible((host.mainWindow.brokerEnabled) && (host.mainWindow.tradingEnabled));
        searchSellButton.setVisible((host.mainWindow.brokerEnabled) && (host.mainWindow.tradingEnabled));
        boolean fixedFound = false;
        // Stops at the first market that is fixed and has volume; with no such market the button
        // stays hidden.
        for (Market mkt : (Collection<Market>) host.mainWindow.marketsById.values()) if (mkt.isFixed && mkt.hasVolume) { fixedFound = true; break; }
        searchOrderBookButton.setVisible(fixedFound);
    }

    private void populateTypeList() {
        // Clears first so that repeated calls do not add a second copy of the types.
        typeList.clearItems();
        java.util.List list = new LinkedList();
        for (Enumeration it = host.mainWindow.typeMap.elements(); it.hasMoreElements(); ) {
            String type = (String)it.nextElement();
            int i = 0;
            // Insertion sort: each type goes after equal names and before the first larger one.
            // For example, arrival order C, A, B gives [C], then [A, C], then [A, B, C];
            // duplicates are kept.
            for (; (i < list.size()) && (((String)list.get(i)).compareTo(type) <= 0); i++) {}
            list.add(i, type);
        }
        for (int i = 0; i < list.size(); i++) {
            typeList.addItemEntry(new IndicatorCell(new JLabel((String)list.get(i))));
        }
        typeList.selectByText(TextsManager.getString("common.TypeALL"));
    }
}
