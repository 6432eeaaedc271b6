/*
 * Draws the colour palette as two rows of swatches in paletteOrder, with the first half of
 * ChartController.colors on top and the second half below, and lets a left click pick a colour
 * mode. selectedIndex holds a colour mode, and palettePositions maps it to its slot in the grid,
 * where the chosen swatch is drawn larger inside a selection frame. With an owner, the selection
 * starts from owner.colorMode and a click goes to owner.setColorMode; without one, the panel
 * updates its own selection.
 */
package app.ui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public final class ColorPalettePanel extends JComponent implements MouseListener {
	private ChartController owner;
	/**
	 * A colour mode, not a grid slot; painting maps it through palettePositions.
	 */
	private int selectedIndex;

	public ColorPalettePanel() {
		this.addMouseListener(this);
	}

	public ColorPalettePanel(ChartController owner) {
		this();
		this.owner = owner;
		if (this.owner != null) {
			this.owner.registerComponentTitle(this, "palette");
			this.setSelectedIndex(this.owner.colorMode);
		}
	}

	public final void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
		this.repaint();
	}

	public final void paintComponent(Graphics g) {
		g.setColor(ChartController.paletteBackground);
		g.fillRect(1, 1, this.getSize().width - 1, this.getSize().height - 1);
		g.setColor(ChartController.getHighlightColor());
		g.drawLine(this.getSize().width - 1, 0, this.getSize().width - 1, this.getSize().height - 1);
		g.drawLine(0, this.getSize().height - 1, this.getSize().width - 1, this.getSize().height - 1);
		g.setColor(ChartController.getHighlightColor());
		g.drawLine(0, 0, 0, this.getSize().height - 1);
		g.drawLine(0, 0, this.getSize().width - 1, 0);

		// Each swatch is 9 by 9 on a 10-pixel pitch starting at x = 2. With n colours, slot n/2
		// starts the lower row at y = 12, back at x = 2.
		for (int theme = 0; theme < ChartController.colors.length; ++theme) {
			g.setColor(ChartController.colors[ChartController.paletteOrder[theme]]);
			if (theme < ChartController.colors.length / 2) {
				g.fillRect(2 + theme * 10, 2, 9, 9);
			} else {
				g.fillRect(2 + theme * 10 - 10 * ChartController.colors.length / 2, 12, 9, 9);
			}
		}

		// The selected slot is repainted 11 by 11, one pixel larger on each side, and framed 12 by
		// 12 in the selection colour.
		g.setColor(ChartController.colors[ChartController.paletteOrder[ChartController.palettePositions[this.selectedIndex]]]);
		if (ChartController.palettePositions[this.selectedIndex] < ChartController.colors.length / 2) {
			g.fillRect(ChartController.palettePositions[this.selectedIndex] * 10 + 1, 1, 11, 11);
			g.setColor(ChartController.selectionColor);
			g.drawRect(ChartController.palettePositions[this.selectedIndex] * 10, 0, 12, 12);
		} else {
			g.fillRect(ChartController.palettePositions[this.selectedIndex] * 10 - 10 * ChartController.colors.length / 2 + 1, 11, 11, 11);
			g.setColor(ChartController.selectionColor);
			g.drawRect(ChartController.palettePositions[this.selectedIndex] * 10 - 10 * ChartController.colors.length / 2, 10, 12, 12);
		}

	}

	/**
	 * The width fits n/2 swatches at 10 pixels each plus the border, and a height of 23 fits both
	 * rows.
	 */
	public final Dimension getMinimumSize() {
		return new Dimension(10 * (ChartController.colors.length / 2) + 3, 23);
	}

	public final Dimension getPreferredSize() {
		return new Dimension(10 * (ChartController.colors.length / 2) + 3, 23);
	}

	public final void mouseEntered(MouseEvent e) {
	}

	public final void mouseClicked(MouseEvent e) {
	}

	public final void mouseReleased(MouseEvent e) {
	}

	public final void mouseExited(MouseEvent e) {
	}

	public final void mousePressed(MouseEvent e) {
		// Only left clicks whose x / 11 is below n/2 are handled, where n is the number of
		// colours.
		if (SwingUtilities.isLeftMouseButton(e) && e.getX() / 11 < ChartController.colors.length / 2) {
			// (e.getX() - 2) / 10 is integer division, so x = 25 gives slot 2. The slot is then
			// clamped to 0 through n - 1.
			int position = Math.min(Math.max(0, (int) Math.ceil((e.getX() - 2) / 10)), ChartController.colors.length - 1);

			// the lower row holds the second half of the palette
			if (e.getY() > 11) {
				position += ChartController.colors.length / 2;
			}

			// paletteOrder turns the grid slot into a colour mode, which goes to the owner or
			// straight into this panel's selection.
			if (this.owner != null) {
				this.owner.setColorMode(ChartController.paletteOrder[position]);
			} else {
				this.setSelectedIndex(ChartController.paletteOrder[position]);
			}
		}

	}
}
