/*
 * Sends a broker's six order-confirmation settings to the broker's server while a progress dialog
 * is shown. The settings cover the order book, order ticket, alert orders, line orders, cancelling
 * orders and closing a position. Each setting travels as a t or f query parameter on a request of
 * type confirmation, built from the broker's url, port, log path, key, session and id. Only when
 * the transfer and the parsed response status both return 0 are the six values copied into the
 * Broker's matching withoutvalidation fields. Any non-zero status shows an error dialog with the
 * server detail collected in ebuf. The progress dialog is hidden at the end on every path.
 */
package app.ui;

import General.Broker;
import General.TextsManager;

public final class OrderConfirmTask implements Runnable {
    /**
     * Each flag becomes one query parameter and, on success, one Broker field of the same subject.
     */
    private final boolean orderBook;
    private final boolean orderTicket;
    private final boolean alertOrders;
    private final boolean lineOrders;
    private final boolean cancelOrders;
    private final boolean closePosition;
    private final Broker broker;

    public OrderConfirmTask(Broker broker, boolean orderBook, boolean orderTicket, boolean alertOrders, boolean lineOrders, boolean cancelOrders, boolean closePosition) {
        this.broker = broker;
        this.orderBook = orderBook;
        this.orderTicket = orderTicket;
        this.alertOrders = alertOrders;
        this.lineOrders = lineOrders;
        this.cancelOrders = cancelOrders;
        this.closePosition = closePosition;
    }

    public final void run() {
        ProgressDialog3 progress = new ProgressDialog3(this.broker.bourse, new StringBuffer().append(TextsManager.getString("order.validationtitle") ).append("...").toString(), true, false, -1);
        TaskThread taskThread = new TaskThread(this.broker.bourse);
        taskThread.startShow(progress);

        try {
            StringBuffer ebuf = new StringBuffer();
            String[] dat = new String[1];
            // For example, all flags true except closePosition gives
            // "&orderbook=t&orderticket=t&alertorders=t&lineorders=t&cancelorders=t&closeposition=f".
            String params = new StringBuffer().append("&orderbook=").append(this.orderBook ? "t" : "f").append("&orderticket=").append(this.orderTicket ? "t" : "f").append("&alertorders=").append(this.alertOrders ? "t" : "f").append("&lineorders=").append(this.lineOrders ? "t" : "f").append("&cancelorders=").append(this.cancelOrders ? "t" : "f").append("&closeposition=").append(this.closePosition ? "t" : "f").toString();
            int status;
            // A port of 0 adds only "/", while any other port adds ":port/". The response is
            // parsed only when getData returned 0.
            if ((status = ((ChartServices) this.broker.bourse.services).dataSource.getData(false, new StringBuffer().append(this.broker.url).append(this.broker.port == 0 ? "/" : new StringBuffer().append(":").append(this.broker.port).append("/").toString()).append(this.broker.getAppletLogURL()).append("?type=confirmation&key=").append(this.broker.bourse.applet.key).append("&session=").append(this.broker.sessionid).append("&broker=").append(this.broker.id).append(params).toString(), null, dat, false)) == 0 && (status = WorkspaceSync.readResponseStatus(new SectionDocument(), dat[0], ebuf, this.broker.bourse)) == 0) {
                // The Broker is updated only after the server accepts the settings, so a failure
                // leaves its previous choices in place.
                this.broker.orderticketwithoutvalidation = this.orderTicket;
                this.broker.orderbookwithoutvalidation = this.orderBook;
                this.broker.orderalertswithoutvalidation = this.alertOrders;
                this.broker.orderlineswithoutvalidation = this.lineOrders;
                this.broker.cancelorderswithoutvalidation = this.cancelOrders;
                this.broker.closepositionwithoutvalidation = this.closePosition;
            }

            // The progress dialog is hidden before the error message so it does not cover it.
            if (status != 0) {
               progress.setVisible(false);
               broker.bourse.messageDialogs.showMessageDetailed(new StringBuffer().append(TextsManager.getString("order.logerrormessage")).append("\n").append(ebuf.toString() ).toString(), TextsManager.getString("common.errortitle"), false, 2, null);
            }
         } catch (Exception ex) {
           /*ignore*/
         }
         // Also reached after a caught exception.
         progress.setVisible(false);
     }
}
