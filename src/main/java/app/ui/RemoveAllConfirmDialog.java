/*
 * Modal confirmation dialog for deleting all drawn objects of a chart's main instrument. showFor
 * remembers the chart panel, picks one of two messages from DrawObject.update for that panel's
 * host and isin, and shows the dialog. The delete button hides the dialog and calls
 * DrawObject.remove for the same host and isin; cancel only hides it.
 */
package app.ui;

import General.TextsManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class RemoveAllConfirmDialog extends ManagedDialog implements ActionListener {
    private JLabel messageLabel;
    /**
     * Set by showFor and read on confirmation, so the delete button works only after showFor has
     * run.
     */
    private ChartPanel3 chartState;

    public RemoveAllConfirmDialog(ChartController controller) {
        super(controller, controller.frame, true, true);
        this.locked = true;
        this.setResizable(false);
        RemoveAllConfirmDialog dialog = this;
        this.setResizable(false);
        dialog.setTitle(TextsManager.getString("common.warningtitle"));
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        dialog.getContentPane().setLayout(layout);
        dialog.messageLabel = new JLabel(TextsManager.getString("common.HelpRemoveAllObjectsMessage"));
        JButton button;
        (button = new ImageButton(TextsManager.getString("common.deletebuttontitle"), dialog.mainFrame)).setActionCommand("MODEACTIONCONFIRMREMOVEALLOBJECTS");
        button.addActionListener(dialog);
        JButton button1;
        (button1 = new ImageButton(TextsManager.getString("common.canceltitle"), dialog.mainFrame)).setActionCommand("MODEACTIONCLOSECONFIRMREMOVEALLOBJECTS");
        button1.addActionListener(dialog);
        JPanel panel;
        (panel = new JPanel(new GridLayout(1, 2, 5, 0))).add(button);
        panel.add(button1);
        // fill 0 is GridBagConstraints.NONE and gridwidth 0 is REMAINDER, so the message and the
        // button row each take a full row at their natural size.
        constraints.fill = 0;
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        constraints.insets = new Insets(5, 10, 5, 10);
        constraints.gridwidth = 0;
        layout.setConstraints(dialog.messageLabel, constraints);
        // The button row gets wider side insets than the message.
        constraints.insets = new Insets(5, 20, 5, 20);
        layout.setConstraints(panel, constraints);
        dialog.getContentPane().add(dialog.messageLabel);
        dialog.getContentPane().add(panel);
        dialog.validate();
    }

    public final void showFor(ChartPanel3 panel) {
        this.chartState = panel;
        // The result of DrawObject.update chooses which message text the dialog shows.
        if (DrawObject.update(panel.host, panel.controller.mainStock.isin)) {
            this.messageLabel.setText(TextsManager.getString("alerts.deleteallobjectsmessage"));
        } else {
            this.messageLabel.setText(TextsManager.getString("common.HelpRemoveAllObjectsMessage"));
        }
        super.setVisible(true);
    }

    public final void actionPerformed(ActionEvent event) {
        if (event.getActionCommand().equals("MODEACTIONCONFIRMREMOVEALLOBJECTS")) {
            // The dialog is hidden before the objects are removed.
            this.setVisible(false);
            DrawObject.remove(this.chartState.host, this.chartState.controller.mainStock.isin);
        } else if (event.getActionCommand().equals("MODEACTIONCLOSECONFIRMREMOVEALLOBJECTS")) {
            this.setVisible(false);
        }
    }
}
