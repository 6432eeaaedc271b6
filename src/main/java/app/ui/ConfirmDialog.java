/*
 * Asks a yes/no question. confirm resets the answer and shows the dialog, then returns the flag
 * that actionPerformed sets when either button is pressed and the dialog is hidden.
 */
package app.ui;

import General.TextsManager;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Modal yes/no question; confirm shows it and tells whether the user said yes.
 */
public final class ConfirmDialog extends ManagedDialog implements ActionListener {
    private boolean confirmed;

    public ConfirmDialog(ChartController app, String message, String title) {
        super(app, app.frame, true, true);
        setTitle(title);
        ImageButton yesButton = new ImageButton(TextsManager.getString("common.yestitle"), app);
        yesButton.setActionCommand("MODEACTIONOK");
        yesButton.addActionListener(this);
        ImageButton noButton = new ImageButton(TextsManager.getString("common.notitle"), app);
        noButton.setActionCommand("MODEACTIONCANCEL");
        noButton.addActionListener(this);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 2));
        buttons.add(yesButton);
        buttons.add(noButton);
        // Wrapping the message in html lets the label render markup and break long text over
        // lines.
        JLabel label = new JLabel("<html>" + message + "</html>");
        label.setHorizontalAlignment(SwingConstants.CENTER);
        getContentPane().add("Center", label);
        getContentPane().add("South", buttons);
        // No is the default button, so pressing Enter answers no.
        getRootPane().setDefaultButton(noButton);
    }

    /** Blocks until the user answers; true for yes. */
    public final boolean confirm() {
        // Reset before showing, so closing the window without pressing a button, or reusing the
        // dialog, yields false.
        confirmed = false;
        pack();
        setLocationRelativeTo(getOwner());
        setVisible(true);
        return confirmed;
    }

    public final void actionPerformed(ActionEvent e) {
        // Any command other than MODEACTIONOK, including the no button's MODEACTIONCANCEL, counts
        // as no.
        confirmed = "MODEACTIONOK".equals(e.getActionCommand());
        setVisible(false);
    }
}
