/*
 * Shows a confirmation dialog that summarizes an order and then sends, modifies or deletes it
 * through the order's manager. The constructor lays out the broker image, a grid of title and
 * value labels, a message area and two buttons once; setOrder must then be called for each order
 * to store it with its mode, fill and show or hide the label rows, and either act at once or make
 * the dialog visible. Acting at once depends on the order's origin and the matching
 * skip-validation flag of the broker passed to the constructor. Closing the window runs
 * cancelOrder, and getMode lets same-package code read the stored mode.
 */
package app.ui;

import General.Broker;
import General.TextsManager;
import General.orders.Order;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class OrderValidationFrame extends ManagedDialog implements WindowListener {

    private static final Logger logger = Logger.getLogger(OrderValidationFrame.class.getName());

    /**
     * setOrder reads only the skip-validation flags from this broker; display settings such as
     * accountchoice and the image come from the order's own broker.
     */
    private final Broker broker;
    /**
     * 0 means send a new order, 1 remove, 2 modify, as shown by setOrder's button captions and
     * dispatch; cancelOrder and getMode read it.
     */
    private int mode;
    private JButton validateButton;
    private JButton cancelButton;
    private JLabel codeLabel;
    private JLabel stockLabel;
    private JLabel accountLabel;
    private JLabel paymentLabel;
    private JLabel accountTitleLabel;
    private JLabel sideLabel;
    private JLabel typeLabel;
    private JLabel limitDateLabel;
    private JLabel paymentTitleLabel;
    private JLabel sideTitleLabel;
    private JLabel quantityTitleLabel;
    private JLabel quantityLabel;
    private JLabel totalQuantityTitleLabel;
    private JLabel totalQuantityLabel;

    private JLabel typeTitleLabel;
    private JLabel limitDateTitleLabel;
    private JLabel codeTitleLabel;
    private JLabel stockTitleLabel;

    private JLabel estimatedCoverTitleLabel;
    private JLabel estimatedCoverLabel;
    private JLabel repeatTitleLabel;
    private JLabel repeatLabel;
    private JPanel imagePanel;
    private JPanel detailsPanel;
    private JTextArea messageArea;

    /**
     * Set by setOrder; sendOrder, updateOrder, removeOrder and cancelOrder all dereference it, so
     * they need setOrder to have run first.
     */
    private Order currentOrder;

    public OrderValidationFrame(Broker broker) {
        super(broker.bourse, broker.bourse.frame, true, true);
        this.broker = broker;

        setTitle(TextsManager.getString("order.validateorderframetitle"));

        // The content pane stacks the image panel, the details panel, the message area and the
        // button panel, each added with constraints that fill both directions.
        getContentPane().setLayout(new GridBagLayout());

        imagePanel = new JPanel();
        GridBagHelper constraints = new GridBagHelper(1, 1);
        constraints.fill = GridBagConstraints.BOTH;
        getContentPane().add(imagePanel, constraints);

        // Each field pairs a title label, its localized caption plus a trailing colon, with an
        // empty value label that setOrder fills.
        stockTitleLabel = new JLabel(TextsManager.getString("common.stocktitle") + " :");
        stockLabel = new JLabel();
        codeTitleLabel = new JLabel(TextsManager.getString("common.CodeListtitle") + " :");
        codeLabel = new JLabel();
        accountTitleLabel = new JLabel(TextsManager.getString("order.accounttitle") + " :");
        accountLabel = new JLabel();
        paymentTitleLabel = new JLabel(TextsManager.getString("order.orderpaymenttitle") + " :");
        paymentLabel = new JLabel();
        sideTitleLabel = new JLabel(TextsManager.getString("common.orderbuyorselltitle") + " :");
        sideLabel = new JLabel();
        quantityTitleLabel = new JLabel(TextsManager.getString("common.quantitytitle") + " :");
        quantityLabel = new JLabel();
        totalQuantityTitleLabel = new JLabel(TextsManager.getString("common.totalquantitytitle") + " :");
        totalQuantityLabel = new JLabel();
        repeatTitleLabel = new JLabel(TextsManager.getString("order.repeattitle") + " :");
        repeatLabel = new JLabel();
        typeTitleLabel = new JLabel(TextsManager.getString("order.ordertypetitle") + " :");
        typeLabel = new JLabel();
        limitDateTitleLabel = new JLabel(TextsManager.getString("order.orderlimitdatetitle") + " :");
        limitDateLabel = new JLabel();
        estimatedCoverTitleLabel = new JLabel(TextsManager.getString("order.estimatedcovertitle") + " :");
        estimatedCoverLabel = new JLabel();

        detailsPanel = new JPanel();
        detailsPanel.setLayout(new GridBagLayout());
        detailsPanel.setBorder(ChartController.getLightBorder());

        // One grid row per field, numbered by the second GridBagHelper argument from 1 to 11, with
        // the title right-anchored at first argument 1 and the value left-anchored at 2. The
        // account title alone gets zero horizontal weight; the other titles and the account value
        // get weight 1.
        constraints = new GridBagHelper(1, 1);
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        detailsPanel.add(accountTitleLabel, constraints.setWeights(0.0, 0.0).setInsets(2, 0, 0, 0));
        constraints = new GridBagHelper(2, 1).setWeights(1.0, 0.0);
        constraints.anchor = GridBagConstraints.WEST;
        detailsPanel.add(accountLabel, constraints);

        constraints = new GridBagHelper(1, 2);
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        detailsPanel.add(codeTitleLabel, constraints.setWeights(1.0, 0.0).setInsets(2, 0, 0, 0));
        constraints = new GridBagHelper(2, 2);
        constraints.anchor = GridBagConstraints.WEST;
        detailsPanel.add(codeLabel, constraints);

        constraints = new GridBagHelper(1, 3);
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        detailsPanel.add(stockTitleLabel, constraints.setWeights(1.0, 0.0).setInsets(2, 0, 0, 0));
        constraints = new GridBagHelper(2, 3);
        constraints.anchor = GridBagConstraints.WEST;
        detailsPanel.add(stockLabel, constraints);

        constraints = new GridBagHelper(1, 4);
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        detailsPanel.add(paymentTitleLabel, constraints.setWeights(1.0, 0.0).setInsets(2, 0, 0, 0));
        constraints = new GridBagHelper(2, 4);
        constraints.anchor = GridBagConstraints.WEST;
        detailsPanel.add(paymentLabel, constraints);

        constraints = new GridBagHelper(1, 5);
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        detailsPanel.add(sideTitleLabel, constraints.setWeights(1.0, 0.0).setInsets(2, 0, 0, 0));
        constraints = new GridBagHelper(2, 5);
        constraints.anchor = GridBagConstraints.WEST;
        detailsPanel.add(sideLabel, constraints);

        constraints = new GridBagHelper(1, 6);
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        detailsPanel.add(quantityTitleLabel, constraints.setWeights(1.0, 0.0).setInsets(2, 0, 0, 0));
        constraints = new GridBagHelper(2, 6);
        constraints.anchor = GridBagConstraints.WEST;
        detailsPanel.add(quantityLabel, constraints);

        constraints = new GridBagHelper(1, 7);
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        detailsPanel.add(totalQuantityTitleLabel, constraints.setWeights(1.0, 0.0).setInsets(2, 0, 0, 0));
        constraints = new GridBagHelper(2, 7);
        constraints.anchor = GridBagConstraints.WEST;
        detailsPanel.add(totalQuantityLabel, constraints);

        constraints = new GridBagHelper(1, 8);
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        detailsPanel.add(repeatTitleLabel, constraints.setWeights(1.0, 0.0).setInsets(2, 0, 0, 0));
        constraints = new GridBagHelper(2, 8);
        constraints.anchor = GridBagConstraints.WEST;
        detailsPanel.add(repeatLabel, constraints);

        constraints = new GridBagHelper(1, 9);
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        detailsPanel.add(typeTitleLabel, constraints.setWeights(1.0, 0.0).setInsets(2, 0, 0, 0));
        constraints = new GridBagHelper(2, 9);
        constraints.anchor = GridBagConstraints.WEST;
        detailsPanel.add(typeLabel, constraints);

        constraints = new GridBagHelper(1, 10);
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        detailsPanel.add(limitDateTitleLabel, constraints.setWeights(1.0, 0.0).setInsets(2, 0, 0, 0));
        constraints = new GridBagHelper(2, 10);
        constraints.anchor = GridBagConstraints.WEST;
        detailsPanel.add(limitDateLabel, constraints);

        constraints = new GridBagHelper(1, 11);
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        detailsPanel.add(estimatedCoverTitleLabel, constraints.setWeights(1.0, 0.0).setInsets(2, 0, 0, 0));
        constraints = new GridBagHelper(2, 11);
        constraints.anchor = GridBagConstraints.WEST;
        detailsPanel.add(estimatedCoverLabel, constraints);

        // Only the code, side, quantity, total quantity, repeat and type values get applyFontSize
        // with 6; the message area below gets 2.
        applyFontSize(codeLabel, 6);
        applyFontSize(sideLabel, 6);
        applyFontSize(quantityLabel, 6);
        applyFontSize(totalQuantityLabel, 6);
        applyFontSize(repeatLabel, 6);
        applyFontSize(typeLabel, 6);

        constraints = new GridBagHelper(1, 2);
        constraints.fill = GridBagConstraints.BOTH;
        getContentPane().add(detailsPanel, constraints);

        // Not editable and painted with the dialog background; setOrder hides it for every order.
        messageArea = new JTextArea(TextsManager.getString("order.simulateupdateordermessage"));
        messageArea.setLineWrap(true);
        messageArea.setWrapStyleWord(true);
        messageArea.setEditable(false);
        messageArea.setBackground(getBackground());
        applyFontSize(messageArea, 2);
        constraints = new GridBagHelper(1, 3);
        constraints.fill = GridBagConstraints.BOTH;
        getContentPane().add(messageArea, constraints);

        // setOrder replaces both captions per mode; the cancel button also carries the
        // MODEACTIONCANCELORDER action command to its CloseActionListener.
        validateButton = new ImageButton(TextsManager.getString("order.validateordertitle"), mainFrame);
        validateButton.addActionListener(new ChoiceActionListener(this));

        cancelButton = new ImageButton(TextsManager.getString("order.cancelordertitle"), mainFrame);
        cancelButton.setActionCommand("MODEACTIONCANCELORDER");
        cancelButton.addActionListener(new CloseActionListener(this));

        JPanel buttonPanel = new JPanel();
        buttonPanel.add(validateButton);
        buttonPanel.add(cancelButton);

        constraints = new GridBagHelper(1, 3);
        constraints.fill = GridBagConstraints.BOTH;
        getContentPane().add(buttonPanel, constraints);

        validate();
        setResizable(false);
        // Registering itself routes a window close through windowClosing and so through
        // cancelOrder.
        addWindowListener(this);
    }

    /**
     * Only modes 0 and 2 mark the order with status 10; a pending removal in mode 1 is left
     * untouched. An InputException from the status change is logged as a warning, not propagated.
     */
    protected final void cancelOrder() {
        try {
            if (mode == 0 || mode == 2) {
                this.currentOrder.setStatus(10);
            }
        } catch (InputException ex) {
            ErrorLog.logWarning(logger, ex);
        }
    }

    /**
     * Delegates to the manager the order reports; setOrder calls it directly in mode 1 when
     * validation is skipped.
     */
    protected final void removeOrder() {
        currentOrder.getManager().deleteOrder(currentOrder);
    }

    protected final void sendOrder() {
        currentOrder.getManager().sendOrder(currentOrder);
    }

    /**
     * Sets the font on each direct child component only and does not call the superclass setFont,
     * so the dialog's own font stays unchanged.
     */
    public void setFont(Font newFont) {
        for (int i = 0; i < getComponentCount(); i++) {
            Component comp = getComponent(i);
            comp.setFont(newFont);
        }
    }

    /**
     * Rebuilds every caption and value for the given order, then either performs the mode's action
     * at once or shows the dialog.
     */
    public final void setOrder(Order order, int mode) {
        currentOrder = order;
        this.mode = mode;
        order.getBroker();
        // When mainFrame.linkedStocks has an entry for the instrument's ISIN, the code and name
        // labels show the instrument that entry's findMatching returns; prices below still use the
        // position's own instrument decimals.
        Instrument2 instrument = currentOrder.getPosition().instrument;
        if (mainFrame.linkedStocks.containsKey(instrument.isin)) {
            ScheduledLabel sl = (ScheduledLabel) mainFrame.linkedStocks.get(instrument.isin);
            instrument = sl.findMatching(mainFrame.linkedStocks);
        }

        // Mode 1 gets removal captions, 2 modification captions, and any other value the default
        // validation captions.
        switch (mode) {
            case 1:
                validateButton.setText(TextsManager.getString("order.removeordertitle"));
                cancelButton.setText(TextsManager.getString("order.canceldeleteordertitle"));
                break;
            case 2:
                validateButton.setText(TextsManager.getString("order.modifyordertitle"));
                cancelButton.setText(TextsManager.getString("order.cancelupdateordertitle"));
                break;
            default:
                validateButton.setText(TextsManager.getString("order.validateordertitle"));
                cancelButton.setText(TextsManager.getString("order.cancelordertitle"));
        }

        messageArea.setVisible(false);
        // Missing repeat or buypower data default to 1 and 0; the total-quantity and repeat rows
        // appear only when repeat exceeds 1, the estimated-cover row only when buypower is
        // positive.
        int repeat = 1;
        if (currentOrder.getData("repeat") != null) {
            repeat = ((Number) currentOrder.getData("repeat")).intValue();
        }
        accountTitleLabel.setVisible(currentOrder.getBroker().accountchoice);
        accountLabel.setVisible(currentOrder.getBroker().accountchoice);

        limitDateTitleLabel.setVisible(currentOrder.getBroker().useaLimitDate);
        limitDateLabel.setVisible(currentOrder.getBroker().useaLimitDate);

        double buypower = 0;
        if (currentOrder.getData("buypower") != null) {
            buypower = ((Number) currentOrder.getData("buypower")).doubleValue();
        }

        estimatedCoverTitleLabel.setVisible(buypower > 0);
        estimatedCoverLabel.setVisible(buypower > 0);

        totalQuantityTitleLabel.setVisible(repeat > 1);
        totalQuantityLabel.setVisible(repeat > 1);
        repeatTitleLabel.setVisible(repeat > 1);
        repeatLabel.setVisible(repeat > 1);

        codeLabel.setText(instrument.code);
        stockLabel.setText(instrument.name);

        accountLabel.setText(currentOrder.getPortfolio().name);

        paymentLabel.setText(currentOrder.getPosition() instanceof DelayedPosition
                ? TextsManager.getString("order.delayedpaymenttitle")
                : TextsManager.getString("order.cashpaymenttitle"));

        // Quantities are absolute values: a sell volume of -200 with repeat 3 reads 200, total 600
        // and x3.
        quantityLabel.setText(NumberFormatter.formatValue(Math.abs(currentOrder.getVolume()), -1, false, false, false));
        totalQuantityLabel.setText(NumberFormatter.formatValue(Math.abs(currentOrder.getVolume() * repeat), -1, false, false, false));
        repeatLabel.setText("x" + NumberFormatter.formatValue(repeat, 0, false, false, false));

        sideLabel.setText(currentOrder.isBuy() ? TextsManager.getString("common.buytitle") : TextsManager.getString("common.selltitle"));
        // Buy uses BORDER_COLOR and sell GRID_LINE_COLOR, the same colors the history table gives
        // positive and negative amounts.
        sideLabel.setForeground(currentOrder.isBuy() ? GridTable.BORDER_COLOR : GridTable.GRID_LINE_COLOR);

        Alert drawAlert = (Alert) currentOrder.getData("alert");
        DrawObject drawLine = (DrawObject) currentOrder.getData("drawingObject");
        String type = currentOrder.getStringFromType();
        // LIM and STP append their price with the instrument's decimals, unless an alert is
        // attached with status 18 or the drawing object has kind 0 and index 6; then the price
        // shows as --. STPLIM always appends stop then limit, and any other type shows only the
        // type text.
        if (currentOrder.getType().equals("LIM")) {
            if ((drawAlert != null && currentOrder.getStatus() == 18) || (drawLine != null && drawLine.getKind() == 0 && drawLine.index == 6)) {
                type += " --";
            } else {
                Position p = currentOrder.getPosition();
                type += " " + NumberFormatter.formatValue(currentOrder.getLimit(), p.instrument.decimals, true, false, false);
            }
        } else if (currentOrder.getType().equals("STP")) {
            if ((drawAlert != null && currentOrder.getStatus() == 18) || (drawLine != null && drawLine.getKind() == 0 && drawLine.index == 6)) {
                type += " --";
            } else {
                Position p = currentOrder.getPosition();
                type += " " + NumberFormatter.formatValue(currentOrder.getStop(), p.instrument.decimals, true, false, false);
            }
        } else if (currentOrder.getType().equals("STPLIM")) {
            Position p = currentOrder.getPosition();
            type += " " + NumberFormatter.formatValue(currentOrder.getStop(), p.instrument.decimals, true, false, false);
            p = currentOrder.getPosition();
            type += " " + NumberFormatter.formatValue(currentOrder.getLimit(), p.instrument.decimals, true, false, false);
        }
        typeLabel.setText(type);

        // DATE validity is cast to TimedValue and its time shown with format 3; EOD shows the
        // current-day caption; any other label shows the no-limit caption.
        if (currentOrder.getValidity().getLabel().equals("DATE")) {
            TimedValue validity = (TimedValue) currentOrder.getValidity();
            limitDateLabel.setText(DateUtils.format(validity.getTime(), 3));
        } else if (currentOrder.getValidity().getLabel().equals("EOD")) {
            limitDateLabel.setText(TextsManager.getString("order.currentdaytitle"));
        } else {
            limitDateLabel.setText(TextsManager.getString("order.nolimittitle"));
        }

        // Set only when buypower exists, though its row shows only for a positive value; formatted
        // at float precision with the instrument's decimals, followed by the portfolio currency.
        if (currentOrder.getData("buypower") != null) {
            Position p = currentOrder.getPosition();
            estimatedCoverLabel.setText(NumberFormatter.formatValue(((Number) currentOrder.getData("buypower")).floatValue(), p.instrument.decimals, true, false, false) + " " + currentOrder.getPortfolio().currency);
        }

        // Clearing first keeps images from piling up when the dialog is reused for several orders;
        // a broker without an image leaves the panel empty.
        imagePanel.removeAll();
        if (currentOrder.getBroker().image != null) {
            ImageComponent ic = new ImageComponent(currentOrder.getBroker().image);
            imagePanel.add(ic);
        }

        // Removing an order that carries an alert sets status 10, drops the alert data and
        // unregisters the alert by id, without calling removeOrder or showing the dialog. If
        // setStatus throws, the exception is logged and the alert steps are skipped.
        if (mode == 1 && order.getData("alert") != null) {
            try {
                Alert alert = (Alert) order.getData("alert");
                order.setStatus(10);
                order.removeData("alert");
                Alert.unregisterById(alert.id, mainFrame);
            } catch (InputException ex) {
                ErrorLog.logWarning(logger, ex);
            }
        } else {
            // Each of the five origins is paired with its own broker flag; when the flag for the
            // order's origin is set, the mode's action runs at once and the dialog stays hidden,
            // and a mode outside 0 to 2 then does nothing. Otherwise the dialog is laid out again
            // and shown.
            if (((order.getOrigin() == "ORDERTICKET") && broker.orderticketwithoutvalidation)
                    || ((order.getOrigin() == "ORDERBOOK") && broker.orderbookwithoutvalidation)
                    || ((order.getOrigin() == "ALERT") && broker.orderalertswithoutvalidation)
                    || ((order.getOrigin() == "LINE") && broker.orderlineswithoutvalidation)
                    || ((order.getOrigin() == "CLOSEPOSITION") && broker.closepositionwithoutvalidation)) {
                if (mode == 0) {
                    sendOrder();
                } else if (mode == 2) {
                    updateOrder();
                } else if (mode == 1) {
                    removeOrder();
                }
            } else {
                validate();
                setVisible(true);
            }
        }
    }

    /**
     * Delegates a modification to the order's manager; setOrder calls it directly in mode 2 when
     * validation is skipped.
     */
    protected final void updateOrder() {
        currentOrder.getManager().updateOrder(currentOrder);
    }

    public void windowActivated(WindowEvent e) {
    }

    public void windowClosed(WindowEvent e) {
    }

    /**
     * Closing through the window frame cancels rather than confirms.
     */
    public void windowClosing(WindowEvent e) {
        cancelOrder();
    }

    public void windowDeactivated(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowOpened(WindowEvent e) {
    }

    /**
     * Static accessor to the mode last stored by setOrder, for same-package code that holds the
     * dialog.
     */
    static int getMode(OrderValidationFrame frame) {
        return frame.mode;
    }
}
