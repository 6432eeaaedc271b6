/*
 * Shows an error text in a fixed-size window with a wrapped, read-only text area and two buttons,
 * and logs the message each time the window is shown. The OK button hides and disposes the window,
 * and the mail button passes the stored message to the applet's sendMail. actionPerformed tells
 * the buttons apart by their action command strings. The public constructor also keeps a
 * Throwable, which is logged with the message at FINE level.
 */
package app.ui;

import General.StartApplet;
import General.TextsManager;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public final class ExceptionFrame
        extends JFrame
        implements ActionListener {
    private String message;
    private StartApplet applet;
    private Throwable cause;

    /**
     * Builds the layout only. The first string is kept for logging and mailing, and the second is
     * the text the area shows.
     */
    private ExceptionFrame(String paramString1, String paramString2, StartApplet paramStartApplet) {
        this.message = paramString1;
        this.applet = paramStartApplet;
        getContentPane().setLayout(new BorderLayout());
        setTitle(TextsManager.getString("common.exceptiontitle"));
        setResizable(false);
        JTextArea localJTextArea = new JTextArea("", 15, 60);
        localJTextArea.setLineWrap(true);
        localJTextArea.setWrapStyleWord(true);
        JScrollPane localJScrollPane = new JScrollPane(localJTextArea);
        localJTextArea.setEditable(false);
        // Narrows the 60 columns given at construction to 50, which sets the area's preferred
        // width; the 15 rows still set its height.
        localJTextArea.setColumns(50);
        localJTextArea.setText(paramString2);

        JButton localJButton1 = new JButton(TextsManager.getString("common.oktitle"));
        localJButton1.setActionCommand("MODEACTIONEXCEPTIONFRAMEOK");
        localJButton1.addActionListener(this);
        JButton localJButton2 = new JButton(TextsManager.getString("common.mailbuttontitle"));
        localJButton2.setActionCommand("MODEACTIONEXCEPTIONFRAMEMAIL");
        localJButton2.addActionListener(this);

        GridBagLayout localGridBagLayout = new GridBagLayout();
        GridBagConstraints localGridBagConstraints1 = new GridBagConstraints();
        // Fill 0 is NONE, so both buttons keep their preferred size, and weightx 1 shares the
        // spare width between them.
        localGridBagConstraints1.fill = 0;
        localGridBagConstraints1.weightx = 1.0D;
        localGridBagConstraints1.weighty = 0.0D;
        localGridBagConstraints1.insets = new Insets(10, 10, 10, 10);
        localGridBagConstraints1.gridwidth = 1;
        localGridBagLayout.setConstraints(localJButton2, localGridBagConstraints1);
        // Gridwidth 0 is REMAINDER and ends the row after OK, so the mail button sits left of OK
        // on one row. Reusing the constraints object works because setConstraints stores a copy.
        localGridBagConstraints1.gridwidth = 0;
        localGridBagLayout.setConstraints(localJButton1, localGridBagConstraints1);
        JPanel localJPanel = new JPanel();
        localJPanel.setLayout(localGridBagLayout);
        localJPanel.add(localJButton2);
        localJPanel.add(localJButton1);
        getContentPane().add("Center", localJScrollPane);
        getContentPane().add("South", localJPanel);
    }

    public ExceptionFrame(String paramString1, String paramString2, StartApplet paramStartApplet, Throwable paramThrowable) {
        this(paramString1, paramString2, paramStartApplet);
        this.cause = paramThrowable;
    }

    public void actionPerformed(ActionEvent paramActionEvent) {
        // Any other command is ignored. OK closes and releases the window, while mail leaves it
        // open.
        if (paramActionEvent.getActionCommand().equals("MODEACTIONEXCEPTIONFRAMEOK")) {
            setVisible(false);
            dispose();
        } else if (paramActionEvent.getActionCommand().equals("MODEACTIONEXCEPTIONFRAMEMAIL")) {
            this.applet.sendMail("info@mail.example", "Error message", this.message);
        }
    }

    private static final Logger LOGGER = Logger.getLogger(ExceptionFrame.class.getName());

    public void setVisible(boolean paramBoolean) {
        super.setVisible(paramBoolean);
        if (paramBoolean) {
            LOGGER.warning(this.message);
            // The throwable and its stack trace are written only when the logger accepts FINE. The
            // WARNING line above carries just the message.
            LOGGER.log(Level.FINE, this.message, this.cause);
        }
    }

}
