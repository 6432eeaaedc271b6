package app.ui;

import com.toedter.calendar.JDayChooser;

import java.awt.Graphics;

import javax.swing.JButton;
import javax.swing.UIManager;

/**
 * This class renders a day button.
 */
public final class DayChooserButton extends JButton
{

  // owner day chooser
  private final JDayChooser chooser;

  /**
   * Construct a button for texts.
   */
  public DayChooserButton( final JDayChooser ch, final String txt )
  {
    super( txt );
    chooser = ch;
  }

  /**
   * Override graphics.
   */
  public void paint( final Graphics gph )
  {
    // change the background
    if ( "Windows".equals( UIManager.getLookAndFeel().getID() ) && Integer.toString( chooser.getDay() ).equals( getText() ) )
    {
      // Only under the Windows look and feel, and only for the selected day's button, the area is
      // filled with the selected colour, which the chooser gives that button as its background.
      // super.paint then draws the button over that fill.
      gph.setColor( getBackground() );
      gph.fillRect( 0, 0, getWidth(  ), getHeight(  ) );
    }

    // paint the button
    super.paint( gph );
  }
}
