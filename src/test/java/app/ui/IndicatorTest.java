package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import General.MessageInterface;
import General.StartApplet;

import java.awt.image.BufferedImage;
import java.util.Enumeration;

import org.junit.Test;

public class IndicatorTest {

    /**
     * At start every built-in indicator is listed by type code and title, and each listed
     * class name builds its indicator (the lists of the add-indicator dialog and the saved TYPE).
     */
    @Test
    public void startListsEveryIndicatorUnderAClassNameThatBuildsIt() {
        StartApplet applet = new StartApplet("http://127.0.0.1:9/charts", "KEY1", null, null);
        try {
            applet.launch(true, true, new PanelFactory(false), new MessageInterface() {
                public boolean showMessage(String from, String message, boolean incognito, int level, Throwable t) {
                    return true;
                }
            });
            ChartController c = applet.application;
            assertEquals("app.ui.MovingAverageIndicator", c.indicatorIdsByNumber.get("5"));
            assertTrue(c.indicatorTitles.containsKey("app.ui.DemaIndicator"));
            for (Enumeration e = c.indicatorIdsByNumber.keys(); e.hasMoreElements();) {
                String code = (String) e.nextElement();
                Indicator indicator = Indicator.createIndicator(c, (String) c.indicatorIdsByNumber.get(code));
                assertEquals(code, c.indicatorIdsByNumber.get(code), indicator.getClassName());
            }
        } finally {
            applet.terminate2();
        }
    }

    /** MACD's histogram stands on its zero line: the highest bar rises from it, the lowest hangs from it, neither reaches past it; so does the mouse's marker bar. */
    @Test
    public void macdHistogramStandsOnItsZeroLine() throws Exception {
        StartApplet applet = new StartApplet("http://127.0.0.1:9/charts", "KEY1", null, null);
        try {
            ChartController c = AlertTest.launch(applet);
            GraphPanel g = NavigateTest.fedChart(c);
            Indicator macd = g.addIndicatorNamed((String) c.indicatorIdsByNumber.get("4"), false, -1);
            ChartPanel3 pane = macd.graph;
            BufferedImage image = new BufferedImage(600, 300, BufferedImage.TYPE_INT_RGB);
            DrawingMouseTest.render(g, pane, image);
            pane.paintComponent(image.getGraphics());
            int highest = g.firstVisibleIndex, lowest = g.firstVisibleIndex;
            for (int i = g.firstVisibleIndex; i <= g.endVisibleIndex; i++) {
                highest = macd.values[0][i] > macd.values[0][highest] ? i : highest;
                lowest = macd.values[0][i] < macd.values[0][lowest] ? i : lowest;
            }
            assertTrue(macd.values[0][highest] > 0 && macd.values[0][lowest] < 0);
            float zero = pane.valueToY(0, 0);
            for (int i : new int[] {highest, lowest}) {
                int x = g.barXs[i - g.firstVisibleIndex];
                float y = pane.valueToY(macd.values[0][i], 0);
                for (int colour : new int[] {macd.getColorAt(0, i).getRGB(), ChartController.cyanColor.getRGB()}) {
                    assertEquals("no bar between the value and zero", colour, image.getRGB(x, (int) (y + zero) / 2));
                    assertNotEquals("the bar reaches past zero", colour, image.getRGB(x, (int) (3 * zero - y) / 2));
                    macd.drawMarkers(image.getGraphics(), g.dataTimes[i], x); // the mouse's day: its bar in cyan, next
                }
            }
        } finally {
            applet.terminate2();
        }
    }

    /** A DPO on the future method, its default, starts where that method's values start when the indicator list adds it, as a saved workspace does, with no recompute after init; and it moves with the method picked. */
    @Test
    public void dpoOnTheFutureMethodStartsWhereItsValuesStart() throws Exception {
        StartApplet applet = new StartApplet("http://127.0.0.1:9/charts", "KEY1", null, null);
        try {
            ChartController c = AlertTest.launch(applet);
            GraphPanel g = NavigateTest.fedChart(c);
            Indicator dpo = Indicator.createIndicator(c, (String) c.indicatorIdsByNumber.get("27"));
            g.attachIndicator(dpo, (ChartPanel3) g.chartList.get(0), false);
            assertEquals(21 - 1 - (21 / 2 + 1), dpo.startIndices[0]);
            // the user picks the past method in its dialog: the start moves to that method's first value
            ((javax.swing.JRadioButton) ((javax.swing.JPanel) dpo.contentPanel.getComponent(0)).getComponent(1)).doClick();
            assertEquals(21 - 1 + (21 / 2 + 1), dpo.startIndices[0]);
        } finally {
            applet.terminate2();
        }
    }

    /** The add-indicator lists hand class names to createIndicator. */
    @Test
    public void createsAnIndicatorByItsClassName() {
        assertTrue(Indicator.createIndicator(null, "app.ui.MovingAverageIndicator") instanceof MovingAverageIndicator);
        assertTrue(Indicator.createIndicator(null, "app.ui.DemaIndicator") instanceof DemaIndicator);
        assertTrue(Indicator.createIndicator(null, "app.ui.PriceCompareIndicator") instanceof PriceCompareIndicator);
    }

    @Test
    public void unknownClassNameGivesNull() {
        assertNull(Indicator.createIndicator(null, "obs.fY"));
    }

    @Test
    public void simpleAverageStartsOnceThePeriodIsFilled() {
        float[] source = {1, 2, 3, 4, 5};
        float[] target = new float[5];
        MovingAverageIndicator.computeSimpleAverage(0, 3, source, target);
        assertEquals(0f, target[1], 0f);
        assertEquals(2f, target[2], 1e-6f);
        assertEquals(4f, target[4], 1e-6f);
    }

    @Test
    public void exponentialAverageHidesTheFirstPeriodMinusOneValues() {
        float[] source = {10, 10, 10, 10};
        float[] target = new float[4];
        MovingAverageIndicator.computeExponentialAverage(0, 3f, source, target);
        assertEquals(0f, target[1], 0f);
        assertEquals(10f, target[2], 1e-5f);
    }

    /** The int value and the restriction given at construction are two things. */
    @Test
    public void parameterValueIsNotItsRestriction() {
        IndicatorParameter p = IndicatorParameter.createParameter("n", "t", 0, 2);
        p.setValueString("14");
        assertEquals(14, p.getIntValue());
        assertEquals(14, p.getValue());
        assertEquals(2, p.getRestriction());
        assertEquals(0, p.getCount());
    }

    @Test
    public void checkBoxParameterReadsOnlyTAsChecked() {
        IndicatorParameter p = IndicatorParameter.createParameter("n", "t", 2, 0);
        p.setValueString("t");
        assertEquals(1, p.getKind());
        p.setValueString("true");
        assertEquals(0, p.getKind());
    }
}
