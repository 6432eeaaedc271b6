/*
 * Swing border that draws a one-pixel outline in a fixed colour with cut corners, inside a 4-pixel
 * inset on every side.
 */
package app.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;

public final class RoundedBorder implements Border
{
	private Color color;

	public RoundedBorder(Color color)
	{
		this.color = color;
	}

	public final Insets getBorderInsets(Component component)
	{
		return new Insets(4, 4, 4, 4);
	}

	public final boolean isBorderOpaque()
	{
		return true;
	}

	public final void paintBorder(Component component, Graphics g, int x, int y, int w, int h)
	{
		// Decrementing turns width and height into the offset of the last pixel, e.g. w=10 puts
		// the right edge at x+9.
		w--;
		h--;
		g.setColor(color);
		g.drawLine(x + 0, y + h - 2, x + 0, y + 2);
		g.drawLine(x + w, y + h - 2, x + w, y + 2);
		g.drawLine(x + 2, y + 0, x + w - 2, y + 0);
		g.drawLine(x + 2, y + h, x + w - 2, y + h);
		// The straight edges stop 2 pixels short of each corner. Each corner is closed by a
		// two-pixel stub and a single dot, which gives the rounded look.
		g.drawLine(x + 1, y + h - 1, x + 2, y + h - 1);
		g.drawLine(x + 1, y + h - 2, x + 1, y + h - 2);
		g.drawLine(x + w - 2, y + h - 1, x + w - 1, y + h - 1);
		g.drawLine(x + w - 1, y + h - 2, x + w - 1, y + h - 2);
		g.drawLine(x + 1, y + 1, x + 2, y + 1);
		g.drawLine(x + 1, y + 2, x + 1, y + 2);
		g.drawLine(x + w - 2, y + 1, x + w - 1, y + 1);
		g.drawLine(x + w - 1, y + 2, x + w - 1, y + 2);
	}
}
