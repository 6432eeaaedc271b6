package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import General.Tick;

import java.lang.reflect.Field;
import java.util.Hashtable;

import org.junit.Test;

/** J28: the order book levels the push fills, and the tick table of the book and trades windows. */
public class OrderBookTest {

    private static PriceTick level(float price, long quantity, int orders) {
        PriceTick tick = new PriceTick();
        tick.price = price;
        tick.time = quantity;
        tick.flags = orders;
        return tick;
    }

    @Test
    public void bookSidesAreBestFirstLimitedAndTotalled() {
        TickBuffer book = new TickBuffer();
        book.bids[0] = level(10.1f, 300, 2);
        book.bids[2] = level(9.9f, 100, 1);
        book.bids[3] = level(-1f, -5, 1); // market-order marker
        book.asks[0] = level(10.2f, 50, 1);
        assertEquals(2, book.getTicksWithLimit(true, false, 2).size());
        assertEquals(9.9f, ((PriceTick) book.getTicksWithLimit(true, false, 2).get(1)).price, 0f);
        assertEquals(3, book.getTicksBetween(true, false).size());
        assertEquals(400, book.getSnapshot(true).time);
        assertEquals(3, book.getSnapshot(true).flags);
        assertEquals(10.2f, ((PriceTick) book.getTickCopy(true).get(0)).price, 0f);
    }

    @Test
    public void tickTableShowsTheVolumeColumnOnlyWithVolumes() throws Exception {
        Field field = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        field.setAccessible(true);
        Object unsafe = field.get(null);
        ChartController context = (ChartController) unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, ChartController.class);
        context.marketTimeOffsets = new Hashtable();
        context.registeredComponents = new Hashtable();
        context.gridTables = new ListStack();
        TimeSeriesIndicator table = new TimeSeriesIndicator(context, 0, false);
        Instrument2 stock = new Instrument2();
        TickBuffer trades = new TickBuffer();
        Tick tick = new Tick();
        tick.price = 10.5f;
        tick.date = 20261215101500L;
        trades.addTick(tick, 0);
        table.updateWithData(stock, trades.getTicks());
        assertEquals(1, table.rows.size());
        assertFalse(table.columnVisible[2]);
        tick.date++;
        tick.volume = 20;
        trades.addTick(tick, 0);
        table.updateWithData(stock, trades.getTicks());
        assertEquals(2, table.rows.size());
        assertTrue(table.columnVisible[2]);
    }
}
