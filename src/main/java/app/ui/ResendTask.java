package app.ui;

/**
 * Runnable that resends an order with its message ID. The connection key is read when the task
 * runs, not when it is built.
 */
final class ResendTask implements Runnable {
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
    ResendTask(ProOrderManager mgr,
                    OrderRequest order, String msgid) {
        manager = mgr;
        this.order = order;
        msg = msgid;
    }

    /**
     * Send the order again with the message ID.
     */
    public final void run() {
        // The key comes from the context at run time, so a key replaced between scheduling and
        // running is the one sent.
        ProOrderManager.sendRealOrder(manager, order, msg,
                manager.getBroker().bourse.applet.key);
    }
}
