package app.ui;

/**
 * Defers setVisible on a window. The window and the flag are fixed at construction, and the call
 * happens only when run is invoked.
 */
final class VisibilityRunnable
    implements Runnable {
  private final boolean visible;
  private final ManagedWindow target;

  /**
   * Handle visibility
   * @param source ManagedWindow
   * @param toggle boolean
   */
  VisibilityRunnable(ManagedWindow source, boolean toggle) {
    target = source;
    visible = toggle;
  }

  /**
   * Applies the stored visibility to the target
   */
  public final void run() {
    target.setVisible(visible);
  }
}
