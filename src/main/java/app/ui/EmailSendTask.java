/*
 * Posts the console dialog's report to the account's mail URL, with the current locale as the
 * language parameter, while a progress dialog is shown on a separate task thread. A result of 0
 * counts as success: the console dialog is hidden, its mail button is disabled, its comment area
 * is reset to the default text and a confirmation appears. Any other result shows an error
 * message. An exception ends the attempt with no message, and in each of these cases the progress
 * dialog is hidden at the end.
 */
package app.ui;

import General.TextsManager;

/**
 * Task that sends an email.
 */
final class EmailSendTask implements Runnable {

    /** Dialog to send an email. */
    private final ConsoleDialog notificationSupport;
    
    /**
     * Creates the EmailSendTask object.
     * 
     * @param notificationSupport Dialog to send an email.
     */
    private EmailSendTask(ConsoleDialog notificationSupport) {
        super();
        this.notificationSupport = notificationSupport;
    }

    /**
     * Send an email.
     *
     * @see java.lang.Runnable#run()
     */
    public void run() {
        ProgressDialog3 dialog =
            new ProgressDialog3(notificationSupport.app, TextsManager
                .getString("mail.sendingemail")
                + "...", true, false, -1);
        // The progress dialog is shown before the request starts, so the user sees activity while
        // it runs.
        new TaskThread(notificationSupport.app).startShow(dialog);
        try {
            int result;
            // The account login is sent along with the report, and the call's return code selects
            // the branch below.
            if (((result = ((ChartServices) (notificationSupport.app.services)).dataSource
                .postRequest(((((((notificationSupport.app.account.mailUrl) + "") + "") + "") + "") + "?language="
                    + TextsManager.getLocale().toString()), notificationSupport.app.account.login, null,
                    notificationSupport.buildReport(), notificationSupport.app)) == 0)) {
                notificationSupport.setVisible(false);
                ConsoleDialog.getMailButton(notificationSupport).setEnabled(false);
                ConsoleDialog.getCommentArea(notificationSupport).setText(ConsoleDialog.getDefaultText());
                notificationSupport.app.messageDialogs
                    .showMessageAt(TextsManager.getString("mail.sendingemail") + ": "
                        + TextsManager.getString("common.oktitle"), TextsManager
                        .getString("mail.sendingemail"), false, 0, null,
                        notificationSupport);
            } else {
                notificationSupport.app.messageDialogs
                    .showMessageAt(TextsManager.getString("mail.sendingemail") + ": "
                        + TextsManager.getString("common.errortitle"), TextsManager
                        .getString("common.errortitle"), false, 2, null,
                        notificationSupport);
            }
        } catch (Exception exception) {
        }
        // This is reached after success, failure or a caught exception, so the progress dialog
        // does not stay open.
        dialog.setVisible(false);
    }

    /**
     * Creates the EmailSendTask object.
     * 
     * @param notificationSupport Dialog to send an email.
     * @param scrollToBottomTask Unused.
     */
    EmailSendTask(ConsoleDialog notificationSupport,
        ScrollToBottomTask scrollToBottomTask) {
        this(notificationSupport);
    }
}
