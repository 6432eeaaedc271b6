/*
 * Renders the cells of the indicator selection lists with one reused label, styled by selection
 * state and by whether the entry is a user indicator.
 */
package app.ui;

import java.awt.Component;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public final class IndicatorCellRenderer implements ListCellRenderer {

	private JLabel textLabel;
	private final IndicatorSelectionPanel model;

	public IndicatorCellRenderer(IndicatorSelectionPanel model) {
		this.model = model;
		textLabel = new JLabel();
		// Opaque so the background color set below is painted
		textLabel.setOpaque(true);
		textLabel.setBorder(BorderFactory.createEmptyBorder(1, 3, 1, 3));
	}

	public final Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		textLabel.setText((String) value);
		// In the indicator list, an entry whose name at the same index starts with USERINDICATOR
		// gets font size 4, and every other cell gets size 3. This relies on indicatorNames lining
		// up with the list's rows.
		if (list == model.indicatorList
				&& ((String) model.indicatorNames.get(index)).startsWith("USERINDICATOR"))
			textLabel.setFont(FontManager.INSTANCE.getFont(4, Font.PLAIN));
		else
			textLabel.setFont(FontManager.INSTANCE.getFont(3, Font.PLAIN));
		if (isSelected) {
			textLabel.setForeground(ChartController.selectedTextColor);
			textLabel.setBackground(ChartController.selectedBackgroundColor);
		} else {
			textLabel.setForeground(ChartController.textColor);
			textLabel.setBackground(ChartController.backgroundColor);
		}
		return textLabel;
	}
}
