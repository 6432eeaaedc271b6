/*
 * Holds ten shared color schemes for trades, keyed 0 to 9 in a static table that initStyles builds
 * and getStyle reads. getStyle picks a key from trade direction, order type and profitability;
 * profitable trades always land on an even key with green (50, 180, 50) and losing ones on an odd
 * key with red (255, 0, 0). initStyles must run before getStyle, since styles stays null until
 * then, and isInitialized reports whether it has.
 */
package app.ui;

import java.awt.Color;
import java.beans.PropertyChangeSupport;
import java.util.Hashtable;
import java.util.logging.Logger;

import javax.swing.plaf.ColorUIResource;

/**
 * Color schemes kept in a static table and looked up by
 * {@link #getStyle(boolean, int, boolean)}.
 */
public class TradeColorScheme {
    static {
        Logger.getLogger(TradeColorScheme.class.getName());
    }

    /**
     * Null until initStyles runs; each call replaces the whole table.
     */
    private static Hashtable styles = null;
    private static boolean initialized = false;
    private Color color;
    /**
     * Keys 0, 1, 6 and 7 get sign 0, keys 2 and 3 sign 1, and keys 4, 5, 8 and 9 sign 3; variant
     * is 0 for every key.
     */
    public int sign;
    public int variant;

    public TradeColorScheme() {
        new PropertyChangeSupport(this);
    }

    public final Color getColor() {
        return this.color;
    }

    public static void initStyles() {
        styles = new Hashtable();
        initialized = true;
        TradeColorScheme scheme = new TradeColorScheme();
        scheme.color = new ColorUIResource(50, 180, 50);
        new ColorUIResource(0, 100, 0);
        scheme.sign = 0;
        scheme.variant = 0;
        styles.put(new Integer(0), scheme);
        scheme = new TradeColorScheme();
        scheme.color = new ColorUIResource(255, 0, 0);
        new ColorUIResource(170, 25, 25);
        scheme.sign = 0;
        scheme.variant = 0;
        styles.put(new Integer(1), scheme);
        scheme = new TradeColorScheme();
        scheme.color = new ColorUIResource(50, 180, 50);
        new ColorUIResource(0, 100, 0);
        scheme.sign = 1;
        scheme.variant = 0;
        styles.put(new Integer(2), scheme);
        scheme = new TradeColorScheme();
        scheme.color = new ColorUIResource(255, 0, 0);
        new ColorUIResource(170, 25, 25);
        scheme.sign = 1;
        scheme.variant = 0;
        styles.put(new Integer(3), scheme);
        scheme = new TradeColorScheme();
        scheme.color = new ColorUIResource(50, 180, 50);
        new ColorUIResource(0, 100, 0);
        scheme.sign = 3;
        scheme.variant = 0;
        styles.put(new Integer(4), scheme);
        scheme = new TradeColorScheme();
        scheme.color = new ColorUIResource(255, 0, 0);
        new ColorUIResource(170, 25, 25);
        scheme.sign = 3;
        scheme.variant = 0;
        styles.put(new Integer(5), scheme);
        scheme = new TradeColorScheme();
        scheme.color = new ColorUIResource(50, 180, 50);
        new ColorUIResource(0, 100, 0);
        scheme.sign = 0;
        scheme.variant = 0;
        styles.put(new Integer(6), scheme);
        scheme = new TradeColorScheme();
        scheme.color = new ColorUIResource(255, 0, 0);
        new ColorUIResource(170, 25, 25);
        scheme.sign = 0;
        scheme.variant = 0;
        styles.put(new Integer(7), scheme);
        scheme = new TradeColorScheme();
        scheme.color = new ColorUIResource(50, 180, 50);
        new ColorUIResource(0, 100, 0);
        scheme.sign = 3;
        scheme.variant = 0;
        styles.put(new Integer(8), scheme);
        scheme = new TradeColorScheme();
        scheme.color = new ColorUIResource(255, 0, 0);
        new ColorUIResource(170, 25, 25);
        scheme.sign = 3;
        scheme.variant = 0;
        styles.put(new Integer(9), scheme);
    }

    public static TradeColorScheme getStyle(boolean isBuy, int orderType, boolean isProfitable) {
        TradeColorScheme scheme = null;
        Hashtable table;
        Integer key;
        // Non-buy trades use keys 6 to 9 and only tell orderType 2 from the rest; buy trades use
        // keys 0 to 5 and also tell orderType 1 apart. For example getStyle(true, 1, false) picks
        // key 3, red with sign 1, and getStyle(false, 1, true) picks key 8, green with sign 3.
        if (!isBuy) {
            if (!isProfitable) {
                table = styles;
                key = new Integer(orderType == 2 ? 7 : 9);
                scheme = (TradeColorScheme) table.get(key);
            } else {
                table = styles;
                key = new Integer(orderType == 2 ? 6 : 8);
                scheme = (TradeColorScheme) table.get(key);
            }
        } else if (!isProfitable) {
            table = styles;
            key = new Integer(orderType == 2 ? 1 : orderType == 1 ? 3 : 5);
            scheme = (TradeColorScheme) table.get(key);
        } else {
            table = styles;
            key = new Integer(orderType == 2 ? 0 : orderType == 1 ? 2 : 4);
            scheme = (TradeColorScheme) table.get(key);
        }
        return scheme;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
