/*
 * Extends the quantity panel with a "quantity not defined" choice that joins the panel's radio
 * group. setOrder loads a market order into the controls. It must run before apply, because apply
 * writes the controls back into that same order. apply then reloads the order through setOrder, so
 * the controls match what the order actually accepted.
 */
package app.ui;

import General.Broker;
import General.TextsManager;

import java.awt.GridBagConstraints;
import java.util.logging.Logger;

public class UndefinedQuantityDialog extends QuantityPanel
{
    private static final Logger logger;
    private BuySellToggle undefinedCheckBox;
    private MarketOrder order;
    private Broker broker;

    public UndefinedQuantityDialog(Broker broker0, boolean flag)
    {
        super(broker0.bourse, true);
        this.broker = broker0;
        // The mode control may be absent; when present, it is shown only if broker.useMode(9)
        // returns true.
        if(modeControl != null)
            modeControl.setVisible(broker.useMode(9));
    }

    protected final void buildLayout(boolean flag)
    {
        super.buildLayout(flag);
        undefinedCheckBox = new BuySellToggle(" " + TextsManager.getString("order.notdefinedquantitytitle"));
        undefinedCheckBox.addActionListener(this);
        GridBagHelper constraints = new GridBagHelper(1, 0).span(2, 1);
        constraints.fill = GridBagConstraints.HORIZONTAL;
        add(undefinedCheckBox, constraints);
        radioGroup.add(undefinedCheckBox);
    }

    public final void apply()
    {
        if(undefinedCheckBox.isSelected())
        {
            order.setQuantityDefined(false);
            // An undefined quantity is stored as zero shares and zero cash, and a rejected value
            // is only logged as a warning.
            try
            {
                order.setVolume(0.0D);
                order.setVolumeInCash(0.0D);
            }
            catch(IllegalArgumentException e)
            {
                ErrorLog.logWarning(logger, e);
            }
            catch(InputException inputException)
            {
                ErrorLog.logWarning(logger, inputException);
            }
        } else
        {
            try
            {
                order.setQuantityDefined(true);
                super.fillOrder(order);
            }
            catch(InputException e)
            {
                // If the panel's input is rejected, the order falls back to an undefined quantity
                // rather than staying marked as defined.
                order.setQuantityDefined(false);
            }
        }
        setOrder(order);
    }

    public final void setOrder(MarketOrder order0)
    {
        order = order0;
        undefinedCheckBox.setSelected(false);
        if(order0 == null || order0.isQuantityDefined())
        {
            super.setOrder(order0);
        } else
        {
            undefinedCheckBox.setSelected(true);
            super.setOrder(null);
        }
        // Static orders lock every quantity control, including the optional repeat spinner, so
        // their quantity cannot be edited here.
        boolean flag = order0 == null || !order0.isStaticOrder();
        undefinedCheckBox.setEnabled(flag);
        quantityField.setEnabled(flag);
        cashField.setEnabled(flag);
        quantityRadio.setEnabled(flag);
        cashRadio.setEnabled(flag);
        if(repeatSpinner != null)
            repeatSpinner.setEnabled(flag);
    }

    static
    {
        logger = Logger.getLogger(UndefinedQuantityDialog.class.getName());
    }
}
