package app.ui;

/**
 * Time limit identified by a code.
 */
public class SessionLimit implements TimeLimit 
{
    
    private final String code;

    static
    {
        new SessionLimit("EOD");
        new SessionLimit("NOLIM");
    }

    /**
     * Protected, so only this package and subclasses create instances. The code is returned
     * unchanged by getLabel and toString.
     */
    protected SessionLimit(String code) 
    {
        this.code = code;
    }

    /**
     * Does nothing for this limit.
     */
    public void accept(SignalFilter f)
    {
    }
    public final String getLabel()
    {
        return code;
    }
    public String toString()
    {
        return code;
    }
}
