package app.ui;

import java.awt.Color;

public final class ColorChoice extends SelectableComboBox {
  
  /**
   * Palette used by colorForCode.
   */
  private static final Color red = new Color(0xff, 0x46, 0x46);
  private static final Color orange = new Color(0xff, 0xa2, 0x46);
  private static final Color green = new Color(0x8c, 0xe6, 0x8c);
  private static final Color blue = new Color(0xb4, 0xde, 0xff);
  private static final Color paleGreen = new Color(0xc0, 0xff, 0xc0);
  
  /** Returns the color matching the given code.
   * @param alertType code from 0 to 4.
   * @return corresponding color; null otherwise.
   */
  public static Color colorForCode(int alertType) {
    // Codes outside 0 to 4, negatives included, return null.
    Color c = null;
    if (alertType == 0)
      c = blue;
    else if (alertType == 1)
      c = green;
      else if (alertType == 2)
        c = paleGreen;
      else if (alertType == 3)
        c = orange;
      else if (alertType == 4)
        c = red;
    return c;
  }
  
  /** Fill color. */
  Color color;
  
  /** Darker color used for the decoration.
   */
  Color borderColor;
  
  /** Creates a non focusable decorated combo box whose border color is the darker fill color.
   */
  public ColorChoice(String categtitle, Color fillColor) {
    // fillColor must not be null, since darker() is called on it.
    this(categtitle, fillColor, fillColor.darker());
  }
  
  /** Creates a decorated combo box with specific border and fill colors.
   */
  private ColorChoice(String categtitle, Color fillColor, Color borderColor) {
    super(categtitle);
    setFillColor(fillColor);
    // Must follow setFillColor, which resets the border to the darker fill; otherwise the given
    // border would be overwritten.
    setBorderColor(borderColor);
    setFocusable(false);
    this.setRenderer(new AlertCellRenderer(this));
  }
  
  /** Drawn using specialized color management; does nothing.
   */
  public void setBackground(Color colour) {}
  
  /** Defines the color to use to fill the combo box and items; the border 
   * color becomes its darker shade.
   * @param fillColor current selection color.
   */
  public void setFillColor(Color fillColor) {
    this.color = fillColor;
    // This class's own setBackground ignores calls, so the fill goes through super.
    super.setBackground(fillColor);
    // Any custom border is replaced on every fill change.
    setBorderColor(fillColor.darker());
  }
  
  /** Defines the decoration color and repaints.
   * @param borderColor decoration color.
   */
  private void setBorderColor(Color borderColor) {
    this.borderColor = borderColor;
    repaint();
  }
  
}
