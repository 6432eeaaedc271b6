/*
 * Tests for the drawing objects: the factory that maps a tool mode to a drawing class, how
 * drawings register in the controller's per-stock tables, copying, panel number formatting and a
 * session period count. Each test gets a controller made without its constructor, with only its
 * three drawing tables and its dirty-model list set up fresh in setUp. Because the tables are new
 * for each test, registrations from one test never reach another.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;

public class DrawObjectTest {
    private ChartController context;

    /** The drawing kinds only read the controller's tables and colour, so it is built without its window. */
    @Before
    public void setUp() throws Exception {
        // Unsafe.allocateInstance makes the object without running any constructor, so every field
        // stays null or zero unless it is assigned below.
        Field field = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        field.setAccessible(true);
        Object unsafe = field.get(null);
        context = (ChartController) unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, ChartController.class);
        // addToLayer writes into these tables and the dirty list, so they must exist before any
        // drawing is added.
        context.objectsByStock = new Hashtable();
        context.linesByStock = new Hashtable();
        context.textsByStock = new Hashtable();
        context.dirtyModels = new ListStack();
    }

    @Test
    public void everyDrawingToolBuildsItsObject() {
        // Indexed by mode. A null slot (modes 0, 7 to 12, 30 and 31) means createVariant must
        // return null for that mode rather than build an object.
        Class[] expected = new Class[36];
        for (int mode = 1; mode <= 4; mode++) {
            expected[mode] = LineDrawing.class;
        }
        expected[5] = FibonacciRetracement.class;
        expected[6] = PriceTextMarker.class;
        expected[13] = RectangleTool.class;
        expected[14] = EllipseTool.class;
        expected[15] = TriangleIndicator.class;
        expected[16] = GannTool.class;
        expected[17] = GannTool.class;
        expected[18] = FibonacciFan.class;
        expected[19] = SpeedLineTool.class;
        for (int mode = 20; mode <= 23; mode++) {
            expected[mode] = RegressionChannel.class;
        }
        expected[24] = FiboArc.class;
        expected[25] = LineDrawing.class;
        expected[26] = SignalMarker.class;
        expected[27] = SignalMarker.class;
        expected[28] = AngleLine.class;
        expected[29] = PercentageLine.class;
        expected[32] = LineDrawing.class;
        expected[33] = LineDrawing.class;
        expected[34] = StopLimitLine.class;
        expected[35] = AndrewsPitchforkIndicator.class;
        for (int mode = 0; mode < expected.length; mode++) {
            DrawObject drawing = DrawObject.createVariant(mode, context);
            if (expected[mode] == null) {
                assertNull("mode " + mode, drawing);
            } else {
                assertEquals("mode " + mode, expected[mode], drawing.getClass());
            }
        }
        // Line tools 1-4, the arrow (25) and the two order lines (32, 33) are told apart by index.
        int[] modes = {1, 2, 3, 4, 25, 32, 33};
        for (int i = 0; i < modes.length; i++) {
            // Each mode's index is its position in the array: mode 1 gives 0, mode 25 gives 4 and
            // mode 33 gives 6.
            assertEquals(i, DrawObject.createVariant(modes[i], context).index);
        }
    }

    @Test
    public void aSavedDefaultIsFoundByKindAndIndexUntilItIsRemoved() {
        RectangleTool rectangle = new RectangleTool(context);
        rectangle.addToLayer("99", "-1");
        // findByKey searches the whole objects table. The rectangle stored under "-1" and "99" is
        // found by kind 10 with index 0, while kind 7 with the same index finds nothing.
        assertSame(rectangle, DrawObject.findByKey(context.objectsByStock, 10, 0));
        assertNull(DrawObject.findByKey(context.objectsByStock, 7, 0));
        // A new rectangle starts from the saved default's settings.
        rectangle.minIndex = 5;
        assertEquals(5, new RectangleTool(context).minIndex);

        rectangle.removeFromLayer("99", "-1");
        assertNull(DrawObject.findByKey(context.objectsByStock, 10, 0));
        // The emptied list drops its indicator key.
        assertFalse(((Hashtable) context.objectsByStock.get("-1")).containsKey("99"));
    }

    @Test
    public void eachTableHoldsItsOwnKindAndMarksTheStockOnce() {
        // The three kinds go to three different tables under one stock. The dirty list still gains
        // a single entry, which the count of 1 below checks.
        new LineDrawing(context, 0, true).addToLayer("11", "FR0000");
        new PriceTextMarker(context).addToLayer("11", "FR0000");
        new EllipseTool(context).addToLayer("11", "FR0000");
        assertTrue(context.linesByStock.containsKey("FR0000"));
        assertTrue(context.textsByStock.containsKey("FR0000"));
        assertTrue(context.objectsByStock.containsKey("FR0000"));
        assertEquals(1, context.dirtyModels.size());
        // Backtest results are never stored.
        new EllipseTool(context).addToLayer("BACKTEST-1Q", "FR0001");
        assertFalse(context.objectsByStock.containsKey("FR0001"));
    }

    @Test
    public void aCopyKeepsPointsAndStyle() {
        TriangleIndicator triangle = new TriangleIndicator(context);
        // The third argument is the point's slot. The asserts below read slots 1 and 2 back from
        // the copy, along with maxIndex.
        triangle.setValue(20260101000000L, 10F, 0);
        triangle.setValue(20260102000000L, 20F, 1);
        triangle.setValue(20260103000000L, 15F, 2);
        triangle.maxIndex = 2;
        DrawObject copy = triangle.copy();
        assertEquals(20260102000000L, copy.times[1]);
        assertEquals(15F, copy.values[2], 0F);
        assertEquals(2, copy.maxIndex);
    }

    @Test
    public void panelsShowPercentsTimesHundredAndTrimZeros() {
        // The decimal separator follows the default locale. Setting US fixes it as a dot, and the
        // finally block restores the saved locale even when an assert fails.
        Locale saved = Locale.getDefault();
        Locale.setDefault(Locale.US);
        try {
            // With true the value is scaled by 100, so 0.618 gives "61.8". Trailing zeros are
            // dropped, so 100 gives "100" and not "100.0".
            assertEquals("61.8", ConfigPanel2.formatNumber(0.618F, true));
            assertEquals("1.5", ConfigPanel2.formatNumber(1.5F, false));
            assertEquals("100", ConfigPanel2.formatNumber(100F, false));
        } finally {
            Locale.setDefault(saved);
        }
    }

    /** A line's period count on a full-day session shifted to 01:00: from 00:30 to 00:30 the next day is one day of seconds. */
    @Test
    public void aFullDaySessionCountsOneDayFromATimeBeforeItsStart() {
        DateUtils.initialize();
        assertEquals(86400L, DateUtils.countPeriods(1, 20260106003000L, 20260107003000L, 10000, 10000, null));
    }
}
