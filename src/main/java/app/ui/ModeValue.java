/*
 * Serves as a screener criterion whose kind is the mode given at construction, with a fixed
 * localized name.
 */
package app.ui;

import General.TextsManager;

/**
 * Screener criterion on the price variation instead of an indicator: mode 12 is the variation
 * against yesterday's close in percent, 13 the variation field. The mode is the kind that
 * getCount() returns.
 */
public final class ModeValue extends IndicatorBase
{
    private final int mode;

    public ModeValue(int mode, ChartController context)
    {
        super(context);
        this.mode = mode;
    }

    public final String getName()
    {
        return TextsManager.getString("common.variationtitle");
    }

    public final int getCount()
    {
        return mode;
    }

    public final IndicatorBase copy()
    {
        // The copy gets the same mode and context; the inherited flag, index and count fields are
        // copied by hand.
        ModeValue v = new ModeValue(mode, context);
        v.flag = flag;
        v.index = index;
        v.count = count;
        return v;
    }
}
