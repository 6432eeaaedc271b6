/*
 * Declares the show/hide and refresh calls that a displayed component provides.
 */
package app.ui;

public abstract interface Displayable
{
	public abstract void setVisible(boolean flag);

	public abstract void refresh();
}
