/*
 * Calls demo.addNewChart once, on its own thread, when started; each chart needs a new instance,
 * since a Thread can be started only once.
 */
package app.ui;

import demo.IWBankDemo;

/**
 * Opens one more chart in the demo host, off the event thread that pressed "Add Chart".
 */
public final class NewChartThread extends Thread {
    private final IWBankDemo demo;

    public NewChartThread(IWBankDemo demo) {
        this.demo = demo;
    }

    public final void run() {
        this.demo.addNewChart();
    }
}
