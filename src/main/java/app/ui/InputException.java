package app.ui;

/**
 * <p>
 * This class renders an input exception.
 */
public final class InputException extends Exception {
  /**
   * Construct the exception.
   */
  public InputException() {
    // No message is set, so getMessage() returns null.
    super();
  }

  public InputException( final String message ) {
    super( message );
  }
}
