/*
 * Lets the user switch the order book's parts and columns on and off and pick its layout.
 * refreshControls copies the shared flags from mainFrame into the check boxes and the combo, then
 * shows the dialog. Every box and the combo report to actionPerformed, which writes all the flags
 * back and asks the owning OrderBookFrame to apply them. refreshControls should run before the
 * dialog is used, so the controls start from the current flags rather than their defaults.
 */
package app.ui;

import General.TextsManager;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Display options of the order book: which parts and table columns are shown, and how the parts
 * are arranged. The choices are the controller's order-book flags, shared by every book.
 */
public final class ModeOptionsDialog extends ManagedDialog implements ActionListener {
    private final OrderBookFrame owner;
    private final JCheckBox infoBarBox = new JCheckBox(TextsManager.getString("orderbook.infobartitle"));
    private final JCheckBox selectedPointBox = new JCheckBox(TextsManager.getString("orderbook.selectedpointtitle"));
    private final JCheckBox tablesBox = new JCheckBox(TextsManager.getString("orderbook.tablestitle"));
    private final JCheckBox ratioBarBox = new JCheckBox(TextsManager.getString("orderbook.ratiobartitle"));
    private final JCheckBox sideBySideBox = new JCheckBox(TextsManager.getString("orderbook.sidebysidetitle"));
    private final JCheckBox priceBox = new JCheckBox(TextsManager.getString("common.bidtitle"));
    private final JCheckBox quantityBox = new JCheckBox(TextsManager.getString("common.quantitytitle"));
    private final JCheckBox orderListBox = new JCheckBox(TextsManager.getString("common.OrderListtitle"));
    private final JCheckBox histogramBox = new JCheckBox(TextsManager.getString("common.histogramtitle"));
    private final JCheckBox ordersBox = new JCheckBox(TextsManager.getString("common.asktitle"));
    /**
     * The order of the entries sets the value of orderBookLayout: index 0 is the first entry added
     * in the constructor, 1 the second and 2 the third.
     */
    private final SelectableComboBox layoutCombo = new SelectableComboBox("MODEITEMORDERBOOKLAYOUT");

    public ModeOptionsDialog(ChartController app, OrderBookFrame owner) {
        super(app, app.frame, true, false);
        this.owner = owner;
        setTitle(TextsManager.getString("common.optionstitle"));
        setResizable(false);
        layoutCombo.addItemEntry(new IndicatorCell(new javax.swing.JLabel(TextsManager.getString("orderbook.bidasktitle"))));
        layoutCombo.addItemEntry(new IndicatorCell(new javax.swing.JLabel(TextsManager.getString("orderbook.askbidtitle"))));
        layoutCombo.addItemEntry(new IndicatorCell(new javax.swing.JLabel(TextsManager.getString("orderbook.bothtitle"))));
        // Two columns, with rows added as needed: the ten boxes and the combo take six rows, and
        // the combo sits alone in the last one.
        JPanel panel = new JPanel(new GridLayout(0, 2, 4, 2));
        JCheckBox[] boxes = {infoBarBox, selectedPointBox, tablesBox, ratioBarBox, sideBySideBox, priceBox, quantityBox,
                orderListBox, histogramBox, ordersBox};
        // All boxes share one listener, this dialog, so any click runs the same full write-back.
        for (int i = 0; i < boxes.length; i++) {
            boxes[i].addActionListener(this);
            panel.add(boxes[i]);
        }
        layoutCombo.addActionListener(this);
        panel.add(layoutCombo);
        getContentPane().add("Center", panel);
    }

    /** Shows the current flags. */
    public final void refreshControls() {
        // JCheckBox.setSelected fires no action event, so setting the boxes here does not write
        // the flags back.
        infoBarBox.setSelected(mainFrame.showInfoBar);
        selectedPointBox.setSelected(mainFrame.showSelectedPoint);
        tablesBox.setSelected(mainFrame.showOrderTables);
        ratioBarBox.setSelected(mainFrame.showRatioBar);
        sideBySideBox.setSelected(mainFrame.tablesSideBySide);
        priceBox.setSelected(mainFrame.showPriceColumn);
        quantityBox.setSelected(mainFrame.showQuantityColumn);
        orderListBox.setSelected(mainFrame.showOrderListColumn);
        histogramBox.setSelected(mainFrame.showHistogramColumn);
        ordersBox.setSelected(mainFrame.showOrdersColumn);
        layoutCombo.selectIndex(mainFrame.orderBookLayout);
        pack();
        setVisible(true);
    }

    /** Every change is applied at once to the book. */
    public final void actionPerformed(ActionEvent e) {
        // Every flag is rewritten from its box on each event, not only the one that changed, so
        // the handler needs no check of the event source.
        mainFrame.showInfoBar = infoBarBox.isSelected();
        mainFrame.showSelectedPoint = selectedPointBox.isSelected();
        mainFrame.showOrderTables = tablesBox.isSelected();
        mainFrame.showRatioBar = ratioBarBox.isSelected();
        mainFrame.tablesSideBySide = sideBySideBox.isSelected();
        mainFrame.showPriceColumn = priceBox.isSelected();
        mainFrame.showQuantityColumn = quantityBox.isSelected();
        mainFrame.showOrderListColumn = orderListBox.isSelected();
        mainFrame.showHistogramColumn = histogramBox.isSelected();
        mainFrame.showOrdersColumn = ordersBox.isSelected();
        // An index of -1 means nothing is selected in the combo, and the previous layout is then
        // kept.
        if (layoutCombo.getSelectedIndex() >= 0)
            mainFrame.orderBookLayout = layoutCombo.getSelectedIndex();
        // Only the owning book is told to apply the new flags.
        owner.applyOptions();
    }
}
