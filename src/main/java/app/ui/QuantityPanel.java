/*
 * Collects an order quantity either as units or as a cash amount, chosen with two grouped radio
 * buttons, plus an optional repeat count. Typing, radio changes and "price" property events all
 * lead to refresh, which enables the chosen field and shows the converted estimate. setOrder loads
 * an order's values into the fields, and fillOrder writes them back. fillOrder sets the unused
 * kind to zero, so the order carries units or cash but never both.
 */
package app.ui;

import General.TextsManager;
import General.orders.Order;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * Quantity part of the order forms: a number of units or an amount of cash, and how many times
 * the order repeats. The estimate beside the fields converts one into the other at the price the
 * type panel reports through "price" events.
 */
public class QuantityPanel extends JPanel implements ActionListener, PropertyChangeListener {

    public final ChartController owner;
    protected final ButtonGroup radioGroup = new ButtonGroup();
    public BuySellToggle quantityRadio;
    public BuySellToggle cashRadio;
    public JTextField quantityField;
    public JTextField cashField;
    /** Repeat count of the order; shown only when the broker allows repeated orders. */
    protected JComponent modeControl;
    protected JSpinner repeatSpinner;
    private JLabel estimateLabel;
    /**
     * NaN until the first price arrives; while it stays NaN the estimate is blank.
     */
    private double price = Double.NaN;
    /**
     * Taken from the shown order's position; when it is null the point value counts as 1.
     */
    private Instrument2 instrument;

    /**
     * quantityRadio is selected before refresh, so the panel opens in units mode.
     */
    public QuantityPanel(ChartController owner, boolean compact) {
        this.owner = owner;
        setLayout(new GridBagLayout());
        buildLayout(compact);
        quantityRadio.setSelected(true);
        refresh();
    }

