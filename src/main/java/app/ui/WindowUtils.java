/*
 * Static Swing helpers that read a trimmed, length-limited text field value and show a window,
 * raising it to the front.
 */
package app.ui;

import java.awt.Frame;
import java.awt.Window;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public final class WindowUtils {
	private WindowUtils() {
	}

	public static String getFieldValue(JTextField field, int maxLength) {
		final String text = field.getText().trim();

		return ValueCodec.truncateCsv(text, maxLength);
	}

	public static void bringToFront(final Window win) {
		// Off the event dispatch thread, the work is posted through WindowRunner and this call
		// returns at once.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new WindowRunner(win));
			return;
		}
		if (!win.isVisible()) {
			win.setVisible(true);
		} else if (win instanceof Frame) {
			final Frame frame = (Frame) win;
			int state = frame.getExtendedState();
			// Clearing only the ICONIFIED bit restores a minimized frame and keeps its other state
			// bits, such as maximization.
			state &= ~Frame.ICONIFIED;
			frame.setExtendedState(state);
		}
		win.toFront();
	}
}
