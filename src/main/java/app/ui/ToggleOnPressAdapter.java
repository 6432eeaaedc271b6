/*
 * On a mouse press, flips the owner's SMS alert check box if it is enabled, then always asks the
 * owner to update its submit button, even when nothing changed.
 */
package app.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class ToggleOnPressAdapter extends MouseAdapter {
	private final AlertCreationFrame owner;

	ToggleOnPressAdapter(AlertCreationFrame owner) {
		this.owner = owner;
	}

	@Override
	public final void mousePressed(MouseEvent me) {
		if (owner.smsAlertCheckBox.isEnabled()) {
			owner.smsAlertCheckBox.setSelected(
				!owner.smsAlertCheckBox.isSelected());
		}
		owner.updateSubmitButton();
	}
}
