/*
 * Options dialog where the user picks, per broker, how order information is displayed (mode 0 all
 * orders, 1 none, 2 final states only) and whether order sounds play. loadBrokers fills the broker
 * combo and the brokerIds list in the same order, so a combo index maps to a broker id and then to
 * a Broker in mainFrame.brokersByName. Selecting a broker, or showing the dialog, copies that
 * broker's image and stored mode into the panel. OK saves the chosen mode through the broker, but
 * modes 1 and 2 first need agreement in a separate warning dialog; the sound checkbox writes to
 * mainFrame at once.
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
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public final class OrderInfoDialog extends ManagedDialog implements ActionListener, ItemListener
{
    private JRadioButton allOrdersRadio;

    private JRadioButton noOrdersRadio;

    private JRadioButton finalStateRadio;

    private SelectableComboBox brokerCombo;

    /**
     * Broker ids in combo order; index i here belongs to combo entry i, which every lookup relies
     * on.
     */
    private ListStack brokerIds;

    private JLabel brokerLabel;

    public JPanel brokerPanel;

    public JCheckBox soundCheckBox;

    private JPanel brokerImagePanel;

    /**
     * Confirmation dialog shown before saving a mode that hides order information; its two buttons
     * report back to this dialog's actionPerformed.
     */
    private ManagedDialog warningDialog;

    public OrderInfoDialog(ChartController dataModel)
    {
        super(dataModel, dataModel.frame, true, true);

        setResizable(false);
        brokerIds = new ListStack();

        // mainFrame is read right after super returns, so the base constructor must already have
        // set it.
        warningDialog = new ManagedDialog(mainFrame, mainFrame.frame, true, true);
        {
            warningDialog.setResizable(false);
            warningDialog.setTitle(TextsManager.getString("common.warningtitle"));
            warningDialog.getContentPane().setLayout(new BorderLayout());

            JButton okButton = new ImageButton(TextsManager.getString("order.iagreetitle"), mainFrame);
            okButton.setActionCommand("MODEACTIONUSEROK");
            okButton.addActionListener(this);

            JButton cancelButton = new ImageButton(TextsManager.getString("order.irefusetitle"), mainFrame);
            cancelButton.setActionCommand("MODEACTIONUSERCANCEL");
            cancelButton.addActionListener(this);

            JTextArea messageArea = new JTextArea( "", 8, 40 );
            messageArea.setLineWrap( true );
            messageArea.setWrapStyleWord( true );

            JScrollPane scrollPane = new JScrollPane( messageArea );

            messageArea.setEditable( false );
            // Widens the text area from the 40 columns given above to 50 before its text is set.
            messageArea.setColumns(50);
            messageArea.setText(TextsManager.getString("order.orderswithoutinfowarningmessage"));


            GridBagLayout layout1 = new GridBagLayout();
            GridBagLayout layout2 = new GridBagLayout();

            GridBagConstraints constraints = new GridBagConstraints();

            constraints.fill = GridBagConstraints.NONE;
            constraints.weightx = 1.0d;
            constraints.weighty = 0.0d;
            constraints.insets = new Insets(10, 10, 10, 10);

            // okButton takes one cell and cancelButton ends the row, so both sit side by side in
            // panel1.
            constraints.gridwidth = 1;
            layout1.setConstraints(okButton, constraints);
            constraints.gridwidth = GridBagConstraints.REMAINDER;
            layout1.setConstraints(cancelButton, constraints);

            constraints.fill = GridBagConstraints.HORIZONTAL;
            constraints.insets = new Insets(10, 10, 0, 10);
            layout2.setConstraints(scrollPane, constraints);

            JPanel panel2 = new JPanel();
            panel2.setLayout(layout2);
            panel2.add( scrollPane );

            JPanel panel1 = new JPanel();
            panel1.setLayout(layout1);
            panel1.add(okButton);
            panel1.add(cancelButton);

            warningDialog.getContentPane().add("Center", panel2);
            warningDialog.getContentPane().add("South", panel1);
            warningDialog.validate();
        }


        setTitle(TextsManager.getString("order.orderinfooptionsframetitle"));

        //option controls (radio buttons, sound selector)
        ButtonGroup infoDisplayModeGroup = new ButtonGroup();
        // All three start unselected; until a broker's mode is applied, no radio is selected.
        allOrdersRadio = new JRadioButton(" "+TextsManager.getString("order.allordersinfotitle"), false);
        infoDisplayModeGroup.add(allOrdersRadio);

        noOrdersRadio = new JRadioButton(" "+TextsManager.getString("order.noordersinfotitle"), false);
        infoDisplayModeGroup.add(noOrdersRadio);

        finalStateRadio = new JRadioButton(" "+TextsManager.getString("order.finalstateordersinfotitle"), false);
        infoDisplayModeGroup.add(finalStateRadio);

        // Listed as all, final state, then none, which differs from both the order of creation and
        // the mode numbers.
        JPanel radioPanel = new JPanel(new GridLayout(0, 1));
        radioPanel.add(allOrdersRadio);
        radioPanel.add(finalStateRadio);
        radioPanel.add(noOrdersRadio);


        // Starts from the current global sound setting; toggling it changes mainFrame.soundEnabled
        // right away, even if the dialog is then cancelled.
        soundCheckBox = new JCheckBox(" "+TextsManager.getString("order.ordersoundtitle"), mainFrame.soundEnabled);
        soundCheckBox.addItemListener(this);

        JButton soundButton = new ImageButton(TextsManager.getString("order.ordersoundbuttontitle"), mainFrame);
        soundButton.setActionCommand("MODEACTIONSOUNDCHOICE");
        soundButton.addActionListener(this);

        JPanel soundPanel = new JPanel();

        soundPanel.add(soundCheckBox);
        soundPanel.add(soundButton);

        //broker selection
        brokerLabel = new JLabel(TextsManager.getString("order.brokertitle")+" :");

        brokerCombo = new SelectableComboBox("MODEITEMBROKERS");
        brokerCombo.addActionListener(this);

        //bottom panel
        JButton okButton = new ImageButton(TextsManager.getString("common.oktitle"), mainFrame);
        okButton.setActionCommand("MODEACTIONOK");
        okButton.addActionListener(this);

        JButton cancelButton = new ImageButton(TextsManager.getString("common.canceltitle"), mainFrame);
        cancelButton.setActionCommand("MODEACTIONCANCEL");
        cancelButton.addActionListener(this);

        JPanel buttonPanel = new JPanel();
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);

        brokerPanel = new JPanel();
        brokerPanel.add(brokerLabel);
        brokerPanel.add(brokerCombo);

        brokerImagePanel = new JPanel();



        JPanel panel = new JPanel();

        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();

        panel.setLayout(layout);

        constraints.fill = GridBagConstraints.NONE;
        constraints.weightx = 1.0d;
        constraints.weighty = 0.0d;
        // REMAINDER puts each of the four panels on its own row, stacked top to bottom in the
        // order they are added.
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.insets = new Insets(2, 5, 2, 5);

        layout.setConstraints(brokerImagePanel, constraints);
        layout.setConstraints(brokerPanel, constraints);
        layout.setConstraints(radioPanel, constraints);
        layout.setConstraints(soundPanel, constraints);

        panel.add(brokerImagePanel);
        panel.add(brokerPanel);
        panel.add(radioPanel);
        panel.add(soundPanel);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add("Center", panel);
        getContentPane().add("South", buttonPanel);
    }

    public final void setVisible (boolean show)
    {
        if (show)
        {
            // With no selected broker only pack runs, so the image and radios keep whatever was
            // shown before.
            if (brokerCombo.getSelectedIndex() != -1)
            {
                Broker broker = ((Broker)mainFrame.brokersByName.get(brokerIds.get(brokerCombo.getSelectedIndex())));
                brokerImagePanel.removeAll();
                brokerImagePanel.add(new ImageComponent(broker.image));

                // The radios share a ButtonGroup, so the one set to true becomes the single
                // selection; a stored mode other than 0, 1 or 2 leaves the previous choice.
                allOrdersRadio.setSelected(broker.orderinfodisplaymode == 0);
                noOrdersRadio.setSelected(broker.orderinfodisplaymode == 1);
                finalStateRadio.setSelected(broker.orderinfodisplaymode == 2);
                validate();
            }

            pack();
        }


        super.setVisible(show);
    }

    /**
     * Appends every broker of mainFrame.brokersByName to both lists in one pass; neither list is
     * cleared, so calling it again adds the brokers a second time.
     */
    public final void loadBrokers()
    {
        for (Enumeration en = mainFrame.brokersByName.elements(); en.hasMoreElements(); )
            {
                Broker broker = (Broker)en.nextElement();
                brokerIds.add(broker.id);
                brokerCombo.addItemEntry(new IndicatorCell(new JLabel(broker.name)));
            }

        // Selects the first broker so the combo has a selection before the dialog is first shown.
        brokerCombo.setSelectedIndex(0);
    }

    /**
     * Looks up the selected broker and saves the mode read from the radios; when neither of the
     * first two is selected, including when none is, mode 2 is saved.
     */
    private void saveDisplayMode()
    {
        Broker broker;

        if ((broker = (Broker)mainFrame.brokersByName.get(brokerIds.get(brokerCombo.getSelectedIndex()))) != null)
        {
            int displayMode;

            if (allOrdersRadio.isSelected())
                displayMode = 0;
            else if (noOrdersRadio.isSelected())
                displayMode = 1;
            else
                displayMode = 2;

            // Stores the mode through the broker itself; this dialog keeps no copy.
            broker.logOrderInfoMode(displayMode);
        }
    }

    public final void actionPerformed(ActionEvent e)
    {
        if (e.getActionCommand().equals("MODEACTIONOK"))
        {
            Broker broker;

            // When the broker's isPushOpened reports false, its broker frame is shown instead and
            // nothing is saved.
            if ((broker = (Broker)mainFrame.brokersByName.get(brokerIds.get(brokerCombo.getSelectedIndex()))) != null && !broker.isPushOpened())
            {
                broker.getGuiManager().getBrokerFrame().setVisible(true);
            }
            else
            {
                // Modes that hide information wait for the warning dialog's agree button, which
                // saves; refusing closes the warning and saves nothing. This branch never hides
                // the options dialog itself.
                if (noOrdersRadio.isSelected() || finalStateRadio.isSelected())
                    warningDialog.setVisible(true);
                else
                    saveDisplayMode();
            }
        }
        else if (e.getActionCommand().equals("MODEACTIONUSEROK"))
        {
            warningDialog.setVisible(false);
            saveDisplayMode();
        }
        else if (e.getActionCommand().equals("MODEACTIONUSERCANCEL"))
        {
            warningDialog.setVisible(false);
        }
        else if (e.getActionCommand().equals("MODEACTIONCANCEL"))
        {
            // Only hides; a radio change made without OK is not saved, but the sound setting
            // already is.
            setVisible(false);
        }
        else if (e.getActionCommand().equals("MODEITEMBROKERS"))
        {
            // Same refresh as in setVisible, done whenever the combo reports a new selection.
            Broker broker = (Broker)mainFrame.brokersByName.get(brokerIds.get(brokerCombo.getSelectedIndex()));
            brokerImagePanel.removeAll();
            brokerImagePanel.add(new ImageComponent(broker.image));

            allOrdersRadio.setSelected(broker.orderinfodisplaymode == 0);
            noOrdersRadio.setSelected(broker.orderinfodisplaymode == 1);
            finalStateRadio.setSelected(broker.orderinfodisplaymode == 2);
            validate();
        }
        else if (e.getActionCommand().equals("MODEACTIONSOUNDCHOICE"))
            mainFrame.soundDialog.setVisible(true);
    }

    /**
     * Only the sound checkbox is registered here, and its state is copied to the global flag
     * immediately.
     */
    public final void itemStateChanged(ItemEvent e)
    {
        //sound checkbox
        if (e.getSource() == soundCheckBox)
            mainFrame.soundEnabled = soundCheckBox.isSelected();
        }

}
