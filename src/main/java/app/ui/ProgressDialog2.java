/*
 * Modal wait dialog showing a message, a progress bar and a Stop button for a TradeStatistics
 * worker. setProgress feeds the bar; Stop turns the worker's enabled flag off once and stamps
 * lastDate with the current time, and hiding the dialog drops the worker reference. It is built as
 * hide-on-close, so hiding keeps it for reuse rather than disposing it.
 */
package app.ui;

import General.TextsManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JProgressBar;

public final class ProgressDialog2 extends ManagedDialog implements ActionListener
{
    public JProgressBar progressBar;
    private JLabel messageLabel;
    TradeStatistics worker;

    public ProgressDialog2(ChartController framemanager) {
        super(framemanager, framemanager.frame, true, true);
        // 0 is DO_NOTHING_ON_CLOSE, so the window's close button does not dismiss it; it closes
        // through setVisible(false).
        setDefaultCloseOperation(0);
        setResizable(false);
        setTitle(TextsManager.getString("common.pleasewaittitle"));
        GridBagLayout gridbaglayout = new GridBagLayout();
        GridBagConstraints gridbagconstraints = new GridBagConstraints();
        getContentPane().setLayout(gridbaglayout);
        messageLabel = new JLabel(TextsManager.getString("backtest.backtestoptimizingtitle"));
        ImageButton imagebutton = new ImageButton(TextsManager.getString("common.stoptitle"), mainFrame);
        imagebutton.addActionListener(this);
        progressBar = new JProgressBar();
        progressBar.setStringPainted(true);
        // fill 0 is NONE and gridwidth 0 is REMAINDER, so each component keeps its natural size on
        // its own row; rows follow the add order: label, bar, button.
        gridbagconstraints.fill = 0;
        gridbagconstraints.weightx = 1.0D;
        gridbagconstraints.weighty = 1.0D;
        gridbagconstraints.insets = new Insets(5, 20, 5, 20);
        gridbagconstraints.gridwidth = 0;
        gridbaglayout.setConstraints(messageLabel, gridbagconstraints);
        gridbaglayout.setConstraints(imagebutton, gridbagconstraints);
        gridbaglayout.setConstraints(progressBar, gridbagconstraints);
        getContentPane().add(messageLabel);
        getContentPane().add(progressBar);
        getContentPane().add(imagebutton);
        validate();
    }

    /**
     * After hiding, worker is null, so Stop does nothing until the package-visible field is set
     * again.
     */
    public final void setVisible(boolean flag) {
        super.setVisible(flag);
        if(!flag) {
            worker = null;
        }
    }

    /**
     * The bar uses JProgressBar's default model, so the value is clamped to 0–100 and painted as a
     * percentage.
     */
    public final void setProgress(int i) {
        progressBar.setValue(i);
    }

    public final void actionPerformed(ActionEvent actionevent) {
        // The enabled check means repeated clicks do not overwrite the first lastDate stamp.
        if(worker != null && worker.enabled) {
            worker.lastDate = System.currentTimeMillis();
            worker.enabled = false;
        }
    }
}