    /**
     * Builds constraints anchored west, with 1 pixel of vertical and 2 pixels of horizontal
     * padding.
     */
    private static GridBagConstraints at(int x, int y) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = x;
        c.gridy = y;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(1, 2, 1, 2);
        return c;
    }

    /**
     * Places the controls. Row 0 is left free for subclasses; a compact panel puts the cash entry
     * beside the quantity entry.
     */
    protected void buildLayout(boolean compact) {
        quantityRadio = new BuySellToggle(" " + TextsManager.getString("common.quantitytitle"));
        cashRadio = new BuySellToggle(" " + TextsManager.getString("order.cashdefinedquantitytitle"));
        radioGroup.add(quantityRadio);
        radioGroup.add(cashRadio);
        quantityRadio.addActionListener(this);
        cashRadio.addActionListener(this);
        quantityField = new JTextField(7);
        quantityField.addKeyListener(new TicketKeyListener(this));
        cashField = new JTextField(7);
        cashField.addKeyListener(new BookKeyListener(this));
        estimateLabel = new JLabel(" ");
        add(quantityRadio, at(0, 1));
        add(quantityField, at(1, 1));
        // Standard layout: quantity on row 1, cash on row 2, estimate on row 3, repeat on row 4.
        // Compact layout puts quantity, cash and estimate in columns 0 to 4 of row 1 and the
        // repeat count on row 2.
        add(cashRadio, at(compact ? 2 : 0, compact ? 1 : 2));
        add(cashField, at(compact ? 3 : 1, compact ? 1 : 2));
        GridBagConstraints c = at(compact ? 4 : 0, compact ? 1 : 3);
        c.gridwidth = 2;
        add(estimateLabel, c);
        // The repeat count runs from 1 to 100 and starts at 1.
        repeatSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 100, 1));
        JPanel repeatPanel = new JPanel();
        repeatPanel.add(new JLabel(TextsManager.getString("order.repeattitle")));
        repeatPanel.add(repeatSpinner);
        modeControl = repeatPanel;
        c = at(0, compact ? 2 : 4);
        c.gridwidth = 2;
        add(modeControl, c);
    }

    /**
     * Switching between the radio buttons reruns refresh to swap the enabled field and the
     * estimate.
     */
    public void actionPerformed(ActionEvent e) {
        refresh();
    }

    /** A "price" event carries the new price of the order. */
    public void propertyChange(PropertyChangeEvent evt) {
        // Events with any other name, or with a non-numeric value, are ignored.
        if ("price".equals(evt.getPropertyName()) && evt.getNewValue() instanceof Number)
            setPrice(((Number) evt.getNewValue()).doubleValue());
    }

    public void setPrice(double price) {
        this.price = price;
        refresh();
    }

    /** Enables the entry of the selected kind and shows the other one as an estimate. */
    public void refresh() {
        boolean byQuantity = !cashRadio.isSelected();
        // When both radio buttons are disabled the fields keep their enabled state.
        if (quantityRadio.isEnabled() || cashRadio.isEnabled()) {
            quantityField.setEnabled(byQuantity);
            cashField.setEnabled(!byQuantity);
        }
        // One unit costs price × point value; a missing or non-positive price makes the estimate
        // blank.
        double unit = Double.isNaN(price) || price <= 0 ? Double.NaN
                : price * (instrument != null ? instrument.getPointValue() : 1);
        String text = " ";
        try {
            if (!Double.isNaN(unit)) {
                // Units mode shows quantity × unit cost with 2 decimals: 4 units at 25 with a
                // point value of 1 show 100. Cash mode shows the whole units the cash buys: 1000
                // at 30 shows 33. A comma is read as a decimal point.
                if (byQuantity && quantityField.getText().trim().length() > 0)
                    text = "= " + NumberFormatter.formatValue(Double.parseDouble(quantityField.getText().trim().replace(',', '.')) * unit, 2, true, false, false);
                else if (!byQuantity && cashField.getText().trim().length() > 0)
                    text = "= " + (int) (Double.parseDouble(cashField.getText().trim().replace(',', '.')) / unit);
            }
        } catch (NumberFormatException e) {
            // Unreadable input leaves the estimate blank rather than failing.
            text = " ";
        }
        estimateLabel.setText(text);
    }

    /** Shows the quantity of a template for an instrument. */
    public void showPosition(MarketOrder order, Instrument2 instrument) {
        this.instrument = instrument;
        setOrder(order);
    }

    /** Shows the quantity of the order; a null order clears the fields. */
    public void setOrder(Order order) {
        if (order != null && order.getPosition() != null)
            instrument = order.getPosition().instrument;
        if (order == null) {
            quantityField.setText("");
            cashField.setText("");
            quantityRadio.setSelected(true);
        } else if (order.getVolume() == 0.0 && order.getVolumeInCash() != 0.0) {
            cashField.setText(NumberFormatter.formatValue(order.getVolumeInCash(), 2, false, false, false));
            quantityField.setText("");
            cashRadio.setSelected(true);
        } else {
            // A zero volume shows an empty field rather than 0.
            quantityField.setText(order.getVolume() != 0.0 ? NumberFormatter.formatValue(order.getVolume(), -1, false, false, false) : "");
            cashField.setText("");
            quantityRadio.setSelected(true);
        }
        // The repeat count is restored only when the order stores it as a Number.
        if (order != null && order.getData("repeat") instanceof Number)
            repeatSpinner.setValue(new Integer(((Number) order.getData("repeat")).intValue()));
        refresh();
    }

    /**
     * Writes the entered quantity into the order: units, or an amount of cash with no units. A
     * missing, negative or unreadable value is refused with the field's message.
     */
    public Order fillOrder(Order order) throws InputException {
        double[] value = new double[1];
        if (cashRadio.isSelected()) {
            // A zero amount is refused as well, with the same message as unreadable input.
            if (!ChartController.readNumber(value, owner, cashField, false, false, TextsManager.getString("order.cashdefinedquantitytitle")) || value[0] == 0)
                throw new InputException(TextsManager.getString("order.cashdefinedquantitytitle"));
            // Clearing the unit volume leaves the cash amount as the only quantity on the order.
            order.setVolume(0.0);
            order.setVolumeInCash(value[0]);
        } else {
            if (!ChartController.readNumber(value, owner, quantityField, false, false, TextsManager.getString("common.quantitytitle")) || value[0] == 0)
                throw new InputException(TextsManager.getString("common.quantitytitle"));
            // Clearing the cash amount leaves the unit volume as the only quantity on the order.
            order.setVolumeInCash(0.0);
            order.setVolume(value[0]);
        }
        // When the repeat control is hidden, the order's existing "repeat" data is left as it was.
        if (modeControl.isVisible())
            order.setData("repeat", repeatSpinner.getValue());
        return order;
    }
}
