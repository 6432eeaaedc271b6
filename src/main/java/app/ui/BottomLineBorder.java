/*
 * Draws a one-pixel line along the bottom edge of the component in the controller's highlight
 * color. The graphics color is restored afterwards. Both insets methods reserve exactly that one
 * bottom pixel and zero on the other three sides.
 */
package app.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

// Bottom line
public final class BottomLineBorder extends AbstractBorder
{
    public BottomLineBorder() {}
    public final void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
    {
        Color oldColor = g.getColor();
        g.setColor(ChartController.getHighlightColor());
        // The y coordinate height-1 keeps the line inside the bounds, on the last pixel row that
        // the bottom inset reserves.
        g.drawLine(x, y+height-1, x+width-1, y+height-1);
        g.setColor(oldColor);
    }
    public final Insets getBorderInsets(Component c)
    {
        return new Insets(0,0,1,0);
    }
    public final Insets getBorderInsets(Component c, Insets insets)
    {
        // Overwrites the caller's Insets object and returns it, so no new object is allocated.
        insets.right = insets.top = insets.left = 0;
        insets.bottom = 1;
        return insets;
    }
}
