/*
 * A JRadioButton whose only addition is setColor, which changes the text colour through
 * setForeground; the constructors pass the text and the selection straight on.
 */
package app.ui;

import java.awt.Color;

import javax.swing.JRadioButton;

/**
 * Radio button of the order forms (side, type, quantity kind); its text can take the colour of
 * the side it stands for.
 */
public class BuySellToggle extends JRadioButton {

    public BuySellToggle(String text) {
        super(text);
    }

    public BuySellToggle(String text, boolean selected) {
        super(text, selected);
    }

    /** Colour of the text. */
    public void setColor(Color color) {
        setForeground(color);
    }
}
