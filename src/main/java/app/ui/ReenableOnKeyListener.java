/*
 * Key listener that turns the console dialog's mail button back on when a key is typed, if it is
 * off. The package-private constructor taking an AccessMarker just delegates to the private one.
 */
package app.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

final class ReenableOnKeyListener
  extends KeyAdapter
  implements KeyListener
{
  private final ConsoleDialog target;
  
  private ReenableOnKeyListener(ConsoleDialog dialog)
  {
    this.target = dialog;
  }
  
  public final void keyTyped(KeyEvent event)
  {
    if (!ConsoleDialog.getMailButton(this.target).isEnabled()) {
      ConsoleDialog.getMailButton(this.target).setEnabled(true);
    }
  }
  
  ReenableOnKeyListener(ConsoleDialog dialog, AccessMarker marker)
  {
    this(dialog);
  }
}
