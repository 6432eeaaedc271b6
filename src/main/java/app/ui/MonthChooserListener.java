package app.ui;

import com.toedter.calendar.JDateChooser;

import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Keeps the date chooser's popup in the menu selection path while the month
 * chooser has focus; the change caused by restoring the path is ignored.
 */
public final class MonthChooserListener implements ChangeListener {
	private final JDateChooser chooser;
	private boolean ignoreChange;

	public MonthChooserListener(JDateChooser dateChooser) {
		this.chooser = dateChooser;
		this.ignoreChange = false;
	}

	public final void stateChanged(ChangeEvent e) {
		// The flag swallows exactly one change, the one setSelectedPath below fires, so restoring
		// the path does not start another restore.
		if (this.ignoreChange) {
			this.ignoreChange = false;
		} else if (popup() != null && popup().isVisible()) {
			if (this.chooser.getJCalendar().getMonthChooser().getComboBox().hasFocus()) {
	        	MenuElement[] elements = MenuSelectionManager.defaultManager().getSelectedPath();
	        	// The popup is put in front of the current path. An empty path yields the popup
	        	// alone.
	        	MenuElement[] linkedList = new MenuElement[elements.length + 1];
	        	linkedList[0] = popup();
	        	for (int i = 0; i < elements.length; i++) {
	        		linkedList[i + 1] = elements[i];
	        	}
	            // This is set before the call, since setSelectedPath notifies listeners during the
	            // call.
	            this.ignoreChange = true;
	            MenuSelectionManager.defaultManager().setSelectedPath(linkedList);
			}
		}
    }

	/**
	 * The chooser's popup, the menu that holds its calendar.
	 */
	private JPopupMenu popup() {
		return (JPopupMenu) SwingUtilities.getAncestorOfClass(JPopupMenu.class, this.chooser.getJCalendar());
	}
}
