/*
 * Window whose only built-in control is a close button in a panel on the south edge of a border
 * layout; pressing that button hides the window.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class ModeActionDialog extends ManagedWindow implements ActionListener {

    /**
     * A window with a close button at the bottom; its owner puts the content in the centre.
     */
    public ModeActionDialog(ChartController context) {
        super(context, true);
        getContentPane().setLayout(new java.awt.BorderLayout());
        ImageButton closeButton = new ImageButton(General.TextsManager.getString("common.closetitle"), context);
        // The action command ties the button to actionPerformed, which ignores any other command.
        closeButton.setActionCommand("MODEACTIONPLISTCLOSE");
        closeButton.addActionListener(this);
        javax.swing.JPanel buttons = new javax.swing.JPanel();
        buttons.add(closeButton);
        getContentPane().add("South", buttons);
    }

    public final void actionPerformed(ActionEvent actionevent) {
        String s = actionevent.getActionCommand();
        // Hiding keeps the window and its content for a later setVisible(true).
        if (s.equals("MODEACTIONPLISTCLOSE"))
            setVisible(false);
    }
}
