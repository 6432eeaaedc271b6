/*
 * A line entry whose copy duplicates the flag, index, count and both arrays, so the copy's arrays
 * can change without touching the source.
 */
package app.ui;

import General.TextsManager;

/**
 * Indicator entry that holds the values of a drawn line.
 */
public final class LineIndicator extends IndicatorBase
{

    private LineIndicator(ChartController app1)
    {
        super(app1);
    }

    public final int getCount()
    {
        return 16;
    }

    public final String getName()
    {
        return TextsManager.getString("common.linemenu");
    }

    public final IndicatorBase copy()
    {
        LineIndicator lineindicator = new LineIndicator(context);
        lineindicator.flag = flag;
        lineindicator.index = index;
        lineindicator.count = count;
        // Null arrays stay null in the copy instead of being cloned.
        if(values != null)
            lineindicator.values = (float[])(float[])values.clone();
        if(timestamps != null)
            lineindicator.timestamps = (long[])(long[])timestamps.clone();
        return lineindicator;
    }

    public float values[];
    private long timestamps[];
}
