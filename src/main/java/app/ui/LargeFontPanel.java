/*
 * A themed text field that switches between FontManager fonts (6, 0) and (3, 0), but always
 * measures its size with (6, 0). Toggling the font therefore never changes the size reported to
 * layout, and the minimum size equals the preferred size.
 */
package app.ui;

import java.awt.Dimension;
import java.awt.Font;

public final class LargeFontPanel extends ThemedTextField
{

	public LargeFontPanel()
	{
	}

	public LargeFontPanel(int size)
	{
		super(size);
	}

	public void setLargeFont(boolean largeFont)
	{
		if (largeFont)
			setFont(FontManager.INSTANCE.getFont(6, 0));
		else
			setFont(FontManager.INSTANCE.getFont(3, 0));
	}

	public Dimension getMinimumSize()
	{
		return getPreferredSize();
	}

	public Dimension getPreferredSize()
	{
		Font oldFont = getFont();
		setFont(FontManager.INSTANCE.getFont(6, 0));
		Dimension result = super.getPreferredSize();
		setFont(oldFont);
		return result;
	}
}
