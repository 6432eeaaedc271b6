/*
 * Builds a key-ordered TreeMap holding a SimpleView and a PlaceholderFrame under the two
 * WindowTitles keys.
 */
package app.ui;

import java.util.Map;
import java.util.TreeMap;

public final class HandlerRegistry
{
	private Map handlers;

	public HandlerRegistry(ScreenInfo screeninfo)
	{
		handlers = new TreeMap();
		handlers.put(WindowTitles.firstKey, new SimpleView(this));
		handlers.put(WindowTitles.secondKey, new PlaceholderFrame());
	}
}
