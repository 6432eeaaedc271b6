package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import General.MessageInterface;
import General.StartApplet;

import java.util.Enumeration;

import org.junit.Test;

public class IndicatorTest {

    /**
     * J8: at start every built-in indicator is listed by type code and title, and each listed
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

    /** J8: the add-indicator lists hand class names to createIndicator. */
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
