package app.ui;

/** A trivial runtime exception for
 *  the purpose of exception chaining.
 */
public final class AppRuntimeException
    extends RuntimeException
{

    /**
     * Construct an empty runtime exception
     */
    public AppRuntimeException()
    {

        super();

    }

    /**
     * Constructs an AppRuntimeException with the specified detail message.
     *
     * @param message Description of the exception
     */
    public AppRuntimeException(String message)
    {

        // A null message is accepted; getMessage() then returns null.
        super(message);

    }

    /**
     * Constructs an AppRuntimeException from another throwable, with an
     * optional message.
     *
     * @param message Optional message
     * @param tc The reference throwable
     */
    public AppRuntimeException(String message, Throwable tc)
    {

        // The cause is kept for getCause() and printed in stack traces.
        super(message, tc);

    }

}
