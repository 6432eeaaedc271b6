/*
 * Applies the shared font and border at construction; all three constructors lead into the last
 * one.
 */
package app.ui;

import javax.swing.JTextField;

/**
 * Single-line text field in the application's font and border.
 */
public class ThemedTextField extends JTextField {

    public ThemedTextField() {
        this(null, 0);
    }

    public ThemedTextField(int columns) {
        this(null, columns);
    }

    public ThemedTextField(String text, int columns) {
        super(text, columns);
        setFont(FontManager.INSTANCE.getFont(3, 0));
        // A null border is left null rather than replaced.
        if (getBorder() != null) {
            setBorder(ChartController.getDarkBorder());
        }
    }
}
