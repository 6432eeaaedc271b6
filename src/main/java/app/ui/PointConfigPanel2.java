/*
 * Edits a SignalMarker drawing through a single point group that holds a date spinner and a value
 * field. bindTarget fills these controls from the marker. hasChanges parses the value field into
 * values. applyChanges writes the spinner time and that parsed value back and calls setValue, so
 * hasChanges must succeed first. The panel has no appearance or default controls, and onClose does
 * nothing.
 */
package app.ui;

import General.TextsManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;

public final class PointConfigPanel2 extends ConfigPanel2 {
   private JSpinner[] spinners;
   private JTextField[] textFields;
   /**
    * Filled by hasChanges and read by applyChanges.
    */
   private float[] values;
   private JPanel[] groupPanels;

   public PointConfigPanel2(ChartController controller) {
      this.window = controller;
      GridBagLayout layout;
      GridBagConstraints constraints = new GridBagConstraints();
      this.setLayout(layout = new GridBagLayout());
      JPanel pointsPanel;
      GridBagLayout pointsLayout = new GridBagLayout();
      (pointsPanel = new JPanel()).setLayout(pointsLayout);
      // A single group, so spinners and textFields each hold one control.
      this.groupPanels = new JPanel[1];
      GridBagLayout[] groupLayouts = new GridBagLayout[this.groupPanels.length];
      int index;

      for(index = 0; index < this.groupPanels.length; ++index) {
         this.groupPanels[index] = new JPanel();
         this.groupPanels[index].setBorder(ChartController.getTitleBorder(TextsManager.getString("common.objectpointtitle") + " " + (index + 1)));
         groupLayouts[index] = new GridBagLayout();
         this.groupPanels[index].setLayout(groupLayouts[index]);
      }

      JPanel[] datePanels = new JPanel[1];
      JLabel[] dateLabels = new JLabel[1];
      this.spinners = new JSpinner[1];

      for(index = 0; index < this.spinners.length; ++index) {
         this.spinners[index] = new JSpinner();
         this.spinners[index].addChangeListener(this);
         dateLabels[index] = new JLabel(TextsManager.getString("common.datetitle") + " :");
         (datePanels[index] = new JPanel()).add(dateLabels[index]);
         datePanels[index].add(this.spinners[index]);
      }

      JPanel[] valuePanels = new JPanel[1];
      JLabel[] valueLabels = new JLabel[1];
      this.textFields = new JTextField[1];

      for(index = 0; index < this.textFields.length; ++index) {
         this.textFields[index] = new ThemedTextField(8);
         this.textFields[index].setHorizontalAlignment(4);
         this.textFields[index].addKeyListener(this);
         valueLabels[index] = new JLabel(TextsManager.getString("common.objectvaluetitle") + " :");
         (valuePanels[index] = new JPanel()).add(valueLabels[index]);
         valuePanels[index].add(this.textFields[index]);
      }

      JButton closeButton = new ImageButton(TextsManager.getString("common.closetitle"), this.window);
      closeButton.setActionCommand("MODEACTIONCLOSECONFIGURE");
      closeButton.addActionListener(this);
      JPanel closePanel = new JPanel();
      closePanel.add(closeButton);
      constraints.fill = 0;
      constraints.weightx = 1.0D;
      constraints.weighty = 1.0D;
      // gridwidth 0 is REMAINDER and fill 0 is NONE, so the points panel and the close panel each
      // take a full row at preferred size, one above the other.
      constraints.gridwidth = 0;
      constraints.insets = new Insets(5, 5, 5, 5);
      layout.setConstraints(closePanel, constraints);
      layout.setConstraints(pointsPanel, constraints);
      constraints.gridwidth = 0;

      for(index = 0; index < this.groupPanels.length; ++index) {
         groupLayouts[index].setConstraints(datePanels[index], constraints);
         groupLayouts[index].setConstraints(valuePanels[index], constraints);
      }

      // With one group this loop never runs, and the single group gets REMAINDER below.
      constraints.gridwidth = 1;

      for(index = 0; index < this.groupPanels.length - 1; ++index) {
         pointsLayout.setConstraints(this.groupPanels[index], constraints);
      }

      constraints.gridwidth = 0;
      pointsLayout.setConstraints(this.groupPanels[this.groupPanels.length - 1], constraints);

      for(index = 0; index < datePanels.length; ++index) {
         this.groupPanels[index].add(datePanels[index]);
      }

      for(index = 0; index < valuePanels.length; ++index) {
         this.groupPanels[index].add(valuePanels[index]);
      }

      for(index = 0; index < this.groupPanels.length; ++index) {
         pointsPanel.add(this.groupPanels[index]);
      }

      this.add(pointsPanel);
      this.add(closePanel);
      this.validate();
   }

   public final boolean hasChanges() {
      // Recreated on every call; if readNumber rejects the field, false is returned and values
      // keeps its default zero.
      this.values = new float[this.textFields.length];
      double[] number = new double[1];

      for(int index = 0; index < this.textFields.length; ++index) {
         if (!ChartController.readNumber(number, this.window, this.textFields[index], true, true, null)) {
            return false;
         }

         this.values[index] = (float)number[0];
      }

      return true;
   }

   public final void bindTarget(DrawObject object, ChartPanel3 chartPanel) {
      this.target = chartPanel;
      this.selection = object;
      // The bound object must be a SignalMarker, or the cast throws.
      SignalMarker marker = (SignalMarker)object;

      for(int point = 0; point < marker.times.length; ++point) {
         // position of the last time-axis entry not after the point's time
         int position;
         // Finds the last allTimes entry not after the point's time, e.g. position 1 (200) for a
         // time of 250 in 100, 200, 300.
         for(position = 0; position < chartPanel.controller.allTimes.length; ++position) {
            if (chartPanel.controller.allTimes[position] > marker.times[point]) {
               --position;
               break;
            }
         }

         // Times after the last entry land on the last position; an empty axis gives -1 here and 0
         // below.
         if (position == chartPanel.controller.allTimes.length) {
            position = chartPanel.controller.allTimes.length - 1;
         }

         // Times before the first entry map to position 0.
         if (position < 0) {
            position = 0;
         }

         this.configureSpinner(this.spinners[point], position);
      }

      for(int point = 0; point < marker.values.length; ++point) {
         this.textFields[point].setText(this.formatNumber(marker.values[point], false));
      }

   }

   public final void applyChanges() {
      // Depends on hasChanges having filled values.
      SignalMarker marker = (SignalMarker)this.selection;
      if (this.selection != null) {
         int index;
         for(index = 0; index < this.spinners.length; ++index) {
            marker.times[index] = ((LongValueSpinnerModel)this.spinners[index].getModel()).currentValue();
         }

         for(index = 0; index < this.values.length; ++index) {
            marker.values[index] = this.values[index];
         }

         // Pushes the point's new time and value through setValue once the arrays are updated.
         for(index = 0; index < 1; ++index) {
            marker.setValue(marker.times[index], marker.values[index], index);
         }
      }

   }

   /**
    * This panel has no default handling, so closing has no side effect.
    */
   public final void onClose() {
   }
}
