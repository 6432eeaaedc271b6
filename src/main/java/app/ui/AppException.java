/*
 * Checked exception for application errors; all four constructors pass the message and cause
 * straight to Exception.
 */
package app.ui;

/**
* Exception class for this application
*/
public final class AppException extends Exception {

    public AppException() {
        super();
    }

    public AppException(String message, Throwable cause) {
        super(message, cause);
    }

    public AppException(String msg) {
        super(msg);
    }

    public AppException(Throwable cause) {
        super(cause);
    }
}
