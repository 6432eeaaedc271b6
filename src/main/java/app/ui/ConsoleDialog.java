/*
 * Shows log records in a read-only text area, with a comment box and mail and close buttons below
 * it. A shared BufferLogHandler on the root logger feeds formatted records to append2. append2
 * adds them on the event thread and scrolls to the end unless updatesPending is set. The mail
 * button starts a separate thread running EmailSendTask, and buildReport joins the comment and the
 * log. Static accessors expose the mail button, the comment area and the default comment text
 * within the package.
 */
package app.ui;

import General.TextsManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * The log console of the Help menu: it shows the application's log records, takes the hidden
 * commands typed into the log view, and mails the log with a comment as a report.
 */
public final class ConsoleDialog extends ManagedDialog {
    private static final Logger log = Logger.getLogger(ConsoleDialog.class.getName());

    public final ChartController app;
    /** The settings that the console's "template" command switches. */
    public final ChartController settings;
    public JScrollPane scrollPane;
    /** While set, new log lines no longer scroll the view to its end (the "scroll" command). */
    public boolean updatesPending;
    private final JTextArea logArea;
    private final JTextArea commentArea;
    private final JButton mailButton;

    public ConsoleDialog(ChartController app) {
        super(app, app.frame, true, false);
        this.app = app;
        // The same controller object as app, held under a second name.
        this.settings = app;
        setTitle(TextsManager.getString("common.consoletitle"));
        getContentPane().setLayout(new BorderLayout());
        logArea = new JTextArea(20, 70);
        // The area is not editable, yet it takes key events, which go to CommandKeyListener.
        logArea.setEditable(false);
        logArea.addKeyListener(new CommandKeyListener(this, null));
        scrollPane = new JScrollPane(logArea);
        // The comment box starts with the localized default comment text.
        commentArea = new JTextArea(getDefaultText(), 4, 70);
        commentArea.setLineWrap(true);
        commentArea.setWrapStyleWord(true);
        commentArea.addKeyListener(new ReenableOnKeyListener(this, null));
        JScrollPane commentPane = new JScrollPane(commentArea);
        commentPane.setPreferredSize(new Dimension(100, 80));
        mailButton = new ImageButton(TextsManager.getString("common.mailbuttontitle"), app);
        mailButton.addActionListener(new MailActionListener(this));
        JButton closeButton = new ImageButton(TextsManager.getString("common.closetitle"), app);
        closeButton.addActionListener(new WindowHideListener(this, null));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(mailButton);
        buttons.add(closeButton);
        JPanel south = new JPanel(new BorderLayout());
        south.add(commentPane, BorderLayout.CENTER);
        south.add(buttons, BorderLayout.SOUTH);
        getContentPane().add(scrollPane, BorderLayout.CENTER);
        getContentPane().add(south, BorderLayout.SOUTH);
        pack();
        // The console receives the records logged so far and every later one.
        if (BufferLogHandler.instance == null) {
            BufferLogHandler.instance = new BufferLogHandler(new SimpleFormatter());
            Logger.getLogger("").addHandler(BufferLogHandler.instance);
        }
        // Registers this dialog as a receiver of the handler's records.
        BufferLogHandler.instance.attachSink(this);
    }

    public static Logger getLog() {
        return log;
    }

    static JButton getMailButton(ConsoleDialog console) {
        return console.mailButton;
    }

    static JTextArea getCommentArea(ConsoleDialog console) {
        return console.commentArea;
    }

    static String getDefaultText() {
        return TextsManager.getString("mail.commentstitle");
    }

    /**
     * Adds a formatted log record to the view, on the event thread.
     */
    public final void append2(final String text) {
        // Records can be logged from any thread, so the text area is changed only on the event
        // thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                logArea.append(text);
                if (!updatesPending) {
                    // The scroll is queued as a separate event, so it runs after this append event
                    // has finished.
                    SwingUtilities.invokeLater(new ScrollToBottomTask(ConsoleDialog.this));
                }
            }
        });
    }

    /**
     * The mailed report: the user's comment, then the whole log.
     */
    public final String buildReport() {
        // A blank line separates the user's comment from the full log text.
        return commentArea.getText() + "\n\n" + logArea.getText();
    }

    /** Sends the report on its own thread. */
    private static final class MailActionListener implements java.awt.event.ActionListener {
        private final ConsoleDialog console;

        MailActionListener(ConsoleDialog console) {
            this.console = console;
        }

        public void actionPerformed(java.awt.event.ActionEvent e) {
            // Each click starts a new thread, so mailing does not hold up the event thread.
            new Thread(new EmailSendTask(console, null)).start();
        }
    }
}
