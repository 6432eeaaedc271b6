/*
 * Sends every action event to the menu bar's activateDocument with the command string fixed at
 * construction, ignoring the event's contents.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class MenuCommandListener
	implements ActionListener {
	
	private final String command;
 	private final MainMenuBar target;
 	
 	MenuCommandListener(final MainMenuBar menuBar, final String command) {
 		this.target = menuBar;
		this.command = command;
 	}

	public final void actionPerformed(final ActionEvent actionEvent) {
        target.activateDocument(command);
    }
}
