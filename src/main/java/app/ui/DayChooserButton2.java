package app.ui;

import General.icalendar.calendar.JDayChooser;

import java.awt.Graphics;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.UIManager;

/**
 * A button of a JDayChooser that ignores mouse listeners and focus.
 * 
 */
public final class DayChooserButton2 extends JButton {
	
	final private JDayChooser chooser;

	/**
	 * Creates a DayChooserButton for a JDayChooser.
	 * 
	 * @param dayChooser
	 *            the JDayChooser to which this DayChooserButton belongs
	 */
	public DayChooserButton2(final JDayChooser dayChooser) {
		super();
		this.chooser = dayChooser;
		// These three settings are copied once. Only paint under the Windows look and feel rereads
		// the chooser's fields.
		setBackground(dayChooser.d);
		setContentAreaFilled(dayChooser.e);
		setBorderPainted(dayChooser.f);
	}

	/**
	 * Don't add mouseListeners.
	 */
	@Override
	public final void addMouseListener(final MouseListener l) {
	}

	/**
	 * Returns false so that the DayChooserButton is not in the focus
	 * traversal cycle.
	 */
	@Override
	public final boolean isFocusable() {
		return false;
	}

	@Override
	public final void paint(final Graphics g) {
		// under the Windows look and feel the background is filled here
		if ("Windows".equals(UIManager.getLookAndFeel().getID())) {
			// The chooser's array a must have at least eight entries for this fallback background.
			if (chooser.e) {
				g.setColor(chooser.d);
			} else {
				g.setColor(chooser.a[7].getBackground());
			}
			g.fillRect(0, 0, getWidth(), getHeight());
			// Content filling follows border painting. It is set before super.paint so that this
			// same pass uses it.
			if (isBorderPainted()) {
				setContentAreaFilled(true);
			} else {
				setContentAreaFilled(false);
			}
		}
		super.paint(g);
	}
}
