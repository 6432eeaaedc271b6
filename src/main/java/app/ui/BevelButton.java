/*
 * Icon button that draws a one-pixel bevel from the highlight colour: raised while the mouse is
 * over it and sunken while pressed, with no border otherwise. It listens to its own mouse events
 * to switch state and repaint, and sizes itself to its icon plus fixed margins.
 */
package app.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Icon;
import javax.swing.JButton;

public class BevelButton extends JButton implements MouseListener {

	private int leftMargin;
	private int rightMargin;
	private int bottomMargin;
	private int topMargin;
	/**
	 * 0 means no bevel, 1 means raised (hover or after release), and 2 means sunken (pressed).
	 */
	private int state = 0;

	public BevelButton(final Icon pIcon) {
		super(pIcon);
		this.rightMargin = 2;
		this.leftMargin = 2;
		this.bottomMargin = 2;
		this.topMargin = 2;
		this.addMouseListener(this);
	}

	/**
	 * The size is the icon plus the 2-pixel margin on each side, so a 16 by 16 icon gives a 20 by
	 * 20 button.
	 */
	@Override
	public Dimension getMinimumSize() {
		return new Dimension(this.getIcon().getIconWidth() + this.leftMargin + this.rightMargin,
				this.getIcon().getIconHeight() + this.topMargin + this.bottomMargin);
	}

	@Override
	public Dimension getPreferredSize() {
		return this.getMinimumSize();
	}

	@Override
	protected void paintBorder(final Graphics pGraphics) {
		final Color baseColor = ChartController.getHighlightColor();
		if(this.isEnabled() && this.isBorderPainted()) {
			// State 1 draws the top and left edges lighter and the bottom and right edges darker,
			// and state 2 swaps the shades. State 0 matches no case and draws nothing.
			switch(this.state) {
			case 1: {
				pGraphics.setColor(ColorUtils.lighten(baseColor, 30));
				pGraphics.drawLine(0, 0, this.getSize().width - 1, 0);
				pGraphics.drawLine(0, 0, 0, this.getSize().height - 1);
				pGraphics.setColor(ColorUtils.lighten(baseColor, -50));
				pGraphics.drawLine(this.getSize().width - 1, 0, this.getSize().width - 1, this.getSize().height - 1);
				pGraphics.drawLine(0, this.getSize().height - 1, this.getSize().width - 1, this.getSize().height - 1);
				break;
			}

			case 2: {
				pGraphics.setColor(ColorUtils.lighten(baseColor, -50));
				pGraphics.drawLine(0, 0, this.getSize().width - 1, 0);
				pGraphics.drawLine(0, 0, 0, this.getSize().height - 1);
				pGraphics.setColor(ColorUtils.lighten(baseColor, 30));
				pGraphics.drawLine(this.getSize().width - 1, 0, this.getSize().width - 1, this.getSize().height - 1);
				pGraphics.drawLine(0, this.getSize().height - 1, this.getSize().width - 1, this.getSize().height - 1);
			}
			}
		}
	}

	public void mouseClicked(final MouseEvent e) {
		
	}

	public void mouseEntered(final MouseEvent e) {
		this.state = 1;
		this.repaint();
	}

	public void mouseExited(final MouseEvent e) {
		this.state = 0;
		this.repaint();
	}

	public void mousePressed(final MouseEvent e) {
		this.state = 2;
		this.repaint();
	}

	/**
	 * Release returns to the raised bevel rather than none; only mouseExited clears it.
	 */
	public void mouseReleased(final MouseEvent e) {
		this.state = 1;
		this.repaint();
	}

}
