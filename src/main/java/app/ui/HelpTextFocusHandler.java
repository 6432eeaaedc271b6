/*
 * Clears a help text area when it gains focus while it still shows the default help message, so
 * the user starts from an empty field. Losing focus does nothing, and the frame argument is not
 * kept.
 */
package app.ui;

import General.TextsManager;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextArea;

final class HelpTextFocusHandler implements FocusListener {

	HelpTextFocusHandler(IndicatorCreationFrame frame) {
	}

	public void focusGained(FocusEvent e) {
		// The cast throws ClassCastException if this listener is attached to anything other than a
		// JTextArea.
		JTextArea txt = (JTextArea) e.getSource();
		if (txt.getText().equals(TextsManager.getString("indicatorcreation.indicatorhelpdefaultmessage"))) {
			txt.setText("");
		}//end if
	}

	public void focusLost(FocusEvent e) {
	}

}//end HelpTextFocusHandler
