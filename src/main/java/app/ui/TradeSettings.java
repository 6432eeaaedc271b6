/*
 * Holds order sizing settings and turns them into amounts. reset loads fixed defaults and copyFrom
 * duplicates every field of another instance. The getters derive target, stop, trail, step, fixed
 * and total amounts, and a rounded tick count, from a price, a balance or a step count.
 */
package app.ui;

public final class TradeSettings
{
    /**
     * Starting quantity that reset assigns.
     */
    private static int defaultQuantity = 10000;
    public float quantity;
    public float targetPercent;
    public float stopPercent;
    public float trailPercent;
    public float unitAmount;
    public float tickSize;
    public float minimumStep;
    public float percentRatio;
    public float minimumValue;
    public boolean enabledOption;
    public boolean disabledOption;
    public boolean roundDown;
    public boolean secondEnabledOption;
    public int targetMode;
    public int stopMode;
    public int trailMode;
    public int amountMode;

    public final void reset()
    {
        quantity = defaultQuantity;
        targetPercent = 100.0F;
        stopPercent = 100.0F;
        trailPercent = 0.0F;
        unitAmount = 5.0F;
        tickSize = 1000.0F;
        minimumStep = 10.0F;
        percentRatio = 0.1F;
        minimumValue = 5.0F;
        enabledOption = true;
        disabledOption = false;
        roundDown = true;
        secondEnabledOption = true;
        targetMode = 1;
        stopMode = 1;
        trailMode = 1;
        amountMode = 1;
    }

    public final void copyFrom(TradeSettings other)
    {
        quantity = other.quantity;
        targetPercent = other.targetPercent;
        stopPercent = other.stopPercent;
        trailPercent = other.trailPercent;
        unitAmount = other.unitAmount;
        tickSize = other.tickSize;
        minimumStep = other.minimumStep;
        percentRatio = other.percentRatio;
        minimumValue = other.minimumValue;
        enabledOption = other.enabledOption;
        disabledOption = other.disabledOption;
        roundDown = other.roundDown;
        secondEnabledOption = other.secondEnabledOption;
        targetMode = other.targetMode;
        stopMode = other.stopMode;
        trailMode = other.trailMode;
        amountMode = other.amountMode;
    }

    // mode 0: absolute value; mode 1: percent of price; mode 2: percent of balance
    private static float computeAmount(float price, float balance, int mode, float value)
    {
        // Any mode other than 1 or 2 returns value unchanged. For example, price 50, value 2 and
        // mode 1 give 50 * 2 / 100 = 1, while mode 2 with balance 1000 gives 20.
        switch(mode)
        {
            case 0:
            default:
                return value;
            case 1:
                return price * value / 100.0F;
            case 2:
                return balance * value / 100.0F;
        }
    }

    public final float getTargetAmount(float price, float balance)
    {
        return computeAmount(price, balance, stopMode, targetPercent);
    }

    public final float getStopAmount(float price, float balance)
    {
        return computeAmount(price, balance, trailMode, stopPercent);
    }

    public final float getTrailAmount(float price, float balance)
    {
        return computeAmount(price, balance, amountMode, trailPercent);
    }

    /**
     * With usePrice, targetMode 0 gives the flat minimumValue; otherwise the result is
     * percentRatio percent of |steps| * price, raised to at least minimumValue. With the reset
     * values, 100 steps at price 20 give 0.1 * 2000 / 100 = 2, which is raised to 5. Without
     * usePrice the result is |steps| * unitAmount, e.g. 3 * 5 = 15.
     */
    public final float getStepAmount(int steps, float price, boolean usePrice)
    {
        if(usePrice)
        {
            return targetMode == 0 ? minimumValue : Math.max(minimumValue, percentRatio * (Math.abs(steps) * price) / 100.0F);
        }
        return Math.abs(steps) * unitAmount;
    }

    /**
     * With usePrice the sign of steps is kept, so -3 at price 20 gives -60. Otherwise the result
     * is |steps| * tickSize, e.g. 3 * 1000 = 3000.
     */
    public final float getFixedAmount(int steps, float price, boolean usePrice)
    {
        return usePrice ? steps * price : Math.abs(steps) * tickSize;
    }

    public final float getTotalAmount(int steps, float price, boolean usePrice)
    {
        return getStepAmount(steps, price, usePrice) + getFixedAmount(steps, price, usePrice);
    }

    /**
     * Divides value by price or tickSize, then rounds down when roundDown is set and up otherwise,
     * so 2500 / 1000 = 2.5 gives 2 or 3. A zero divisor gives an infinite or NaN quotient, which
     * Math.round turns into a long extreme or 0.
     */
    public final long getRoundedTicks(float value, float price, boolean usePrice)
    {
        float ticks;
        if(usePrice)
        {
            ticks = value / price;
        }
        else
        {
            ticks = value / tickSize;
        }

        return roundDown ? Math.round(Math.floor(ticks)) : Math.round(Math.ceil(ticks));
    }
}
