/*
 * Renders each list entry by reusing the JLabel held in its IndicatorCell. The label is enabled
 * from the cell's enabled flag and colored from the shared ColorChoice: a selected row gets the
 * selected text color on borderColor, and any other row gets the plain text color on color. A null
 * value yields a fresh empty label.
 */
package app.ui;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public final class AlertCellRenderer implements ListCellRenderer
{
    private final ColorChoice colors;

    public AlertCellRenderer(ColorChoice choice)
    {
        colors = choice;
        choice.setOpaque(true);
    }

    public final Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
        if(value == null)
        {
            return new JLabel();
        }
        else
        {
            IndicatorCell item;
            (item = (IndicatorCell)value).label.setEnabled(item.enabled);
            if(isSelected)
            {
                item.label.setForeground(ChartController.selectedTextColor);
                item.label.setBackground(colors.borderColor);
            }
            else
            {
                item.label.setForeground(ChartController.textColor);
                item.label.setBackground(colors.color);
            }

            return item.label;
        }
    }
}
