/*
 * Progress dialog showing a message, an optional progress bar and an optional Stop button, stacked
 * in one column. cancel asks mainFrame to finish the command given by loadingId, or simply hides
 * the dialog when loadingId is -1. setMessage repacks so the window fits the new text.
 */
package app.ui;

import General.TextsManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

public final class ProgressDialog3 extends ManagedDialog implements ActionListener, WindowControl
{
    private JLabel messageLabel;

    private JProgressBar progressBar;

    private int loadingId;

    private boolean progressVisible;


    public ProgressDialog3(ChartController dataModel, String message, boolean showCancelButton, boolean showPercent, int loadingId)
    {
        super(dataModel, null, false, true);

        // Closing from the title bar does nothing, so only Stop or the caller can end the dialog.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        this.setResizable(false);
        this.loadingId = loadingId;
        progressVisible = showPercent;

        setTitle(TextsManager.getString("common.pleasewaittitle"));
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();

        getContentPane().setLayout(layout);

        messageLabel = new JLabel(message);

        JButton cancelButton = new ImageButton(TextsManager.getString("common.stoptitle"), mainFrame);
        cancelButton.setActionCommand("MODEACTIONCANCELLOADING");
        cancelButton.addActionListener(this);

        progressBar = new JProgressBar();

        constraints.fill = GridBagConstraints.NONE;
        constraints.weightx = 1.0d;
        constraints.weighty = 1.0d;
        constraints.insets = new Insets(5, 20, 5, 20);
        // REMAINDER on all three puts each on its own row; setConstraints copies the values, so
        // one object serves them all.
        constraints.gridwidth = GridBagConstraints.REMAINDER;

        layout.setConstraints(messageLabel, constraints);
        layout.setConstraints(cancelButton, constraints);
        layout.setConstraints(progressBar, constraints);

        getContentPane().add(messageLabel);
        // When showPercent is false the bar is never added, though setMaximum and setProgress
        // still update it.
        if (progressVisible)
            getContentPane().add(progressBar);
        if (showCancelButton)
            getContentPane().add(cancelButton);

        validate();
    }

    public final void setMessage(String message)
    {
        messageLabel.setText(message);
        pack( );
    }


    public final void setMaximum(int maximum)
    {
        progressBar.setMaximum(maximum);
    }

    public final void setProgress(int value)
    {
        progressBar.setValue(value);
    }

    public final void cancel()
    {
        // -1 means no tracked command, so cancelling just hides the dialog.
        if (loadingId != -1)
            mainFrame.finishCommand(loadingId, this);
        else
            setVisible(false);
    }

    public final void actionPerformed(ActionEvent e)
    {
        if (e.getActionCommand().equals("MODEACTIONCANCELLOADING"))
            cancel();
    }
}
