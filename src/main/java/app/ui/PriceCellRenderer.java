/*
 * Renders every row of a list with the one status label that MarketTimeDialog owns.
 */
package app.ui;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Draws the rows of the markets timeframe list with the dialog's opaque, padded status label.
 */
final class PriceCellRenderer implements ListCellRenderer {
    private final MarketTimeDialog dialog;

    PriceCellRenderer(MarketTimeDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * The same label is returned for every row and set up again each time, so rows take their look
     * from the label's other settings and get text, font and colours here. A null value shows as
     * empty text, and selected rows use the list's selection colours.
     */
    public final Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
            boolean cellHasFocus) {
        JLabel label = dialog.statusLabel;
        label.setText(value == null ? "" : value.toString());
        label.setFont(list.getFont());
        label.setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
        label.setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
        return label;
    }
}
