/*
 * Window reporting one backtest trade, built from the BacktestPanel given to the constructor. It
 * shows the stock name, strategy name, date, price, direction and quantity of the panel's last
 * trade as stacked rows above an OK button. setVisible tints every panel by trade direction just
 * before showing, and the OK button hides and disposes the window.
 */
package app.ui;

import General.TextsManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

// ferestra cu alerta de fill
public final class BacktestAlertFrame extends ManagedWindow implements ActionListener {
    /**
     * Holds every value shown; it is read in the constructor for the labels and again in
     * setVisible for the colour.
     */
    private BacktestPanel alert;
    private JPanel        mainPanel;
    private JPanel        buttonPanel;
    /**
     * Kept as fields, like mainPanel and buttonPanel, so that setVisible can recolour them.
     */
    private JPanel        stockPanel;
    private JPanel        typePanel;

    public BacktestAlertFrame(final ChartController context,
                              final BacktestPanel an) {
        super(context, false);
        this.setResizable(false);
        this.alert = an;
        this.getContentPane().setLayout(new BorderLayout());
        this.setTitle(TextsManager.getString("alerts.alerttriggerframetitle"));

        final GridBagLayout gb;
        final GridBagConstraints c;

        gb = new GridBagLayout();
        c = new GridBagConstraints();

        this.mainPanel = new JPanel(gb);
        this.buttonPanel = new JPanel();

        final JLabel t1;
        final JLabel t2;

        t1 = new JLabel(TextsManager.getString("backtest.backtestonstocktitle") + " ");
        t2 = new JLabel(this.alert.dataModel.mainStock.name);
        this.applyFontSize(t2, 6);
        this.stockPanel = new JPanel();
        this.stockPanel.add(t1);
        this.stockPanel.add(t2);

        final JLabel t3;

        t3 = new JLabel(TextsManager.getString("common.periodtitle") +
                ": " + this.alert.strategy.name);

        final JLabel t4;
        String cad;

        // The date part is the day, month name and year of the trade time.
        cad = DateUtils.getDay(this.alert.lastTrade.time) + " " +
                DateUtils.formatMonthName(this.alert.lastTrade.time) + " " + DateUtils.formatYear(
                this.alert.lastTrade.time);
        // A time whose last six decimal digits are zero, such as an exact multiple of 1000000, is
        // shown as a date only; any other value also gets hour:minute:second.
        if ((this.alert.lastTrade.time % 1000000) != 0) {
            cad = cad + " " + DateUtils.getHour(this.alert.lastTrade.time) + ":" +
                    DateUtils.formatMinute(this.alert.lastTrade.time) + ":" +
                    DateUtils.formatSecond(this.alert.lastTrade.time);
        }
        t4 = new JLabel(TextsManager.getString("common.datetitle") + ": " + cad);

        final JLabel t5;

        t5 = new JLabel(TextsManager.getString("common.pricetitle") + ": " +
                NumberFormatter.formatValue(this.alert.lastTrade.price,
                        this.alert.dataModel.mainStock.decimals, true, false, false));

        final JLabel t6;

        // A negative size is labelled as a sell and a zero or positive size as a buy, followed by
        // the trade's title in brackets.
        t6 = new JLabel(((this.alert.lastTrade.size < 0) ? TextsManager.getString(
                "common.selltitle") : TextsManager.getString("common.buytitle")) + " (" +
                this.alert.lastTrade.getTitle() + ")");
        this.applyFontSize(t6, 6);

        final JLabel typeTitle;

        typeTitle = new JLabel(TextsManager.getString("alerts.alerttypetitle") + ": ");
        this.typePanel = new JPanel();
        this.typePanel.add(typeTitle);
        this.typePanel.add(t6);

        final JLabel t7;

        // The quantity keeps its sign, so a sell shows a negative number.
        t7 = new JLabel(TextsManager.getString("common.quantitytitle") + ": " +
                String.valueOf(this.alert.lastTrade.size));

        final JButton okButton;

        // One constraints object serves every row, because GridBagLayout.setConstraints stores a
        // copy; REMAINDER puts each component on its own row in the order added.
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.0d;
        c.weighty = 1.0d;
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.insets = new Insets(2, 2, 5, 2);
        gb.setConstraints(this.stockPanel, c);
        gb.setConstraints(t3, c);
        gb.setConstraints(t4, c);
        gb.setConstraints(t5, c);
        gb.setConstraints(this.typePanel, c);
        gb.setConstraints(t7, c);
        this.mainPanel.add(this.stockPanel);
        this.mainPanel.add(t3);
        this.mainPanel.add(t4);
        this.mainPanel.add(t5);
        this.mainPanel.add(this.typePanel);
        this.mainPanel.add(t7);

        okButton = new ImageButton(TextsManager.getString("common.oktitle"),
                this.context);
        // Must match the string compared in actionPerformed, or the button will not close the
        // window.
        okButton.setActionCommand("MODEACTIONBACKTESTOK");
        okButton.addActionListener(this);
        this.buttonPanel.add(okButton);
        this.getContentPane().add("Center", this.mainPanel);
        this.getContentPane().add("South", this.buttonPanel);
        this.validate();
    }

    /**
     * The colour is chosen on each show: a positive size uses BORDER_COLOR and a zero or negative
     * size uses GRID_LINE_COLOR. It is applied to the content pane and all four panels so that no
     * default background shows through.
     */
    public final void setVisible(final boolean newVisible) {
        if (newVisible) {
            final Color cl;

            if (this.alert.lastTrade.size > 0) {
                cl = GridTable.BORDER_COLOR;
            } else {
                cl = GridTable.GRID_LINE_COLOR;
            }

            this.getContentPane().setBackground(cl);
            this.mainPanel.setBackground(cl);
            this.buttonPanel.setBackground(cl);
            this.typePanel.setBackground(cl);
            this.stockPanel.setBackground(cl);
        }
        super.setVisible(newVisible);
    }

    /**
     * Hides and releases the window; other action commands are ignored.
     */
    public final void actionPerformed(final ActionEvent e) {
        if (e.getActionCommand().equals("MODEACTIONBACKTESTOK")) {
            this.setVisible(false);
            this.dispose();
        }
    }
}
