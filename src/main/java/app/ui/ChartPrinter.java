/*
 * Starts a print job for a chart. It renders an image at the shared printWidth by printHeight
 * size, opens a progress window, and hands the image to a background command that it stores in
 * slot 7 of the controller's pending commands.
 */
package app.ui;

import General.TextsManager;

import java.awt.Image;

public final class ChartPrinter {
    public static int printWidth=800,printHeight=600;
    public static void printChart(final ChartController mainApp,final GraphPanel graph,final int type,final String label,final boolean onePage) {
        // A non-null slot 7 makes the call do nothing, so only one print command is registered
        // there at a time.
        if(mainApp.pendingCommands[7]==null) {
            Image img;
            // onePage puts all the charts of the stock side by side into the image, otherwise only this chart.
            if(onePage) {
                img=graph.renderStockImage((float)ChartPrinter.printWidth,(float)ChartPrinter.printHeight);
            }
            else {
                img=graph.renderChartImage(ChartPrinter.printWidth,ChartPrinter.printHeight,false);
            }
            final WindowControl monitor=mainApp.startCommand(TextsManager.getString("common.printingtitle")+" ...",true,false,7);
            final DataFetcher command=(DataFetcher)mainApp.createCommand();
            mainApp.pendingCommands[7]=command;
            command.setImage(img,command.getImageURL(type,label),type,monitor);
            command.start();
            monitor.setVisible(true);
        }
    }
}
