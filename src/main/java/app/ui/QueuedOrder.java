/*
 * Plain mutable record of one pending backtest order. Nothing here checks its codes, so callers
 * must pass orderClass, value, limitType and subIndex within the ranges listed below, and any
 * class may change a field in place.
 */
package app.ui;

/**
 * An order of a backtest waiting for its bar: PositionManager.submitOrder builds it, the
 * OrderTriggerChecker keeps it until barIndex and fills it, and PositionManager.placeOrder runs
 * it. subIndex is the moment in the bar (0 open, 1 real time, 2 close, see DrawState.advance).
 */
public final class QueuedOrder {
    /** Level of the position (context); 0 or less means every level. */
    public int level;
    public int barIndex;
    public int subIndex;
    /** 0 buy, 1 sell, 2 sell short, 3 exit short. */
    public int orderClass;
    /** Size type: 0 whole position, 1 units, 2 cash, 3 % equity, 4 % liquidity. */
    public int value;
    /** Limit or stop price; once filled, the fill price. */
    public float limitPrice;
    /** 0 at market, 1 limit, 2 stop. */
    public int limitType;
    /** Size for the size type. */
    public float limitValue;

    /**
     * Arguments follow the field order except subIndex, which comes last. Swapping two int codes
     * still compiles, so check the order at each call.
     */
    public QueuedOrder(int level, int barIndex, int orderClass, int value, float limitPrice, int limitType, float limitValue, int subIndex) {
        this.level = level;
        this.barIndex = barIndex;
        this.orderClass = orderClass;
        this.value = value;
        this.limitPrice = limitPrice;
        this.limitType = limitType;
        this.limitValue = limitValue;
        this.subIndex = subIndex;
    }
}
