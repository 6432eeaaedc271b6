/*
 * Renders IndicatorCell values in a combo list: kind 0 cells are drawn through their own label,
 * recoloured for selection, and any other kind is returned as the component itself.
 */
package app.ui;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.ListCellRenderer;

public final class ComboCellRenderer
    implements ListCellRenderer
{
    /**
     * Set once the popup border has been applied, so the parent walk runs at most once per
     * renderer.
     */
    boolean borderApplied;

    public final Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
        // A null value gets a blank label instead of reaching the IndicatorCell cast.
        if (value == null) {
            return new JLabel();
        }
        if ((!this.borderApplied) && (isSelected))
        {
            this.borderApplied = true;

            // Climbs the parent chain to the nearest JPopupMenu and gives it the dark border; if
            // none is found the flag stays set and no retry happens.
            Component p = list;
            while (p.getParent() != null)
            {
                p = p.getParent();
                if ((p instanceof JPopupMenu))
                {
                    ((JComponent)p).setBorder(ChartController.getDarkBorder());
                    break;
                }
            }
        }
        IndicatorCell cell = (IndicatorCell)value;
        if (cell.kind == 0)
        {
            // Both colours are set on every call because the same label is reused for selected and
            // unselected rows.
            cell.label.setEnabled(cell.enabled);
            if (isSelected)
            {
                cell.label.setForeground(ChartController.selectedTextColor);
                cell.label.setBackground(ChartController.selectedBackgroundColor);
            }
            else
            {
                cell.label.setForeground(ChartController.textColor);
                cell.label.setBackground(ChartController.backgroundColor);
            }
            return cell.label;
        }
        return cell;
    }
}
