/*
 * Shows the panel when the item becomes selected (state change 1, ItemEvent.SELECTED) and hides it
 * on any other change; the menu bar argument is ignored.
 */
package app.ui;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class VisibilityToggleListener
	implements ItemListener {
	
	private final ToggleableFrame panel;
	
	VisibilityToggleListener(final MainMenuBar menuBar, final ToggleableFrame panel) {
		this.panel = panel;
	}

	public final void itemStateChanged(final ItemEvent itemEvent) {
		panel.setVisible(itemEvent.getStateChange() == 1);
	}
}
