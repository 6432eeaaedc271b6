/*
 * Sends a broker's maximum order value and maximum lot count to the broker's server while a
 * progress dialog is shown. The request URL is built from the broker's url, port, log path, key,
 * session and id, with the amount and lots URL-encoded. Only when both the transfer and the
 * response status succeed are the two limits stored on the Broker and the max-trading-value frame
 * hidden. Any non-zero status shows an error dialog that includes the server's detail text from
 * ebuf.
 */
package app.ui;

import General.Broker;
import General.TextsManager;

public final class MaxAmountTask implements Runnable {
    private final float maxValue;
    private final int maxLots;
    private final Broker broker;

    public MaxAmountTask(Broker broker, float maxValue, int maxLots) {
        this.broker = broker;
        this.maxValue = maxValue;
        this.maxLots = maxLots;
    }

    public final void run() {
        ProgressDialog3 progress = new ProgressDialog3(this.broker.bourse, new StringBuffer().append(TextsManager.getString("order.validationtitle") ).append("...").toString(), true, false, -1);
        TaskThread taskThread = new TaskThread(this.broker.bourse);
        taskThread.startShow(progress);

        try {
            StringBuffer ebuf = new StringBuffer();
            String[] response = new String[1];
            int status;
            // A port of 0 adds only "/", while any other port adds ":port/", for example ":8080/".
            // readResponseStatus runs only when getData returned 0, and a non-zero result from
            // either step is left in status.
            if ((status = ((ChartServices) this.broker.bourse.services).dataSource.getData(false, new StringBuffer().append(this.broker.url).append(this.broker.port == 0 ? "/" : new StringBuffer().append(":").append(this.broker.port).append("/").toString()).append(this.broker.getAppletLogURL()).append("?type=maxamount&key=").append(this.broker.bourse.applet.key).append("&session=").append(this.broker.sessionid).append("&broker=").append(this.broker.id).append("&amount=").append(WorkspaceSync.urlEncode(String.valueOf(this.maxValue))).append("&lots=").append(WorkspaceSync.urlEncode(String.valueOf(this.maxLots))).toString(), null, response, false)) == 0 && (status = WorkspaceSync.readResponseStatus(new SectionDocument(), response[0], ebuf, this.broker.bourse)) == 0) {
                MaxTradingValueFrame frame = this.broker.bourse.maxTradingValueFrame;
                Broker owner = this.broker;
                float value = this.maxValue;
                int lots = this.maxLots;
                // The limits are stored only after the server accepts them, so a failed request
                // keeps the previous values.
                owner.maxlotforfutures = lots;
                owner.maxvaluesfororder = value;
                frame.setVisible(false);
            }

           // The progress dialog is hidden before the error message appears so it does not stay on
           // top of it.
           if (status != 0) {
              progress.setVisible(false);
              this.broker.bourse.messageDialogs.showMessageDetailed(new StringBuffer().append(TextsManager.getString("order.logerrormessage")).append("\n").append(ebuf.toString()).toString(), TextsManager.getString("common.errortitle"), false, 2, null);
           }
         } catch (Exception ex) {
           /*ignore*/
         }
         // Also reached after a caught exception, so the progress dialog is hidden on every path.
         progress.setVisible(false);
     }
}
