package app.ui;

import static org.junit.Assert.*;

import General.StartApplet;

import java.awt.event.ComponentEvent;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class NavigateTest {
    StartApplet applet;
    ChartController c;
    GraphPanel g;

    @Before
    public void start() throws Exception {
        applet = new StartApplet("http://127.0.0.1:9/charts", "KEY1", null, null);
        c = AlertTest.launch(applet);
        c.currentModel = new ModelState(c, "0", "@@INITIALMODEL@@", true);
        g = c.mainChart.table;
        float[] closes = new float[100];
        for (int i = 0; i < closes.length; i++)
            closes[i] = 10 + i % 7;
        AlertTest.showStock(g, closes);
        bars(g);
    }

    /** The bar arrays and the full range as rebuildBars leaves them past the hidden-date check. */
    static void bars(GraphPanel g) throws Exception {
        g.displayTimes = g.allTimes = g.dataTimes;
        Field f = GraphPanel.class.getDeclaredField("barWeights");
        f.setAccessible(true);
        float[] w = new float[g.allTimes.length];
        java.util.Arrays.fill(w, 1);
        f.set(g, w);
        g.pixelWidth = 600;
        g.setVisibleRange(0, g.lastIndex, 0, true);
    }

    @After
    public void stop() {
        applet.terminate2();
    }

    @Test
    public void explore() throws Exception {
        System.err.println("EXPL first=" + g.firstVisibleIndex + " end=" + g.endVisibleIndex + " last=" + g.lastIndex + " charts=" + g.chartList.size() + " hasAll=" + g.hasAllQuotes());
        g.zoomIn(2);
        System.err.println("EXPL in first=" + g.firstVisibleIndex + " end=" + g.endVisibleIndex);
        g.zoomOut(2);
        System.err.println("EXPL out first=" + g.firstVisibleIndex + " end=" + g.endVisibleIndex);
        g.dragAnchor = g.firstVisibleIndex + 60;
        g.scrollBy(10);
        System.err.println("EXPL scroll first=" + g.firstVisibleIndex + " end=" + g.endVisibleIndex);
        for (int i = 0; i < 10; i++) g.zoomIn(2);
        System.err.println("EXPL inmax first=" + g.firstVisibleIndex + " end=" + g.endVisibleIndex);
        g.setDateScaleUnits(1, 1);
        System.err.println("EXPL period " + g.getChartPeriod() + " " + g.getChartPeriod().getPeriod());
        try { java.awt.Image im = g.renderChartImage(300, 200, false); System.err.println("EXPL img " + im.getWidth(null) + "x" + im.getHeight(null)); } catch (Throwable t) { t.printStackTrace(); }
        try {
            Indicator rsi = g.addIndicatorNamed((String) c.indicatorIdsByNumber.get("8"), false, -1);
            System.err.println("EXPL rsi " + rsi + " charts=" + g.chartList.size());
            ChartPanel3 p = (ChartPanel3) g.chartList.get(1);
            g.toggleFocus(p);
            System.err.println("EXPL focus " + (g.focusedChart == p) + " " + g.selectionMode);
            g.toggleFocus(p);
            p.removeFromChart(false);
            System.err.println("EXPL removed charts=" + g.chartList.size());
        } catch (Throwable t) { t.printStackTrace(); }
        try {
            Indicator cmp = g.addIndicatorNamed((String) c.indicatorIdsByNumber.get("43"), false, -1);
            System.err.println("EXPL cmp " + cmp + " slot " + cmp.stockNumber + " graph " + (cmp.graph == g.chartList.get(0)));
        } catch (Throwable t) { t.printStackTrace(); }
        try {
            DetailsPanel d = c.mainChart; d.setActive(false);
            System.err.println("EXPL details " + c.detailsVisible);
        } catch (Throwable t) { t.printStackTrace(); }
        try {
            c.brokerEnabled = true; c.broker = new General.orders.virtual.VirtualBroker(c, "VIRTUAL"); c.broker.init(c);
            IndicatorWindow w = new IndicatorWindow(c, true);
            w.setSize(400, 300);
            w.componentResized(new ComponentEvent(w, ComponentEvent.COMPONENT_RESIZED));
            System.err.println("EXPL iw ok");
            Thread.setDefaultUncaughtExceptionHandler((th, ex) -> { System.err.println("EXPL UNCAUGHT"); ex.printStackTrace(); });
            for (boolean b : new boolean[] {true, false}) {
                c.brokerEnabled = b;
                IndicatorWindow w2 = new IndicatorWindow(c, true);
                w2.setVisible(true);
                w2.setSize(900, 700);
                Thread.sleep(500);
                w2.setSize(300, 200);
                Thread.sleep(500);
                System.err.println("EXPL iw shown " + b);
                w2.dispose();
            }
        } catch (Throwable t) { t.printStackTrace(); }
    }
}
