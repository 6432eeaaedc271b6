/*
 * Forwards every action event to the dialog's insertSelectedFunction, whatever the event's
 * command.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RefreshListener2 implements ActionListener {

	private final IndicatorFunctionDialog panel;

	RefreshListener2(IndicatorFunctionDialog panel) {
		this.panel = panel;
	}

	public final void actionPerformed(ActionEvent a) {
		panel.insertSelectedFunction();
	}
}
