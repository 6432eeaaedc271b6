/*
 * A window that shows the controller's order templates in a single-selection list next to a column
 * of editor panels. showOrder binds every editor to one template and records it in selectedOrder.
 * save reads the editors back into that same template. Selection changes go to a
 * SelectionRefreshListener, while the buttons and window closing go to small listener objects that
 * are given this frame. After a template is added, refreshOrderPanels makes every chart's order
 * panel rebuild itself.
 */
package app.ui;

import General.Broker;
import General.TextsManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * The order templates of the Trading menu: a list of named templates and, for the selected one,
 * its side, type, quantity and validity. Edits are written back when the selection moves or the
 * window closes. The templates are the controller's definedOrders, saved with the workspace.
 */
public class DefinedOrdersFrame extends ManagedWindow {
    private static final Logger logger = Logger.getLogger(DefinedOrdersFrame.class.getName());

    final Broker broker;
    /** Holds the saved template list (definedOrders). */
    final ChartController orderBook;
    /**
     * The model behind orderList; its items are what the window shows, kept apart from
     * orderBook.definedOrders.
     */
    final ItemListModel listModel = new ItemListModel();
    final JList orderList = new JList(listModel);
    /**
     * The template the editors are bound to, or null when none is; save does nothing while it is
     * null.
     */
    MarketOrder selectedOrder;
    final JLabel orderLabel = new JLabel(" ");
    final TemplateNameDialog editDialog;
    private final OrderSidePanel sidePanel = new OrderSidePanel();
    private final OrderTypePanel3 typePanel;
    private final UndefinedQuantityDialog quantityPanel;
    private final OrderValidityPanel validityPanel;

    public DefinedOrdersFrame(Broker broker) {
        super(broker.bourse, true);
        this.broker = broker;
        this.orderBook = broker.bourse;
        setTitle(TextsManager.getString("order.ordertemplatestitle"));
        typePanel = new OrderTypePanel3(broker);
        quantityPanel = new UndefinedQuantityDialog(broker, true);
        validityPanel = new OrderValidityPanel(broker);
        // The name dialog receives this frame both as its owner and as the frame it reports back
        // to.
        editDialog = new TemplateNameDialog(this, broker.bourse, this);

        orderList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // With single selection, getSelectedIndex() is either one row or -1, which
        // refreshOrderPanels relies on.
        orderList.addListSelectionListener(new SelectionRefreshListener(this));

        JPanel editor = new JPanel();
        editor.setLayout(new BoxLayout(editor, BoxLayout.Y_AXIS));
        editor.add(orderLabel);
        editor.add(sidePanel);
        editor.add(typePanel);
        editor.add(quantityPanel);
        editor.add(validityPanel);

        JButton newButton = new ImageButton(TextsManager.getString("order.newtemplatetitle"), broker.bourse);
        newButton.addActionListener(new ApplyActionListener(this));
        JButton removeButton = new ImageButton(TextsManager.getString("common.deletetitle"), broker.bourse);
        removeButton.addActionListener(new AlertFilterListener(this));
        JButton closeButton = new ImageButton(TextsManager.getString("common.closetitle"), broker.bourse);
        closeButton.addActionListener(new CloseActionListener2(this));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 2));
        buttons.add(newButton);
        buttons.add(removeButton);
        buttons.add(closeButton);

        JPanel center = new JPanel(new GridLayout(1, 2, 4, 0));
        center.add(new JScrollPane(orderList));
        center.add(editor);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add("Center", center);
        getContentPane().add("South", buttons);
        addWindowListener(new WindowCloseAdapter(this));
        // The editors start out cleared, so pack() sizes the window from the empty state.
        showOrder(null);
        pack();
    }

    static Logger getLogger() {
        return logger;
    }

    /** Puts the templates in the list, as they are. */
    public final void addOrders(ListStack orders) {
        // Replaces the whole list content; the templates are shown in the order the ListStack
        // yields them.
        listModel.items.clear();
        listModel.items.addAll(orders);
        listModel.fireChanged();
    }

    /** Adds a template to the saved list. */
    static void addOrder(DefinedOrdersFrame frame, MarketOrder order) {
        // Changes only the saved list, not listModel, so the window shows the template only once
        // addOrder(MarketOrder) or addOrders puts it there too.
        frame.orderBook.definedOrders.add(order);
    }

    /** Adds a template to the list and selects it. */
    public final void addOrder(MarketOrder order) {
        listModel.items.add(order);
        listModel.fireChanged();
        // The new template is the last row; with three templates it selects index 2.
        orderList.setSelectedIndex(listModel.items.size() - 1);
        refreshOrderPanels();
    }

    /** Rebuilds each chart's order panel list from the saved templates, on the one picked here. */
    final void refreshOrderPanels() {
        // Each entry of chartFrames is cast to GraphPanel; charts without an order panel are
        // skipped.
        for (int i = 0; i < orderBook.chartFrames.size(); i++) {
            OrderPanel panel = ((GraphPanel) orderBook.chartFrames.get(i)).orderPanel;
            // When nothing is selected, getSelectedIndex() gives -1, so Math.max falls back to the
            // first template, index 0.
            if (panel != null)
                panel.refreshOrderTypes(Math.max(orderList.getSelectedIndex(), 0));
        }
    }

    public final void selectOrder(int index) {
        // Indices outside the list are ignored; asking for 5 with three templates changes nothing.
        if (index >= 0 && index < listModel.getSize())
            orderList.setSelectedIndex(index);
    }

    /** Shows a template in the editor panels; null clears them. */
    final void showOrder(MarketOrder order) {
        selectedOrder = order;
        orderLabel.setText(order != null ? order.getName() : " ");
        sidePanel.setOrder(order);
        typePanel.setOrder(order);
        quantityPanel.setOrder(order);
        // The validity panel binds a draft of the template, which applyValidity later writes into
        // the selected template.
        validityPanel.bindDraft(order);
    }

    /** Writes the editors' values into the selected template. */
    final void save() {
        if (selectedOrder == null)
            return;
        try {
            // An invalid type entry is only logged; quantity and validity are still applied below.
            typePanel.applySelection();
        } catch (InputException e) {
            logger.warning(e.getMessage());
        }
        quantityPanel.apply();
        validityPanel.applyValidity(selectedOrder);
        // Fired so the list repaints rows whose template was just edited.
        listModel.fireChanged();
    }
}
