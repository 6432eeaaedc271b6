package app.ui;

import General.TextsManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.JButton;

/**
 * This object is used to display button according to their appearance
 */
public final class ImageButton
    extends JButton {
  /**
   * Text colours for a disabled button, light on a dark theme and darker otherwise.
   */
  private static Color lightGray = new Color(182, 182, 182);
  private static Color gray = new Color(128, 128, 128);
  private ChartController owner;
  public boolean useTextWidth;
  private boolean hasIndicator;
  private int iconIndex;

  /**
   * recovers the parent container
   * @param a Action
   * @param owner ChartController
   */
  public ImageButton(Action a, ChartController owner) {
    super(a);
    setOwner(owner);
  }


  /**
   * recovers the parent container and the text to display
   * @param text String
   * @param a ChartController
   */
  public ImageButton(String text, ChartController a) {
    super(text);
    setOwner(a);
  }

  /**
   * set values to the parent window
   * @param a
   */
  private void setOwner(ChartController a) {
    owner = a;
    // owner must be non-null. Outside the native look the border is hidden, because the button
    // paints its own frame.
    if(!owner.applet.nativeLook) {
      setBorderPainted(false);
    }
  }

  /**
   * sets the index of the image set to display, -1 for none
   * @param index
   */
  public final void setIconIndex(int index) {
    // -1 means no icon set, and the button then uses the shared frame images.
    hasIndicator = index != -1;
    iconIndex = index;
  }

  /**
   * Gets the minimum size for this button
   * @return
   */
  public final Dimension getMinimumSize() {
    // Text width plus a 10 px margin, with the default height. Example: 40 px of text gives 50 px.
    if(useTextWidth)
      return new Dimension(owner.applet.getFontMetrics(getFont()).stringWidth(getText())+10, super.getMinimumSize().height);
      return super.getMinimumSize();
  }

  /**
   * Gets the preferred size for this button
   * @return
   */
  public final Dimension getPreferredSize() {
    // Preferred equals minimum, so layouts size the button to its text or default minimum.
    return getMinimumSize();
  }

  /**
   * paints the button with its left, middle and right images and its text
   * @param graphics Graphics
   */
  public final void paintComponent(Graphics graphics) {
    // The native look paints normally unless an icon set is used.
    if (owner.applet.nativeLook && !hasIndicator) {
      super.paintComponent(graphics);
      return;
    }
    graphics.setColor(ChartController.buttonBackground);
    graphics.fillRect(0, 0, getSize().width, getSize().height);
    Image img1 = null;
    Image img2 = null;
    Image img3 = null;
    if (hasIndicator) {
      graphics.setColor(ChartController.blackColor);
      graphics.fillRect(0, 0, getSize().width, getSize().height);
      if (getModel().isPressed()) {
        // Icon slots come in left, middle, right triples: 0-2 pressed, 6-8 rollover, 3-5 normal.
        // Icon sets ignore the enabled state.
        img1 = owner.getEventQueue().getChartImage(iconIndex, 0);
        img2 = owner.getEventQueue().getChartImage(iconIndex, 1);
        img3 = owner.getEventQueue().getChartImage(iconIndex, 2);
      } else if (getModel().isRollover()) {
        img1 = owner.getEventQueue().getChartImage(iconIndex, 6);
        img2 = owner.getEventQueue().getChartImage(iconIndex, 7);
        img3 = owner.getEventQueue().getChartImage(iconIndex, 8);
      } else {
        img1 = owner.getEventQueue().getChartImage(iconIndex, 3);
        img2 = owner.getEventQueue().getChartImage(iconIndex, 4);
        img3 = owner.getEventQueue().getChartImage(iconIndex, 5);
      }
    } else if (!isEnabled()) {
      // Without an icon set, disabled wins over pressed, pressed over rollover, and rollover over
      // normal.
      img1 = owner.getEventQueue().getImageAt(75);
      img2 = owner.getEventQueue().getImageAt(76);
      img3 = owner.getEventQueue().getImageAt(77);
    } else if (getModel().isPressed()) {
      img1 = owner.getEventQueue().getImageAt(72);
      img2 = owner.getEventQueue().getImageAt(73);
      img3 = owner.getEventQueue().getImageAt(74);
    } else if (getModel().isRollover()) {
      img1 = owner.getEventQueue().getImageAt(69);
      img2 = owner.getEventQueue().getImageAt(70);
      img3 = owner.getEventQueue().getImageAt(71);
    } else {
      img1 = owner.getEventQueue().getImageAt(78);
      img2 = owner.getEventQueue().getImageAt(79);
      img3 = owner.getEventQueue().getImageAt(80);
    }
    // End images keep their own width and the middle one stretches between them. All three take
    // the full height. Example: width 100 with 5 px ends gives a middle at x=5, 90 px wide.
    graphics.drawImage(img1, 0, 0, img1.getWidth(this), getSize().height, this);
    graphics.drawImage(img2, img1.getWidth(this), 0,
                       getSize().width - img1.getWidth(this) -
                       img3.getWidth(this), getSize().height, this);
    graphics.drawImage(img3, getSize().width - img3.getWidth(this), 0,
                       img3.getWidth(this), getSize().height, this);
    if (getText() != null) {
      if (hasIndicator)
        graphics.setColor(Color.BLACK);
      else if (! (isEnabled())) {
        if (ChartController.isDarkTheme()) {
          graphics.setColor(lightGray);
        }
        else {
          graphics.setColor(gray);
        }
      }
      else {
        graphics.setColor(ChartController.buttonText);
      }
      // Vertical centring uses the first entry of FontManager, not the graphics font. Example:
      // height 24, font height 14, ascent 11 gives baseline 16.
      int fontHeight = FontManager.heights[0];
      graphics.drawString(getText(),
                          (getSize().width -
                           graphics.getFontMetrics().stringWidth(getText())) /
                          2,
                          FontManager.ascents[0] +
                          (getSize().height - fontHeight) / 2);
    }
  }

  /**
   * creates a button with a translated label, an action command and a listener
   * @param label String
   * @param command String
   * @param owner ChartController
   * @param listener ActionListener
   * @return ImageButton
   */
  public static ImageButton create(String label, String command,
                                   ChartController owner,
                                   ActionListener listener) {
    // label is a text key, translated before use.
    ImageButton b = new ImageButton(TextsManager.getString(label), owner);
    b.addActionListener(listener);
    b.setActionCommand(command);
    return b;
  }

}
