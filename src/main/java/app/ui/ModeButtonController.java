/*
 * Keeps one mode button in step with the main window's connection flags. updateMode derives the
 * button's label and icon index from them, and a click opens the window's mode dialog via the
 * action command that actionPerformed matches.
 */
package app.ui;

import General.TextsManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class ModeButtonController implements ActionListener {
	private ChartController mainWindow;
	ImageButton modeButton;
	private boolean ready;

	public ModeButtonController(ChartController main) {
		ready = false;
		mainWindow = main;
		modeButton = new ImageButton("", main);
		modeButton.useTextWidth = true;
		modeButton.setActionCommand("MODEACTIONPUSHLIGHT");
		modeButton.addActionListener(this);
	}

	public void updateMode() {
		String mode;
		int iconIndex;

		// Disconnection outranks live mode. Live mode shows push only when pushMode and a
		// connection request both hold, so connected, live and pushMode with no request gives pull
		// and icon 2.
		if (!mainWindow.connected) {
			mode = TextsManager.getString("common.notconnectedmodetitle");
			iconIndex = 4;
		} else if (mainWindow.liveMode) {
			if (mainWindow.pushMode && mainWindow.hasConnectionRequest) {
				mode = TextsManager.getString("common.pushmodetitle");
				iconIndex = 1;
			} else {
				mode = TextsManager.getString("common.pullmodetitle");
				iconIndex = 2;
			}
		} else {
			mode = TextsManager.getString("common.eodbuttonmodetitle");
			iconIndex = 0;
		}
		modeButton.setIconIndex(iconIndex);

		// The repaint below still runs, so a changed icon shows even when the label is unchanged.
		if (!modeButton.getText().equals(mode))
			modeButton.setText(mode);

		modeButton.repaint();
	}

	public void actionPerformed(ActionEvent actionevent) {
		if (actionevent.getActionCommand().equals("MODEACTIONPUSHLIGHT"))
			mainWindow.modeDialog.setVisible(true);
	}
}
