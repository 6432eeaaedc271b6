/*
 * Draws a small fixed-size bar split between two counts, taken from the time fields of two
 * PriceTick objects, with a null tick counting as zero. Each setCounts call stores both values and
 * repaints.
 */
package app.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;

public final class RatioBar extends JComponent {

	private long countFirst;
	private long countSecond;
	private boolean horizontal;

	public RatioBar(boolean horizontal) {
		this.horizontal = horizontal;
	}

	public final Dimension getMinimumSize() {
		return new Dimension(10, 10);
	}

	public final Dimension getPreferredSize() {
		return new Dimension(10, 10);
	}

	public final Dimension getMaximumSize() {
		return new Dimension(10, 10);
	}

	public final void setBackground(Color bg) {
		super.setBackground(bg);
		repaint();
	}

	public final void setCounts(PriceTick tickA, PriceTick tickB) {
		countFirst = tickA == null ? 0 : tickA.time;
		countSecond = tickB == null ? 0 : tickB.time;
		repaint();
	}

	public final void paintComponent(Graphics g) {
		g.setColor(ChartController.blackColor);
		g.fillRect(0, 0, (int) this.getSize().width, (int) this.getSize().height);
		// When both counts are zero, only the black fill and the border are drawn, which also
		// avoids dividing by zero.
		if (countFirst + countSecond > 0)
			if (horizontal) {
				// Horizontal bars put the second count's share on the left, so counts 3 and 1 on a
				// width of 100 give w 25 and w2 75.
				int w = (int) ((float) (countSecond * this.getWidth()) / (countFirst + countSecond));
				g.setColor(GridTable.BORDER_COLOR);
				g.fillRect(1, 1, w, this.getHeight() - 2);
				int w2 = (int) ((float) (countFirst * this.getWidth()) / (countFirst + countSecond));
				g.setColor(GridTable.GRID_LINE_COLOR);
				g.fillRect(w + 1, 1, w2, this.getHeight() - 2);
			} else {
				// Vertical bars put the first count's share at the top and the second count's
				// share below it.
				int h = (int) ((float) (countFirst * this.getHeight()) / (countFirst + countSecond));
				g.setColor(GridTable.GRID_LINE_COLOR);
				g.fillRect(1, 1, this.getWidth() - 2, h);
				int h2 = (int) ((float) (countSecond * this.getHeight()) / (countFirst + countSecond));
				g.setColor(GridTable.BORDER_COLOR);
				g.fillRect(1, h + 1, this.getWidth() - 2, h2);
			}
		g.setColor(ChartController.getHighlightColor());
		g.drawRect(0, 0, (int) getSize().width - 1, (int) getSize().height - 1);
	}
}
