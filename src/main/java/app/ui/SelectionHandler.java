/*
 * Callback interface with a single method taking an int and a boolean.
 */
package app.ui;

public interface SelectionHandler
{
    public void searchIfNotEmpty(int i, boolean i2);
}
