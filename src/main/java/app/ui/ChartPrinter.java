package app.ui;

import General.TextsManager;

import java.awt.Image;

public final class ChartPrinter {
    public static int printWidth=800,printHeight=600;
    public static void printChart(final ChartController mainApp,final GraphPanel graph,final int type,final String label,final boolean onePage) {
        // Slot 7 marks a print job in progress. While it is set, further calls do nothing, and
        // this method never clears it.
        if(mainApp.pendingCommands[7]==null) {
            Image img;
            // onePage scales the chart into 800x600, otherwise the image is rendered at that size.
            if(onePage) {
                img=graph.createScaledImage((float)ChartPrinter.printWidth,(float)ChartPrinter.printHeight);
            }
            else {
                img=graph.createImage(ChartPrinter.printWidth,ChartPrinter.printHeight,false);
            }
            final ProgressDialog monitor=mainApp.createProgressDialog(TextsManager.getString("common.printingtitle")+" ...",true,false,7);
            final BackgroundIndicator command=mainApp.createCommand();
            mainApp.pendingCommands[7]=command;
            command.setImage(img,command.createPrintJob(type,label),type,monitor);
            command.start();
            monitor.setVisible(true);
        }
    }
}
