/*
 * Declares a message sink taking a source, text, a flag, a severity from INFOLEVEL 0 to
 * FATALERRORLEVEL 3, and a throwable.
 */
package General;

public interface MessageInterface {
    public static final int INFOLEVEL = 0;
    public static final int WARNINGLEVEL = 1;
    public static final int ERRORLEVEL = 2;
    public static final int FATALERRORLEVEL = 3;

    public boolean showMessage(String from,String message,boolean incognitomode,int level, Throwable throwable);
}
