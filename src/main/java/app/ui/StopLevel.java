package app.ui;

/**
 * This class provides details for a data stop
 */
public final class StopLevel {
    /**
     * data.owner supplies the open, high, low and close arrays indexed by bar.
     */
    LotQueue data;
    int startIndex;
    // direction
    public int direction;
    // price
    float price;
    float threshold;
    // is stop triggered ?
    public boolean triggered = false;
    // source
    public int sourceIndex;
    // bar index
    public int barIndex;
    // stop type
    public int stopType;
    // stop mode
    private int stopMode;
    // stop price
    public float stopPrice;
    // price type
    private int priceType;

    /**
     * Construct a stop data
     * @param kst LotQueue
     * @param idx int
     * @param dr int
     * @param prc float
     * @param thr float
     */
    StopLevel(final LotQueue kst, final int idx, final int dr, final float prc, final float thr) {
        data = kst;
        startIndex = idx;
        direction = dr;
        price = prc;
        threshold = thr;
    }

    /**
     * Compute stop price for the given source
     * @param pos int
     * @param src int
     * @param mode int
     * @param prc float
     * @param shift int
     */
    void updateStop(final int pos, final int src, final int mode, final float prc, final int shift) {
        // The same advance call gives the bar index when its last argument is false and the price
        // type when it is true.
        final int idx = DrawState.advance(data.owner, shift, pos, false);
        final int type = DrawState.advance(data.owner, shift, pos, true);
        // only consider the left-most stops
        if (!triggered || idx < barIndex) {
            // This is reached on the first trigger or when the new bar is earlier than the
            // recorded one. A stop on the same or a later bar keeps the earlier result.
            triggered = true;
            // publish stop
            sourceIndex = src;
            barIndex = idx;
            // A positive direction gives type 1. Zero or negative gives type 3.
            if (direction > 0) {
                stopType = 1;
            } else {
                stopType = 3;
            }
            stopMode = mode;
            stopPrice = prc;
            // adjust for price type
            priceType = type;
            // Price type 2 fills at the bar close and type 0 at its open. Both return before the
            // clamping below.
            if (priceType == 2) {
                stopPrice = data.owner.close[barIndex];
                return;
            } else if (priceType == 0) {
                stopPrice = data.owner.open[barIndex];
                return;
            }

            // stop type 3: clamp the stop price against the open price
            if (stopType == 3) {
                // checkStop always passes mode 2. Example: type 3, mode 2, stop 100, open 105,
                // high 106 gives a fill at 105.
                if (stopMode == 1 && data.owner.low[barIndex] <= stopPrice) {
                    stopPrice = Math.min(data.owner.open[barIndex], stopPrice);
                }
                if (stopMode == 2 && data.owner.high[barIndex] >= stopPrice) {
                    stopPrice = Math.max(data.owner.open[barIndex], stopPrice);
                }
            }

            // stop type 1: clamp the stop price against the open price
            if (stopType == 1) {
                if (stopMode == 1 && data.owner.high[barIndex] >= stopPrice) {
                    stopPrice = Math.max(data.owner.open[barIndex], stopPrice);
                }
                if (stopMode == 2 && data.owner.low[barIndex] <= stopPrice) {
                    stopPrice = Math.min(data.owner.open[barIndex], stopPrice);
                }
            }
        }
    }

    /**
     * Check this stop against the given data.
     * Trigger the stop if the bar range reaches the level.
     * @param idx int
     * @param src int
     * @param thr float
     * @param shift int
     */
    void checkStop(final int idx, final int src, final float thr, final int shift) {
        // undefined ?
        if (Float.isNaN(thr)) {
            // A NaN threshold means no level, so the stop stays untriggered.
            return;
        }
        // check buy stop
        if (direction > 0 && data.owner.low[idx] <= thr) {
            // Both directions call updateStop with mode 2 and the threshold as the price.
            updateStop(idx, src, 2, thr, shift);
        }
        // check sell stop
        if (direction < 0 && data.owner.high[idx] >= thr) {
            updateStop(idx, src, 2, thr, shift);
        }
    }
}
