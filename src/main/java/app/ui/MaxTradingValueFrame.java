/*
 * Lets the user pick a broker and view or enter its maximum value per order and maximum lots for
 * futures. loadBrokers fills the combo and, in the same order, the brokerIds list, so a combo
 * index is also an index into brokerIds. The id found there is the key for looking up the Broker
 * in mainFrame.brokersByName. Choosing a broker in the combo and showing the dialog both refresh
 * the broker image, the currency in the value label and the two fields from that Broker. OK reads
 * both fields and passes them to the broker, while Cancel only hides the dialog.
 */
package app.ui;

import General.Broker;
import General.TextsManager;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * This class displays the maximum trading values of a broker.
 */
public final class MaxTradingValueFrame extends ManagedDialog implements ActionListener {
    // Properties
    private JTextField minValueField; // field of maximum value for trading
    private JTextField maxLotsField;  // field of maximum number of lot for trading
    private SelectableComboBox brokerCombo;  // brokers combo
    /**
     * Parallel to the combo entries: entry i holds the id of the broker shown at combo index i.
     */
    private ListStack brokerIds; // list of broker IDs
    private JLabel brokerLabel; // broker label
    private JLabel valueLabel; // label of max value for trading
    private JPanel brokerImagePanel;
    JPanel brokerPanel;

    // Constructor
    public MaxTradingValueFrame(final ChartController fr) {
        super(fr, fr.frame, true, true);
        setResizable(false);
        brokerIds = new ListStack();

        setTitle(TextsManager.getString("order.maxtradingvalueframetitle"));

        // Explain label
        JLabel bandLabel = new JLabel(TextsManager.getString("order.maxvalueexplaintitle"));

        // Max value for trading
        valueLabel = new JLabel(TextsManager.getString("order.maxvalueforinstrumentstitle") + " :");

        // Filled from the broker's maxvaluesfororder and read back into min when OK is pressed.
        minValueField = new ThemedTextField(10);
        final JPanel instrumentPanel = new JPanel(new BorderLayout());
        // Each row puts its label at the left edge and its field at the right edge.
        instrumentPanel.add("West", valueLabel);
        instrumentPanel.add("East", minValueField);

        // max number of lots
        final JLabel lotLabel = new JLabel(TextsManager.getString("order.maxlotsforfuturestitle") + " :");

        maxLotsField = new ThemedTextField(10);
        final JPanel lotPanel = new JPanel(new BorderLayout());
        lotPanel.add("West", lotLabel);
        lotPanel.add("East", maxLotsField);

        // Two rows: the value row sits above the lots row.
        final JPanel maxPanel = new JPanel(new GridLayout(2, 1));
        maxPanel.add(instrumentPanel);
        maxPanel.add(lotPanel);

        // broker selection
        brokerLabel = new JLabel(TextsManager.getString("order.brokertitle") + " :");

        // The same command string is matched in actionPerformed to reload the selected broker's
        // values.
        brokerCombo = new SelectableComboBox("MODEITEMBROKERS");

        brokerCombo.addActionListener(this);

        final ImageButton clickOk = new ImageButton(TextsManager.getString("common.oktitle"), mainFrame);
        clickOk.setActionCommand("MODEACTIONOK");
        clickOk.addActionListener(this);

        final ImageButton clickCancel = new ImageButton(TextsManager.getString("common.canceltitle"), mainFrame);
        clickCancel.setActionCommand("MODEACTIONCANCEL");
        clickCancel.addActionListener(this);

        final JPanel controlPanel = new JPanel();
        controlPanel.add(clickOk);
        controlPanel.add(clickCancel);

        // broker selection panel
        brokerPanel = new JPanel();
        brokerPanel.add(brokerLabel);
        brokerPanel.add(brokerCombo);

        // broker image panel
        brokerImagePanel = new JPanel();

        // general panel
        final GridBagLayout gbp = new GridBagLayout();
        final GridBagConstraints gbcp = new GridBagConstraints();
        final JPanel mainPanel = new JPanel();
        mainPanel.setLayout(gbp);

        // Adjust the constraints
        gbcp.fill = GridBagConstraints.NONE;
        gbcp.weightx = 1.0;
        gbcp.weighty = 0.0;
        // Each of the four components ends its own row and all share the same insets. They stack
        // as broker image, broker selector, explanation text, then the two input rows.
        gbcp.gridwidth = GridBagConstraints.REMAINDER;
        gbcp.insets = new Insets(2, 5, 2, 5);
        gbp.setConstraints(brokerImagePanel, gbcp);
        gbp.setConstraints(brokerPanel, gbcp);
        gbp.setConstraints(bandLabel, gbcp);
        gbp.setConstraints(maxPanel, gbcp);

        mainPanel.add(brokerImagePanel);
        mainPanel.add(brokerPanel);
        mainPanel.add(bandLabel);
        mainPanel.add(maxPanel);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add("Center", mainPanel);
        getContentPane().add("South", controlPanel);
    }

