/*
 * Contract for components that can be disposed, reset, and switched between active and inactive.
 */
package app.ui;

public interface Dismissable {

    public abstract void onDisposed();

    public abstract void reset();

    public abstract boolean isActive();

    public abstract void setActive(boolean flag);
}
