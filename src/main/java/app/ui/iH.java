/*
 * Fetches a logger named after this class when the class loads. It also exposes a static label and
 * an isEnabled method that returns false.
 */
package app.ui;

import java.util.logging.Logger;

public final class iH {
    	
	private static Class ownClass;

    static {
        // The Class object is resolved by name and cached in ownClass; the returned logger is not
        // kept.
        Logger.getLogger((ownClass == null? (ownClass = classForName("app.ui.iH" )) : ownClass).getName());
    }

    public static String label = "";
    
    public final boolean isEnabled() {
    		return false;
    }

    /**
     * A missing class turns the checked ClassNotFoundException into a NoClassDefFoundError, with
     * the original exception kept as its cause.
     */
    static Class classForName(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException e)
        {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }
}
