/*
 * Settings panel for an AngleLine drawing object, with two point panels for date, value and
 * extension, plus color, weight, style, angle, static-mode and default-config options. bindTarget
 * copies the line's state into the controls. hasChanges parses the two values and the angle into
 * fields, applyChanges writes everything back to the line, and onClose may save a copy as the
 * default. applyChanges reads the values and angle left by the last successful hasChanges, so that
 * call must come first; before any such call values is null.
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

public final class ObjectConfigPanel2 extends ConfigPanel2 {
   private JSpinner[] dateSpinners;
   private JTextField[] valueFields;
   private JCheckBox[] extensionChecks;
   private JCheckBox defaultConfigCheck;
   /**
    * Values parsed by hasChanges, one per point, consumed by applyChanges.
    */
   private float[] values;
   private JTextField angleField;
   /**
    * Angle in degrees as normalized by hasChanges; the line itself stores radians.
    */
   private float angle;
   private JPanel[] objectPanels;
   private SelectableComboBox weightCombo;
   private SelectableComboBox styleCombo;
   private SelectableComboBox colorCombo;
   private JCheckBox staticModeCheck;

   /**
    * Builds nested GridBag layouts: settings on top, the two point panels side by side, then the
    * two check boxes and the close button, each on its own row.
    */
   public ObjectConfigPanel2(ChartController window) {
      this.window = window;
      GridBagLayout layout = new GridBagLayout();
      GridBagConstraints constraints = new GridBagConstraints();
      this.setLayout(layout);
      JPanel settingsPanel;
      (settingsPanel = new JPanel()).setBorder(ChartController.getLightBorder());
      GridBagLayout settingsLayout = new GridBagLayout();
      settingsPanel.setLayout(settingsLayout);
      JPanel pointsPanel = new JPanel();
      GridBagLayout pointsLayout = new GridBagLayout();
      pointsPanel.setLayout(pointsLayout);
      // Two point panels titled with point numbers 1 and 2. The date, value and extension arrays
      // below are also sized 2 and match these panels by index.
      this.objectPanels = new JPanel[2];
      GridBagLayout[] pointLayouts = new GridBagLayout[this.objectPanels.length];

      for(int i = 0; i < this.objectPanels.length; ++i) {
         this.objectPanels[i] = new JPanel();
         this.objectPanels[i].setBorder(ChartController.getTitleBorder(new StringBuffer().append(TextsManager.getString("common.objectpointtitle")).append(" ").append(i + 1).toString()));
         pointLayouts[i] = new GridBagLayout();
         this.objectPanels[i].setLayout(pointLayouts[i]);
      }

      this.weightCombo = this.buildWeightsMenu();
      JPanel weightPanel;
      (weightPanel = new JPanel(new GridLayout())).setBorder(ChartController.getEmptyTitleBorder(TextsManager.getString("common.weighttitle")));
      weightPanel.add(this.weightCombo);
      this.styleCombo = this.buildStylesMenu();
      JPanel stylePanel;
      (stylePanel = new JPanel(new GridLayout())).setBorder(ChartController.getEmptyTitleBorder(TextsManager.getString("common.styletitle")));
      stylePanel.add(this.styleCombo);
      this.colorCombo = this.buildColorMenu();
      JPanel colorPanel;
      (colorPanel = new JPanel(new GridLayout())).setBorder(ChartController.getEmptyTitleBorder(TextsManager.getString("common.colortitle")));
      colorPanel.add(this.colorCombo);
      this.defaultConfigCheck = new JCheckBox(new StringBuffer().append(" ").append(TextsManager.getString("common.setasdefaultconfig")).toString());
      this.staticModeCheck = new JCheckBox(new StringBuffer().append(" ").append(TextsManager.getString("common.objectstaticmodetitle")).toString());
      // Toggles of this box and of the extension boxes reach this panel's item listener.
      // bindTarget detaches it while it sets them from code.
      this.staticModeCheck.addItemListener(this);
      JPanel[] datePanels = new JPanel[2];
      JLabel[] dateLabels = new JLabel[2];
      this.dateSpinners = new JSpinner[2];

      for(int i = 0; i < this.dateSpinners.length; ++i) {
         this.dateSpinners[i] = new JSpinner();
         this.dateSpinners[i].addChangeListener(this);
         dateLabels[i] = new JLabel(new StringBuffer().append(TextsManager.getString("common.datetitle")).append(" :").toString());
         datePanels[i] = new JPanel();
         datePanels[i].add(dateLabels[i]);
         datePanels[i].add(this.dateSpinners[i]);
      }

      JPanel[] valuePanels = new JPanel[2];
      JLabel[] valueLabels = new JLabel[2];
      this.valueFields = new JTextField[2];

      for(int i = 0; i < this.valueFields.length; ++i) {
         this.valueFields[i] = new ThemedTextField(8);
         this.valueFields[i].setHorizontalAlignment(4);
         // Key presses in the value and angle fields go to this panel's key listener.
         this.valueFields[i].addKeyListener(this);
         valueLabels[i] = new JLabel(new StringBuffer().append(TextsManager.getString("common.objectvaluetitle")).append(" :").toString());
         valuePanels[i] = new JPanel();
         valuePanels[i].add(valueLabels[i]);
         valuePanels[i].add(this.valueFields[i]);
      }

      this.extensionChecks = new JCheckBox[2];

      for(int i = 0; i < this.extensionChecks.length; ++i) {
         this.extensionChecks[i] = new JCheckBox(new StringBuffer().append(" ").append(TextsManager.getString("common.objectextension")).toString());
         this.extensionChecks[i].addItemListener(this);
      }

      JPanel anglePanel = new JPanel();
      // The label states the range into which hasChanges folds entered angles.
      JLabel angleLabel = new JLabel(new StringBuffer().append("-180 < ").append(TextsManager.getString("common.angletitle")).append(" < 180").append(" :").toString());
      this.angleField = new ThemedTextField(8);
      this.angleField.addKeyListener(this);
      anglePanel.add(angleLabel);
      anglePanel.add(this.angleField);
      JButton closeButton;
      (closeButton = new ImageButton(TextsManager.getString("common.closetitle"), this.window)).setActionCommand("MODEACTIONCLOSECONFIGURE");
      // The close button's action command is delivered to this panel's action listener.
      closeButton.addActionListener(this);
      JPanel buttonPanel;
      (buttonPanel = new JPanel()).add(closeButton);
      // fill 0 (NONE) keeps each component at its preferred size. gridwidth 0 (REMAINDER) makes
      // each component end its row, so the top-level parts stack vertically in add order.
      constraints.fill = 0;
      constraints.weightx = 1.0D;
      constraints.weighty = 1.0D;
      constraints.gridwidth = 0;
      constraints.insets = new Insets(5, 5, 5, 5);
      layout.setConstraints(buttonPanel, constraints);
      layout.setConstraints(settingsPanel, constraints);
      layout.setConstraints(pointsPanel, constraints);
      layout.setConstraints(this.staticModeCheck, constraints);
      layout.setConstraints(this.defaultConfigCheck, constraints);
      constraints.gridwidth = 0;
      constraints.insets = new Insets(2, 5, 2, 5);
      settingsLayout.setConstraints(colorPanel, constraints);
      settingsLayout.setConstraints(weightPanel, constraints);
      settingsLayout.setConstraints(stylePanel, constraints);
      settingsLayout.setConstraints(anglePanel, constraints);
      constraints.insets = new Insets(5, 5, 5, 5);

      int i;
      // The same REMAINDER constraint inside each point panel places date, value and extension one
      // per row.
      for(i = 0; i < this.objectPanels.length; ++i) {
         pointLayouts[i].setConstraints(datePanels[i], constraints);
         pointLayouts[i].setConstraints(valuePanels[i], constraints);
         pointLayouts[i].setConstraints(this.extensionChecks[i], constraints);
      }

      // gridwidth 1 for every point panel except the last, which takes REMAINDER, puts both point
      // panels in a single row.
      constraints.gridwidth = 1;

      for(i = 0; i < this.objectPanels.length - 1; ++i) {
         pointsLayout.setConstraints(this.objectPanels[i], constraints);
      }

      constraints.gridwidth = 0;
      pointsLayout.setConstraints(this.objectPanels[this.objectPanels.length - 1], constraints);
      settingsPanel.add(colorPanel);
      settingsPanel.add(weightPanel);
      settingsPanel.add(stylePanel);
      settingsPanel.add(anglePanel);

      for(i = 0; i < datePanels.length; ++i) {
         this.objectPanels[i].add(datePanels[i]);
      }

      for(i = 0; i < valuePanels.length; ++i) {
         this.objectPanels[i].add(valuePanels[i]);
      }

      for(i = 0; i < this.extensionChecks.length; ++i) {
         this.objectPanels[i].add(this.extensionChecks[i]);
      }

      for(i = 0; i < this.objectPanels.length; ++i) {
         pointsPanel.add(this.objectPanels[i]);
      }

      // The add order sets the vertical order, because every child ends its row.
      this.add(settingsPanel);
      this.add(pointsPanel);
      this.add(this.staticModeCheck);
      this.add(this.defaultConfigCheck);
      this.add(buttonPanel);
      this.validate();
   }

   /**
    * Returns true only when both value fields and the angle field parse through
    * ChartController.readNumber, and stores the results. It stops at the first failure, which
    * leaves later entries of the new values array at 0. It does not compare anything against the
    * line.
    */
   public final boolean hasChanges() {
      this.values = new float[this.valueFields.length];
      double[] parsed = new double[1];

      for(int i = 0; i < this.valueFields.length; ++i) {
         if (!ChartController.readNumber(parsed, this.window, this.valueFields[i], true, true, (String)null)) {
            return false;
         }

         this.values[i] = (float)parsed[0];
      }

      if (ChartController.readNumber(parsed, this.window, this.angleField, true, true, TextsManager.getString("common.angletitle"))) {
         this.angle = (float)parsed[0];
         // % keeps the sign, giving a value in (-360, 360); the shifts then fold it toward ±180.
         // For example, 450 becomes 90, 200 becomes -160 and -190 becomes 170.
         this.angle %= 360.0F;
         if (this.angle >= 180.0F) {
            this.angle -= 360.0F;
         } else if (this.angle <= -180.0F) {
            this.angle += 360.0F;
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * object must be an AngleLine or the cast throws; target and selection are kept for
    * applyChanges and onClose.
    */
   public final void bindTarget(DrawObject object, ChartPanel3 chart) {
      this.target = chart;
      this.selection = object;
      AngleLine line = (AngleLine)object;
      this.weightCombo.selectIndex(line.mode);
      this.styleCombo.selectIndex(line.maxIndex);
      // colorIndexes maps the line's stored color to a combo position, and applyChanges maps it
      // back through colorOrder.
      this.colorCombo.selectIndex(ChartController.colorIndexes[line.minIndex]);
      this.defaultConfigCheck.setSelected(false);
      this.defaultConfigCheck.setText(new StringBuffer().append(object.getName2()).append(": ").append(TextsManager.getString("common.setasdefaultconfig")).toString());
      this.staticModeCheck.removeItemListener(this);
      this.staticModeCheck.setSelected(line.angleLocked);
      this.staticModeCheck.addItemListener(this);

      int i;
      for(i = 0; i < line.times.length; ++i) {
         // index of the last bar at or before the point's time
         int index;
         // Linear scan over bar times. With times [10,20,30], point time 25 stops at 30 and steps
         // back to index 1. Time 35 runs past the end and is set to 2 below, and time 5 becomes -1
         // and is clamped to 0.
         for(index = 0; index < chart.controller.allTimes.length; ++index) {
            if (chart.controller.allTimes[index] > line.times[i]) {
               --index;
               break;
            }
         }

         if (index == chart.controller.allTimes.length) {
            index = chart.controller.allTimes.length - 1;
         }

         if (index < 0) {
            index = 0;
         }

         configureSpinner(this.dateSpinners[i], index);
      }

      // The line's times, values and flags are written into two-element control arrays, so each
      // may hold at most two entries.
      for(i = 0; i < line.values.length; ++i) {
         this.valueFields[i].setText(formatNumber(line.values[i], false));
      }

      for(i = 0; i < line.flags.length; ++i) {
         this.extensionChecks[i].removeItemListener(this);
         this.extensionChecks[i].setSelected(line.flags[i]);
         this.extensionChecks[i].addItemListener(this);
      }

      // Only the first point's date and value stay editable.
      this.dateSpinners[1].setEnabled(false);
      this.valueFields[1].setEnabled(false);
      // The line keeps its angle in radians and the field shows degrees, so π/4 appears as 45.
      this.angleField.setText(formatNumber((float)(line.angle / 3.141592653589793D * 180.0D), false));
   }

   /**
    * Writes the combos, static mode and flags back every time. A point's time and value are copied
    * only if either differs from the controls (value tolerance 1e-4), and the angle only if it
    * differs by more than 1e-4 radians. adjustEnd runs only when a point or the angle changed,
    * while syncState always runs. Nothing happens without a selection.
    */
   public final void applyChanges() {
      boolean changed = false;
      AngleLine line = (AngleLine)this.selection;
      if (this.selection != null) {
         line.minIndex = ChartController.colorOrder[this.colorCombo.getSelectedIndex()];
         line.maxIndex = this.styleCombo.getSelectedIndex();
         line.mode = this.weightCombo.getSelectedIndex();
         line.angleLocked = this.staticModeCheck.isSelected();

         int i;
         for(i = 0; i < this.dateSpinners.length; ++i) {
            if (Math.abs(line.values[i] - this.values[i]) > 1.0E-4D || line.times[i] != ((LongValueSpinnerModel)this.dateSpinners[i].getModel()).currentValue()) {
               changed = true;
               line.times[i] = ((LongValueSpinnerModel)this.dateSpinners[i].getModel()).currentValue();
               line.values[i] = this.values[i];
            }

            line.flags[i] = this.extensionChecks[i].isSelected();
         }

         if (Math.abs(line.angle - this.angle * 3.141592653589793D / 180.0D) > 1.0E-4D) {
            changed = true;
            line.angle = (float)(this.angle * 3.141592653589793D / 180.0D);
         }

         if (changed) {
            line.adjustEnd(this.target);
         }

         line.syncState();
      }
   }

   /**
    * When the default box is checked, any object found in the window's objectsByStock under key 6
    * and this line's index is first removed from layer "99". A copy of this line on the window's
    * default surface then takes its place.
    */
   public final void onClose() {
      if (this.defaultConfigCheck.isSelected()) {
         AngleLine line = (AngleLine)this.selection;
         AngleLine previous;
         if ((previous = (AngleLine)DrawObject.findByKey(this.window.objectsByStock, 6, line.index)) != null) {
            previous.removeFromLayer("99", previous.surface.isin);
         }

         // store a copy of this object as the default configuration
         AngleLine copy;
         (copy = (AngleLine)line.copy()).surface = this.window.defaultSurface;
         copy.addToLayer("99", copy.surface.isin);
      }

   }
}
