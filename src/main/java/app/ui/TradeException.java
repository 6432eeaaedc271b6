/*
 * Checked exception that carries an optional message and no other state.
 */
package app.ui;

public final class TradeException
    extends Exception
{

    public TradeException()
    {
    }

    public TradeException(String s)
    {
        super(s);
    }
}
