/*
 * Field-only holder for count, total, deviation, extremes, mean and values of a float series.
 */
package app.ui;

public final class PriceStats {
    public int count;
    public float total;
    public float deviation;
    public float min;
    public float max;
    public float mean;
    public float[] values;
}
