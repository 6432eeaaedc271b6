/*
 * Order-entry window for one instrument. The constructor stacks portfolio, side, price, order-kind
 * and validity panels in a vertical grid, each built lazily by its getter, and registers the
 * window in the bourse's ticket list. The kind panel forwards "price" and "kind" changes to the
 * price and validity panels, and "buy" changes from the side panel relabel the OK button. Validate
 * gathers the panels' values into a new Order for the validation frame, and onDisposed undoes the
 * registrations.
 */
package app.ui;

import General.Broker;
import General.TextsManager;
import General.orders.Order;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.logging.Logger;

import javax.swing.JPanel;

public class OrderTicket extends ManagedWindow implements ActionListener, PropertyChangeListener {
private static final Logger logger;
private Broker broker;
private Instrument2 side;
private PortfolioSelectorPanel quantityField;
private OrderSummaryPanel sideSelector;
private OrderTypePanel2 kindPanel;
private QuantityPanel pricePanel;
private OrderLimitPanel volumePanel;
private JPanel buttonPanel;
private MarketOrder order;
private ImageButton validateButton;
private ImageButton cancelButton;

public OrderTicket(Broker abroker, Instrument2 aside){
    // A fresh MarketOrder's isBuy value decides the initial side and button label.
    this(abroker, aside, new MarketOrder());
}

public OrderTicket(Broker abroker, Instrument2 aside, MarketOrder aorder){
    super(abroker.bourse, false);
    broker=abroker;
    side = aside;
    order = aorder;
    setTitle(TextsManager.getString("order.createorderframetitle")+ " : " + side.name);
    setResizable(false);
    getContentPane().setLayout(new GridBagLayout());

    // Column 1, rows 1 to 6, stack the panels from top to bottom; each getter builds its panel on
    // first call, so the order of calls here also sets the order of construction.
    GridBagHelper portfolioConstraints = new GridBagHelper(1, 1);
    portfolioConstraints.fill = GridBagConstraints.BOTH;
    getContentPane().add(getPortfolioField(), portfolioConstraints);
    getContentPane().add(getSideSelector(), new GridBagHelper(1, 2).setWeights(0, 0.8).setInsets(5, 5, 0, 5));

    GridBagHelper priceConstraints = new GridBagHelper(1, 3).setInsets(0, 10, 0, 10);
    priceConstraints.fill = GridBagConstraints.HORIZONTAL;
    // Building the price panel also builds the kind panel, and through it the validity panel,
    // before they are added on the following rows.
    getContentPane().add(getPricePanel(), priceConstraints);
    GridBagHelper kindConstraints = new GridBagHelper(1, 4).setInsets(0, 10, 0, 10);
    kindConstraints.fill = GridBagConstraints.HORIZONTAL;
    getContentPane().add(getKindPanel(), kindConstraints);
    GridBagHelper volumeConstraints = new GridBagHelper(1, 5).setInsets(0, 10, 0, 10);
    volumeConstraints.fill = GridBagConstraints.HORIZONTAL;
    getContentPane().add(getVolumePanel(), volumeConstraints);
    getContentPane().add(getButtonPanel(), new GridBagHelper(1, 6).setInsets(3, 5, 3, 5));
    pack();
    // Must run after getButtonPanel, because updateButtonText uses validateButton, which is
    // created there.
    this.updateButtonText(order.isBuy());
    // Registration lets setVisible offset this ticket from other tickets on screen; onDisposed
    // removes it again.
    abroker.bourse.orderTickets.add(this);
}

/**
 * Validate builds a new Order for the position of the selected account, or for a null account when
 * none is selected. It then copies side, kind, price and validity into it. A refused value
 * (InputException, its field's message shown) keeps the ticket open; else the ticket hides.
 */
public void actionPerformed(ActionEvent actionevent) {
    // The two action commands are the ones set on the OK and Cancel buttons in getButtonPanel.
    if(actionevent.getActionCommand().equals("MODEACTIONORDERVALIDATE")) {
        try {
            Position position = broker.getManager().getOrCreatePosition(
                    quantityField.portfolioCombo.getSelectedIndex() < 0 ? null
                            : (Account) quantityField.portfolios.get(quantityField.portfolioCombo.getSelectedIndex()),
                    side);
            Order order = broker.getManager().createOrder(position);
            order.setBuy(getSideSelector().buyButton.isSelected());
            getKindPanel().applyTo(order);
            getPricePanel().fillOrder(order);
            getVolumePanel().applyValidity(order);
            order.setOrigin("ORDERTICKET");
            broker.getGuiManager().showOrderValidationFrame(order, 0);
        }catch (InputException e) {
            ErrorLog.logWarning(logger, e);
            return;
        }
        setVisible(false);
    } else if(actionevent.getActionCommand().equals("MODEACTIONORDERCANCEL"))
        setVisible(false);
}

/**
 * Removes the ticket-list entry, the manager listener added in getSideSelector, and the "name"
 * listeners that the portfolio panel holds on each listed account, then lets the superclass
 * dispose.
 */
public final void onDisposed() {
    broker.bourse.orderTickets.remove(this);
    broker.getManager().removeListener((Marker2) sideSelector);
    for (Object account : quantityField.portfolios)
        ((Account) account).removeNamedPropertyListener("name", quantityField);
    super.onDisposed();
}

private PortfolioSelectorPanel getPortfolioField() {
    if(quantityField == null) {
        quantityField = new PortfolioSelectorPanel(broker);
    }
    return quantityField;
}

/**
 * Builds centred OK and Cancel buttons whose action commands send clicks back to actionPerformed
 * on this ticket.
 */
private JPanel getButtonPanel() {
    if(buttonPanel == null) {
        buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 0));
        validateButton = new ImageButton(TextsManager.getString("common.oktitle"), broker.bourse);
        validateButton.setActionCommand("MODEACTIONORDERVALIDATE");
        validateButton.addActionListener(this);
        buttonPanel.add(validateButton);
        cancelButton = new ImageButton(TextsManager.getString("common.canceltitle"),broker.bourse);
        cancelButton.setActionCommand("MODEACTIONORDERCANCEL");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);
    }
    return buttonPanel;
}


