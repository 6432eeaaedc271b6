package app.ui;

import com.toedter.calendar.JDayChooser;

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
		setBackground(dayChooser.getDecorationBackgroundColor());
		setContentAreaFilled(dayChooser.isDecorationBackgroundVisible());
		setBorderPainted(dayChooser.isDecorationBordersVisible());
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
			// The chooser's day panel must hold at least eight buttons for this fallback background.
			if (chooser.isDecorationBackgroundVisible()) {
				g.setColor(chooser.getDecorationBackgroundColor());
			} else {
				g.setColor(chooser.getDayPanel().getComponent(7).getBackground());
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
