package app.ui;

import com.toedter.calendar.JDateChooser;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPopupMenu;

/**
 * Overridden {@link JPopupMenu} that prevents immediate hiding.
 */
public final class DatePopupMenu extends JPopupMenu {
	private final JDateChooser chooser;
	/** True once a day was picked while this menu was showing. */
	private boolean dateSelected;

	public DatePopupMenu(JDateChooser dateChooser) {
		this.chooser = dateChooser;
		// An unnamed listener runs before the chooser's own "day" listener, which hides the menu.
		chooser.getJCalendar().getDayChooser().addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if ("day".equals(evt.getPropertyName()) && isVisible()) {
					dateSelected = true;
				}
			}
		});
	}

	public final void setVisible(boolean b) {
		Boolean fcFlag = (Boolean) this.getClientProperty("JPopupMenu.firePopupMenuCanceled");
		// Showing always goes through. A hide goes through only when a day was picked or the
		// canceled client property is true, and otherwise it is ignored.
		if (b) {
			dateSelected = false;
		}
		if (b || !b && dateSelected || (fcFlag != null && !b && fcFlag)) {
			super.setVisible(b);
		}
	}
}
