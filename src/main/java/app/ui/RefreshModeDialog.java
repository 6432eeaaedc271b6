/*
 * Builds a modal dialog where the user picks how chart data is refreshed: push, pull or eod. Each
 * mode is a row holding a radio button, a title and message label and a disabled toolbar button,
 * all built once in the constructor. setVisible chooses which rows appear and syncs the radio
 * selection from the controller's pushAvailable and pushMode flags while the item listeners are
 * detached. Picking push or pull calls setPushMode on the controller when push is available;
 * otherwise the selection falls back to eod and a page is opened through the applet. updateMessage
 * shows or hides a wrapped text area according to the controller's connection flags.
 */
package app.ui;

import General.TextsManager;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public final class RefreshModeDialog extends ManagedDialog implements ActionListener, ItemListener, SelectionHandler {
    /**
     * The three row colours are static and shared by every instance; setVisible reapplies them to
     * the panels and radio buttons each time the dialog is shown.
     */
    private static Color greenColor = new Color(0, 255, 0);
    private static Color paleGreenColor = new Color(200, 255, 200);
    private static Color lightBlueColor = new Color(130, 200, 255);
    private JRadioButton pushModeButton;
    private JRadioButton pullModeButton;
    private JRadioButton eodModeButton;
    private JButton realtimeButton;
    private JPanel modesPanel;
    private JPanel pushPanel;
    private JPanel pullPanel;
    private JPanel eodPanel;
    private JPanel pushTextPanel;
    private JPanel pullTextPanel;
    private JPanel eodTextPanel;
    private JTextArea messageArea;
    private JScrollPane messageScroll;
    private JLabel pushMessageLabel;
    private JLabel pullMessageLabel;
    private JLabel eodMessageLabel;
    private JLabel pushTitleLabel;
    private JLabel pullTitleLabel;
    private JLabel eodTitleLabel;

    public RefreshModeDialog(ChartController mainFrame) {
        super(mainFrame, mainFrame.frame, true, true);
        this.locked = true;
        setResizable(false);
        setTitle(TextsManager.getString("common.refreshmodeframetitle"));
        // One ButtonGroup holds all three radio buttons, so selecting one deselects the others;
        // push starts selected here, but setVisible overrides the selection before every showing.
        ButtonGroup group = new ButtonGroup();
        this.pushModeButton = new JRadioButton(" ", true);
        this.pushTitleLabel = new JLabel(TextsManager.getString("common.pushmodetitle"));
        group.add(this.pushModeButton);
        this.pushModeButton.addItemListener(this);
        // The toolbar button is disabled, so it appears in the row but does not respond to clicks;
        // its numeric argument is passed through unchanged.
        ToolbarButton b1 = new ToolbarButton(this.mainFrame, this, 33, null);
        b1.setOffsetY(7);
        b1.setEnabled(false);
        this.pushMessageLabel = new JLabel(TextsManager.getString("common.pushmodemessage"));
        this.pushTextPanel = new JPanel();
        // BoxLayout axis 1 is Y_AXIS, which stacks the title above the message; alignment 0
        // left-aligns both labels.
        this.pushTextPanel.setLayout(new BoxLayout(this.pushTextPanel, 1));
        this.pushTextPanel.add(this.pushTitleLabel);
        this.pushTextPanel.add(this.pushMessageLabel);
        this.pushTitleLabel.setAlignmentX(0.0f);
        this.pushMessageLabel.setAlignmentX(0.0f);
        // Both labels of a row get a listener with the same index (0 for push, 1 for pull, 2 for
        // eod), so clicking either text is reported to this dialog as the same row.
        this.pushMessageLabel.addMouseListener(new SelectPanelListener(this, 0));
        this.pushTitleLabel.addMouseListener(new SelectPanelListener(this, 0));
        this.pullModeButton = new JRadioButton(" ", false);
        this.pullTitleLabel = new JLabel(TextsManager.getString("common.pullmodetitle"));
        group.add(this.pullModeButton);
        this.pullModeButton.addItemListener(this);
        ToolbarButton b2 = new ToolbarButton(this.mainFrame, this, 34, null);
        b2.setOffsetY(7);
        b2.setEnabled(false);
        this.pullMessageLabel = new JLabel(TextsManager.getString("common.pullmodemessage"));
        this.pullTextPanel = new JPanel();
        this.pullTextPanel.setLayout(new BoxLayout(this.pullTextPanel, 1));
        this.pullTextPanel.add(this.pullTitleLabel);
        this.pullTextPanel.add(this.pullMessageLabel);
        this.pullTitleLabel.setAlignmentX(0.0f);
        this.pullMessageLabel.setAlignmentX(0.0f);
        this.pullMessageLabel.addMouseListener(new SelectPanelListener(this, 1));
        this.pullTitleLabel.addMouseListener(new SelectPanelListener(this, 1));
        this.eodModeButton = new JRadioButton(" ", false);
        this.eodTitleLabel = new JLabel(TextsManager.getString("common.eodmodetitle"));
        group.add(this.eodModeButton);
        this.eodModeButton.addItemListener(this);
        ToolbarButton b3 = new ToolbarButton(this.mainFrame, this, 35, null);
        b3.setOffsetY(7);
        b3.setEnabled(false);
        this.eodMessageLabel = new JLabel(TextsManager.getString("common.eodmodemessage"));
        this.eodTextPanel = new JPanel();
        this.eodTextPanel.setLayout(new BoxLayout(this.eodTextPanel, 1));
        this.eodTextPanel.add(this.eodTitleLabel);
        this.eodTextPanel.add(this.eodMessageLabel);
        this.eodTitleLabel.setAlignmentX(0.0f);
        this.eodMessageLabel.setAlignmentX(0.0f);
        this.eodMessageLabel.addMouseListener(new SelectPanelListener(this, 2));
        this.eodTitleLabel.addMouseListener(new SelectPanelListener(this, 2));
        GridBagLayout pushLayout = new GridBagLayout();
        GridBagLayout pullLayout = new GridBagLayout();
        GridBagLayout eodLayout = new GridBagLayout();
        // One constraints object is reused for all nine row components. This works because
        // GridBagLayout.setConstraints stores a copy, so later changes to c do not affect
        // components already registered.
        GridBagConstraints c = new GridBagConstraints();
        // fill 2 is HORIZONTAL and anchor 17 is WEST. With weightx 1, the text panel takes the
        // row's spare width, while the radio button and toolbar button, set to weightx 0 below,
        // keep their preferred width.
        c.fill = 2;
        c.weighty = 0.0d;
        c.gridwidth = 1;
        c.weightx = 1.0d;
        c.anchor = 17;
        pushLayout.setConstraints(this.pushTextPanel, c);
        pullLayout.setConstraints(this.pullTextPanel, c);
        eodLayout.setConstraints(this.eodTextPanel, c);
        c.weightx = 0.0d;
        pushLayout.setConstraints(this.pushModeButton, c);
        eodLayout.setConstraints(this.eodModeButton, c);
        pullLayout.setConstraints(this.pullModeButton, c);
        // gridwidth 0 is REMAINDER, which ends the grid row at the toolbar button. Together with
        // the add order below, each row runs radio button, text, toolbar button from left to
        // right.
        c.gridwidth = 0;
        pushLayout.setConstraints(b1, c);
        pullLayout.setConstraints(b2, c);
        eodLayout.setConstraints(b3, c);
        this.pushPanel = new JPanel(pushLayout);
        this.pushPanel.add(this.pushModeButton);
        this.pushPanel.add(this.pushTextPanel);
        this.pushPanel.add(b1);
        this.pullPanel = new JPanel(pullLayout);
        this.pullPanel.add(this.pullModeButton);
        this.pullPanel.add(this.pullTextPanel);
        this.pullPanel.add(b2);
        this.eodPanel = new JPanel(eodLayout);
        this.eodPanel.add(this.eodModeButton);
        this.eodPanel.add(this.eodTextPanel);
        this.eodPanel.add(b3);
        // modesPanel starts empty; setVisible fills it with two or three rows each time the dialog
        // opens.
        this.modesPanel = new JPanel();
        this.modesPanel.setBorder(ChartController.getLightBorder());
        JButton closeButton = new ImageButton(TextsManager.getString("common.closetitle"), this.mainFrame);
        closeButton.setActionCommand("MODEACTIONCLOSE");
        closeButton.addActionListener(this);
        this.realtimeButton = new ImageButton(TextsManager.getString("common.realtimeactivationtitle"), this.mainFrame);
        // actionPerformed matches these command strings literally, so a change here must be
        // matched there.
        this.realtimeButton.setActionCommand("MODEACTIONPAY");
        this.realtimeButton.addActionListener(this);
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(this.realtimeButton);
        buttonPanel.add(closeButton);
        // The area is read-only and word-wrapped, 10 rows by 40 columns, inside a scroll pane that
        // stays hidden until updateMessage has text to show.
        this.messageArea = new JTextArea("", 10, 40);
        this.messageArea.setEditable(false);
        this.messageArea.setLineWrap(true);
        this.messageArea.setWrapStyleWord(true);
        this.messageScroll = new JScrollPane(this.messageArea);
        this.messageScroll.setVisible(false);
        GridBagLayout gb = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        getContentPane().setLayout(gb);
        // fill 0 is NONE and gridwidth 0 is REMAINDER, so the modes, the message and the buttons
        // each take a full row, top to bottom, at preferred size with 5-pixel insets.
        gbc.fill = 0;
        gbc.weightx = 1.0d;
        gbc.weighty = 1.0d;
        gbc.gridwidth = 0;
        gbc.insets = new Insets(5, 5, 5, 5);
        gb.setConstraints(this.modesPanel, gbc);
        gb.setConstraints(this.messageScroll, gbc);
        gb.setConstraints(buttonPanel, gbc);
        getContentPane().add(this.modesPanel);
        getContentPane().add(this.messageScroll);
        getContentPane().add(buttonPanel);
    }

    /**
     * Picks the message from the controller flags in priority order: not connected first, then
     * push available with push mode on and no connection request, otherwise no message. For
     * example, connected false shows the data error text whatever the push flags are. pack runs
     * only while the dialog is showing.
     */
    public final void updateMessage(boolean repack) {
        if (!this.mainFrame.connected) {
            this.messageScroll.setVisible(true);
            this.messageArea.setText(TextsManager.getString("help.HelpGetDataErrorMessage"));
        } else if (this.mainFrame.pushAvailable && this.mainFrame.pushMode && !this.mainFrame.hasConnectionRequest) {
            this.messageScroll.setVisible(true);
            // The second paragraph is added after a newline only when hasUserConnection is true;
            // otherwise the suffix is an empty string and only the first message appears.
            StringBuffer append = new StringBuffer().append(TextsManager.getString("help.nopushavailablemessage"));
            String extra = this.mainFrame.hasUserConnection
                    ? new StringBuffer().append("\n").append(TextsManager.getString("help.nopushuserconnectionmessage")).toString()
                    : "";
            this.messageArea.setText(append.append(extra).toString());
        } else {
            this.messageScroll.setVisible(false);
        }
        // validate lays out the scroll pane's new visibility; pack then resizes the window to fit
        // the message, but only while the dialog is on screen.
        validate();
        if (isShowing()) {
            pack();
        }
    }

    /**
     * Before the dialog appears, rebuilds modesPanel and the selection from the controller. With
     * push available, only the push and pull rows show, the selection mirrors pushMode, and the
     * realtime button is hidden. Without push, all three rows show with eod selected and the
     * realtime button visible. Hiding skips all of this and goes straight to the superclass.
     */
    public final void setVisible(boolean show) {
        if (show) {
            // Listeners are detached while syncing the selection so no mode change is triggered
            if (this.mainFrame.pushAvailable) {
                this.eodModeButton.removeItemListener(this);
                this.eodModeButton.setSelected(false);
                this.eodModeButton.addItemListener(this);
                this.realtimeButton.setVisible(false);
                this.pushModeButton.removeItemListener(this);
                this.pushModeButton.setSelected(this.mainFrame.pushMode);
                this.pushModeButton.addItemListener(this);
                this.pullModeButton.removeItemListener(this);
                this.pullModeButton.setSelected(!this.mainFrame.pushMode);
                this.pullModeButton.addItemListener(this);
                // removeAll followed by re-adding keeps the row count in step with the layout:
                // GridLayout(2,1) here for two rows and GridLayout(3,1) below for three, each with
                // 10-pixel gaps.
                this.modesPanel.removeAll();
                this.modesPanel.setLayout(new GridLayout(2, 1, 10, 10));
                this.modesPanel.add(this.pushPanel);
                this.modesPanel.add(this.pullPanel);
            } else {
                this.eodModeButton.removeItemListener(this);
                this.eodModeButton.setSelected(true);
                this.eodModeButton.addItemListener(this);
                this.realtimeButton.setVisible(true);
                this.pushModeButton.removeItemListener(this);
                this.pushModeButton.setSelected(false);
                this.pushModeButton.addItemListener(this);
                this.pullModeButton.removeItemListener(this);
                this.pullModeButton.setSelected(false);
                this.pullModeButton.addItemListener(this);
                this.modesPanel.removeAll();
                this.modesPanel.setLayout(new GridLayout(3, 1, 10, 10));
                this.modesPanel.add(this.pushPanel);
                this.modesPanel.add(this.pullPanel);
                this.modesPanel.add(this.eodPanel);
            }
            // Colours and black text are set on every showing for all three rows, including eod
            // when its row is not added.
            this.pushPanel.setBackground(greenColor);
            this.pushTextPanel.setBackground(greenColor);
            this.pushModeButton.setBackground(greenColor);
            this.pullPanel.setBackground(paleGreenColor);
            this.pullTextPanel.setBackground(paleGreenColor);
            this.pullModeButton.setBackground(paleGreenColor);
            this.eodPanel.setBackground(lightBlueColor);
            this.eodTextPanel.setBackground(lightBlueColor);
            this.eodModeButton.setBackground(lightBlueColor);
            this.pushModeButton.setForeground(Color.BLACK);
            this.pushMessageLabel.setForeground(Color.BLACK);
            this.pushTitleLabel.setForeground(Color.BLACK);
            this.pullModeButton.setForeground(Color.BLACK);
            this.pullMessageLabel.setForeground(Color.BLACK);
            this.pullTitleLabel.setForeground(Color.BLACK);
            this.eodModeButton.setForeground(Color.BLACK);
            this.eodMessageLabel.setForeground(Color.BLACK);
            this.eodTitleLabel.setForeground(Color.BLACK);
            // validate runs after modesPanel is rebuilt and before the superclass shows the
            // dialog, so the new rows are laid out first.
            validate();
        }
        super.setVisible(show);
    }

    /**
     * Acts only when a push or pull button becomes selected; deselection events and every eod
     * event match neither branch. With push available, the choice goes to setPushMode and the
     * method returns. Otherwise the selection is moved back to eod and a page opens in a new
     * window, with the locale's language and the applet key as parameters.
     */
    public final void itemStateChanged(ItemEvent e) {
        if (e.getSource() == this.pushModeButton && this.pushModeButton.isSelected()) {
            if (this.mainFrame.pushAvailable) {
                this.mainFrame.setPushMode(true);
                return;
            }
            // These calls run with the listener still attached. The events they raise come either
            // from a deselected push button or from eod, so they fall through both branches and
            // cause no recursion.
            this.pushModeButton.setSelected(false);
            this.eodModeButton.setSelected(true);
            this.mainFrame.applet.openUrl(new StringBuffer().append("&language=").append(TextsManager.getLocale().getLanguage()).append("&appletkey=").append(this.mainFrame.applet.key).toString(), "_blank");
        } else if (e.getSource() == this.pullModeButton && this.pullModeButton.isSelected()) {
            if (this.mainFrame.pushAvailable) {
                this.mainFrame.setPushMode(false);
                return;
            }
            this.pullModeButton.setSelected(false);
            this.eodModeButton.setSelected(true);
            this.mainFrame.applet.openUrl(new StringBuffer().append("&language=").append(TextsManager.getLocale().getLanguage()).append("&appletkey=").append(this.mainFrame.applet.key).toString(), "_blank");
        }
    }

    /**
     * Dispatches on the action command string. Close calls this class's setVisible(false), which
     * passes straight to the superclass. The realtime button opens the same parameter string that
     * itemStateChanged builds.
     */
    public final void actionPerformed(ActionEvent evt) {
        if (evt.getActionCommand().equals("MODEACTIONCLOSE")) {
            setVisible(false);
        } else if (evt.getActionCommand().equals("MODEACTIONPAY")) {
            this.mainFrame.applet.openUrl(new StringBuffer().append("&language=").append(TextsManager.getLocale().getLanguage()).append("&appletkey=").append(this.mainFrame.applet.key).toString(), "_blank");
        }
    }

    public final void searchIfNotEmpty(int month, boolean fromTextPanel) {
    }

    /**
     * Static package-private accessor returning the given dialog's push radio button; only code in
     * app.ui can call it, and it must pass the dialog explicitly.
     */
    static JRadioButton getPushModeButton(RefreshModeDialog dialog) {
        return dialog.pushModeButton;
    }

    /**
     * Same pattern as above, returning the pull radio button of the given dialog.
     */
    static JRadioButton getPullModeButton(RefreshModeDialog dialog) {
        return dialog.pullModeButton;
    }

    /**
     * Same pattern as above, returning the eod radio button of the given dialog.
     */
    static JRadioButton getEodModeButton(RefreshModeDialog dialog) {
        return dialog.eodModeButton;
    }
}
