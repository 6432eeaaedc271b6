/*
 * A link label that always measures its size in the FontManager font (6, 0), whatever font it
 * currently shows, and whose minimum size equals its preferred size.
 */
package app.ui;

import General.StartApplet;

import java.awt.Dimension;
import java.awt.Font;

public final class LargeFontAppletPanel extends LinkLabel
{

	public LargeFontAppletPanel(String text, StartApplet applet, String target)
	{
		super(text, applet, target);
	}

	public Dimension getMinimumSize()
	{
		return getPreferredSize();
	}

	public Dimension getPreferredSize()
	{
		// Swaps the font only for the measurement and then restores it, so what is displayed does
		// not change.
		Font oldFont = getFont();
		setFont(FontManager.INSTANCE.getFont(6, 0));
		Dimension result = super.getPreferredSize();
		setFont(oldFont);
		return result;
	}


}
