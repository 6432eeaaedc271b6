/*
 * Asks the user to accept an HTML text before a broker request goes ahead; the dialog's OK button
 * works only after a check box is ticked. open stores the broker, message and request id, resets
 * the check box and shows the text. actionPerformed hides the dialog and passes the stored message
 * and id to the broker's manager, cast to ProOrderManager, with 0 for OK or 1 for Cancel.
 * Activated links in the text are opened through the main frame's applet.
 */
package app.ui;

import General.Broker;
import General.TextsManager;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.URL;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class HtmlMessageDialog
        extends ManagedDialog
        implements ActionListener, ItemListener, HyperlinkListener {
    private JCheckBox checkBox;
    private JEditorPane editorPane;
    private JButton okButton;
    /** The broker, warning message and request that the shown text asks the user to accept. */
    private Broker broker;
    private String message;
    private int requestId;

    protected HtmlMessageDialog(ChartController paramChartController) {
        super(paramChartController, paramChartController.frame, true, true);
        // 0 is DO_NOTHING_ON_CLOSE, so the title bar's close button does not hide the dialog, and
        // only OK or Cancel answers the request.
        setDefaultCloseOperation(0);
        setResizable(false);
        this.editorPane = new JEditorPane();

        // The content type is set before any text so the text renders as HTML. Keeping the pane
        // read-only lets link clicks reach hyperlinkUpdate.
        this.editorPane.setContentType("text/html");
        this.editorPane.setEditable(false);
        this.editorPane.addHyperlinkListener(this);
        JScrollPane localJScrollPane = new JScrollPane(this.editorPane);
        // The preferred size is 20 by 150. The scroll pane fills its cell with fill BOTH and
        // weighty 1, so it takes any extra height.
        localJScrollPane.setPreferredSize(new Dimension(20, 150));
        this.okButton = new ImageButton(TextsManager.getString("common.oktitle"), this.mainFrame);
        this.okButton.setActionCommand("MODEACTIONOK");
        this.okButton.addActionListener(this);
        this.okButton.setEnabled(false);
        JButton localJButton = new ImageButton(TextsManager.getString("common.canceltitle"), this.mainFrame);
        localJButton.setActionCommand("MODEACTIONCANCEL");
        localJButton.addActionListener(this);
        // OK stays disabled until the check box is ticked
        this.checkBox = new JCheckBox();
        this.checkBox.setSelected(false);
        this.checkBox.addItemListener(this);
        JPanel localJPanel = new JPanel();
        localJPanel.add(this.okButton);
        localJPanel.add(localJButton);
        GridBagLayout localGridBagLayout = new GridBagLayout();
        GridBagConstraints localGridBagConstraints = new GridBagConstraints();
        getContentPane().setLayout(localGridBagLayout);

        // Gridwidth 0 is REMAINDER, so the text, the check box and the button panel each get a
        // full row, in that order.
        localGridBagConstraints.gridwidth = 0;

        localGridBagConstraints.weightx = 1.0D;
        localGridBagConstraints.weighty = 1.0D;
        localGridBagConstraints.insets = new Insets(10, 10, 10, 10);
        localGridBagConstraints.fill = 1;
        localGridBagLayout.setConstraints(localJScrollPane, localGridBagConstraints);
        localGridBagConstraints.weighty = 0.0D;
        // The check box and button panel keep their preferred size and get no extra height.
        localGridBagConstraints.fill = 0;

        localGridBagLayout.setConstraints(this.checkBox, localGridBagConstraints);
        localGridBagLayout.setConstraints(localJPanel, localGridBagConstraints);
        getContentPane().add(localJScrollPane);
        getContentPane().add(this.checkBox);
        getContentPane().add(localJPanel);
        validate();
    }

    /**
     * Shows the broker's HTML text for the request; OK or Cancel answers the request through the
     * broker's order manager.
     */
    public void open(Broker broker, String html, String message, int requestId) {
        this.broker = broker;
        this.message = message;
        this.requestId = requestId;
        // Unticking the box on each open disables OK again through itemStateChanged, so an earlier
        // acceptance does not carry over to a new request.
        this.checkBox.setSelected(false);
        this.editorPane.setText(html);
        // Moves the caret to the start so a long text is shown from the top.
        this.editorPane.setCaretPosition(0);
        pack();
        setVisible(true);
    }

    public void actionPerformed(ActionEvent paramActionEvent) {
        if ((paramActionEvent.getActionCommand().equals("MODEACTIONOK")) || (paramActionEvent
                .getActionCommand().equals("MODEACTIONCANCEL"))) {
            // The dialog hides before answering. open must have run first, since it sets the
            // broker used here.
            setVisible(false);
            if (paramActionEvent.getActionCommand().equals("MODEACTIONOK")) {
                ((ProOrderManager) this.broker
                        .getManager()).scheduleRequest(this.message, this.requestId, 0);
            } else {
                ((ProOrderManager) this.broker
                        .getManager()).scheduleRequest(this.message, this.requestId, 1);
            }
        }
    }

    public void itemStateChanged(ItemEvent paramItemEvent) {
        // Keeps OK enabled exactly while the box is ticked.
        if (paramItemEvent.getSource() == this.checkBox) {
            this.okButton.setEnabled(this.checkBox.isSelected());
        }
    }

    public void hyperlinkUpdate(HyperlinkEvent paramHyperlinkEvent) {
        // Only ACTIVATED events, which are clicks, open a link; entering or leaving a link does
        // nothing.
        if (paramHyperlinkEvent.getEventType() ==
                HyperlinkEvent.EventType.ACTIVATED)
            try {
                URL localURL = paramHyperlinkEvent.getURL();
                this.mainFrame.applet.openUrl(localURL.toString(), "_blank");
            } catch (Exception localException) {
            }
    }

    static {
        Logger.getLogger(HtmlMessageDialog.class.getName());
    }

}
