/*
 * Menu action that, when triggered, stores its fixed mode in the shared static
 * GridTable.initialState.
 */
package app.ui;

import java.awt.event.ActionEvent;

public final class ModeMenuItem
  extends CheckableAction
{
  private int mode;
  
  public ModeMenuItem(String name, int mode)
  {
    super(name);
    this.mode = mode;
  }
  
  public final void actionPerformed(ActionEvent e)
  {
    GridTable.initialState = mode;
  }
}
