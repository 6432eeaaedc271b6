/*
 * Progress panel that temporarily takes the place of a DetailsPanel's content panel while a
 * command runs, showing a message, an optional bar and a Stop button. setVisible swaps the two
 * panels in the container's North slot instead of toggling its own visibility, and hiding resets
 * slotIndex and the bar. Stop calls cancel, which asks the owner ChartController to finish the
 * command in slotIndex only when one has been assigned.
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
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public final class InlineProgressPanel extends JPanel implements ActionListener, WindowControl
{
    /**
     * -1 means no command slot; cancel does nothing while it holds -1.
     */
    public int slotIndex;

    private JLabel messageLabel;

    private JProgressBar progressBar;

    public JButton cancelButton;

    private boolean showBar;

    private ChartController owner;

    private DetailsPanel container;

    private boolean shown;


    public InlineProgressPanel(ChartController dataModel, String message, boolean waiting, boolean showBar, int loadingId, DetailsPanel container)
    {
        this.owner = dataModel;
        slotIndex = -1;
        this.showBar = showBar;
        this.container = container;

        boolean showCancelButton = true;

        setBorder(ChartController.getDarkBorder());

        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();

        setLayout(layout);

        messageLabel = new JLabel(message);

        cancelButton = new ImageButton(TextsManager.getString("common.stoptitle"), owner);
        cancelButton.setActionCommand("MODEACTIONCANCELLOADING");
        cancelButton.addActionListener(this);

        progressBar = new JProgressBar();

        constraints.fill = GridBagConstraints.NONE;
        constraints.weightx = 1.0d;
        constraints.weighty = 1.0d;
        constraints.insets = new Insets(4, 10, 4, 10);

        constraints.gridwidth = 1;

        // setConstraints copies the constraints, so the later change of fill affects only the bar;
        // gridwidth 1 keeps all three in one row.
        layout.setConstraints(messageLabel, constraints);
        layout.setConstraints(cancelButton, constraints);

        constraints.fill = GridBagConstraints.HORIZONTAL;
        layout.setConstraints(progressBar, constraints);

        add(messageLabel);
        if (this.showBar)
            add(progressBar);
        if (showCancelButton)
            add(cancelButton);

        validate();
    }

    public final void setMessage(String message)
    {
        messageLabel.setText(message);
        validate();
    }

    /**
     * shows the panel in place of the container's content panel, or puts that content panel back;
     * always runs on the event dispatch thread
     */
    public final void setVisible(final boolean show)
    {
        if (!SwingUtilities.isEventDispatchThread())
            SwingUtilities.invokeLater(new VisibilityTask(this, show));
        else
        {
            // The shown flag makes repeated calls with the same value no-ops, so the panel is
            // never added twice or removed when absent.
            if (show && !shown)
            {
                shown = true;
                container.remove(container.contentPanel);
                container.add("North", this);
            }
            else if (!show && shown)
            {
                shown = false;
                // Cleared so a Stop press after hiding cannot finish a command through a stale
                // slot.
                slotIndex = -1;
                container.remove(this);
                container.add("North", container.contentPanel);
                setProgress(0);
            }

            // Runs for every call on the event thread, even when nothing changed.
            container.revalidate();
            container.repaint();
        }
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
        if (slotIndex != -1)
            owner.finishCommand(slotIndex, this);
    }

    public final void actionPerformed(ActionEvent e)
    {
        if (e.getActionCommand().equals("MODEACTIONCANCELLOADING"))
            cancel();
    }
}
