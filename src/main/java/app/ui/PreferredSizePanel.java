/*
 * Panel whose maximum size is always its preferred size, so layouts that honour maximum sizes
 * never stretch it.
 */
package app.ui;

import java.awt.Dimension;

import javax.swing.JPanel;

public final class PreferredSizePanel extends JPanel
{
    public PreferredSizePanel(final ToolBarPanel toolBarPanel) {
        super();
    }
    
    public final Dimension getMaximumSize() {
        return this.getPreferredSize();
    }
}
