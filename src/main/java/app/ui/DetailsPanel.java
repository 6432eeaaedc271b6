/*
 * Hosts a chart table with a header row of controls above it and a charts area below it. The
 * table, chart and other public fields are set from outside. rebuildLayout then assembles the
 * panel and creates the toolbar button that isActive and setActive use, so it must run with a
 * non-null table before they are called. Details visibility lives in app.detailsVisible, which
 * setActive updates and rebuildLayout reapplies.
 */
package app.ui;

import General.TextsManager;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

public final class DetailsPanel extends JPanel
    implements SelectionHandler, Dismissable
{
    public GraphPanel table;
    public JPanel contentPanel;
    private JPanel headerPanel;
    public ToolBarPanel chart;
    public InlineProgressPanel loadingDialog;
    public ChartController app;
    private ToolbarButton toolbar;
    /**
     * Extra header components, placed between the toolbar button and the data controls in list
     * order.
     */
    public ListStack extraComponents;
    public boolean compact;

    public DetailsPanel(ChartController app)
    {
        this.app = app;
        this.extraComponents = new ListStack();

        // The loading panel is created here; onDisposed cancels it.
        this.loadingDialog = new InlineProgressPanel(this.app, TextsManager.getString("common.loadingtitle") + " ...", true, true, -1, this);
    }

    public final void onDisposed()
    {
        this.loadingDialog.cancel();
        if (this.table != null)
            this.table.dispose2();
        // chart must be set by now; it is removed from the app's list even when table is null.
        this.app.listPanels.remove(this.chart);
    }

    public final void reset()
    {
        this.table.setTitleVisible(true);
    }

    public final void rebuildLayout()
    {
        GridBagLayout layout2;
        removeAll();

        GraphPanel table = this.table;
        // With no table the panel is left empty after removeAll.
        if (table == null) {
            return;
        }
        setLayout(new BorderLayout());

        this.headerPanel = new JPanel();
        headerPanel.setBorder(ChartController.getDarkBorder());
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints gridbagc = new GridBagConstraints();
        headerPanel.setLayout(gridbag);

        JPanel panel0 = new JPanel();
        panel0.setLayout(new BoxLayout(panel0, BoxLayout.X_AXIS));
        panel0.add(table.startDataCombo);

        JPanel panel1 = new JPanel();
        panel1.setLayout(new BoxLayout(panel1, BoxLayout.X_AXIS));
        panel1.add(table.unitsSpinner);
        panel1.add(table.dateScaleCombo);

        // A new toolbar button is made on each rebuild; its id 19 is the mode that
        // searchIfNotEmpty reacts to.
        toolbar = new ToolbarButton(this.app, this, 19, "objectsicon", false, true);

        {
            gridbagc.weightx = 1.0D;
            gridbagc.weighty = 0.0D;
            // fill 0 is NONE and gridwidth 0 is REMAINDER, so the add-indicator button, added
            // last, ends the header row while the others, at width 1, sit side by side before it.
            gridbagc.fill = 0;
            gridbagc.insets = new Insets(2, 2, 2, 2);
            gridbagc.gridwidth = 0;
            // compact picks the small tool button over the full one, and the same test is repeated
            // where the button is added.
            if (this.compact)
                gridbag.setConstraints(table.addIndicatorToolButton, gridbagc);
            else
            {
                gridbag.setConstraints(table.addIndicatorButton, gridbagc);
            }
            gridbagc.gridwidth = 1;
            gridbag.setConstraints(this.toolbar, gridbagc);
            for (int i = 0; i < this.extraComponents.size(); i++) {
                gridbag.setConstraints((JComponent)this.extraComponents.get(i), gridbagc);
            }
            gridbag.setConstraints(panel1, gridbagc);
            gridbag.setConstraints(panel0, gridbagc);
        }
        headerPanel.add(this.toolbar);
        for (int i = 0; i < this.extraComponents.size(); i++) {
            headerPanel.add((JComponent)this.extraComponents.get(i));
        }
        headerPanel.add(panel0);
        headerPanel.add(panel1);
        if (this.compact)
            headerPanel.add(table.addIndicatorToolButton);
        else {
            headerPanel.add(table.addIndicatorButton);
        }
        JPanel charts = new JPanel();
        layout2 = new GridBagLayout();
        GridBagConstraints gridbagc2 = new GridBagConstraints();
        charts.setLayout(layout2);

        gridbagc2.weightx = 1.0D;
        gridbagc2.weighty = 1.0D;
        // fill 1 is BOTH and both panels get REMAINDER, so the container panel and top panel stack
        // vertically and share the extra space.
        gridbagc2.fill = 1;
        gridbagc2.gridwidth = 0;
        layout2.setConstraints(table.containerPanel, gridbagc2);
        layout2.setConstraints(table.topPanel, gridbagc2);
        charts.add(table.containerPanel);
        charts.add(table.topPanel);

        this.contentPanel = new JPanel(new BorderLayout());
        this.contentPanel.add("Center", this.headerPanel);
        // The order panel and tick book are placed only when the broker is enabled.
        if (this.app.brokerEnabled)
        {
            this.contentPanel.add("East", table.orderPanel);
            this.contentPanel.add("South", table.tickBook);
        }
        // Visibility is taken from app.detailsVisible so that a rebuild keeps the state last set
        // by setActive.
        this.toolbar.setActive(this.app.detailsVisible);
        this.chart.container.setVisible(this.app.detailsVisible);

        add("North", this.contentPanel);
        add("Center", table);
        add("South", charts);

        validate();
    }

    public final boolean isActive()
    {
        // Reads the toolbar's state, so it throws NullPointerException if rebuildLayout has not
        // yet created the toolbar.
        return this.toolbar.selected;
    }

    public final void setActive(boolean active)
    {
        if (this.app != null) {
            // Storing the flag in app lets the next rebuildLayout restore it.
            this.app.detailsVisible = active;
        }
        this.toolbar.setActive(active);
        this.chart.container.setVisible(active);
        validate();
    }

    /**
     * Only mode 19, the toolbar's id, toggles the chart container; unlike setActive it leaves
     * app.detailsVisible and the toolbar state unchanged.
     */
    public final void searchIfNotEmpty(int mode, boolean active)
    {
        switch (mode)
        {
        case 19:
            this.chart.container.setVisible(active);
            validate();
            break;
        default:
            break;
        }
    }
}
