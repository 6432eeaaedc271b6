/*
 * Abstract base for an instrument entry: it holds public state flags, an owning Alert and a
 * LineDrawing symbol, and leaves every query (code, description, low/high, currency, exchange,
 * name) and lifecycle step (load, reload, refresh, clear) to subclasses. No method here has a
 * body, so the meaning of the flags and any required call order are set by implementations.
 */
package app.ui;

public abstract class Instrument
{
    public Alert chart;
    public boolean visible;
    public boolean enabled;
    public boolean selected;
    public boolean changed;
    public boolean loaded;
    /**
     * Public field; the abstract setSymbol is not tied to it by this class.
     */
    public LineDrawing symbol;

    public Instrument() {
    }

    public abstract boolean isReady();

    public abstract boolean matches(String s);

    public abstract void setSymbol(LineDrawing serie);

    /**
     * Returns a new Instrument, so callers can hold a copy independently of this one.
     */
    public abstract Instrument copy();

    public abstract String getCode();

    public abstract String getDescription();

    public abstract float getLow();

    public abstract float getHigh();

    public abstract String getCurrency();

    public abstract String getExchange();

    public abstract String getFullName();

    public abstract boolean isIndex();

    public abstract void refresh();

    public abstract Instrument2 getLegend();

    public abstract boolean isEmpty();

    public abstract void clear();

    public abstract void addMarker(ListStack itemlist);

    public abstract void load();

    public abstract int getCount();

    public abstract int getIndex();

    public abstract boolean isAvailable();

    public abstract boolean isRunning();

    public abstract boolean isDirty();

    public abstract Instrument getParent();

    public abstract void reload();

    public abstract String format(Object obj, boolean flag, boolean flag1);
}
