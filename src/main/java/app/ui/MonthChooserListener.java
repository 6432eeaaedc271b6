package app.ui;

import General.icalendar.calendar.JDateChooser;

import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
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
		} else if (this.chooser.b.isVisible()) {
			if (this.chooser.a.b.c.hasFocus()) {
	        	MenuElement[] elements = MenuSelectionManager.defaultManager().getSelectedPath();
	        	// chooser.b is put in front of the current path. An empty path yields chooser.b
	        	// alone.
	        	MenuElement[] linkedList = new MenuElement[elements.length + 1];
	        	linkedList[0] = this.chooser.b;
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
}
