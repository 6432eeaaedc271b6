/*
 * Checks TradeColorScheme.getStyle(flag, order type, profitable) after initStyles. The colour is
 * green when profitable and red otherwise, whatever the other arguments. With the flag false,
 * order types 0 and 1 share one style object with sign 3, while type 2 gets sign 0.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.awt.Color;

import org.junit.Test;

/** Line colours of the lines plug-in: profitable styles are green, the others red. */
public class TradeColorSchemeTest {

    /**
     * Expected colours; they are built anew and compared with equals, not by identity.
     */
    private static final Color GREEN = new Color(50, 180, 50);
    private static final Color RED = new Color(255, 0, 0);

    @Test
    public void profitDecidesTheColour() {
        TradeColorScheme.initStyles();
        assertEquals(GREEN, TradeColorScheme.getStyle(true, 1, true).getColor());
        assertEquals(RED, TradeColorScheme.getStyle(true, 1, false).getColor());
        assertEquals(GREEN, TradeColorScheme.getStyle(false, 0, true).getColor());
        assertEquals(RED, TradeColorScheme.getStyle(false, 2, false).getColor());
    }

    @Test
    public void sellSideSinglesOutOnlyOrderTypeTwo() {
        TradeColorScheme.initStyles();
        assertSame(TradeColorScheme.getStyle(false, 1, true), TradeColorScheme.getStyle(false, 0, true));
        assertEquals(3, TradeColorScheme.getStyle(false, 1, true).sign);
        assertEquals(0, TradeColorScheme.getStyle(false, 2, true).sign);
        assertEquals(1, TradeColorScheme.getStyle(true, 1, true).sign);
    }
}
