/*
 * Plain record of one trade tick; the constructor stores its four arguments unchanged, in
 * declaration order.
 */
package app.ui;

/**
 * One pushed trade: price scaled by 10^decimals, volume, time of day as hhmmss and the serial of
 * the trade within that second.
 */
public final class TradeTick
{
    public int price;
    public int volume;
    public int time;
    public int serial;

    public TradeTick(final int price, final int volume, final int time, final int serial)
    {
        this.price = price;
        this.volume = volume;
        this.time = time;
        this.serial = serial;
    }
}
