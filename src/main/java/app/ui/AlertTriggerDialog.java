/*
 * Builds a dialog that reports a triggered alert, with one tab per alert instrument that is not
 * running and three action buttons below. buildContent picks a background from the alert type,
 * fills shownItems in the same order as the tabs are added, and builds each tab with
 * buildConditionPanel. selectedItem relies on that shared order to map the selected tab index back
 * to its instrument. actionPerformed dispatches on the buttons' action commands to edit the
 * selected instrument, open its chart or force the alert and close the dialog.
 */
package app.ui;

import General.TextsManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public final class AlertTriggerDialog extends ManagedWindow
  implements ActionListener
{
  /**
   * Alert being shown; its items feed the tabs and it is fired when the remove button is pressed.
   */
  private Alert alert;
  private JTabbedPane tabs;
  /**
   * Instruments shown as tabs, in tab order, so tab index i is the instrument at index i.
   */
  private ArrayList shownItems;
  
  public AlertTriggerDialog(ChartController frame, Alert alert)
  {
    super(frame, true);
    setResizable(false);
    
    this.alert = alert;
    
    buildContent();
  }
  
  /**
   * Lays out the labels with GridBag relative placement, so the add order sets the grid: gridwidth
   * 0 (REMAINDER) ends a row. The rows are alert title with legend name, last-value caption with
   * last value, code with currency, the operator label alone, and description with exchange.
   * setConstraints stores a copy, so the shared constraints object can be changed between groups.
   */
  private JPanel buildConditionPanel(Instrument item, Color backgroundColor)
  {
    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints constraints = new GridBagConstraints();
    
    JPanel pnl = new JPanel(layout);
    if (backgroundColor != null) pnl.setBackground(backgroundColor);
    

    JLabel lblCode = new JLabel(item.getCode());
    
    JLabel lblCurrency = new JLabel(item.getCurrency());
    
    JLabel descriptionLabel = new JLabel(item.getDescription());
    

    JLabel lblExchange = new JLabel(item.getExchange());
    
    JLabel lblAlert = new JLabel(TextsManager.getString("alerts.conditiononstocktitle") + " ");
    

    JLabel lblGraph = new JLabel(item.getLegend().name);
    applyFontSize(lblGraph, 6);
    JLabel lblLastTxt = new JLabel(TextsManager.getString("alerts.lastvaluetitle") + ": ");
    JLabel lblLast = new JLabel(NumberFormatter.formatValue(item.getLegend().lastQuote.last, item.getLegend().decimals, true, false, false));
    

    applyFontSize(lblLast, 6);
    

    JLabel label = new JLabel();
    

    // comparison operator of the condition
    if (item.isDirty()) {
      // The checks run in this order. isDirty wins over selected, and selected over visible.
      // visible means greater than, otherwise less than, and enabled (strict) drops the "=".
      label.setText(" = ");
    } else if (item.selected) {
      label.setText(ChartController.differentOperatorText);
    } else if (item.visible) {
      label.setText(item.enabled ? " > " : " > = ");
    } else {
      label.setText(item.enabled ? " < " : " < = ");
    }
    constraints.fill = 0;
    constraints.weightx = 0.0D;
    constraints.weighty = 1.0D;
    constraints.gridwidth = 0;
    constraints.insets = new Insets(2, 2, 5, 2);
    layout.setConstraints(lblGraph, constraints);
    layout.setConstraints(lblCurrency, constraints);
    layout.setConstraints(lblExchange, constraints);
    layout.setConstraints(label, constraints);
    layout.setConstraints(lblLast, constraints);
    
    constraints.gridwidth = 1;
    constraints.weighty = 1.0D;
    
    layout.setConstraints(lblAlert, constraints);
    layout.setConstraints(lblCode, constraints);
    layout.setConstraints(descriptionLabel, constraints);
    layout.setConstraints(lblLastTxt, constraints);
    

    pnl.add(lblAlert);
    pnl.add(lblGraph);
    
    pnl.add(lblLastTxt);
    pnl.add(lblLast);
    
    pnl.add(lblCode);
    pnl.add(lblCurrency);
    pnl.add(label);
    pnl.add(descriptionLabel);
    pnl.add(lblExchange);
    
    return pnl;
  }
  
  public void buildContent()
  {
    // Content pane uses BorderLayout so the tabs can fill the centre and the buttons can sit
    // south.
    getContentPane().setLayout(new BorderLayout());
    
    Color bg = null;
    
    // Types 1/3 and 2/4 share a background. Other types get blackColor (the chart background) only
    // outside light mode, and a null background keeps the defaults.
    if ((alert.alertType == 1) || (alert.alertType == 3)) {
      bg = GridTable.BORDER_COLOR;

    }
    else if ((alert.alertType == 2) || (alert.alertType == 4)) {
      bg = GridTable.GRID_LINE_COLOR;

    }
    else if (!context.applet.lightMode) {
      bg = ChartController.blackColor;
    }
    

    setTitle(TextsManager.getString("alerts.alerttriggerframetitle") + " : " + alert.getLabel());
    


    JButton btnLook = new ImageButton(TextsManager.getString("alerts.seealerttitle"), context);
    

    btnLook.setActionCommand("MODEACTIONALERTGRAPH");
    btnLook.addActionListener(this);
    

    ImageButton btnEdit = new ImageButton(TextsManager.getString("alerts.modifyalerttitle"), context);
    

    btnEdit.setActionCommand("MODEACTIONALERTMODIFY");
    btnEdit.addActionListener(this);
    

    ImageButton btnRemove = new ImageButton(TextsManager.getString("alerts.removealerttitle"), context);
    

    btnRemove.setActionCommand("MODEACTIONALERTREMOVE");
    btnRemove.addActionListener(this);
    

    JPanel buttonsPanel = new JPanel();
    
    buttonsPanel.add(btnLook);
    buttonsPanel.add(btnEdit);
    buttonsPanel.add(btnRemove);
    
    if (bg != null) {
      getContentPane().setBackground(bg);
      buttonsPanel.setBackground(bg);
    }
    
    // shownItems must be assigned before any tab exists, since selectedItem reads it by tab index.
    ArrayList items = new ArrayList();
    shownItems = items;
    
    for (Iterator i = alert.items.iterator(); i.hasNext();) {
      Instrument item = (Instrument)i.next();
      // Running instruments get no tab and no entry, which keeps the indexes of tabs and
      // shownItems aligned.
      if (!item.isRunning()) items.add(item);
    }
    tabs = new ColoredTabbedPane(context.applet.lightMode);
    
    // A single condition gets the plain title; several get numbered titles starting at 1, for
    // example "title 1", "title 2".
    if (items.size() == 1) {
      tabs.add(TextsManager.getString("alerts.conditiontitle"), buildConditionPanel((Instrument)items.get(0), bg));

    }
    else
    {
      for (int i = 0; i < items.size(); i++) {
        tabs.add(TextsManager.getString("alerts.conditiontitle") + " " + (i + 1), buildConditionPanel((Instrument)items.get(i), bg));
      }
    }
    
    // An alert with no non-running items leaves the tabbed pane empty, and the buttons still work
    // through selectedItem returning null.
    getContentPane().add("Center", tabs);
    
    getContentPane().add("South", buttonsPanel);
    
    validate();
  }
  
  /**
   * getSelectedIndex is -1 when there are no tabs; that case gives null instead of indexing
   * shownItems.
   */
  private Instrument selectedItem()
  {
    int index = tabs.getSelectedIndex();
    return index < 0 ? null : (Instrument)shownItems.get(index);
  }
  
  public void actionPerformed(ActionEvent e)
  {
    // Modify starts a sync task for the selected instrument and hides the dialog even when nothing
    // is selected.
    if (e.getActionCommand().equals("MODEACTIONALERTMODIFY"))
    {

      TaskThread task = new TaskThread(context);
      
      Instrument selected = selectedItem();
      if (selected != null) task.startSync(selected);
      
      setVisible(false);

    }
    else if (e.getActionCommand().equals("MODEACTIONALERTGRAPH"))
    {
      // Opening the chart leaves the dialog visible, unlike the other two actions.
      Instrument item = selectedItem();
      


      if (item != null) context.openStock(item.getLegend(), 0, false, false, null, true, false, 0);
      

    } else if (e.getActionCommand().equals("MODEACTIONALERTREMOVE")) {
      // Remove forces the alert with true and then hides the dialog.
      alert.fireForced(true);
      
      setVisible(false);
    }
  }
}
