package app.ui;

import General.StartApplet;

/**
 * The central controller: builds and holds the main window, the chart windows and the data
 * commands, and connects to the data server.
 */
public class ChartController {
    public StartApplet applet;

    public ChartController(StartApplet applet) {
        this.applet = applet;
    }
}
