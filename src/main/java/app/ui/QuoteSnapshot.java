/*
 * Plain mutable holder for one timestamp, price and active flag.
 */
package app.ui;

public final class QuoteSnapshot
{
    public long timestamp;
    public float price;
    public boolean active;
}
