/*
 * Password field subclass whose paint override only delegates to JPasswordField.paint.
 */
package app.ui;

import java.awt.Graphics;

import javax.swing.JPasswordField;

public final class PaintablePasswordField
  extends JPasswordField
{
  public PaintablePasswordField() {}
  
  public PaintablePasswordField(int columns)
  {
    super(10);
  }
  
  public final void paint(Graphics graphics)
  {
    super.paint(graphics);
  }
}
