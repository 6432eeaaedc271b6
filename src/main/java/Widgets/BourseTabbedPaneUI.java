/*
 * Paints the borders of tabbed-pane tabs in the look and feel's highlight and shadow colors, and
 * replaces only BasicTabbedPaneUI's border drawing. For each placement the light outline is drawn
 * first, then the shadow goes on the right or bottom edges, and the side facing the content is
 * left open.
 */
package Widgets;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

public class BourseTabbedPaneUI extends BasicTabbedPaneUI
{
	/**
	 * Swing calls this factory when installing the UI, and each call returns a new instance.
	 */
	public static ComponentUI createUI(JComponent ac)
	{
		return new BourseTabbedPaneUI();
	}
		

	/**
	 * Corners are cut by one diagonal pixel instead of having the lines meet. For a top tab at
	 * x=10, w=50, the top runs from 12 to 57, the light right edge sits at 58 and the dark edge at
	 * 59.
	 */
	protected void paintTabBorder(Graphics g2D, int tabPlacement, int tabIndex,
		int x, int y, int w, int h, boolean selected)
	{	
		g2D.setColor(lightHighlight);
		switch(tabPlacement)
		{
		// Covers TOP and any placement not matched below.
		default:
			g2D.drawLine(x, y + 2, x, (y + h) - 1); // left - up to down 
			g2D.drawLine(x + 1, y + 1, x + 1, y + 1); // top left corner
			g2D.drawLine(x + 2, y, (x + w) - 3, y); // top
			g2D.drawLine((x + w) - 2, y + 1, (x + w) - 2, (y + h) - 1); // right  
			g2D.setColor(darkShadow);
			g2D.drawLine((x + w) - 1, y + 2, (x + w) - 1, (y + h) - 1); // right up to down
			// Darkens the top pixel of the light line at x+w-2 so the corner reads as shadow.
			g2D.drawLine((x + w) - 2, y + 1, (x + w) - 2, y + 1); // up right
			break;

		case JTabbedPane.LEFT :
			g2D.drawLine(x+1, y+h-2, x+1, y+h-2); // corner bottom left
			g2D.drawLine(x, y + 2, x, (y + h) - 3); // left down
			g2D.drawLine(x+1, y+1, x+1, y+1); // top left
			g2D.drawLine(x+2, y, x+w-1, y); // top
			g2D.drawLine(x+2, y+h-2, x+w-1, y+h-2); // bottom
			g2D.setColor(darkShadow);
			g2D.drawLine(x+2, y+h-1, x+w-1, y+h-1); // bottom
			break;

		case JTabbedPane.BOTTOM :
			g2D.drawLine(x, y, x, (y+h)-3); // left
			g2D.drawLine(x+1, y+h-2, x+1, y+h-2); // bottom corner left
			g2D.drawLine(x+2, y+h-2, (x+w)-3, y+h-2); // bottom -
			g2D.drawLine((x+w)-2, y, (x+w)-2, (y+h)-3); // right
			g2D.setColor(darkShadow);
			g2D.drawLine(x + 2, y + h - 1, (x + w) - 3, y + h - 1); // bottom -
			g2D.drawLine((x + w) - 2, (y + h) - 2, (x + w) - 2, (y + h) - 2);
			g2D.drawLine((x + w) - 1, y, (x + w) - 1, (y + h) - 3); // right
			break;

		case JTabbedPane.RIGHT :
			g2D.drawLine(x, y, (x + w) - 3, y);//top
			g2D.drawLine(x, (y + h) - 2, (x + w) - 3, (y + h) - 2);//bottom
			g2D.drawLine((x + w) - 2, y + 2, (x + w) - 2, (y + h) - 3); //right
			g2D.setColor(darkShadow);
			g2D.drawLine((x + w) - 2, y + 1, (x + w) - 2, y + 1);
			g2D.drawLine((x + w) - 2, (y + h) - 2, (x + w) - 2, (y + h) - 2);
			g2D.drawLine((x + w) - 1, y + 2, (x + w) - 1, (y + h) - 3); //right
			g2D.drawLine(x, (y + h) - 1, (x + w) - 3, (y + h) - 1);//bottom
			break;
		}
	}
}
