package app.ui;

/**
 * Runnable that builds the warning validation URL and hands it to runScript. Server, session and
 * broker values are read when the task runs.
 */
final class OrderWarningUrlTask implements Runnable {
    /**
     * The answer to send.
     */
    private final int value;

    /**
     * The request ID to resend.
     */
    private final int reqId;

    /**
     * The message ID.
     */
    private final String msgId;

    /**
     * The order manager.
     */
    private final ProOrderManager m;

    /**
     * Initialize this task.
     *
     * @param mgr   the order manager
     * @param id    request ID to resend to the server
     * @param msgid string ID of the message
     * @param v     the answer value
     */
    OrderWarningUrlTask(ProOrderManager mgr,
                                    int id, String msgid, int v) {
        // Example: with server url U, a non-zero port and a suffix port of 8080, the result is
        // "U:8080/orderwarningvalidation.cgi?key=K&session=S&broker=B&reqid=5&msgid=M&value=1". A
        // zero port leaves out ":8080".
        this.m = mgr;
        reqId = id;
        msgId = msgid;
        value = v;
    }

    /**
     * Send the warning validation request to the server.
     */
    public final void run() {
        // Generate the URL to validate a warning
        m.runScript(
                new StringBuffer().append(m.getBroker().url
                        ).append(
                        (m.getBroker().port == 0) ?
                                "/" : ":" + m.getBroker().port
                                + "/").append(
                        "orderwarningvalidation.cgi?key=").append(
                        m.getBroker().bourse.applet.key
                        ).append("&session=").append(
                        m.getBroker().sessionid
                        ).append("&broker=").append(
                        m.getBroker().id
                        ).append("&reqid=").append(
                        reqId).append("&msgid=").append(
                        msgId).append("&value=").append(
                        value).toString());
    }
}
