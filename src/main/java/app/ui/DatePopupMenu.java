package app.ui;

import General.icalendar.calendar.JDateChooser;

import javax.swing.JPopupMenu;

/**
 * Overridden {@link JPopupMenu} that prevents immediate hiding.
 */
public final class DatePopupMenu extends JPopupMenu {
	private final JDateChooser chooser;

	public DatePopupMenu(JDateChooser dateChooser) {
		this.chooser = dateChooser;
	}

	public final void setVisible(boolean b) {
		Boolean fcFlag = (Boolean) this.getClientProperty("JPopupMenu.firePopupMenuCanceled");
		// Showing always goes through. A hide goes through only when chooser.c is true or the
		// canceled client property is true, and otherwise it is ignored.
		if (b || !b && chooser.c || (fcFlag != null && !b && fcFlag)) {
			super.setVisible(b);
		}
	}
}
