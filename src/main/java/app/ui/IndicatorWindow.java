/*
 * Hosts a GraphPanel in a managed window, with the panel's combos, spinner, add-indicator button
 * and an initially hidden toolbar above the chart, and the panel's container rows below it. The
 * constructor builds the panel and layout, registers the window as its own state and component
 * listener, and can add two indicators looked up by number. While autoHideToolbar is set,
 * maximizing shows the toolbar and restoring hides it; iconifying clears the panel. With
 * brokerEnabled, resizing moves the order panel either beside or below the top controls. Disposal
 * releases the panel and removes the toolbar from context.listPanels.
 */
package app.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * Indicator window: a window that contains a GraphPanel
 */
public class IndicatorWindow extends ManagedWindow implements ComponentListener, WindowStateListener, Dismissable {
    public boolean autoHideToolbar;
    public JPanel centerPanel;
    public GraphPanel panel;
    public ToolBarPanel toolbar; // the toolbar associated with the window
    public JPanel topPanel;

    /**
     * When includeVolume is set, adds the indicators registered under "11" and "10" in
     * context.indicatorIdsByNumber, in that order; the first gets graph weight 2.
     */
    public IndicatorWindow(ChartController controller, boolean includeVolume)
    {
        super(controller, false);

        toolbar = new ToolBarPanel(context, true);

        savedSize = new Dimension(500, 400);
        setResizable(true);
        autoHideToolbar = true;
        // The panel must exist before buildLayout, because the layout places the panel's own
        // combos, spinner, button and container panels.
        panel = new GraphPanel(controller, this, this);
        panel.createDrawingLayer();
        buildLayout();
        addWindowStateListener(this);
        addComponentListener(this);
        panel.refreshLayout(true, true);

        if (includeVolume)
            {
                Indicator volume = Indicator.createIndicator(context, ((String)context.indicatorIdsByNumber.get("11")));
                panel.addIndicator(volume, false, -1);
                volume.graph.weight = 2;

                Indicator timeInfo = Indicator.createIndicator(context, ((String)context.indicatorIdsByNumber.get("10")));
                panel.addIndicator(timeInfo, false, -1);
            }
    }

    /**
     * Builds three stacked areas: a grid of controls on top, the GraphPanel in the center, and the
     * panel's container rows at the bottom.
     */
    public void buildLayout()
    {
        getContentPane().setLayout(new BorderLayout());

        setTitle("");

        topPanel = new JPanel();
        topPanel.setBorder(ChartController.getDarkBorder());

        GridBagLayout gridbagl = new GridBagLayout();
        GridBagConstraints gridbagc = new GridBagConstraints();
        topPanel.setLayout(gridbagl);

        JPanel dataPanel = new JPanel();
        dataPanel.setLayout(new BoxLayout(dataPanel, BoxLayout.X_AXIS));
        dataPanel.add(panel.startDataCombo);

        JPanel timePanel = new JPanel();
        timePanel.setLayout(new BoxLayout(timePanel, BoxLayout.X_AXIS));
        timePanel.add(panel.unitsSpinner);
        timePanel.add(panel.dateScaleCombo);

        // The add-indicator button ends its grid row (REMAINDER). The toolbar, data and time
        // panels each take one cell with weightx 1 and no fill, so extra width becomes spacing
        // between them.
        gridbagc.weightx = 1;
        gridbagc.weighty = 0;
        gridbagc.fill = GridBagConstraints.NONE;
        gridbagc.insets = new Insets(2, 2, 2, 2);
        gridbagc.gridwidth = GridBagConstraints.REMAINDER;
        gridbagl.setConstraints(panel.addIndicatorButton, gridbagc);
        gridbagc.gridwidth = 1;
        gridbagc.insets = new Insets(0, 2, 0, 2);
        gridbagl.setConstraints(toolbar.container, gridbagc);
        gridbagc.insets = new Insets(2, 2, 2, 2);
        gridbagl.setConstraints(timePanel, gridbagc);
        gridbagl.setConstraints(dataPanel, gridbagc);

        // The toolbar starts hidden; windowStateChanged shows it only when the window is maximized
        // and autoHideToolbar is set.
        toolbar.container.setVisible(false);

        topPanel.add(toolbar.container);
        topPanel.add(dataPanel);
        topPanel.add(timePanel);
        topPanel.add(panel.addIndicatorButton);

        JPanel bottomPanel = new JPanel();
        GridBagLayout gridbagl2 = new GridBagLayout();
        GridBagConstraints gridbagc2 = new GridBagConstraints();
        bottomPanel.setLayout(gridbagl2);

        panel.setBackground(panel.scaleBackground);
        bottomPanel.setBackground(panel.scaleBackground);

        // Both bottom rows span the full width and fill in both directions, so they share extra
        // height equally.
        gridbagc2.weightx = 1;
        gridbagc2.weighty = 1;
        gridbagc2.fill = GridBagConstraints.BOTH;
        gridbagc2.gridwidth = GridBagConstraints.REMAINDER;
        gridbagl2.setConstraints(panel.containerPanel, gridbagc2);
        gridbagl2.setConstraints(panel.topPanel, gridbagc2);
        bottomPanel.add(panel.containerPanel);
        bottomPanel.add(panel.topPanel);

        //add components to window
        centerPanel = new JPanel(new BorderLayout());
        centerPanel.setBackground(panel.scaleBackground);
        centerPanel.add("Center", topPanel);

        // Broker controls start with the order panel east of the top controls and the tick book
        // below them; componentResized may move the order panel under the controls.
        if (context.brokerEnabled)
            {
                centerPanel.add(BorderLayout.EAST, panel.orderPanel);
                centerPanel.add(BorderLayout.SOUTH, panel.tickBook);
            }

        JPanel tnc = new JPanel(new BorderLayout());

        // The GraphPanel sits in the center of this panel, so it takes all space left over by the
        // control strip and the bottom rows.
        tnc.add("North", centerPanel);
        tnc.add("Center", panel);
        tnc.add("South", bottomPanel);

        getContentPane().add("Center", tnc);

        validate();
    }

