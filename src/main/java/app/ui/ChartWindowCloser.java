/*
 * Listens to a chart window and, as it closes, keeps the chart's state in the demo if it is the
 * last chart open, terminates the chart and removes it from the demo's chart list. Every other
 * window event is ignored.
 */
package app.ui;

import JalmeLia.ChartPanel;

import demo.IWBankDemo;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

public final class ChartWindowCloser
implements WindowListener {
    private final IWBankDemo demo;
    private ChartPanel chart;

    public ChartWindowCloser(IWBankDemo demo, ChartPanel chart) {
        this.demo = demo;
        this.chart = chart;
    }

    @Override
    public void windowActivated(WindowEvent windowEvent) {
    }

    @Override
    public void windowClosed(WindowEvent windowEvent) {
    }

    @Override
    public void windowDeactivated(WindowEvent windowEvent) {
    }

    @Override
    public void windowOpened(WindowEvent windowEvent) {
    }

    @Override
    public void windowClosing(WindowEvent windowEvent) {
        // The size is read before removal, so a size of one means this chart is the only one left;
        // only that last chart's state is kept in savedState.
        if (this.demo.charts.size() == 1) {
            this.demo.savedState = this.chart.getState();
        }
        this.chart.terminate();
        this.demo.charts.remove(this.chart);
    }

    @Override
    public void windowDeiconified(WindowEvent windowEvent) {
    }

    @Override
    public void windowIconified(WindowEvent windowEvent) {
    }
}
