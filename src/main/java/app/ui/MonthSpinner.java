/*
 * A spinner that keeps its own preferred width but takes its preferred height from a private text
 * field, so it lines up with text fields.
 */
package app.ui;

import com.toedter.calendar.JMonthChooser;

import java.awt.Dimension;

import javax.swing.JSpinner;
import javax.swing.JTextField;

public final class MonthSpinner extends JSpinner {
	private JTextField textField;

	public MonthSpinner(final JMonthChooser jMonthChooser) {
		this.textField = new JTextField();
	}

	@Override
	public final Dimension getPreferredSize() {
		final Dimension preferredSize;
		return new Dimension((preferredSize = super.getPreferredSize()).width, this.textField.getPreferredSize().height);
	}
}
