/*
 * Shows the details of one order in a dialog. The constructor builds a two-column grid of fifteen
 * title and value rows, a read-only reason pane and a close button, and adds the window to the
 * main frame's orderWindows list. refreshDetails plays a sound for the order's state and decides
 * from the broker's display mode whether to show anything. It then fills and hides rows, packs the
 * dialog and shows it, placing it only if it was hidden. onClose takes the window out of
 * orderWindows, which positionWindow scans so windows are not stacked.
 */
package app.ui;

import General.Broker;
import General.TextsManager;
import General.orders.Order;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.sound.sampled.Clip;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public final class OrderDetailsWindow extends ManagedDialog implements ActionListener {
    private JButton closeButton;
    private JLabel brokerTitle,codeListTitle,accountTitle,paymentTitle,buySellTitle,quantityTitle,orderTypeTitle,limitDateTitle,idTitle,dateTitle,statusTitle,invoiceTitle,marginTitle,averagePriceTitle,stockTitle;
    private JLabel statusValue,amountValue,marginValue;
    private JTextArea reasonArea;
    private JScrollPane reasonScroll;
    private JLabel brokerValue,codeListValue,accountValue,paymentValue,buySellValue,quantityValue,orderTypeValue,validityValue,idValue,dateValue,averagePriceValue,stockValue;
    /**
     * Read again on every refreshDetails call, so the labels reflect this order's state at the
     * time of the refresh.
     */
    Order order;
    private JPanel brokerImagePanel,mainPanel;
    /**
     * False for an error report. The title changes, the id, date, status, invoice, margin and
     * average price rows are hidden, and the reason gets an error prefix.
     */
    private boolean placed;
    protected OrderDetailsWindow(ChartController app, Order order,boolean placed) {
        super(app,app.frame,true,false);
        setResizable(false);
        locked=true;
        this.order=order;
        this.placed=placed;
        LabelWidthCalculator labelCalculator;
        JPanel buttonsPanel;
        GridBagHelper labelsLayout,labelExpandedLayout,reasonLayout,buttonsLayout;
        mainPanel=new JPanel(new GridBagLayout());
        mainPanel.setBorder(ChartController.getLightBorder());
        // Both templates share the same anchor and insets, and the result of setInsets replaces
        // each template. setGridPosition is called on them for every row, with titles in column 1
        // and values in column 2.
        labelsLayout=new GridBagHelper(1,1);
        labelsLayout.anchor=GridBagConstraints.EAST;
        labelsLayout=labelsLayout.setInsets(0,5,0,10);
        labelExpandedLayout=new GridBagHelper(1,1);
        labelExpandedLayout.anchor=GridBagConstraints.EAST;
        labelExpandedLayout=labelExpandedLayout.setInsets(0,5,0,10);
        // One calculator is handed to every value label below.
        labelCalculator=new LabelWidthCalculator(mainFrame);
        stockTitle=new JLabel(TextsManager.getString("common.stocktitle")+" :");
        // Rows 1 to 15 are stock, code, account, broker, payment, side, quantity, order type,
        // validity, id, date, status, invoice amount, margin and average price. refreshDetails
        // decides which of them are visible.
        mainPanel.add(stockTitle,labelsLayout.setGridPosition(1,1));
        stockValue=new TrackedLabel(labelCalculator);
        mainPanel.add(stockValue,labelExpandedLayout.setGridPosition(2,1));
        codeListTitle=new JLabel(TextsManager.getString("common.CodeListtitle")+" :");
        mainPanel.add(codeListTitle,labelsLayout.setGridPosition(1,2));
        codeListValue=new TrackedLabel(labelCalculator);
        mainPanel.add(codeListValue,labelExpandedLayout.setGridPosition(2,2));
        accountTitle=new JLabel(TextsManager.getString("order.accounttitle")+" :");
        mainPanel.add(accountTitle,labelsLayout.setGridPosition(1,3));
        accountValue=new TrackedLabel(labelCalculator);
        mainPanel.add(accountValue,labelExpandedLayout.setGridPosition(2,3));
        brokerTitle=new JLabel(TextsManager.getString("order.brokertitle")+" :");
        mainPanel.add(brokerTitle,labelsLayout.setGridPosition(1,4));
        brokerValue=new TrackedLabel(labelCalculator);
        mainPanel.add(brokerValue,labelExpandedLayout.setGridPosition(2,4));
        paymentTitle=new JLabel(TextsManager.getString("order.orderpaymenttitle")+" :");
        mainPanel.add(paymentTitle,labelsLayout.setGridPosition(1,5));
        paymentValue=new TrackedLabel(labelCalculator);
        mainPanel.add(paymentValue,labelExpandedLayout.setGridPosition(2,5));
        buySellTitle=new JLabel(TextsManager.getString("common.orderbuyorselltitle")+" :");
        mainPanel.add(buySellTitle,labelsLayout.setGridPosition(1,6));
        buySellValue=new TrackedLabel(labelCalculator);
        mainPanel.add(buySellValue,labelExpandedLayout.setGridPosition(2,6));
        quantityTitle=new JLabel(TextsManager.getString("common.quantitytitle")+" :");
        mainPanel.add(quantityTitle,labelsLayout.setGridPosition(1,7));
        quantityValue=new TrackedLabel(labelCalculator);
        mainPanel.add(quantityValue,labelExpandedLayout.setGridPosition(2,7));
        orderTypeTitle=new JLabel(TextsManager.getString("order.ordertypetitle")+" :");
        mainPanel.add(orderTypeTitle,labelsLayout.setGridPosition(1,8));
        orderTypeValue=new TrackedLabel(labelCalculator);
        mainPanel.add(orderTypeValue,labelExpandedLayout.setGridPosition(2,8));
        limitDateTitle=new JLabel(TextsManager.getString("order.orderlimitdatetitle")+" :");
        mainPanel.add(limitDateTitle,labelsLayout.setGridPosition(1,9));
        validityValue=new TrackedLabel(labelCalculator);
        mainPanel.add(validityValue,labelExpandedLayout.setGridPosition(2,9));
        idTitle=new JLabel(TextsManager.getString("alerts.IDListTitle")+" :");
        mainPanel.add(idTitle,labelsLayout.setGridPosition(1,10));
        idValue=new TrackedLabel(labelCalculator);
        mainPanel.add(idValue,labelExpandedLayout.setGridPosition(2,10));
        dateTitle=new JLabel(TextsManager.getString("common.datetitle")+" :");
        mainPanel.add(dateTitle,labelsLayout.setGridPosition(1,11));
        dateValue=new TrackedLabel(labelCalculator);
        mainPanel.add(dateValue,labelExpandedLayout.setGridPosition(2,11));
        statusTitle=new JLabel(TextsManager.getString("order.orderstatustitle")+" :");
        mainPanel.add(statusTitle,labelsLayout.setGridPosition(1,12));
        statusValue=new TrackedLabel(labelCalculator);
        mainPanel.add(statusValue,labelExpandedLayout.setGridPosition(2,12));
        invoiceTitle=new JLabel(TextsManager.getString("order.invoicetitle")+" :");
        mainPanel.add(invoiceTitle,labelsLayout.setGridPosition(1,13));
        amountValue=new TrackedLabel(labelCalculator);
        mainPanel.add(amountValue,labelExpandedLayout.setGridPosition(2,13));
        marginTitle=new JLabel(TextsManager.getString("order.margintitle")+" :");
        mainPanel.add(marginTitle,labelsLayout.setGridPosition(1,14));
        marginValue=new TrackedLabel(labelCalculator);
        mainPanel.add(marginValue,labelExpandedLayout.setGridPosition(2,14));
        averagePriceTitle=new JLabel(TextsManager.getString("order.averagepricetitle")+" :");
        mainPanel.add(averagePriceTitle,labelsLayout.setGridPosition(1,15));
        averagePriceValue=new TrackedLabel(labelCalculator);
        mainPanel.add(averagePriceValue,labelExpandedLayout.setGridPosition(2,15));
        // Read-only and wrapped at word boundaries; the scroll pane around it is hidden whenever
        // the reason text is empty.
        reasonArea=new JTextArea("",5,5);
        reasonArea.setEditable(false);
        reasonArea.setLineWrap(true);
        reasonArea.setWrapStyleWord(true);
        reasonScroll=new JScrollPane(reasonArea);
        applyFontSize(codeListValue,6);
        applyFontSize(buySellValue,6);
        applyFontSize(quantityValue,6);
        applyFontSize(orderTypeValue,6);
        applyFontSize(statusValue,6);
        closeButton=new ImageButton(TextsManager.getString("common.closetitle"),mainFrame);
        // actionPerformed matches this exact string, so the two must stay identical.
        closeButton.setActionCommand("MODEACTIONCLOSEWINDOW");
        closeButton.addActionListener(this);
        buttonsPanel=new JPanel();
        buttonsPanel.add(closeButton);
        brokerImagePanel=new JPanel();
        // Four rows are stacked in column 1: broker logo, detail grid, reason pane and buttons.
        // The last two are stretched horizontally.
        getContentPane().setLayout(new GridBagLayout());
        getContentPane().add(brokerImagePanel,new GridBagHelper(1,1));
        getContentPane().add(mainPanel,new GridBagHelper(1,2));
        reasonLayout=new GridBagHelper(1,3);
        reasonLayout.fill=GridBagConstraints.HORIZONTAL;
        getContentPane().add(reasonScroll,reasonLayout);
        buttonsLayout=new GridBagHelper(1,4);
        buttonsLayout.fill=GridBagConstraints.HORIZONTAL;
        getContentPane().add(buttonsPanel,buttonsLayout);
        validate();
        // The window stays in the list until onClose; positionWindow compares against every
        // showing window in it.
        mainFrame.orderWindows.add(this);
    }
    public final void actionPerformed(ActionEvent e) {
        // This only hides the dialog, so a later refreshDetails can show it again with fresh
        // values.
        if (e.getActionCommand().equals("MODEACTIONCLOSEWINDOW"))
            setVisible(false);
    }
    /**
     * Fills the rows from the order and shows the dialog. The sound is played before the
     * display-mode checks, so it plays even when the dialog then stays hidden.
     */
    public final void refreshDetails() {
        ImageComponent imagePanel;
        String statusText;
        Account portfolio=order.getPosition().account;
        Broker broker=portfolio.context.getBroker();
        if ((mainFrame.soundEnabled)) {
            // Executed is checked before cancelled. Each case uses the configured clip or, when
            // that is null, the frame's default; nothing plays when both are null.
            Clip clip=null;
            if(order.isOrderExecuted()) {
                clip=mainFrame.executedSoundClip;
                if(clip==null) clip=mainFrame.defaultExecutedSound;
            } else if(order.isOrderCancelled()) {
                clip=mainFrame.cancelledSoundClip;
                if(clip==null) clip=mainFrame.defaultCancelledSound;
            } else {
                clip=mainFrame.pendingSoundClip;
                if(clip==null) clip=mainFrame.defaultStatusSound;
            }
            if(clip!=null) {
                // Rewinding first lets a clip that has already played start again from its
                // beginning.
                clip.setFramePosition(0);
                clip.start();
            }
        }
        // Mode 3 never shows the dialog.
        if (broker.orderinfodisplaymode==3) return;
        // For a placed order without error, mode 1 keeps the dialog hidden and mode 2 shows it
        // only once the order is terminated. Unplaced or failed orders are shown in both modes.
        // For example, a placed order with no error that is still working in mode 2 returns here.
        if (placed && !order.isOrderError() && (broker.orderinfodisplaymode==1 || (broker.orderinfodisplaymode==2 && !order.isOrderTerminate()))) return;
        setTitle(placed?TextsManager.getString("order.orderstatusframetitle"):TextsManager.getString("order.ordererrorframetitle"));
        accountTitle.setVisible(broker.accountchoice);
        accountValue.setVisible(broker.accountchoice);
        // Without an instrument contract, the payment rows keep whatever visibility they had
        // before.
        if (order.getPosition().instrument!=null && order.getPosition().instrument.contract!=null) {
            paymentTitle.setVisible(order.getPosition() instanceof DelayedPosition);
            paymentValue.setVisible(order.getPosition() instanceof DelayedPosition);
        }
        idTitle.setVisible(placed);
        idValue.setVisible(placed);
        dateTitle.setVisible(placed);
        dateValue.setVisible(placed);
        statusTitle.setVisible(placed);
        statusValue.setVisible(placed);
        // An original price of 0 counts as absent. The invoice and margin rows appear only when
        // the order carries amount or margin data.
        averagePriceTitle.setVisible(placed && order.getOriginalprice() != 0);
        averagePriceValue.setVisible(placed && order.getOriginalprice() != 0);
        invoiceTitle.setVisible(placed && order.getData("amount")!=null);
        amountValue.setVisible(placed && order.getData("amount")!=null);
        marginTitle.setVisible(placed && order.getData("margin")!=null);
        marginValue.setVisible(placed && order.getData("margin")!=null);
        brokerValue.setText(broker.name);
        // If the isin is a key in linkedStocks, the code and name come from the instrument that
        // findMatching returns rather than from the order's own instrument.
        Instrument2 instrument = order.getPosition().instrument;
        if (mainFrame.linkedStocks.containsKey(order.getPosition().instrument.isin)) {
            ScheduledLabel srdStock = (ScheduledLabel) mainFrame.linkedStocks.get(order.getPosition().instrument.isin);
            instrument = srdStock.findMatching(mainFrame.linkedStocks) ;
        }
        codeListValue.setText(instrument.code);
        stockValue.setText(instrument.name);
        accountValue.setText(order.getPosition().account.name);
        paymentValue.setText((!(order.getPosition() instanceof DelayedPosition))?TextsManager.getString("order.cashpaymenttitle"):TextsManager.getString("order.delayedpaymenttitle"));
        // Shows the full volume when nothing or everything is done, otherwise done over total,
        // both as absolute values. For example, 30 done of 100 shows the two formatted numbers as
        // 30/100.
        if (order.getDoneQuantity() == 0 || order.getDoneQuantity() == order.getVolume())
            quantityValue.setText(NumberFormatter.formatValue(Math.abs(order.getVolume()),-1,false,false,false));
        else
            quantityValue.setText(NumberFormatter.formatValue(Math.abs(order.getDoneQuantity()),-1,false,false,false)+"/"+NumberFormatter.formatValue(Math.abs(order.getVolume()),-1,false,false,false));
        buySellValue.setText(order.isBuy()?TextsManager.getString("common.buytitle"):TextsManager.getString("common.selltitle"));
        buySellValue.setForeground((order.isBuy()?GridTable.BORDER_COLOR:GridTable.GRID_LINE_COLOR));
        statusText=order.getStringFromType();
        // STP appends the stop price, LIM the limit price, and STPLIM the stop then the limit,
        // each with the instrument's decimals. Any other type shows only its text.
        if (order.getType().equals("STP"))
            statusText=statusText+" "+NumberFormatter.formatValue(order.getStop(),order.getPosition().instrument.decimals,true,false,false);
        else if (order.getType().equals("LIM"))
            statusText=statusText+" "+NumberFormatter.formatValue(order.getLimit(),order.getPosition().instrument.decimals,true,false,false);
        else if (order.getType().equals("STPLIM"))
            statusText=statusText+" "+NumberFormatter.formatValue(order.getStop(),order.getPosition().instrument.decimals,true,false,false)+" "+NumberFormatter.formatValue(order.getLimit(),order.getPosition().instrument.decimals,true,false,false);
        orderTypeValue.setText(statusText);
        // A timed validity shows its date. Otherwise a label identical to EOD, compared with ==,
        // gives the current-day text, and any other label gives the no-limit text.
        if (order.getValidity() instanceof TimedValue)
            validityValue.setText(DateUtils.format(((TimedValue)order.getValidity()).getTime(),3));
        else {
            if (order.getValidity().getLabel()=="EOD")
                validityValue.setText(TextsManager.getString("order.currentdaytitle"));
            else
                validityValue.setText(TextsManager.getString("order.nolimittitle"));
        }
        if (placed) {
            idValue.setText(order.getId());
            // A date of 0 stands for no date and leaves the field blank.
            if (order.getDate()==0)
                dateValue.setText("");
            else
                dateValue.setText(DateUtils.format(order.getDate(),0));
            statusValue.setText(order.getStringFromStatus());
            // Amount and margin data are cast to Number, so they must be numeric when present.
            if (order.getData("amount")!=null)
                amountValue.setText(NumberFormatter.formatValue(((Number)order.getData("amount")).floatValue(),-1,false,false,false));
            if (order.getOriginalprice()!=0)
                averagePriceValue.setText(NumberFormatter.formatValue(order.getOriginalprice(),order.getPosition().instrument.decimals,true,false,false));
            if (order.getData("margin")!=null)
                marginValue.setText(NumberFormatter.formatValue(((Number)order.getData("margin")).floatValue(),-1,false,false,false));
        }
        // An unplaced order gets the localized error message and a colon in front of the reason.
        // The pane is hidden when the reason is null or empty.
        reasonArea.setText((placed?"":TextsManager.getString("order.ordererrormessage")+":\n")+order.getReasonText());
        reasonScroll.setVisible(order.getReasonText()!=null && order.getReasonText().length()>0);
        // Emptied each time so that repeated refreshes do not stack logos; it stays empty when the
        // broker has no image.
        brokerImagePanel.removeAll();
        if (broker.image!=null) {
            imagePanel=new ImageComponent(broker.image);
            brokerImagePanel.add(imagePanel);
        }
        validate();
        // Packing after the row visibility is set sizes the dialog to the visible rows, and
        // positionWindow uses that size to centre it.
        pack();
        // A dialog that is already showing keeps its place when refreshed.
        if (!isShowing())
            positionWindow();
        setVisible(true);
    }
    // Staggers the window so it does not cover another visible order window at the same spot
    private void positionWindow() {
        // With no registered windows, lastLocation is left as it was.
        if (mainFrame.orderWindows.size()>0) {
            lastLocation=null;
            // Tries up to 11 spots around the screen centre. For i from 0 to 5 the spot shifts
            // right and down by 50 and 20 pixels per step; for i from 6 to 10 it shifts left and
            // up, so i=7 gives -100 and -40. The first spot with no showing window exactly on it
            // is kept. If every spot is taken, lastLocation keeps the last one, with offsets -250
            // and -100.
            for (int i=0;i<11;i++) {
                lastLocation=new Point(((mainFrame.screenInfo.screenSize.width-getSize().width)/2)+(i>5?(50*(5-i)):50*i),((mainFrame.screenInfo.screenSize.height-getSize().height)/2)+(i>5?(20*(5-i)):20*i));
                boolean completeFlag=false;
                for (int j=0;j<mainFrame.orderWindows.size() && !completeFlag;j++) {
                    OrderDetailsWindow w=(OrderDetailsWindow)mainFrame.orderWindows.get(j);
                    // Only exact matches count as taken. The isShowing test comes first because
                    // getLocationOnScreen fails on a component that is not showing.
                    if (w.isShowing() && w.getLocationOnScreen().x==lastLocation.x && w.getLocationOnScreen().y==lastLocation.y)
                        completeFlag=true;
                }
                if (!completeFlag)
                    break;
            }
        }
    }
    /**
     * Unregisters before the superclass close, so positionWindow no longer counts this window.
     */
    public final void onClose() {
        mainFrame.orderWindows.remove(this);
        super.onClose();
    }
}
