/*
 * Builds the chart tool bar as a row of mode buttons next to a colour view, and routes button
 * selection to the controller's mode. The constructor creates one button per mode index and marks
 * the controller's current mode as selected. It fills the icon row through refreshIcons, then
 * picks the side component by the compact flag and lays both out with a GridBagLayout. Plug-ins on
 * the controller may append icons each time refreshIcons runs.
 */
package app.ui;

import General.PlugInInterface;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;

public final class ToolBarPanel implements SelectionHandler {
    /**
     * Created only when compact is true, and sideView only when it is false, so exactly one of the
     * two is non-null after construction.
     */
    ColorPalettePanel chartPanel;
    /**
     * Indexed by mode number 0 to 36; the constructor fills every slot.
     */
    ToolbarButton[] toolButtons;
    public boolean compact;
    public ToolbarButton selectedButton;
    public PreferredSizePanel container;
    private JPanel iconPanel;
    public PalettePopupMenu sideView;
    ChartController owner;
    public ListStack icons;

    public ToolBarPanel(ChartController owner, boolean compact) {
        this.owner = owner;
        this.compact = compact;
        icons = new ListStack();
        ToolBarPanel toolBar = this;
        // 37 slots, one per mode index; slots 13 to 36 get no icon name, and refreshIcons does not
        // place them in the icon row.
        toolBar.toolButtons = new ChartIconSource[37];
        toolBar.toolButtons[0] = new ChartIconSource(toolBar.owner, toolBar, 0, "zoomicon");
        toolBar.toolButtons[1] = new ChartIconSource(toolBar.owner, toolBar, 1, "lineicon");
        toolBar.toolButtons[2] = new ChartIconSource(toolBar.owner, toolBar, 2, "hlineicon");
        toolBar.toolButtons[3] = new ChartIconSource(toolBar.owner, toolBar, 3, "vlineicon");
        toolBar.toolButtons[4] = new ChartIconSource(toolBar.owner, toolBar, 4, "segmenticon");
        toolBar.toolButtons[5] = new ChartIconSource(toolBar.owner, toolBar, 5, "fiboicon");
        toolBar.toolButtons[6] = new ChartIconSource(toolBar.owner, toolBar, 6, "texticon");
        toolBar.toolButtons[7] = new ChartIconSource(toolBar.owner, toolBar, 7, "modifyicon");
        toolBar.toolButtons[8] = new ChartIconSource(toolBar.owner, toolBar, 8, "copyicon");
        toolBar.toolButtons[9] = new ChartIconSource(toolBar.owner, toolBar, 9, "deleteicon");
        toolBar.toolButtons[10] = new ChartIconSource(toolBar.owner, toolBar, 10, "configureicon");
        toolBar.toolButtons[11] = new ChartIconSource(toolBar.owner, toolBar, 11, "moveicon");
        toolBar.toolButtons[12] = new ChartIconSource(toolBar.owner, toolBar, 12, "alerticon");
        toolBar.toolButtons[32] = new ChartIconSource(toolBar.owner, toolBar, 32, null);
        toolBar.toolButtons[33] = new ChartIconSource(toolBar.owner, toolBar, 33, null);
        toolBar.toolButtons[34] = new ChartIconSource(toolBar.owner, toolBar, 34, null);
        toolBar.toolButtons[13] = new ChartIconSource(toolBar.owner, toolBar, 13, null);
        toolBar.toolButtons[14] = new ChartIconSource(toolBar.owner, toolBar, 14, null);
        toolBar.toolButtons[15] = new ChartIconSource(toolBar.owner, toolBar, 15, null);
        toolBar.toolButtons[16] = new ChartIconSource(toolBar.owner, toolBar, 16, null);
        toolBar.toolButtons[17] = new ChartIconSource(toolBar.owner, toolBar, 17, null);
        toolBar.toolButtons[18] = new ChartIconSource(toolBar.owner, toolBar, 18, null);
        toolBar.toolButtons[19] = new ChartIconSource(toolBar.owner, toolBar, 19, null);
        toolBar.toolButtons[20] = new ChartIconSource(toolBar.owner, toolBar, 20, null);
        toolBar.toolButtons[21] = new ChartIconSource(toolBar.owner, toolBar, 21, null);
        toolBar.toolButtons[23] = new ChartIconSource(toolBar.owner, toolBar, 23, null);
        toolBar.toolButtons[22] = new ChartIconSource(toolBar.owner, toolBar, 22, null);
        toolBar.toolButtons[24] = new ChartIconSource(toolBar.owner, toolBar, 24, null);
        toolBar.toolButtons[25] = new ChartIconSource(toolBar.owner, toolBar, 25, null);
        toolBar.toolButtons[26] = new ChartIconSource(toolBar.owner, toolBar, 26, null);
        toolBar.toolButtons[27] = new ChartIconSource(toolBar.owner, toolBar, 27, null);
        toolBar.toolButtons[28] = new ChartIconSource(toolBar.owner, toolBar, 28, null);
        toolBar.toolButtons[29] = new ChartIconSource(toolBar.owner, toolBar, 29, null);
        toolBar.toolButtons[30] = new ChartIconSource(toolBar.owner, toolBar, 30, null);
        toolBar.toolButtons[31] = new ChartIconSource(toolBar.owner, toolBar, 31, null);
        toolBar.toolButtons[35] = new ChartIconSource(toolBar.owner, toolBar, 35, null);
        toolBar.toolButtons[36] = new ChartIconSource(toolBar.owner, toolBar, 36, null);
        ToolBarPanel bar = this;
        bar.container = new PreferredSizePanel(bar);
        // Must exist before refreshIcons below fills it; GridLayout(1, 0) puts every icon in one
        // row.
        bar.iconPanel = new JPanel(new GridLayout(1, 0));
        // The controller's currentMode must be between 0 and 36, or this indexing throws.
        bar.toolButtons[bar.owner.currentMode].selected = true;
        bar.selectedButton = bar.toolButtons[bar.owner.currentMode];
        bar.refreshIcons();
        // compact picks ColorPalettePanel, otherwise PalettePopupMenu; currentView returns
        // whichever was built.
        if (bar.compact) {
            bar.chartPanel = new ColorPalettePanel(bar.owner);
        } else {
            bar.sideView = new PalettePopupMenu(bar);
        }
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        bar.container.setLayout(layout);
        // One constraints object is reused, which works because setConstraints stores a copy; fill
        // 0 keeps both children at their preferred size.
        constraints.fill = 0;
        constraints.weightx = 0.0D;
        constraints.weighty = 0.0D;
        constraints.gridwidth = 1;
        constraints.insets = new Insets(1, 1, 1, 1);
        layout.setConstraints(bar.iconPanel, constraints);
        constraints.insets = new Insets(2, 2, 2, 2);
        // gridwidth 0 is REMAINDER, so the colour view ends the row after the icon panel and gets
        // slightly wider insets.
        constraints.gridwidth = 0;
        layout.setConstraints(bar.currentView(), constraints);
        bar.container.add(bar.iconPanel);
        bar.container.add(bar.currentView());
        this.owner.listPanels.add(this);
    }

