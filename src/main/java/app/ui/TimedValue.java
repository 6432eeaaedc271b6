/*
 * Extends TimeLimit with getTime, returning the object's time as a long.
 */
package app.ui;

public interface TimedValue extends TimeLimit {
    public long getTime();
}
