/*
 * Modal wait dialog with a message label, a progress bar and a Stop button. Stop only sets the
 * public cancelled flag; the dialog stops no work by itself, so whatever runs must read that flag.
 * Hiding the dialog resets cancelled and clears worker, so each showing starts uncancelled. With
 * the window close box disabled, the dialog goes away only through setVisible(false).
 */
package app.ui;

import General.TextsManager;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

final public class ProgressDialog extends ManagedDialog implements ActionListener {
    public ProgressDialog(ChartController mainFrame, Frame owner) {
        super(mainFrame, owner, true, true);
        setDefaultCloseOperation( JFrame.DO_NOTHING_ON_CLOSE );
        setResizable(false);
        setTitle(TextsManager.getString("common.pleasewaittitle"));
        GridBagLayout l = new GridBagLayout();
        GridBagConstraints con = new GridBagConstraints();
        getContentPane().setLayout(l);
        messageLabel = new JLabel(TextsManager.getString("common.calculationinprogress"));
        JButton b = new ImageButton(TextsManager.getString("common.stoptitle"), mainFrame);
        b.addActionListener(this);
        progressBar = new JProgressBar();
        // A painted string shows the bar's progress text, which is its percentage by default.
        progressBar.setStringPainted(true);
        con.fill = GridBagConstraints.NONE;
        con.weightx = 1.0D;
        con.weighty = 1.0D;
        con.insets = new Insets(5, 20, 5, 20);
        // REMAINDER puts each component on its own row, so they stack in the order they are added:
        // label, bar, then button.
        con.gridwidth = GridBagConstraints.REMAINDER;
        l.setConstraints(messageLabel, con);
        l.setConstraints(b, con);
        l.setConstraints(progressBar, con);
        getContentPane().add(messageLabel);
        getContentPane().add(progressBar);
        getContentPane().add(b);
        validate();
    }
    public final void setVisible(boolean visible) {
        if(!visible) {
            cancelled = false;
            worker = null;
        }
        super.setVisible(visible);
    }

    public final void actionPerformed(ActionEvent evt) {
        cancelled = true;
    }
    Indicator worker;
    JLabel messageLabel;
    public boolean cancelled;
    public JProgressBar progressBar;
}
