/*
 * Sends the broker's chosen order-status display mode to the broker's server while a progress
 * dialog is shown. The mode is turned into a status parameter, and the request of type
 * orderstateinfo is built from the broker's url, port, log path, key, session and id. Only when
 * both the transfer and the parsed response status succeed is the mode stored on the Broker and
 * the order-info dialog hidden. A non-zero status shows an error dialog with the server's detail
 * from ebuf.
 */
package app.ui;

import General.Broker;
import General.TextsManager;

public final class OrderStatusTask implements Runnable {
    private final int mode;
    private final Broker broker;

    public OrderStatusTask(Broker broker, int mode) {
        this.broker = broker;
        this.mode = mode;
    }

    public final void run() {
        ProgressDialog3 progress = new ProgressDialog3(this.broker.bourse, new StringBuffer().append(TextsManager.getString("order.validationtitle")).append("...").toString(), true, false, -1);
        TaskThread taskThread = new TaskThread(this.broker.bourse);
        taskThread.startShow(progress);

        try {
            StringBuffer ebuf = new StringBuffer();
            String[] response = new String[1];
            String statusParam;
            // Mode 0 sends "all" and mode 1 sends "none"; every other value, for example 2 or 5,
            // sends "executed".
            if (this.mode == 0) {
                statusParam = new StringBuffer().append("&status=").append("all").toString();
            } else if (this.mode == 1) {
                statusParam = new StringBuffer().append("&status=").append("none").toString();
            } else {
                statusParam = new StringBuffer().append("&status=").append("executed").toString();
            }

            int status;
            // A port of 0 adds only "/", while any other port adds ":port/". The response is
            // parsed only when getData returned 0.
            if ((status = ((ChartServices) this.broker.bourse.services).dataSource.getData(false, new StringBuffer().append(this.broker.url).append(this.broker.port == 0 ? "/" : new StringBuffer().append(":").append(this.broker.port).append("/").toString()).append(this.broker.getAppletLogURL()).append("?type=orderstateinfo&key=").append(this.broker.bourse.applet.key).append("&session=").append(this.broker.sessionid).append("&broker=").append(this.broker.id).append(statusParam) .toString(), null, response, false)) == 0 && (status = WorkspaceSync.readResponseStatus(new SectionDocument(), response[0], ebuf, this.broker.bourse)) == 0) {
                OrderInfoDialog dialog = this.broker.bourse.orderInfoDialog;
                Broker owner = this.broker;
                int displayMode = this.mode;
                // The mode is stored only after the server accepts it, so a failed request keeps
                // the previous mode.
                owner.orderinfodisplaymode = displayMode;
                dialog.setVisible(false);
            }

            if (status != 0) {
               // The progress dialog is hidden before the error message so it does not cover it.
               progress.setVisible(false);
               this.broker.bourse.messageDialogs.showMessageDetailed(new StringBuffer().append(TextsManager.getString("order.logerrormessage") ).append("\n").append(ebuf.toString() ).toString(), TextsManager.getString("common.errortitle"), false, 2, null);
            }
         } catch (Exception ex) {
           /*ignore*/
         }
         // Also reached after a caught exception, so the progress dialog is hidden on every path.
         progress.setVisible(false);
     }
}
