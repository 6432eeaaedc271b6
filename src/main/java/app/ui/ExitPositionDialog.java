/*
 * A modal choice shown by open for one instrument. The three buttons share this dialog as their
 * ActionListener and are told apart by action command. Exit hands the stored instrument to the
 * listener's process, cancelling orders calls its refresh, and cancel only hides the dialog.
 */
package app.ui;

import General.TextsManager;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Asks what to do with the position on an instrument: close it, cancel its pending orders, or
 * nothing. The choice goes to the listener.
 */
public final class ExitPositionDialog extends ManagedDialog implements ActionListener {
    private final Refreshable listener;
    private final JLabel messageLabel = new JLabel();
    /**
     * Set by open and read when a button is pressed, so open must run before any action arrives.
     */
    private Instrument2 instrument;

    public ExitPositionDialog(ChartController app, Frame frame, Refreshable listener) {
        super(app, frame, true, true);
        this.listener = listener;
        setTitle(TextsManager.getString("order.closepositiontitle"));
        ImageButton exitButton = new ImageButton(TextsManager.getString("order.closepositiontitle"), app);
        // The action commands, not the button objects, decide the branch in actionPerformed.
        exitButton.setActionCommand("MODEACTIONEXIT");
        exitButton.addActionListener(this);
        ImageButton cancelOrdersButton = new ImageButton(TextsManager.getString("order.cancelcurrentorderstitle"), app);
        cancelOrdersButton.setActionCommand("MODEACTIONCANCELORDERS");
        cancelOrdersButton.addActionListener(this);
        ImageButton closeButton = new ImageButton(TextsManager.getString("common.canceltitle"), app);
        closeButton.setActionCommand("MODEACTIONCANCEL");
        closeButton.addActionListener(this);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 2));
        buttons.add(exitButton);
        buttons.add(cancelOrdersButton);
        buttons.add(closeButton);
        messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
        getContentPane().add("Center", messageLabel);
        getContentPane().add("South", buttons);
    }

    /** Shows the dialog for the instrument's position. */
    public final void open(Instrument2 instrument) {
        this.instrument = instrument;
        messageLabel.setText(TextsManager.getString("order.closepositionmessage") + " " + instrument.name);
        // Packed on every opening, because the message length changes with the instrument name.
        pack();
        setLocationRelativeTo(getOwner());
        setVisible(true);
    }

    public final void actionPerformed(ActionEvent e) {
        // Hidden first for every button, so the cancel command needs no branch of its own.
        setVisible(false);
        if ("MODEACTIONEXIT".equals(e.getActionCommand()))
            listener.process(instrument);
        else if ("MODEACTIONCANCELORDERS".equals(e.getActionCommand()))
            listener.refresh();
    }
}
