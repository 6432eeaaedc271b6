/*
 * Order toolbar for a chart: a combo of order templates from mainWindow.definedOrders, buy and
 * sell buttons, line-order buttons and a quantity spinner. Picking a template sets selectedOrder
 * and shows only the controls that fit its type. Buy or sell then builds an Order from that
 * template and opens the broker's validation frame. Line buttons report back through
 * searchIfNotEmpty, which switches the chart mode. The panel hides itself unless a broker push
 * connection is open for an eligible instrument, and rechecks on broker status changes.
 */
package app.ui;

import General.Broker;
import General.TextsManager;
import General.orders.Order;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class OrderPanel extends JPanel implements ActionListener, PropertyChangeListener, SelectionHandler
{
	private static final Logger LOGGER = Logger.getLogger(OrderPanel.class.getName());
	
    public SelectableComboBox orderTypeCombo;
    
    private JSpinner quantitySpinner;
    
    private ToolbarButton hLineButton;
    private ToolbarButton oblLineButton;
    private ToolbarButton stpLimLineButton;
    private ToolbarButton orderTemplateButton;
    /**
     * The template picked in the combo, at the same index in definedOrders; it is null when
     * nothing is selected, and then buy and sell do nothing.
     */
    private MarketOrder selectedOrder;
    private ImageButton buyButton;
    private ImageButton sellButton;

    private GraphPanel instrumentContext;
    /**
     * True when any registered broker uses oblique lines; only then is the oblique-line button
     * added to the panel.
     */
    private boolean oblicLinesEnabled;
    private JPanel quantityPanel;
    private ChartController mainWindow;

    public OrderPanel(ChartController mainWindow, GraphPanel instrumentContext)
    {
        this.mainWindow = mainWindow;
        this.instrumentContext = instrumentContext;
        buildComponents();
        refreshOrderTypes(0);
        // Without a broker at construction, no status listener is registered here.
        if(this.mainWindow.broker != null)
            this.mainWindow.broker.addPropertyChangeListener("status", this);
    }

    public void actionPerformed(ActionEvent event)
    {        String s = event.getActionCommand();
        // On a combo selection, mode 11 is set only when instrumentContext exists, and then the
        // controls are adjusted to the template type.
        if(s.equals("MODEITEMORDERTYPE"))
        {        if(instrumentContext != null)
            mainWindow.setMode(11);        if(orderTypeCombo.getSelectedIndex() != -1)
            {
                // ATP and MKT templates trade directly from the buttons. Both buttons show for an
                // auto-buy template, otherwise only the side matching isBuy. The line buttons
                // hide, and the quantity spinner shows only if the template defines no quantity.
                selectedOrder = (MarketOrder)mainWindow.definedOrders.get(orderTypeCombo.getSelectedIndex());                if(selectedOrder.getType().equals("ATP") || selectedOrder.getType().equals("MKT"))
                {
                    buyButton.setVisible(selectedOrder.isAutoBuy() || selectedOrder.isBuy());
                    sellButton.setVisible(selectedOrder.isAutoBuy() || !selectedOrder.isBuy());
                    hLineButton.setVisible(false);
                    oblLineButton.setVisible(false);
                    stpLimLineButton.setVisible(false);
                    if(!selectedOrder.isQuantityDefined())
                    {
                        quantityPanel.setVisible(true);
                        return;
                    } else
                    {                        
                        quantityPanel.setVisible(false);
                        return;
                    }
                } else
                {                    buyButton.setVisible(false);
                    // Other types are placed by drawing lines: STPLIM shows only the stop-limit
                    // line button, and every other type shows the horizontal and oblique ones. The
                    // oblique button is seen only if buildComponents added it.
                    sellButton.setVisible(false);
                    hLineButton.setVisible(!selectedOrder.getType().equals("STPLIM"));
                    oblLineButton.setVisible(!selectedOrder.getType().equals("STPLIM"));
                    stpLimLineButton.setVisible(selectedOrder.getType().equals("STPLIM"));                    quantityPanel.setVisible(false);
                    return;
                }
            } else
            {                selectedOrder = null;                return;
            }
        } else
        
        if(s.equals("MODEACTIONBUY") || s.equals("MODEACTIONSELL"))
        {
            boolean isBuy = s.equals("MODEACTIONBUY");
            if(selectedOrder == null)                return;
            // Orders are built only with an open push connection and a selected account; otherwise
            // the broker frame is shown instead.
            if(mainWindow.broker.isPushOpened() && mainWindow.broker.getManager().getSelectedAccount() != null)
            {
                try
                {
                    Position pos = null;
                    // An inactive template under a ProOrderManager opens a position through
                    // openSrdPosition on the current portfolio; every other case reuses or creates
                    // the portfolio's position for the main instrument.
                    if(!selectedOrder.isActive() && mainWindow.broker.getManager() instanceof ProOrderManager)
                        pos = ((ProOrderManager)mainWindow.broker.getManager()).openSrdPosition((InstrumentContainer)mainWindow.broker.getCurrentPortfolio(), instrumentContext.mainStock);
                    else
                        pos = mainWindow.broker.getManager().getOrCreatePosition(mainWindow.broker.getCurrentPortfolio(), instrumentContext.mainStock);
                    Order ord = mainWindow.broker.getManager().createOrder(pos);
                    ord.copyFrom(selectedOrder);
                    ord.setOrigin("LINE");
                    // Volume comes from the spinner when the template has none. A template volume
                    // <= 0 is derived from cash: volumeInCash / last price / multiplier,
                    // truncated. For example 1000 / 30 / 1 = 33.3 gives 33. A positive template
                    // volume is kept from copyFrom.
                    if(!selectedOrder.isQuantityDefined())
                        ord.setVolume(getQuantity());
                    else
                    if(selectedOrder.getVolume() <= 0.0D)
                    {
                        Position stat = ord.getPosition();
                        ord.setVolume((int)((selectedOrder.getVolumeInCash() / instrumentContext.mainStock.lastQuote.last) / stat.instrument.getPointValue()));
                    }
                    // The side comes from the pressed button and is set after copyFrom, so it
                    // overrides the template's own side.
                    ord.setBuy(isBuy);
                    mainWindow.broker.getGuiManager().showOrderValidationFrame(ord, 0);
                }
                catch(InputException ie)
                {   ErrorLog.logWarning(LOGGER, ie); }
                // Returning here, also after an input error that was only logged as a warning,
                // keeps the broker frame from opening.
                return;
            }
            mainWindow.broker.getGuiManager().getBrokerFrame().setVisible(true);
        }
    }

    private void buildComponents()
    {
        setBorder(ChartController.getDarkBorder());
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        setLayout(gridbag);
        orderTypeCombo = new SelectableComboBox("MODEITEMORDERTYPE");
        orderTypeCombo.addActionListener(this);
        buyButton = new ImageButton(TextsManager.getString("common.buytitle"), mainWindow);
        buyButton.setActionCommand("MODEACTIONBUY");
        buyButton.addActionListener(this);
        buyButton.setIconIndex(1);
        sellButton = new ImageButton(TextsManager.getString("common.selltitle"), mainWindow);
        sellButton.setActionCommand("MODEACTIONSELL");
        sellButton.addActionListener(this);
        sellButton.setIconIndex(4);
        oblicLinesEnabled = false;
        // Stops at the first broker with useobliclines; an empty broker table leaves the flag
        // false.
        Enumeration it = mainWindow.brokersByName.elements();
        do
        {            if(!it.hasMoreElements())
                break;
            Broker b = (Broker)it.nextElement();
            if(b.useobliclines)
            {                oblicLinesEnabled = true;                break;
            }
        } while(true);
        // Ids 29 and 32 to 34 given to the toolbar buttons match the cases handled in
        // searchIfNotEmpty.
        orderTemplateButton = new ToolbarButton(mainWindow, this, 29, "ordertemplateicon");
        quantitySpinner = new JSpinner();
        // Start 1, minimum 1, step 1 and no maximum; the values are Doubles, which getQuantity
        // relies on when it casts.
        SpinnerNumberModel model = new SpinnerNumberModel(new Double(1.0D), new Double(1.0D), null, new Double(1.0D));
        quantitySpinner.setModel(model);
        JSpinner.NumberEditor ne = (JSpinner.NumberEditor)quantitySpinner.getEditor();        ne.getTextField().setColumns(5);
        Dimension dimension = ne.getTextField().getPreferredSize();
        // Keeps the editor's preferred width but sets its height to the font height plus 4 pixels.
        ne.getTextField().setPreferredSize(new Dimension(dimension.width, FontManager.heights[0] + 4));
        hLineButton = new ChartIconSource(mainWindow, this, 32, "orderhlineicon");
        oblLineButton = new ChartIconSource(mainWindow, this, 33, "orderobllineicon");
        stpLimLineButton = new ChartIconSource(mainWindow, this, 34, "orderstplimlineicon");        JLabel quantityLabel = new JLabel(TextsManager.getString("order.abbreviationquantitytitle") + " :");
        quantityPanel = new JPanel(new FlowLayout(1, 2, 0));
        quantityPanel.add(quantityLabel);
        quantityPanel.add(quantitySpinner);        c.weightx = 0.0D;
        c.weighty = 0.0D;
        c.fill = 0;
        // anchor 13 is EAST and gridwidth 1 keeps every control on one row, in the order they are
        // added below.
        c.anchor = 13;
        c.insets = new Insets(2, 2, 2, 2);
        c.gridwidth = 1;
        gridbag.setConstraints(quantityPanel, c);
        gridbag.setConstraints(orderTypeCombo, c);
        gridbag.setConstraints(sellButton, c);
        gridbag.setConstraints(buyButton, c);
        c.insets = new Insets(0, 1, 1, 1);
        gridbag.setConstraints(orderTemplateButton, c);
        gridbag.setConstraints(hLineButton, c);
        gridbag.setConstraints(oblLineButton, c);
        gridbag.setConstraints(stpLimLineButton, c);
        add(orderTemplateButton);
        add(orderTypeCombo);
        add(hLineButton);        
        if(oblicLinesEnabled)
            add(oblLineButton);
        add(stpLimLineButton);
        add(quantityPanel);
        add(buyButton);
        add(sellButton);
    }

    public final MarketOrder copySelectedOrder()
        throws InputException
    {
        MarketOrder order = new MarketOrder();
        order.copyFrom(selectedOrder);
        return order;
    }

    private float getQuantity()
    {
        try
        {
            // commitEdit moves typed text into the model. If the text cannot be parsed, the editor
            // is reset to the model's last valid value and that value is returned, so typing abc
            // while the model holds 5 returns 5.
            quantitySpinner.commitEdit();
        }
        catch(ParseException ex)
        {           
            JSpinner.NumberEditor ne = (JSpinner.NumberEditor)quantitySpinner.getEditor();
            ne.getTextField().setValue(quantitySpinner.getValue());
        }
        return (float)((Double)quantitySpinner.getValue()).doubleValue();
    }
    
    public final void searchIfNotEmpty(int i, boolean flag)
    {
        // Ids 32 to 34 set the chart mode to the button's own id when flag is true, else to mode
        // 103. Id 29 opens the template frame on the combo's current row, and 28 opens the
        // exit-all frame.
        switch(i)
        {
        case 29:
            DefinedOrdersFrame frame = mainWindow.broker.getGuiManager().getOrderTemplateFrame();
            frame.selectOrder(orderTypeCombo.getSelectedIndex());
            frame.setVisible(true);
            return;

        case 28:
            mainWindow.broker.getGuiManager().openRealOrderExitAllFrame(mainWindow.frame, mainWindow.broker.getManager().getSelectedAccount(), instrumentContext.mainStock);
            return;

        case 32:
        case 33:
        case 34:
            mainWindow.setMode(flag ? i : 103);
            return;

        case 30:
        case 31:
        default:
            return;
        }
    }

    public void propertyChange(PropertyChangeEvent e)
    {
        updateVisibility();
    }

    public final void selectLineButton(int type)
    {
        // All three line buttons are cleared first, so only the one matching type 32, 33 or 34
        // ends active; any other type leaves all inactive.
        hLineButton.setActive(false);
        hLineButton.repaint();
        oblLineButton.setActive(false);
        oblLineButton.repaint();
        stpLimLineButton.setActive(false);
        stpLimLineButton.repaint();
        if(type == 32)
        {
            hLineButton.setActive(true);
            hLineButton.selected = true;
            hLineButton.repaint();
            hLineButton.selected = false;
            return;
        }
        if(type == 33)
        {
            oblLineButton.setActive(true);
            oblLineButton.selected = true;
            oblLineButton.repaint();
            oblLineButton.selected = false;
            return;
        }
        if(type == 34)
        {
            stpLimLineButton.setActive(true);
            stpLimLineButton.selected = true;
            stpLimLineButton.repaint();
            stpLimLineButton.selected = false;
        }
    }

    public final void updateVisibility()
    {
        // Visible only with a broker whose push connection is open and a main instrument that is
        // eligible for this window.
        setVisible(mainWindow.broker != null && mainWindow.broker.isPushOpened() && instrumentContext.mainStock != null && 
        		instrumentContext.mainStock.isEligibleFor(mainWindow));
    }

    public final void refreshOrderTypes(int index)
    {
        orderTypeCombo.removeAllItems();
        // Rows are built in definedOrders order, which actionPerformed relies on to map a combo
        // index back to a template.
        for(int i = 0; i < mainWindow.definedOrders.size(); i++)
        {
            MarketOrder mo = (MarketOrder)mainWindow.definedOrders.get(i);
            String text = mo.getName();
            // Names over 15 characters are cut to 12 plus "...", so a 20-character name becomes 15
            // characters.
            if(text.length() > 15)
                text = text.substring(0, 12) + "...";
            JLabel label = new JLabel(text);
            IndicatorCell cell = new IndicatorCell(label);
            orderTypeCombo.addItemEntry(cell);
        }

        // When templates exist, index must be within the rows just built.
        if(orderTypeCombo.getItemCount() > 0)
            orderTypeCombo.setSelectedIndex(index);
        else
        {
            // With no templates, every trading control is hidden; updateVisibility then decides
            // whether the panel itself shows.
            buyButton.setVisible(false);
            sellButton.setVisible(false);
            hLineButton.setVisible(false);
            oblLineButton.setVisible(false);
            stpLimLineButton.setVisible(false);
            quantityPanel.setVisible(false);
        }
        updateVisibility();
    }
}
