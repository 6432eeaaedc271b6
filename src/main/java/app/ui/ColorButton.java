/*
 * Fixed-size swatch button that fills itself with its current color inside a highlight-colored
 * outline. Pressing it opens a color chooser seeded with that color; if a color is chosen, the
 * button stores it, repaints and notifies the listener with its index.
 */
package app.ui;

import General.TextsManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;

import javax.swing.JColorChooser;

public final class ColorButton extends BorderedButton {

	private static final Dimension buttonSize = new Dimension(100, 20);

	private Color color;

	private final SelectionHandler listener;
	private int index;

	public ColorButton(SelectionHandler listener, Color c, int index) {
		color = c;
		this.listener = listener;
		this.index = index;
	}

	public Color getColor() {
		return color;
	}

	@Override
	public Dimension getMinimumSize() {
		return buttonSize;
	}

	@Override
	public Dimension getPreferredSize() {
		return buttonSize;
	}

	public void mousePressed(MouseEvent e) {
		super.mousePressed(e);

		// The dialog returns null when cancelled, which leaves both the color and the listener
		// untouched.
		Color c = JColorChooser.showDialog(this, TextsManager
				.getString("colors.colorselectiontitle"), color);
		if (c != null) {
			color = c;
			repaint();

			if (listener != null)
				listener.searchIfNotEmpty(index, selected);
		}
	}

	@Override
	protected void paintBorder(Graphics g) {
		g.setColor(ChartController.getHighlightColor());
		// For a width of 100 the outline spans x 3 to 96, and the fill in paintComponent spans x 4
		// to 95, just inside it.
		g.drawRect(3, 3, getSize().width - 7, getSize().height - 7);
	}

	protected void paintComponent(Graphics g) {
		g.setColor(color);
		g.fillRect(4, 4, getSize().width - 8, getSize().height - 8);
	}

	public void setColor(Color c) {
		color = c;
		repaint();
	}
}