    /**
     * Rebuilds the icon row from scratch, so repeated calls do not duplicate buttons. Built-ins go
     * first in the fixed order 11, 12, 0, 4, 1, 2, 3, 5, 6, 8, 7, 9, 10, and plug-in items follow.
     */
    public final void refreshIcons() {
        iconPanel.removeAll();
        icons.clear();
        icons.add(toolButtons[11]);
        icons.add(toolButtons[12]);
        icons.add(toolButtons[0]);
        icons.add(toolButtons[4]);
        icons.add(toolButtons[1]);
        icons.add(toolButtons[2]);
        icons.add(toolButtons[3]);
        icons.add(toolButtons[5]);
        icons.add(toolButtons[6]);
        icons.add(toolButtons[8]);
        icons.add(toolButtons[7]);
        icons.add(toolButtons[9]);
        icons.add(toolButtons[10]);
        // Each plug-in receives the shared list and may add its own items, which appear after the
        // built-ins in plug-in order.
        for (int i = 0; i < owner.plugIns.size(); i++) {
            ((PlugInInterface) owner.plugIns.get(i)).addIconesInToolBar(icons);
        }
        // Entries are cast to Component, so every item a plug-in adds must be a Component or this
        // loop throws.
        for (int i = 0; i < icons.size(); i++) {
            iconPanel.add((Component) icons.get(i));
        }
    }

    /**
     * Returns the side component built for the compact setting.
     */
    private JComponent currentView() {
        if (compact) {
            return chartPanel;
        }
        return sideView;
    }

    /**
     * Selection callback that passes the index to the controller as its new mode and ignores the
     * flag.
     */
    public final void searchIfNotEmpty(int index, boolean flag) {
        owner.setMode(index);
    }
}
