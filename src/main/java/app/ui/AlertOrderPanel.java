/*
 * Edits the market order an alert will place. The panel offers buy or sell radio buttons, a cash
 * or delayed payment choice, a plain or cash-defined quantity choice and a quantity field, each on
 * its own row. loadOrder copies an existing order into the widgets, or resets them for a new one,
 * and hides the choices the account, broker or instrument cannot use. buildOrder reads the widgets
 * back into a new day-valid market order. Each side change runs updateButtonStyles, which restyles
 * the buttons and asks the enclosing AlertCreationFrame to refresh its submit button, so the
 * container must be set before the first call.
 */
package app.ui;

import General.Broker;
import General.TextsManager;
import General.orders.Order;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class AlertOrderPanel extends MaxSizePanel implements ActionListener {
    public JRadioButton buyButton;
    private JRadioButton sellButton;
    private SelectableComboBox paymentTypeBox;
    private SelectableComboBox quantityTypeBox;
    private JLabel symbolLabel;
    private JTextField quantityField;
    private ChartController frame;
    /**
     * Receives updateSubmitButton calls whenever a side is selected, and sets the symbol label's
     * font size in the constructor.
     */
    private AlertCreationFrame container;
    private static final Logger logger;

    public AlertOrderPanel(ChartController frame, AlertCreationFrame container) {
        this.frame = frame;
        this.container = container;
        this.setBorder(ChartController.getLightBorder());
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        this.setLayout(layout);
        JPanel modePanel = null;
        this.symbolLabel = new JLabel();
        this.container.applyFontSize(this.symbolLabel, 6);
        // Grouping the two radio buttons keeps exactly one side selected, and buy starts selected.
        ButtonGroup buttonGroup = new ButtonGroup();
        this.buyButton = new JRadioButton(" " + TextsManager.getString("common.buytitle"), true);
        this.buyButton.setActionCommand("MODEBUYBOX");
        this.buyButton.addActionListener(this);
        buttonGroup.add(this.buyButton);
        this.sellButton = new JRadioButton(" " + TextsManager.getString("common.selltitle"), false);
        this.sellButton.addActionListener(this);
        this.sellButton.setActionCommand("MODESELLBOX");
        buttonGroup.add(this.sellButton);
        // Both combo boxes are later read and set by their displayed text, so loadOrder and
        // buildOrder compare against these same TextsManager strings.
        this.paymentTypeBox = new SelectableComboBox(null);
        this.paymentTypeBox.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("order.cashpaymenttitle"))));
        this.paymentTypeBox.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("order.delayedpaymenttitle"))));
        JPanel quantityPanel = new JPanel(new FlowLayout(1, 5, 0));
        quantityPanel.add(new JLabel(TextsManager.getString("common.quantitytitle") + " : "));
        this.quantityTypeBox = new SelectableComboBox(null);
        this.quantityTypeBox.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("common.quantitytitle"))));
        this.quantityTypeBox.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("order.cashdefinedquantitytitle"))));
        quantityPanel.add(this.quantityTypeBox);
        this.quantityField = new ThemedTextField(7);
        this.quantityField.setHorizontalAlignment(4);
        quantityPanel.add(this.quantityField);
        JLabel orderTypeLabel = new JLabel(TextsManager.getString("order.ordertypetitle") + " : " + TextsManager.getString("order.PMordertype"));
        JLabel validityLabel = new JLabel(TextsManager.getString("order.orderlimitdatetitle") + " : " + TextsManager.getString("order.currentdaytitle"));
        modePanel = new JPanel(new FlowLayout(1, 5, 0));
        modePanel.add(this.buyButton);
        modePanel.add(this.sellButton);
        modePanel.add(this.paymentTypeBox);
        constraints.weightx = 1;
        constraints.weighty = 0;
        constraints.fill = 0;
        constraints.anchor = 10;
        constraints.insets = new Insets(2, 2, 2, 2);
        // A gridwidth of 0 is GridBagConstraints.REMAINDER, so every component gets its own
        // centred row with no stretching. One constraints object can be reused because
        // setConstraints stores a copy.
        constraints.gridwidth = 0;
        layout.setConstraints(this.symbolLabel, constraints);
        layout.setConstraints(quantityPanel, constraints);
        layout.setConstraints(modePanel, constraints);
        layout.setConstraints(orderTypeLabel, constraints);
        layout.setConstraints(validityLabel, constraints);
        this.add(this.symbolLabel);
        this.add(modePanel);
        this.add(orderTypeLabel);
        this.add(quantityPanel);
        // Must run after container is assigned, because with buy selected this calls
        // container.updateSubmitButton.
        this.updateButtonStyles(false);
    }

    /**
     * With a null order the side resets to buy and the quantity field empties; otherwise side,
     * payment type and quantity type follow the order. The field shows the absolute volume in cash
     * when that is non-zero, else the absolute volume, because the sign is carried by the radio
     * buttons: a volume in cash of -500 shows 500 with the cash-defined type selected.
     */
    public final void loadOrder(Order order, Instrument2 instrument, Broker broker, Account account) {
        double quantity;
        this.symbolLabel.setText(instrument.name);
        if (order == null) {
            this.buyButton.setSelected(true);
            this.sellButton.setSelected(false);
            this.quantityField.setText("");
        }
        else {
            this.buyButton.setSelected(order.isBuy());
            this.sellButton.setSelected(!order.isBuy());
            this.paymentTypeBox.selectByText(order.getPosition() instanceof DelayedPosition ? TextsManager.getString("order.delayedpaymenttitle") : TextsManager.getString("order.cashpaymenttitle"));
            this.quantityTypeBox.selectByText(order.getVolumeInCash() == 0 ? TextsManager.getString("common.quantitytitle") : TextsManager.getString("order.cashdefinedquantitytitle"));
            if(order.getVolumeInCash()!=0) {
            	quantity = Math.abs(order.getVolumeInCash()) ;
            }else {
            	quantity = Math.abs(order.getVolume());
            }

            this.quantityField.setText(NumberFormatter.formatValue(((double)quantity), -1, false, false, true));
        }

        // Needed because setSelected on a radio button fires no action event, so actionPerformed
        // does not restyle here.
        this.updateButtonStyles(false);
        // Only InstrumentContainer accounts may choose delayed payment; for others the box is
        // hidden and forced back to cash, so a stale hidden choice cannot carry over.
        if(account instanceof InstrumentContainer) {
        	this.paymentTypeBox.setVisible(true);
        }else {
        	this.paymentTypeBox.setVisible(false);
        	this.paymentTypeBox.selectByText( TextsManager.getString("order.cashpaymenttitle"));
        }
        // Futures, and brokers without usequantityincash, get plain quantities only; resetting the
        // hidden box keeps buildOrder from setting a volume in cash.
        if(instrument.type.equals("FUT") || !broker.usequantityincash) {
        	this.quantityTypeBox.setVisible(false);
        	this.quantityTypeBox.selectByText( TextsManager.getString("common.quantitytitle"));
        }else {
        	this.quantityTypeBox.setVisible(true);
        }
    }

    /**
     * Only the two side buttons' commands trigger a restyle.
     */
    public void actionPerformed(ActionEvent event) {
        if((event.getActionCommand().equals("MODEBUYBOX")) || (event.getActionCommand().equals("MODESELLBOX"))) {
            this.updateButtonStyles(false);
        }
    }

    /**
     * Returns null when readNumber rejects the quantity field. A sell is encoded by negating the
     * quantity, which then sets the buy flag and, for cash-defined quantities, a signed volume in
     * cash: selling 200 in cash gives buy false, volume 200 and volume in cash -200. If the
     * manager throws, the warning is logged and the partly filled order is returned, or null when
     * createOrder itself failed.
     */
    public final Order buildOrder(Instrument2 instrument, Broker broker, Account account) {
        double[] parsedValue = new double[1];
        float quantity = ChartController.readNumber(parsedValue, this.frame, this.quantityField, false, false, TextsManager.getString("common.quantitytitle")) ? (float) parsedValue[0] : -1;
        if(quantity == -1) {
            return null;
        }

        if(this.sellButton.isSelected()) {
            quantity = -quantity;
        }

        // Cash payment, or any account that is not an InstrumentContainer, uses the account's
        // ordinary position. Only delayed payment on an InstrumentContainer goes through
        // openSrdPosition, which requires the broker's manager to be a ProOrderManager.
        Position position = this.paymentTypeBox.selectedText().equals(TextsManager.getString("order.cashpaymenttitle")) || !((account instanceof InstrumentContainer)) ? (broker.getManager()).getOrCreatePosition(account, instrument) : ((ProOrderManager) broker.getManager()).openSrdPosition(((InstrumentContainer)account), instrument);
        Order order = null;
        try {
            order = (broker.getManager()).createOrder(position);
            order.setType("MKT");
            order.setBuy(quantity >= 0);
            order.setDate(DateUtils.currentTime);
            order.setVolume(Math.abs(((double)quantity)));
            order.setPrice(0);
            if(this.quantityTypeBox.selectedText().equals(TextsManager.getString("order.cashdefinedquantitytitle"))) {
                order.setVolumeInCash(((double)quantity));
            }

            order.setOrigin("ALERT");
            order.setValidity(TimeLimit.DAY);
        }
        catch(IllegalArgumentException e) {
        	ErrorLog.logWarning(logger, e);
        }
        catch(InputException e) {
        	ErrorLog.logWarning(logger, e);
        }

        return order;
    }

    /**
     * With highlightBoth, both buttons get the getFont(8, 0) font, each in its own colour, and the
     * container is not told. Otherwise the selected side gets that font and colour, the other side
     * gets getFont(3, 0) in ChartController.inactiveTextColor, and the container refreshes its
     * submit button. With neither button selected, nothing changes.
     */
    public final void updateButtonStyles(boolean highlightBoth) {
        if(highlightBoth) {
            this.buyButton.setFont(FontManager.INSTANCE.getFont(8, 0));
            this.buyButton.setForeground(GridTable.BORDER_COLOR);
            this.sellButton.setFont(FontManager.INSTANCE.getFont(8, 0));
            this.sellButton.setForeground(GridTable.GRID_LINE_COLOR);
            return;
        }

        if(this.buyButton.isSelected()) {
            this.sellButton.setFont(FontManager.INSTANCE.getFont(3, 0));
            this.sellButton.setForeground(ChartController.inactiveTextColor);
            this.buyButton.setFont(FontManager.INSTANCE.getFont(8, 0));
            this.buyButton.setForeground(GridTable.BORDER_COLOR);
            this.container.updateSubmitButton();
            return;
        }

        if(!this.sellButton.isSelected()) {
            return;
        }

        this.buyButton.setFont(FontManager.INSTANCE.getFont(3, 0));
        this.buyButton.setForeground(ChartController.inactiveTextColor);
        this.sellButton.setFont(FontManager.INSTANCE.getFont(8, 0));
        this.sellButton.setForeground(GridTable.GRID_LINE_COLOR);
        this.container.updateSubmitButton();
    }

    static {
		logger = Logger.getLogger(AlertOrderPanel.class.getName());
    }
}