/**
 * Sets the buy/sell radio pair from the order, refreshes coverage with the manager's sort key for
 * the order's ISIN, and subscribes both the manager and this ticket to the panel.
 */
private OrderSummaryPanel getSideSelector() {
    if(sideSelector == null) {
        sideSelector = new OrderSummaryPanel(broker, side);
        sideSelector.buyButton.setSelected(order.isBuy());
        sideSelector.sellButton.setSelected(!order.isBuy());
        sideSelector.updateCoverage(sideSelector.broker.getManager().getSortKey(sideSelector.order.isin));
        // Removed in onDisposed through the same Marker2 cast.
        sideSelector.broker.getManager().addListener((Marker2) sideSelector);
        sideSelector.addPropertyChangeListener("buy", this);
    }
    return sideSelector;
}

/**
 * Registered only for the side selector's "buy" property, so the new value is a Boolean.
 */
public void propertyChange(PropertyChangeEvent propertychangeevent) {
    updateButtonText(((Boolean)propertychangeevent.getNewValue()).booleanValue());
}

/**
 * true shows icon 1 with the buy label; false shows icon 4 with the sell label.
 */
private void updateButtonText(boolean flag) {
    if(flag){
        validateButton.setIconIndex(1);
        validateButton.setText(TextsManager.getString("order.buybutton"));
    }else{
        validateButton.setIconIndex(4);
        validateButton.setText(TextsManager.getString("order.sellbutton"));
    }
}

private OrderLimitPanel getVolumePanel() {
    if(volumePanel == null) {
        volumePanel = new OrderLimitPanel(broker, side);
        // Fills the validity panel from the initial order and instrument.
        volumePanel.update(order, side);
    }
    return volumePanel;
}



private QuantityPanel getPricePanel() {
    if(pricePanel == null) {
        pricePanel = new QuantityPanel(broker.bourse, false);
        pricePanel.showPosition(order, side);
        // getKindPanel calls getPricePanel in turn; pricePanel is already assigned above, so that
        // call returns this panel instead of building another.
        pricePanel.setPrice(getKindPanel().price);
    }
    return pricePanel;
}

private OrderTypePanel2 getKindPanel() {
    if(kindPanel == null) {
        kindPanel = new OrderTypePanel2(broker, true, side);
        kindPanel.setOrder(order);
        // Price and kind changes in this panel go straight to the price and validity panels,
        // keeping them in step with the chosen order type.
        kindPanel.addPropertyChangeListener("price", getPricePanel());
        kindPanel.addPropertyChangeListener("kind", getVolumePanel());
    }
    return kindPanel;
}

public void setVisible(boolean flag) {
    // Placement runs only when a hidden ticket is shown and the ticket list is not empty;
    // otherwise the window opens where the superclass puts it.
    if(flag && !isShowing())
        if(broker.bourse.orderTickets.size() > 0) {
            Point point = null;
            // try offsets around the screen centre until one is not used by another visible ticket
            for(int i = 0; i < 11; i++) {
                // Offsets from the centre: i = 0..5 moves 50 px right and 20 px down per step, up
                // to (250, 100); i = 6..10 moves left and up, with i = 6 giving (-50, -20) and i =
                // 10 giving (-250, -100).
                point = new Point((i > 5 ? (5 - i) * 50 : i * 50) + (context.screenInfo.screenSize.width - getSize().width) / 2,
                        (i > 5 ? (5 - i) * 20 : i * 20) + (context.screenInfo.screenSize.height - getSize().height) / 2);
                boolean flag1 = false;
                for(int j = 0; j < broker.bourse.orderTickets.size() && !flag1; j++) {
                    OrderTicket orderticket = (OrderTicket)broker.bourse.orderTickets.get(j);
                    if(orderticket.isShowing()) {
                        Point point1 = orderticket.getLocationOnScreen();
                        if(point1.x == point.x && point1.y == point.y)
                            flag1 = true;
                    }
                }

                // If all eleven spots are taken, the last candidate, (-250, -100) from the centre,
                // is used anyway.
                if(!flag1) break;
            }

            // Stores the chosen point in savedLocation before the superclass shows the window.
            savedLocation = point;
        }
        super.setVisible(flag);
        // Runs on every call, hides included; the constructor always builds sideSelector, so it is
        // non-null here.
        sideSelector.setVisible(flag);
}

static {
    logger = Logger.getLogger(OrderTicket.class.getName());
}
}
