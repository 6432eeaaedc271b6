/*
 * Settings panel for a two-point chart drawing object. It has color, weight and style combos, one
 * date spinner and one value field per point, a set-as-default checkbox and a close button.
 * bindTarget loads a RectangleTool into the controls, hasChanges parses the value fields into
 * weights, and applyChanges writes the controls back to the tool. applyChanges reads weights, so
 * hasChanges must have run and returned true first. onClose optionally stores a copy of the object
 * as the default for its kind.
 */
package app.ui;

import General.TextsManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;

public final class ObjectPointConfigPanel
  extends ConfigPanel2
{
  /**
   * Each spinner selects a position in the controller's time list for one point.
   */
  private JSpinner[] spinners;
  private JTextField[] valueFields;
  /**
   * Filled by hasChanges from the value fields and read by applyChanges. It stays null until
   * hasChanges has run.
   */
  private float[] weights;
  private JPanel[] pointPanels;
  private JCheckBox defaultConfigBox;
  private SelectableComboBox weightCombo;
  private SelectableComboBox styleCombo;
  private SelectableComboBox colorCombo;
  
  public ObjectPointConfigPanel(ChartController controller)
  {
    this.window = controller;
    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints constraints = new GridBagConstraints();
    setLayout(layout);
    JPanel appearancePanel = new JPanel();
    appearancePanel.setBorder(ChartController.getLightBorder());
    GridBagLayout appearanceLayout = new GridBagLayout();
    appearancePanel.setLayout(appearanceLayout);
    JPanel pointsPanel = new JPanel();
    GridBagLayout pointsLayout = new GridBagLayout();
    pointsPanel.setLayout(pointsLayout);
    // Every per-point array in this panel has length 2, and applyChanges also loops over a literal
    // 2.
    this.pointPanels = new JPanel[2];
    GridBagLayout[] pointLayouts = new GridBagLayout[this.pointPanels.length];
    for (int i = 0; i < this.pointPanels.length; i++)
    {
      this.pointPanels[i] = new JPanel();
      this.pointPanels[i].setBorder(ChartController.getTitleBorder(TextsManager.getString("common.objectpointtitle") + " " + (i + 1)));
      pointLayouts[i] = new GridBagLayout();
      this.pointPanels[i].setLayout(pointLayouts[i]);
    }
    this.weightCombo = buildWeightsMenu();
    JPanel weightPanel = new JPanel(new GridLayout());
    weightPanel.setBorder(ChartController.getEmptyTitleBorder(TextsManager.getString("common.weighttitle")));
    weightPanel.add(this.weightCombo);
    this.styleCombo = buildStylesMenu();
    JPanel stylePanel = new JPanel(new GridLayout());
    stylePanel.setBorder(ChartController.getEmptyTitleBorder(TextsManager.getString("common.styletitle")));
    stylePanel.add(this.styleCombo);
    this.colorCombo = buildColorMenu();
    JPanel colorPanel = new JPanel(new GridLayout());
    colorPanel.setBorder(ChartController.getEmptyTitleBorder(TextsManager.getString("common.colortitle")));
    colorPanel.add(this.colorCombo);
    this.defaultConfigBox = new JCheckBox(" " + TextsManager.getString("common.setasdefaultconfig"));
    JPanel[] datePanels = new JPanel[2];
    JLabel[] dateLabels = new JLabel[2];
    this.spinners = new JSpinner[2];
    for (int j = 0; j < this.spinners.length; j++)
    {
      this.spinners[j] = new JSpinner();
      // The panel itself handles spinner changes and key presses in the value fields.
      this.spinners[j].addChangeListener(this);
      dateLabels[j] = new JLabel(TextsManager.getString("common.datetitle") + " :");
      datePanels[j] = new JPanel();
      datePanels[j].add(dateLabels[j]);
      datePanels[j].add(this.spinners[j]);
    }
    JPanel[] valuePanels = new JPanel[2];
    JLabel[] valueLabels = new JLabel[2];
    this.valueFields = new JTextField[2];
    for (int k = 0; k < this.valueFields.length; k++)
    {
      this.valueFields[k] = new ThemedTextField(8);
      // 4 is SwingConstants.RIGHT, so numbers are right-aligned.
      this.valueFields[k].setHorizontalAlignment(4);
      this.valueFields[k].addKeyListener(this);
      valueLabels[k] = new JLabel(TextsManager.getString("common.objectvaluetitle") + " :");
      valuePanels[k] = new JPanel();
      valuePanels[k].add(valueLabels[k]);
      valuePanels[k].add(this.valueFields[k]);
    }
    JButton closeButton = new ImageButton(TextsManager.getString("common.closetitle"), this.window);
    closeButton.setActionCommand("MODEACTIONCLOSECONFIGURE");
    closeButton.addActionListener(this);
    JPanel buttonPanel = new JPanel();
    buttonPanel.add(closeButton);
    // gridwidth 0 is GridBagConstraints.REMAINDER, so each top-level block ends its row and the
    // blocks stack vertically. fill 0 (NONE) keeps each block at its preferred size.
    constraints.fill = 0;
    constraints.weightx = 1.0D;
    constraints.weighty = 1.0D;
    constraints.gridwidth = 0;
    constraints.insets = new Insets(5, 5, 5, 5);
    // GridBagLayout.setConstraints stores a clone, so changing the shared constraints object
    // afterwards does not affect components already registered.
    layout.setConstraints(buttonPanel, constraints);
    layout.setConstraints(appearancePanel, constraints);
    layout.setConstraints(pointsPanel, constraints);
    layout.setConstraints(this.defaultConfigBox, constraints);
    constraints.gridwidth = 0;
    constraints.insets = new Insets(2, 5, 2, 5);
    appearanceLayout.setConstraints(colorPanel, constraints);
    appearanceLayout.setConstraints(weightPanel, constraints);
    appearanceLayout.setConstraints(stylePanel, constraints);
    constraints.insets = new Insets(5, 5, 5, 5);
    for (int m = 0; m < this.pointPanels.length; m++)
    {
      pointLayouts[m].setConstraints(datePanels[m], constraints);
      pointLayouts[m].setConstraints(valuePanels[m], constraints);
    }
    // Every point panel except the last gets width 1 and the last ends the row, so the point
    // panels sit side by side.
    constraints.gridwidth = 1;
    for (int m = 0; m < this.pointPanels.length - 1; m++) {
      pointsLayout.setConstraints(this.pointPanels[m], constraints);
    }
    constraints.gridwidth = 0;
    pointsLayout.setConstraints(this.pointPanels[(this.pointPanels.length - 1)], constraints);
    appearancePanel.add(colorPanel);
    appearancePanel.add(weightPanel);
    appearancePanel.add(stylePanel);
    for (int m = 0; m < datePanels.length; m++) {
      this.pointPanels[m].add(datePanels[m]);
    }
    for (int m = 0; m < valuePanels.length; m++) {
      this.pointPanels[m].add(valuePanels[m]);
    }
    for (int m = 0; m < this.pointPanels.length; m++) {
      pointsPanel.add(this.pointPanels[m]);
    }
    add(appearancePanel);
    add(pointsPanel);
    add(this.defaultConfigBox);
    add(buttonPanel);
    validate();
  }
  
  /**
   * Returns false at the first field readNumber rejects, leaving weights only partly filled. The
   * one-element array receives each parsed number.
   */
  public final boolean hasChanges()
  {
    this.weights = new float[this.valueFields.length];
    double[] parsed = new double[1];
    for (int i = 0; i < this.valueFields.length; i++) {
      if (!ChartController.readNumber(parsed, this.window, this.valueFields[i], true, true, null)) {
        return false;
      }
      this.weights[i] = ((float)parsed[0]);
    }
    return true;
  }
  
  public final void bindTarget(DrawObject drawObject, ChartPanel3 chartPanel)
  {
    this.target = chartPanel;
    this.selection = drawObject;
    // The cast throws ClassCastException for a draw object that is not a RectangleTool.
    RectangleTool tool = (RectangleTool)drawObject;
    this.weightCombo.selectIndex(tool.mode);
    this.styleCombo.selectIndex(tool.maxIndex);
    // The stored color index is mapped to a combo position through colorIndexes, while
    // applyChanges maps back through colorOrder.
    this.colorCombo.selectIndex(ChartController.colorIndexes[tool.minIndex]);
    this.defaultConfigBox.setSelected(false);
    this.defaultConfigBox.setText(drawObject.getName2() + ": " + TextsManager.getString("common.setasdefaultconfig"));
    for (int i = 0; i < tool.times.length; i++)
    {
      // Index of the last time not after the point's date
      int j;
      // Example with allTimes {10, 20, 30}: time 25 stops at j = 2 and steps back to 1, and time
      // 20 also gives 1. Time 40 runs the loop out to j = 3, which is clamped to 2. Time 5 gives
      // -1, which is clamped to 0.
      for (j = 0; j < chartPanel.controller.allTimes.length; j++) {
        if (chartPanel.controller.allTimes[j] > tool.times[i])
        {
          j--;
          break;
        }
      }
      if (j == chartPanel.controller.allTimes.length) {
        j = chartPanel.controller.allTimes.length - 1;
      }
      if (j < 0) {
        j = 0;
      }
      configureSpinner(this.spinners[i], j);
    }
    // Values are shown through the panel's number formatting, without the flag that formatNumber
    // takes as true.
    for (int i = 0; i < tool.values.length; i++) {
      this.valueFields[i].setText(formatNumber(tool.values[i], false));
    }
  }
  
  public final void applyChanges()
  {
    RectangleTool tool = (RectangleTool)this.selection;
    if (this.selection != null)
    {
      tool.minIndex = ChartController.colorOrder[this.colorCombo.getSelectedIndex()];
      tool.maxIndex = this.styleCombo.getSelectedIndex();
      tool.mode = this.weightCombo.getSelectedIndex();
      for (int i = 0; i < this.spinners.length; i++) {
        // The cast requires that configureSpinner has installed a LongValueSpinnerModel on each
        // spinner.
        tool.times[i] = ((LongValueSpinnerModel)this.spinners[i].getModel()).currentValue();
      }
      for (int i = 0; i < this.weights.length; i++) {
        tool.values[i] = this.weights[i];
      }
      // setValue is called only after times and values are both updated, once for each point with
      // its own time, value and index.
      for (int i = 0; i < 2; i++) {
        tool.setValue(tool.times[i], tool.values[i], i);
      }
    }
  }
  
  public final void onClose()
  {
    if (this.defaultConfigBox.isSelected())
    {
      // Replace the stored default of this object kind with a copy of the current object
      RectangleTool tool = (RectangleTool)this.selection;
      RectangleTool previousDefault = (RectangleTool)DrawObject.findByKey(this.window.objectsByStock, 10, tool.index);
      // Any earlier default of this kind is taken off layer "99" of its own surface before the new
      // default is added.
      if (previousDefault != null) {
        previousDefault.removeFromLayer("99", previousDefault.surface.isin);
      }
      RectangleTool newDefault = (RectangleTool)tool.copy();
      // Reassigning the surface makes addToLayer store the copy under the default surface key.
      newDefault.surface = this.window.defaultSurface;
      newDefault.addToLayer("99", newDefault.surface.isin);
    }
  }
}
