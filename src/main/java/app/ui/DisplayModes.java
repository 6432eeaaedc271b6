/*
 * Four ExpiryDelay constants built with 0 to 3, shared by every implementing class.
 */
package app.ui;

public interface DisplayModes extends TimedValue
{
    ExpiryDelay firstMode = new ExpiryDelay(0);
    ExpiryDelay secondMode = new ExpiryDelay(1);
    ExpiryDelay thirdMode = new ExpiryDelay(2);
    ExpiryDelay fourthMode = new ExpiryDelay(3);
}
