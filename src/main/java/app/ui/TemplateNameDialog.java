/*
 * Modal prompt for the name of a new order template. OK, or Enter in the text field, builds a
 * MarketOrder with that name, adds it through DefinedOrdersFrame's static addOrder and then the
 * frame's own addOrder, and hides the dialog; Cancel only hides it. An IllegalArgumentException
 * raised while naming or adding is logged as a warning, and the dialog closes anyway.
 */
package app.ui;

import General.TextsManager;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

final public class TemplateNameDialog extends ManagedDialog implements ActionListener, KeyListener {
    /**
     * Template frame that receives each new order.
     */
    private final DefinedOrdersFrame templates;
    ThemedTextField inputField;

    public TemplateNameDialog(DefinedOrdersFrame templates,
                      ChartController mainframe,
                      JFrame frame) {
        super(mainframe, frame, true, true);
        this.templates = templates;
        setResizable(false);
        setTitle(TextsManager.getString("order.orderlabeltitle"));
        getContentPane().setLayout(new BorderLayout());
        addWindowListener(new DialogFocusAdapter(this));
        JButton okButton, cancelButton;
        // Uses the inherited mainFrame field, not the mainframe parameter.
        okButton = new ImageButton(TextsManager.getString("common.oktitle"), mainFrame);
        okButton.setActionCommand("MODEACTIONOK");
        okButton.addActionListener(this);
        cancelButton = new ImageButton(TextsManager.getString("common.canceltitle"), mainFrame);
        cancelButton.setActionCommand("MODEACTIONCANCEL");
        cancelButton.addActionListener(this);
        inputField = new ThemedTextField(15);
        inputField.addKeyListener(this);

        JLabel label = new JLabel(TextsManager.getString("order.newtemplatename"));
        label.setHorizontalAlignment(SwingConstants.CENTER);
        GridBagLayout l = new GridBagLayout();
        GridBagLayout l1 = new GridBagLayout();

        GridBagConstraints con;
        con = new GridBagConstraints();
        con.fill = GridBagConstraints.NONE;
        con.weightx = 1.0D;
        con.weighty = 0.0D;
        con.insets = new Insets(10, 10, 10, 10);
        // okButton takes width 1 and cancelButton REMAINDER, so both sit on one row; in the other
        // layout, REMAINDER gives the input field a row of its own.
        con.gridwidth = 1;
        l.setConstraints(okButton, con);
        con.gridwidth = GridBagConstraints.REMAINDER;
        l1.setConstraints(inputField, con);
        l.setConstraints(cancelButton, con);

        con.fill = GridBagConstraints.HORIZONTAL;
        con.insets = new Insets(10, 10, 0, 10);
        // The label's constraints are set last, but it is added first, so it appears above the
        // field; HORIZONTAL fill lets its centered text span the panel.
        l1.setConstraints(label, con);

        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(l1);
        mainPanel.add(label);
        mainPanel.add(inputField);

        JPanel buttonsPanel = new JPanel();
        buttonsPanel.setLayout(l);
        buttonsPanel.add(okButton);
        buttonsPanel.add(cancelButton);
        getContentPane().add("Center", mainPanel);
        getContentPane().add("South", buttonsPanel);
        validate();
    }

    public final void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals("MODEACTIONOK")) {
            saveTemplate();
            // Hides even when saving failed, since saveTemplate catches the exception itself.
            setVisible(false);
        } else if (e.getActionCommand().equals("MODEACTIONCANCEL"))
            setVisible(false);
    }

    private void saveTemplate() {
        try {
            // The field text is used as it is; nothing here rejects an empty name.
            String orderName = inputField.getText();

            MarketOrder order = new MarketOrder();
            order.setName(orderName);
            // Added statically first, then to the frame; an exception in the static call skips the
            // frame call.
            DefinedOrdersFrame.addOrder(templates,order);
            templates.addOrder(order);
        } catch (IllegalArgumentException e1) {
            ErrorLog.logWarning( DefinedOrdersFrame.getLogger(), e1);
        }
    }

    public final void keyPressed(KeyEvent e) {
    }

    public final void keyReleased(KeyEvent e) {
    }

    /**
     * Only the field has this listener, so Enter typed there acts like OK; other keys do nothing.
     */
    public final void keyTyped(KeyEvent e) {
        // check for ENTER key
        if (e.getKeyChar() == '\n') {
            saveTemplate();
            // close the window
            setVisible(false);
        }
    }
}
