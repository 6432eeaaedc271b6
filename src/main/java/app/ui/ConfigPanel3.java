/*
 * Edits a three-point TriangleIndicator. bindTarget copies its colour, weight and style, the dates
 * of its three points as time-axis positions, and their values into the controls. hasChanges
 * parses the value fields, and applyChanges writes everything back and moves each point with
 * setValue. onClose may store a copy as the default. For one selection the calls run in that
 * order, since the parsed values and the selected object live in shared fields.
 */
package app.ui;

import General.TextsManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;

/**
 * Editor for a TriangleIndicator: colour, weight, style, the date and value of its three points
 * and a save-as-default option.
 */
public final class ConfigPanel3 extends ConfigPanel2 {
   private SelectableComboBox weightBox;
   private SelectableComboBox colorBox;
   private SelectableComboBox styleBox;
   private JCheckBox defaultCheck;
   private JSpinner[] spinners;
   private JTextField[] textFields;
   /**
    * Point values parsed by hasChanges and read by applyChanges.
    */
   private float[] values;

   public ConfigPanel3(ChartController controller) {
      this.window = controller;
      GridBagLayout layout = new GridBagLayout();
      GridBagConstraints constraints = new GridBagConstraints();
      this.setLayout(layout);
      this.colorBox = this.buildColorMenu();
      this.weightBox = this.buildWeightsMenu();
      this.styleBox = this.buildStylesMenu();
      JPanel appearancePanel = this.buildAppearancePanel(this.colorBox, this.weightBox, this.styleBox);
      // Spinners and value fields are sized 3 and indexed in parallel with the three points.
      this.spinners = new JSpinner[3];
      this.textFields = new JTextField[3];
      JPanel pointsPanel = this.buildPointsPanel(this.spinners, this.textFields);

      this.defaultCheck = new JCheckBox(" " + TextsManager.getString("common.setasdefaultconfig"));
      JButton closeButton = new ImageButton(TextsManager.getString("common.closetitle"), this.window);
      closeButton.setActionCommand("MODEACTIONCLOSECONFIGURE");
      // The close button sends the MODEACTIONCLOSECONFIGURE command to this panel.
      closeButton.addActionListener(this);
      JPanel buttonPanel = new JPanel();
      buttonPanel.add(closeButton);

      constraints.fill = GridBagConstraints.NONE;
      constraints.weightx = 1.0;
      constraints.weighty = 1.0;
      constraints.gridwidth = GridBagConstraints.REMAINDER;
      constraints.insets = new Insets(5, 5, 5, 5);
      // Only the appearance and points rows are stacked here, each on its own line.
      JPanel[] rows = {appearancePanel, pointsPanel};
      for (int i = 0; i < rows.length; i++) {
         layout.setConstraints(rows[i], constraints);
         this.add(rows[i]);
      }
      layout.setConstraints(this.defaultCheck, constraints);
      this.add(this.defaultCheck);
      layout.setConstraints(buttonPanel, constraints);
      this.add(buttonPanel);
      this.validate();
   }

   /**
    * Parses the value fields and stops with false at the first one that does not parse;
    * applyChanges copies the parsed values, so it needs a true result first.
    */
   public final boolean hasChanges() {
      double[] number = new double[1];
      // Values are kept as float, so each parsed double is narrowed when stored.
      this.values = new float[this.textFields.length];
      for (int i = 0; i < this.textFields.length; i++) {
         if (!ChartController.readNumber(number, this.window, this.textFields[i], true, true, null)) {
            return false;
         }
         this.values[i] = (float) number[0];
      }
      return true;
   }

   public final void bindTarget(DrawObject object, ChartPanel3 chartPanel) {
      this.target = chartPanel;
      // The cast throws ClassCastException for any other kind of drawing, so only triangle
      // indicators can be bound here.
      this.selection = (TriangleIndicator) object;
      this.weightBox.selectIndex(object.mode);
      this.colorBox.selectIndex(ChartController.colorIndexes[object.minIndex]);
      this.styleBox.selectIndex(object.maxIndex);
      this.defaultCheck.setSelected(false);
      this.defaultCheck.setText(object.getName2() + ": " + TextsManager.getString("common.setasdefaultconfig"));
      // A linear search over the time axis. With allTimes {10, 20, 30}, a point time of 20 stops
      // at index 2, where 30 is later, and steps back to 1. A time before 10 is clamped to 0, and
      // one after 30 is clamped to 2.
      for (int point = 0; point < object.times.length; point++) {
         // position of the last time-axis entry not after the point's time
         int position;
         for (position = 0; position < chartPanel.controller.allTimes.length; position++) {
            if (chartPanel.controller.allTimes[position] > object.times[point]) {
               position--;
               break;
            }
         }
         if (position == chartPanel.controller.allTimes.length) {
            position = chartPanel.controller.allTimes.length - 1;
         }
         if (position < 0) {
            position = 0;
         }
         this.configureSpinner(this.spinners[point], position);
      }
      for (int point = 0; point < object.values.length; point++) {
         this.textFields[point].setText(formatNumber(object.values[point], false));
      }
   }

   public final void applyChanges() {
      TriangleIndicator object = (TriangleIndicator) this.selection;
      if (object != null) {
         // colorOrder turns the menu position back into the colour code that colorIndexes mapped
         // on binding.
         object.minIndex = ChartController.colorOrder[this.colorBox.getSelectedIndex()];
         object.mode = this.weightBox.getSelectedIndex();
         object.maxIndex = this.styleBox.getSelectedIndex();
         for (int i = 0; i < this.spinners.length; i++) {
            // The spinners hold time values, which are written straight into the object's times.
            object.times[i] = ((LongValueSpinnerModel) this.spinners[i].getModel()).currentValue();
         }
         // Uses the values parsed by the last successful hasChanges.
         for (int i = 0; i < this.values.length; i++) {
            object.values[i] = this.values[i];
         }
         // setValue runs last so the three edges follow the new points.
         for (int i = 0; i < 3; i++) {
            object.setValue(object.times[i], object.values[i], i);
         }
      }
   }

   /**
    * With the default box ticked, the stored default of the same kind and index is taken off
    * layer "99" and a copy of this object on the default surface takes its place.
    */
   public final void onClose() {
      // Acts only when the default box was ticked, and bindTarget always clears it.
      if (this.defaultCheck.isSelected()) {
         TriangleIndicator object = (TriangleIndicator) this.selection;
         // The lookup uses the fixed kind 12 and the object's index within objectsByStock.
         DrawObject previous = DrawObject.findByKey(this.window.objectsByStock, 12, object.index);
         if (previous != null) {
            // The old default leaves layer "99" under its own surface's isin before the new copy
            // is added.
            previous.removeFromLayer("99", previous.surface.isin);
         }
         // The edited triangle stays where it is, and only the copy moves to defaultSurface.
         DrawObject copy = object.copy();
         copy.surface = this.window.defaultSurface;
         copy.addToLayer("99", copy.surface.isin);
      }
   }
}
