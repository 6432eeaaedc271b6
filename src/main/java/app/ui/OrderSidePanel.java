/*
 * Shows the buy, sell and contextual-buy choice for one MarketOrder as three toggles in a single
 * ButtonGroup. A click pushes the toggle states into the order through submit, and syncButtons
 * then redraws them from the order, so after each click the panel shows what the order accepted.
 * setOrder swaps the order together with its "autotype" listener, through which changes made
 * elsewhere also reach syncButtons.
 */
package app.ui;

import General.TextsManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;

public class OrderSidePanel extends JPanel implements ActionListener, PropertyChangeListener
{
    private static final Logger logger = Logger.getLogger(OrderSidePanel.class.getName());
    private BuySellToggle buyButton;
    private BuySellToggle sellButton;
    private BuySellToggle contextualBuyButton;
    private MarketOrder order;

    public OrderSidePanel()
    {
        setBorder(ChartController.getTitleBorder(TextsManager.getString("common.orderbuyorselltitle")));
        setLayout(new GridBagLayout());

        ButtonGroup bg = new ButtonGroup();
        this.buyButton = new BuySellToggle(" " + TextsManager.getString("common.buytitle"));
        this.buyButton.setColor(GridTable.BORDER_COLOR);
        this.buyButton.addActionListener(this);
        bg.add(this.buyButton);
        // All three toggles use horizontal fill with weights (1, 0), so they stretch across the
        // panel's width.
        GridBagHelper buyConstraints = new GridBagHelper(1, 1).setWeights(1.0D, 0.0D);
        buyConstraints.fill = GridBagConstraints.HORIZONTAL;
        add(this.buyButton, buyConstraints);

        this.sellButton = new BuySellToggle(" " + TextsManager.getString("common.selltitle"));
        this.sellButton.setColor(GridTable.GRID_LINE_COLOR);
        this.sellButton.addActionListener(this);
        bg.add(this.sellButton);
        GridBagHelper sellConstraints = new GridBagHelper(1, 2).setWeights(1.0D, 0.0D);
        sellConstraints.fill = GridBagConstraints.HORIZONTAL;
        add(this.sellButton, sellConstraints);

        this.contextualBuyButton = new BuySellToggle(" " + TextsManager.getString("order.contextualbuytitle"), false);
        this.contextualBuyButton.addActionListener(this);
        bg.add(this.contextualBuyButton);
        GridBagHelper contextualConstraints = new GridBagHelper(1, 3).setWeights(1.0D, 0.0D);
        contextualConstraints.fill = GridBagConstraints.HORIZONTAL;
        add(this.contextualBuyButton, contextualConstraints);
    }

    public void actionPerformed(ActionEvent e)
    {
        submit();
    }

    /**
     * Auto-buy wins over the buy flag: for an auto-buy order only the contextual toggle is
     * selected, otherwise buy or sell follows isBuy. Contextual buy is disabled for auto-limit
     * orders.
     */
    private void syncButtons()
    {
        this.buyButton.setSelected(false);
        this.sellButton.setSelected(false);
        this.contextualBuyButton.setSelected(false);
        if (this.order != null)
        {
            this.contextualBuyButton.setEnabled(!this.order.isAutoLimit());
            if (this.order.isAutoBuy())
            {
                this.contextualBuyButton.setSelected(true);
            }
            else
            {
                this.buyButton.setSelected(this.order.isBuy());
                this.sellButton.setSelected(!this.order.isBuy());
            }
        }
    }

    public void propertyChange(PropertyChangeEvent evt)
    {
        syncButtons();
    }

    /**
     * Picking contextual buy also writes buy as false. An InputException from setAutoBuy skips
     * setBuy; either failure is logged as a warning.
     */
    protected final void submit()
    {
        try
        {
            boolean autoBuy = this.contextualBuyButton.isSelected();
            boolean buy = this.buyButton.isSelected();
            if (this.order != null)
            {
                this.order.setAutoBuy(autoBuy);
                this.order.setBuy(buy);
            }
        }
        catch (InputException ex)
        {
            ErrorLog.logWarning(logger, ex);
        }
        // Resyncing after a failure puts the toggles back to the order's actual state.
        syncButtons();
    }

    public final void setOrder(MarketOrder order)
    {
        // The listener is removed from the old order first, so that order no longer updates this
        // panel.
        if (this.order != null) {
            this.order.removePropertyChangeListener("autotype", this);
        }
        this.order = order;
        if (order != null)
        {
            this.order.addPropertyChangeListener("autotype", this);
        }
        syncButtons();
        // A null order leaves all toggles enabled, a static order disables all three, and
        // contextual buy stays disabled for auto-limit orders, overriding what syncButtons set.
        boolean enabled = (order == null) || (!order.isStaticOrder());
        this.buyButton.setEnabled(enabled);
        this.sellButton.setEnabled(enabled);
        this.contextualBuyButton.setEnabled((enabled) && ((this.order == null) || (!this.order.isAutoLimit())));
    }
}