    /**
     * The title is taken from the panel. The null check skips this after onDisposed has released
     * the panel.
     */
    @Override
    public final void reset()
    {
        if (panel != null)
            setTitle(panel.getTitleText(true));
    }

    /**
     * Always reports the window as inactive; setActive below ignores its argument.
     */
    @Override
    public boolean isActive()
    {
        return false;
    }

    @Override
    public void setActive(boolean yes)
    {
    }

    /**
     * Disposes the panel only once and nulls it, so reset and windowActivated skip it afterwards.
     * The toolbar is removed from context.listPanels on every call.
     */
    @Override
    public final void onDisposed()
    {
        if (panel != null)
            {
                panel.dispose2();
                panel = null;
            }
        context.listPanels.remove(toolbar);
    }

    /**
     * Only the exact states MAXIMIZED_BOTH, NORMAL and ICONIFIED are handled. Other values, such
     * as a one-axis maximize or a combined state, leave the toolbar and panel untouched.
     */
    public void windowStateChanged(WindowEvent e)
    {
        if (e.getNewState() == java.awt.Frame.MAXIMIZED_BOTH)
            {
                if (autoHideToolbar)
                    {
                        toolbar.container.setVisible(true);
                        toolbar.container.validate();
                    }
            }
        else if (e.getNewState() == java.awt.Frame.NORMAL)
            {
                if (autoHideToolbar)
                    {
                        toolbar.container.setVisible(false);
                        toolbar.container.validate();
                    }
            }
        else
            {
                if (e.getNewState() == java.awt.Frame.ICONIFIED)
                    panel.clearAll();
            }
    }

    public void componentHidden(ComponentEvent e)
    {
    }

    public void componentMoved(ComponentEvent e)
    {
    }

    /**
     * Only the broker layout reacts to resizing. The preferred widths of the top controls and the
     * order panel are compared with the window width: for example, 600 plus 250 in an 800-wide
     * window moves the order panel under the controls, and at 900 wide it stays east.
     */
    public void componentResized(ComponentEvent e)
    {
        if (context.brokerEnabled)
            {

                if (topPanel.getPreferredSize().width + panel.orderPanel.getPreferredSize().width > getSize().width)
                    {
                        // A fresh BorderLayout has no record of the old positions, so all three
                        // components are added again under their new places.
                        centerPanel.setLayout(new BorderLayout());
                        centerPanel.add("North", topPanel);
                        centerPanel.add("Center", panel.orderPanel);
                        centerPanel.add(BorderLayout.SOUTH, panel.tickBook);
                        getContentPane().validate();
                    }
                else
                    {
                        centerPanel.setLayout(new BorderLayout());
                        centerPanel.add("Center", topPanel);
                        centerPanel.add(BorderLayout.EAST, panel.orderPanel);
                        centerPanel.add(BorderLayout.SOUTH, panel.tickBook);
                        getContentPane().validate();
                    }

                // The tick book re-lays out its panels for the current window width in either
                // arrangement.
                panel.tickBook.layoutPanels(getSize().width);
                getContentPane().validate();
            }
    }

    public void componentShown(ComponentEvent e)
    {
    }

    /**
     * Gives keyboard focus to the first chart in panel.chartList, when the panel is still present
     * and the list is non-empty.
     */
    public void windowActivated(WindowEvent e)
    {
        // give back the focus to its child
        if (panel != null)
            {
                if (panel.chartList != null && panel.chartList.size() > 0)
                    ((ChartPanel3)panel.chartList.get(0)).requestFocusInWindow();
            }
    }

}
