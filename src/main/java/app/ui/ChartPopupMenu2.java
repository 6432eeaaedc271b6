/*
 * Context menu for a chart. The caller fills the public fields window, seriesItem, indicator and
 * chartIndex, then calls showMenu, which relabels, enables or hides each item from that context
 * before popping up at the mouse position. Every item carries its own action command and reports
 * to actionPerformed. That method maps the command to the matching call: opening the drawing layer
 * for a curve, deleting an indicator, running backtest optimization, toggling the focused chart,
 * removing the chart, showing chart properties or clearing all objects.
 */
package app.ui;

import General.TextsManager;

import java.awt.IllegalComponentStateException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public final class ChartPopupMenu2 extends JPopupMenu implements ActionListener
{
  /**
   * Index of the clicked curve within indicator.names; a negative value means no curve is targeted
   * and disables the configure and delete items.
   */
  public int chartIndex;
  public GraphPanel window;
  public ChartPanel3 seriesItem;
  public Indicator indicator;
  private JMenuItem propertiesItem;
  private JMenuItem maxMinItem;
  private JMenuItem removeChartItem;

  private JMenuItem deleteItem;
  private JMenuItem optimizeItem;
  private JMenuItem removeAllItem;
  private JMenuItem configureItem;

  public ChartPopupMenu2()
  {
    configureItem = new JMenuItem(TextsManager.getString("common.configureTitle"));
    configureItem.setActionCommand("MODEMENUPROPERTIES");
    configureItem.addActionListener(this);
    add(configureItem);
    deleteItem = new JMenuItem(TextsManager.getString("common.deletebuttontitle"));
    deleteItem.setActionCommand("MODEMENUREMOVE");
    deleteItem.addActionListener(this);
    add(deleteItem);
    addSeparator();
    propertiesItem = new JMenuItem(
      TextsManager.getString("common.graphpropertyframetitle"));
    propertiesItem.setActionCommand("MODEMENUCHARTPROPERTIES");
    propertiesItem.addActionListener(this);
    add(propertiesItem);
    addSeparator();
    removeAllItem = new JMenuItem(TextsManager.getString("common.removeallobjectsmenutitle"));
    removeAllItem.setActionCommand("MODEMENUREMOVEALLOBJECTS");
    removeAllItem.addActionListener(this);
    add(removeAllItem);
    addSeparator();
    // The optimize, maximize and remove-chart items start with empty labels because showMenu
    // writes their text, including the chart title, each time the menu opens.
    optimizeItem = new JMenuItem("");
    optimizeItem.setActionCommand("MODEMENUOPTIMIZE");
    optimizeItem.addActionListener(this);
    add(optimizeItem);
    maxMinItem = new JMenuItem("");
    maxMinItem.setActionCommand("MODEMENUGRAPHMAXMIN");
    maxMinItem.addActionListener(this);
    add(maxMinItem);
    removeChartItem = new JMenuItem("");
    removeChartItem.setActionCommand("MODEMENUGRAPHREMOVE");
    removeChartItem.addActionListener(this);
    add(removeChartItem);
  }

  public void showMenu(MouseEvent EventData)
  {
    // Configure needs the full context because its label reads indicator.names[chartIndex] and its
    // action passes window, seriesItem, indicator and chartIndex on to the drawing layer.
    if(window == null || seriesItem == null || indicator == null || chartIndex < 0)
    {
      configureItem.setText(TextsManager.getString("common.configureTitle"));
      configureItem.setEnabled(false);
    }
    else
    {
      configureItem.setText(TextsManager.getString("common.configureTitle") +
        " " + indicator.names[chartIndex]);
      configureItem.setEnabled(true);
    }
    if(window == null || seriesItem == null || indicator == null || chartIndex < 0)
      deleteItem.setText(TextsManager.getString("common.deletebuttontitle"));
    else
      deleteItem.setText(TextsManager.getString("common.deletebuttontitle") + " " +
        indicator.title);
    // the chart's own main indicator cannot be deleted
    if(window == null || seriesItem == null || indicator == null || chartIndex < 0 ||
      seriesItem.selectedIndicator == indicator)
      deleteItem.setEnabled(false);
    else
      deleteItem.setEnabled(true);
    propertiesItem.setEnabled(window != null);
    // The cast to BacktestPanel relies on isBacktest being checked first; the item stays hidden
    // unless that backtest also has an active rule.
    if(seriesItem != null && seriesItem.selectedIndicator != null &&
       seriesItem.selectedIndicator.isBacktest &&
       ((BacktestPanel)seriesItem.selectedIndicator).hasActiveRule())
    {
      optimizeItem.setText(TextsManager.getString("backtest.backtestoptimizetitle") +
        " " + seriesItem.selectedIndicator.title);
      optimizeItem.setVisible(true);
    }
    else
    {
      optimizeItem.setVisible(false);
    }
    // Holds the selected indicator's title with a leading space, or an empty string when there is
    // none, so it can be appended to both chart item labels.
    String IndicatorTitle;
    IndicatorTitle = (seriesItem != null && seriesItem.selectedIndicator != null ?
      " " + seriesItem.selectedIndicator.title : "");
    // Reads "reduce" when this chart is the maximized one, otherwise "maximize".
    maxMinItem.setText((seriesItem != null && seriesItem.controller.focusedChart == seriesItem ?
      TextsManager.getString("common.reducechartpopupmenu") :
      TextsManager.getString("common.maximizechartpopupmenu")) + IndicatorTitle);
    removeChartItem.setText(TextsManager.getString("common.removechartpopupmenu") + IndicatorTitle);
    // Maximizing and removing a chart are offered only when the view is not locked and the
    // controller holds more than one chart, so a lone chart can be neither removed nor maximized.
    maxMinItem.setEnabled((seriesItem != null && seriesItem.selectedIndicator != null &&
      !seriesItem.controller.lockedView && seriesItem.controller.chartList.size() > 1));
    removeChartItem.setEnabled((seriesItem != null && seriesItem.selectedIndicator != null &&
      !seriesItem.controller.lockedView && seriesItem.controller.chartList.size() > 1));
    removeAllItem.setEnabled(seriesItem != null && seriesItem.selectedIndicator != null);
    // show needs the invoker's screen location, which AWT refuses with
    // IllegalComponentStateException when the component is not showing; the exception is dropped
    // and no menu appears.
    try
    {
      show(EventData.getComponent(), EventData.getX(), EventData.getY());
    }
    catch(IllegalComponentStateException LocalIllegalComponentStateException)
    {

    }
  }

  public final void actionPerformed(ActionEvent EventObject)
  {
    if(EventObject.getActionCommand().equals("MODEMENUPROPERTIES"))
      window.drawingLayer.open(seriesItem, indicator, chartIndex, true);
    else if(EventObject.getActionCommand().equals("MODEMENUOPTIMIZE"))
      ((BacktestPanel)seriesItem.selectedIndicator).optimize(false);
    else if(EventObject.getActionCommand().equals("MODEMENUREMOVE"))
    {
      // After the indicator leaves the chart, a refresh is requested, and an open drawing layer is
      // reopened for its current session so it is rebuilt after the removal.
      indicator.removeFromChart();
      indicator.graph.requestRefresh(2);
      if(window.drawingLayer.isShowing())
        window.drawingLayer.openFor(window.drawingLayer.session, true);
    }
    else if(EventObject.getActionCommand().equals("MODEMENUGRAPHMAXMIN"))
      window.toggleFocus(seriesItem);
    else if(EventObject.getActionCommand().equals("MODEMENUGRAPHREMOVE"))
      seriesItem.removeFromChart(false);
    else if(EventObject.getActionCommand().equals("MODEMENUCHARTPROPERTIES"))
      window.propertiesDialog.setVisible(true);
    else if((EventObject.getActionCommand().equals("MODEMENUREMOVEALLOBJECTS")) &&
      seriesItem.selectedIndicator != null && window.mainStock != null)
      seriesItem.host.removeAllDialog.showFor(seriesItem);
  }
}
