package app.ui;

import java.awt.event.ActionEvent;

/**
 * Shows the console.
 */

public final class ConsoleAction extends FrameAction {

	/**
	 * Builds a {@code ConsoleAction} specific to the specified main window.
	 * 
	 * @param frame
	 *            {@code MainFrame}
	 */

	public ConsoleAction(final ChartController frame) {

		super(frame, "common.consoletitle");
	}

	/**
	 * {@inheritDoc}
	 */

	public final void actionPerformed(final ActionEvent arg0) {
		
		// Shows the frame's existing console; the Help menu offers this action only outside
		// restricted mode.
		this.frame.console.setVisible(true);
	}

}
