/*
 * Holds a single float value on top of IndicatorBase. It reports a localized name and a fixed
 * count of 14, and copies itself field by field.
 */
package app.ui;

import General.TextsManager;

/**
 * Item holding a single float value.
 */
public final class ValueSeries extends IndicatorBase {
    public float value;

    /**
     * Constructs the item.
     *
     * @param context context
     */
    public ValueSeries(ChartController context) {
        super(context);
    }

    
    public final String getName() {
        return TextsManager.getString("common.valuetitle");
    }

    
    public final int getCount() {
        return 14;
    }
    
    
    /**
     * The copy shares this item's context and carries over flag, index, count and value.
     */
    public final IndicatorBase copy() {
        ValueSeries v = new ValueSeries(context);
        v.flag = flag;
        v.index = index;
        v.count = count;
        v.value = value;
        return v;
    }    
}
