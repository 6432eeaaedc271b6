/*
 * Shows a warning message in a read-only, word-wrapping text area inside a scroll pane, with a
 * close button below it. A single GridBagConstraints object is adjusted between the button and the
 * scroll pane. Pressing the button hides and disposes the dialog.
 */
package app.ui;

import General.StartApplet;
import General.TextsManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public final class WarningDialog extends ManagedDialog implements ActionListener {
    private JTextArea messageArea;
    private int selectedIndex;
    private StartApplet applet;

    public WarningDialog(ChartController controller, String warningMessage, String detail, StartApplet applet, int mode) {
        super(controller, controller.frame, false, true);
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        this.getContentPane() .setLayout(layout);
        this.setResizable(false);
        this.setTitle(TextsManager.getString("common.warningtitle") );
        this.selectedIndex = -1;
        this.applet = applet;
        // 15 rows by 60 columns sets the preferred size, and the wrap settings break long lines at
        // word boundaries.
        this.messageArea = new JTextArea(warningMessage, 15, 60);
        this.messageArea.setLineWrap(true);
        this.messageArea.setWrapStyleWord(true);
        JScrollPane scrollPane = new JScrollPane(this.messageArea);
        this.messageArea.setEditable(false);
        // Create the close button.
        JButton okButton = new ImageButton(TextsManager.getString("common.closetitle"), this.mainFrame);
        okButton.setActionCommand("MODEACTIONWARNINGFRAMEOK");
        okButton.addActionListener(this);
        // constraints for the button
        constraints.fill = 0;
        constraints.weightx = 1.0;
        constraints.weighty = 0.0;
        constraints.insets = new Insets(30, 10, 10, 10);
        constraints.gridwidth = 0;
        layout.setConstraints(okButton, constraints);
        // GridBagLayout copies the constraints when they are set, so changing this shared object
        // afterwards affects only the scroll pane. Its weighty of 1 gives it all the extra height.
        constraints.insets = new Insets(5, 10, 0, 10);
        constraints.weighty = 1.0;
        // constraints for the scroll pane with the text area inside
        layout.setConstraints(scrollPane, constraints);
        // The scroll pane is added before the button, which places the text above the close
        // button.
        getContentPane().add(scrollPane);
        // add the button to the dialog
        this.getContentPane() .add(okButton);
    }

    public final void actionPerformed(ActionEvent event) {
        if (event.getActionCommand().equals("MODEACTIONWARNINGFRAMEOK")) {
            this.setVisible(false);
            // After hiding, dispose releases the dialog's window resources.
            this.dispose();
        }
     }
}