    /**
     * Set the frame visible
     *
     * @param flag boolean
     */
    public void setVisible(final boolean flag) {
        if (flag) {
            // With no selection there is no broker to show, so only the pack below runs.
            if (brokerCombo.getSelectedIndex() != -1) {
                final Broker b = (Broker) mainFrame.brokersByName.get(brokerIds.get(brokerCombo.getSelectedIndex()));
                brokerImagePanel.removeAll();
                brokerImagePanel.add(new ImageComponent(b.image));
                valueLabel.setText(TextsManager.getString("order.maxvalueforinstrumentstitle") + "(" + b.defaultcurrency + "):");

                minValueField.setText(NumberFormatter.formatValue(b.maxvaluesfororder, -1, false, false, true));
                maxLotsField.setText(NumberFormatter.formatValue(b.maxlotforfutures, -1, false, false, true));
                validate();
            }

            // The image and label text may have changed, so packing here resizes the dialog to fit
            // them before it appears.
            this.pack();
        }

        // Hiding skips the refresh and goes straight to the superclass.
        super.setVisible(flag);
    }

    /**
     * This method is called for the form initialization : it loads the list of brokers.
     */
    public void loadBrokers() {
        // brokers
        Broker b;
        final Enumeration en2 = mainFrame.brokersByName.elements();
        while (en2.hasMoreElements()) {
            b = (Broker) en2.nextElement();
            // The id and the combo entry are appended together so their indices stay aligned. A
            // second call appends the brokers again after the existing entries.
            brokerIds.add(b.id);
            brokerCombo.addItemEntry(new IndicatorCell(new JLabel(b.name)));
        }
        brokerCombo.setSelectedIndex(0);
    }

        /**
         * Called when an action is performed
         *
         * @param e ActionEvent
         */
        public void actionPerformed(final ActionEvent e) {
            if (e.getActionCommand().equals("MODEACTIONOK")) {
                final Broker b = (Broker) mainFrame.brokersByName.get(brokerIds.get(brokerCombo.getSelectedIndex()));
                // When the broker is found but not push-opened, its broker frame is shown and the
                // fields are neither read nor sent.
                if (b != null && !b.isPushOpened()) {
                    b.getGuiManager().getBrokerFrame().setVisible(true);
                    return;
                }
                // One-element arrays let readNumber hand back the parsed number through element 0.
                final double[] min = new double[1];
                final int[] max = new int[1];
                // The && chain reads the lots field only if the value field parsed. It sends the
                // values only if both fields parsed and a broker was found. The value is narrowed
                // from double to float on the way.
                if (ChartController.readNumber(min, mainFrame, minValueField, false, false, TextsManager.getString("order.maxvalueforinstrumentstitle")) &&
                        ChartController.readNumber(max, mainFrame, maxLotsField, false, false, TextsManager.getString("order.maxlotsforfuturestitle")) && b != null) {
                    b.logMaxTradingValues((float) min[0], max[0]);
                }
            }

            // OK matches neither branch below, so the dialog stays open after the values are sent.
            if (e.getActionCommand().equals("MODEACTIONCANCEL")) {
                this.setVisible(false);
            } else if (e.getActionCommand().equals("MODEITEMBROKERS")) {
                // This is the same refresh as in setVisible but without pack, so the dialog keeps
                // its current size.
                final Broker b = (Broker) mainFrame.brokersByName.get(brokerIds.get(brokerCombo.getSelectedIndex()));
                brokerImagePanel.removeAll();
                brokerImagePanel.add(new ImageComponent(b.image));
                valueLabel.setText(TextsManager.getString("order.maxvalueforinstrumentstitle") + "(" + b.defaultcurrency + "):");

                minValueField.setText(NumberFormatter.formatValue(b.maxvaluesfororder, -1, false, false, true));
                maxLotsField.setText(NumberFormatter.formatValue(b.maxlotforfutures, -1, false, false, true));
                validate();
            }
        }
    }
