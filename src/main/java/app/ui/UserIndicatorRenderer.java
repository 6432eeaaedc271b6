/*
 * Wraps one shared ComboCellRenderer and changes only the font of IndicatorCell entries, reading
 * the dialog's indicatorNames at each render so that later changes to the list show up.
 */
package app.ui;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Renderer of IndicatorListDialog's add combo: entries as ComboCellRenderer draws them, with user
 * indicators ("USERINDICATOR...") in font 4 like IndicatorCellRenderer. Combo entry 0 is the "add"
 * placeholder, so entry i is indicatorNames[i - 1].
 */
public final class UserIndicatorRenderer implements ListCellRenderer {
    private final IndicatorListDialog dialog;
    private final ComboCellRenderer renderer = new ComboCellRenderer();

    public UserIndicatorRenderer(IndicatorListDialog dialog) {
        this.dialog = dialog;
    }

    public final Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        Component c = renderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (value instanceof IndicatorCell) {
            // The bounds checks send index 0 (the placeholder), a null list and an index past the
            // list's end to font 3 instead of failing. For example, index 2 reads indicatorNames
            // entry 1.
            boolean user = index > 0 && dialog.indicatorNames != null && index - 1 < dialog.indicatorNames.size()
                && ((String) dialog.indicatorNames.get(index - 1)).startsWith("USERINDICATOR");
            ((IndicatorCell) value).label.setFont(FontManager.INSTANCE.getFont(user ? 4 : 3, Font.PLAIN));
        }
        return c;
    }
}
