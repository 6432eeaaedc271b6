/*
 * Builds the chart window's content and switches its toolbar on and off. buildLayout puts the
 * toolbar container at the top and a main panel in the centre. When a chart panel exists, the main
 * panel gets three parts: a top strip of controls, the chart itself, and a footer. The objects
 * button created in that strip and the toolbar container are shown or hidden together by
 * setActive, while searchIfNotEmpty can set the toolbar alone. objectsButton exists only after
 * buildLayout has run with a non-null panel, so isToolbarActive and setActive depend on that
 * order.
 */
package app.ui;

import General.PlugInInterface;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

public final class ChartWindow extends IndicatorWindow implements SelectionHandler
{
	private JPanel mainPanel;
	private ToolbarButton objectsButton;

	public ChartWindow(ChartController plotController, boolean _useToolbar)
	{
		super(plotController, false);
		// Turns off the inherited auto-hide flag; in this class the toolbar's visibility is set
		// explicitly by buildLayout, setActive and searchIfNotEmpty.
		autoHideToolbar = false;
	}

	public void buildLayout()
	{
		mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		// Without a chart panel, the main panel stays empty, only the toolbar is added and
		// objectsButton is never created.
		if (panel != null)
		{
			JPanel footerPanel;
			{
				topPanel = new JPanel();
				topPanel.setBorder(ChartController.getDarkBorder());
				JPanel centerPanel;
				GridBagLayout gridbag = new GridBagLayout();
				GridBagConstraints c = new GridBagConstraints();
				topPanel.setLayout(gridbag);
				{
					centerPanel = new JPanel();
					// Axis 0 is BoxLayout.X_AXIS, so the start-data combo sits in a horizontal
					// row.
					centerPanel.setLayout(new BoxLayout(centerPanel, 0));
					centerPanel.add(panel.startDataCombo);
					JPanel rightControlsPanel;
					{
						rightControlsPanel = new JPanel();
						rightControlsPanel.setLayout(new BoxLayout(rightControlsPanel, 0));
						rightControlsPanel.add(panel.unitsSpinner);
						rightControlsPanel.add(panel.dateScaleCombo);
						// The button's initial state comes from context.detailsVisible and it
						// reports to this window as its SelectionHandler.
						objectsButton = new ToolbarButton(context, this, 19, "objectsicon", context.detailsVisible, true);
						// Weight 1 shares extra width among the cells, and fill 0 (NONE) keeps
						// each control at its natural size.
						c.weightx = 1;
						c.weighty = 0;
						c.fill = 0;
						c.insets = new Insets(2, 2, 2, 2);
						// gridwidth 0 is REMAINDER, which makes the add-indicator button end the
						// row; the other cells use width 1.
						c.gridwidth = 0;
						gridbag.setConstraints(panel.addIndicatorButton, c);
						c.gridwidth = 1;
						gridbag.setConstraints(objectsButton, c);
						gridbag.setConstraints(rightControlsPanel, c);
						gridbag.setConstraints(centerPanel, c);
						topPanel.add(objectsButton);
						// Plug-in components are added between the objects button and the
						// start-data combo, so the insertion order decides their place in the row.
						for (int i = 0; i < context.plugIns.size(); i++)
							((PlugInInterface) context.plugIns.get(i)).addComponentsInChart(panel, topPanel);
						topPanel.add(centerPanel);
						topPanel.add(rightControlsPanel);
						topPanel.add(panel.addIndicatorButton);
					}
				}
				footerPanel = new JPanel();
				gridbag = new GridBagLayout();
				c = new GridBagConstraints();
				footerPanel.setLayout(gridbag);
				// Fill 1 (BOTH) with REMAINDER width gives each footer component its own
				// full-width row, with containerPanel placed above panel.topPanel.
				c.weightx = 1;
				c.weighty = 1;
				c.fill = 1;
				c.gridwidth = 0;
				gridbag.setConstraints(panel.containerPanel, c);
				gridbag.setConstraints(panel.topPanel, c);
				footerPanel.add(panel.containerPanel);
				footerPanel.add(panel.topPanel);
				// The button state and the toolbar visibility both start from
				// context.detailsVisible; setActive keeps them matched afterwards.
				objectsButton.setActive(context.detailsVisible);
				toolbar.container.setVisible(context.detailsVisible);
				// The strip is wrapped in a BorderLayout panel so it stretches across the full
				// width of the north area.
				centerPanel = new JPanel(new BorderLayout());
				centerPanel.add("Center", topPanel);
				mainPanel.add("North", centerPanel);
			}
			mainPanel.add("Center", panel);
			mainPanel.add("South", footerPanel);
		}
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add("North", toolbar.container);
		getContentPane().add("Center", mainPanel);
		// Re-lays out the window after the content pane has been rebuilt.
		validate();
	}

	public boolean isToolbarActive()
	{
		// Reads the button's selected state; this throws if buildLayout has not yet created the
		// button.
		return objectsButton.selected;
	}

	public void setActive(boolean flag)
	{
		// Updates the button and the toolbar together, then validates so the space the toolbar
		// used is laid out again.
		objectsButton.setActive(flag);
		toolbar.container.setVisible(flag);
		validate();
	}

	public void searchIfNotEmpty(int assetKind, boolean isRealTime)
	{
		// Only asset kind 19 changes anything: the toolbar is shown for real-time data and hidden
		// otherwise, without touching the objects button.
		switch (assetKind)
		{
		case 19:
			toolbar.container.setVisible(isRealTime);
			validate();
			break;
		default:
			break;
		}
	}

}
