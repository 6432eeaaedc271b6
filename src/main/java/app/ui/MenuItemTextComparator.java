/*
 * Orders radio-button menu items by label text with case-sensitive String.compareTo. The menu bar
 * argument is ignored, and other object types fail with ClassCastException.
 */
package app.ui;

import java.util.Comparator;

import javax.swing.JRadioButtonMenuItem;

final class MenuItemTextComparator
	implements Comparator {

	MenuItemTextComparator(final MainMenuBar menuBar) {
	}

	public final int compare(final Object obj1, final Object obj2) {
		final JRadioButtonMenuItem menuItem1 = (JRadioButtonMenuItem)obj1;
		final JRadioButtonMenuItem menuItem2 = (JRadioButtonMenuItem)obj2;
		return menuItem1.getText().compareTo(menuItem2.getText());
	}
}
