package app.ui;

/**
 * Position whose value is always 0, so it adds nothing to sums of getValue.
 */
public final class DelayedPosition extends Position
{
    public DelayedPosition(Account account, Instrument2 instrument)
    {
        super(account, instrument);
    }

    /**
     *
     * @return position description
     */
    public final String toString()
    {
        // Same description as the parent, prefixed with "srd".
        return "srd"+super.toString();
    }

    /**
     *
     * @return value of the position, always 0
     */
    public final double getValue()
    {
        return 0;
    }
}
