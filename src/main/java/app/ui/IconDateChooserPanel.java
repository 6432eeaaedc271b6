/*
 * Bevel button showing the given icon that reports itself non-focusable, so keyboard focus skips
 * it.
 */
package app.ui;

import com.toedter.calendar.JDateChooser;

import javax.swing.Icon;

public final class IconDateChooserPanel extends BevelButton {
    public IconDateChooserPanel(JDateChooser dateChooser, Icon icon) {
        super(icon);
    }

    public final boolean isFocusable() {
        return false;
    }
}
