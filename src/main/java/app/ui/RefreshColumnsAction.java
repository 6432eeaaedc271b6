package app.ui;

import java.awt.event.ActionEvent;

/**
 * <p>This action sets the refresh of static columns.
 */
public final class RefreshColumnsAction extends FrameAction
{

  /**
   * Construct the listener.
   */
  public RefreshColumnsAction( final ChartController fr )
  {
    super( fr, "colors.refreshstaticcolumnstitle" );
  }

  /**
   * Perform the selected action.
   * @param e ActionEvent
   */
  public void actionPerformed( final ActionEvent e )
  {
    // The flag is assigned, not toggled here. Its new value comes wholly from resolveChecked.
    frame.refreshStaticColumns = resolveChecked( e, false );
  }
}
