package app.ui;

/**
 * Runnable that sends an order again with its message ID, using the connection key current at run
 * time.
 */
final class RetryTask implements Runnable {
    /**
     * The order to send again.
     */
    private final OrderRequest order;

    /**
     * The message ID.
     */
    private final String msg;

    /**
     * The order manager.
     */
    private final ProOrderManager manager;

    /**
     * Initialize this task.
     *
     * @param mgr   the order manager
     * @param order order description
     * @param msgid string ID of the message
     */
    RetryTask(ProOrderManager mgr,
                   OrderRequest order, String msgid) {
        manager = mgr;
        this.order = order;
        msg = msgid;
    }

    /**
     * Send the order again with the message ID.
     */
    public final void run() {
        // The key is fetched from the context only when the task runs.
        ProOrderManager.sendRealOrder(manager, order, msg,
                manager.getBroker().bourse.applet.key);
    }
}
