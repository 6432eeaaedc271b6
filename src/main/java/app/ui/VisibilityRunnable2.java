/*
 * Runnable that shows or hides the controller's savingExitWindow, with the target and flag fixed
 * when it is built.
 */
package app.ui;

final class VisibilityRunnable2
  implements Runnable
{
  private final boolean visible;
  private final ChartController frame;
  
  VisibilityRunnable2(ChartController savingExitFrame, boolean visible)
  {
    frame = savingExitFrame;
    this.visible = visible;
  }
  
  public final void run()
  {
    frame.savingExitWindow.setVisible(visible);
  }
}
