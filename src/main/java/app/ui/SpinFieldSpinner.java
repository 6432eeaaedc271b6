package app.ui;

import com.toedter.components.JSpinField;

import java.awt.Dimension;

import javax.swing.JSpinner;
import javax.swing.JTextField;

public final class SpinFieldSpinner extends JSpinner {
  /**
   * Used only to measure the height of a plain text field.
   */
  private JTextField editor = new JTextField();

  /**
   * constructor for SpinFieldSpinner
   * @param field JSpinField
   */
  public SpinFieldSpinner(JSpinField field) {
  }

  /**
   * preferred width of the spinner with the height of a plain text field
   * @return Dimension
   */
  public final Dimension getPreferredSize() {
    Dimension size = super.getPreferredSize();
    // Keeps the spinner's width but takes a text field's height, so it lines up with text fields.
    return new Dimension(size.width, editor.getPreferredSize().height);
  }
}
