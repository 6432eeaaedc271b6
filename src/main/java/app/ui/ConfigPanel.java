/*
 * Edits a two-point drawing in a dialog panel. bindTarget loads the object's colour, weight,
 * style, point dates, point values and, for a retracement, its level ratios into the controls.
 * hasChanges parses the typed numbers into values and ratios. applyChanges writes everything back
 * and calls setValue for each point, and onClose may store a copy as the default. The controls and
 * the selection are shared fields, so for one object the calls must come in that order.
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
 * Editor for a two-point drawing that has no panel of its own: a FibonacciRetracement (colour,
 * weight, style, the two anchors and one field per level ratio) and a StopLimitLine (colour,
 * weight, style and the two anchors). The ratio fields are shown for a retracement only.
 */
public final class ConfigPanel extends ConfigPanel2 {
   private SelectableComboBox weightBox;
   private SelectableComboBox colorBox;
   private SelectableComboBox styleBox;
   private JCheckBox defaultCheck;
   /**
    * Index i is point i of the drawing, and the object's times and values are read and written by
    * the same index.
    */
   private JSpinner[] spinners;
   private JTextField[] textFields;
   /**
    * Filled by hasChanges and read by applyChanges; it stays null until hasChanges has run.
    */
   private float[] values;
   /**
    * Level ratios as fractions, filled only while the selection is a FibonacciRetracement.
    */
   private float[] ratios;
   private JPanel ratioPanel;
   private JTextField[] ratioFields;

   public ConfigPanel(ChartController controller) {
      this.window = controller;
      GridBagLayout layout = new GridBagLayout();
      GridBagConstraints constraints = new GridBagConstraints();
      this.setLayout(layout);
      this.colorBox = this.buildColorMenu();
      this.weightBox = this.buildWeightsMenu();
      this.styleBox = this.buildStylesMenu();
      JPanel appearancePanel = this.buildAppearancePanel(this.colorBox, this.weightBox, this.styleBox);
      // Spinners and value fields are sized 2 and indexed in parallel with the two points.
      this.spinners = new JSpinner[2];
      this.textFields = new JTextField[2];
      JPanel pointsPanel = this.buildPointsPanel(this.spinners, this.textFields);

      // One field per FibonacciRetracement.LEVELS entry, typed in percent.
      this.ratioPanel = new JPanel(new GridLayout(0, 4, 5, 2));
      this.ratioPanel.setBorder(ChartController.getLightBorder());
      this.ratioFields = new JTextField[FibonacciRetracement.LEVELS.length];
      for (int i = 0; i < this.ratioFields.length; i++) {
         this.ratioFields[i] = new ThemedTextField(5);
         this.ratioFields[i].setHorizontalAlignment(JTextField.RIGHT);
         // Key events from every ratio field also go to this panel.
         this.ratioFields[i].addKeyListener(this);
         this.ratioPanel.add(this.ratioFields[i]);
      }

      this.defaultCheck = new JCheckBox(" " + TextsManager.getString("common.setasdefaultconfig"));
      JButton closeButton = new ImageButton(TextsManager.getString("common.closetitle"), this.window);
      closeButton.setActionCommand("MODEACTIONCLOSECONFIGURE");
      closeButton.addActionListener(this);
      JPanel buttonPanel = new JPanel();
      buttonPanel.add(closeButton);

      // Every component takes the rest of its grid row and is not stretched, so the panels, the
      // default box and the button row stack one per line, centred.
      constraints.fill = GridBagConstraints.NONE;
      constraints.weightx = 1.0;
      constraints.weighty = 1.0;
      constraints.gridwidth = GridBagConstraints.REMAINDER;
      constraints.insets = new Insets(5, 5, 5, 5);
      JPanel[] rows = {appearancePanel, pointsPanel, this.ratioPanel};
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
    * Parses the value fields and, for a retracement, the ratio fields (percent, so 61.8 gives
    * 0.618). Stops with false at the first field that does not parse; applyChanges copies the
    * parsed arrays, so it needs a true result first.
    */
   public final boolean hasChanges() {
      // A one-element array that readNumber fills, read back as number[0] after each successful
      // parse.
      double[] number = new double[1];
      this.values = new float[this.textFields.length];
      for (int i = 0; i < this.textFields.length; i++) {
         if (!ChartController.readNumber(number, this.window, this.textFields[i], true, true, null)) {
            return false;
         }
         this.values[i] = (float) number[0];
      }
      // A StopLimitLine has no ratios, so for it ratios is neither parsed nor replaced.
      if (this.selection instanceof FibonacciRetracement) {
         this.ratios = new float[this.ratioFields.length];
         for (int i = 0; i < this.ratioFields.length; i++) {
            if (!ChartController.readNumber(number, this.window, this.ratioFields[i], true, true, null)) {
               return false;
            }
            // The fields hold percent, so 38.2 is stored as 0.382.
            this.ratios[i] = (float) number[0] / 100.0F;
         }
      }
      return true;
   }

   public final void bindTarget(DrawObject object, ChartPanel3 chartPanel) {
      this.target = chartPanel;
      this.selection = object;
      this.weightBox.selectIndex(object.mode);
      // colorIndexes turns the stored colour code into a menu position, and applyChanges maps it
      // back with colorOrder.
      this.colorBox.selectIndex(ChartController.colorIndexes[object.minIndex]);
      this.styleBox.selectIndex(object.maxIndex);
      this.defaultCheck.setSelected(false);
      this.defaultCheck.setText(object.getName2() + ": " + TextsManager.getString("common.setasdefaultconfig"));
      // Each point's spinner is set to a position on the controller's time axis, found by a linear
      // scan. With allTimes {100, 200, 300}, a time of 250 stops at 2 and steps back to 1. A time
      // of 50 gives -1, which is clamped to 0. A time of 400 runs off the end at 3, which is
      // clamped to 2.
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
      // The ratio row appears only for a retracement, and its fields are filled just below.
      this.ratioPanel.setVisible(object instanceof FibonacciRetracement);
      if (object instanceof FibonacciRetracement) {
         for (int level = 0; level < this.ratioFields.length; level++) {
            this.ratioFields[level].setText(formatNumber(((FibonacciRetracement) object).levelValues[level], true));
         }
      }
   }

   public final void applyChanges() {
      DrawObject object = this.selection;
      if (object != null) {
         // Reverses the colorIndexes mapping used by bindTarget, turning the menu position back
         // into a colour code.
         object.minIndex = ChartController.colorOrder[this.colorBox.getSelectedIndex()];
         object.mode = this.weightBox.getSelectedIndex();
         object.maxIndex = this.styleBox.getSelectedIndex();
         for (int i = 0; i < this.spinners.length; i++) {
            // Each spinner's model gives the chosen time as a long, which is written into the
            // point's time.
            object.times[i] = ((LongValueSpinnerModel) this.spinners[i].getModel()).currentValue();
         }
         // Copies the numbers parsed by hasChanges. The loop runs to values.length, which is the
         // two value fields.
         for (int i = 0; i < this.values.length; i++) {
            object.values[i] = this.values[i];
         }
         if (object instanceof FibonacciRetracement) {
            for (int i = 0; i < this.ratios.length; i++) {
               ((FibonacciRetracement) object).levelValues[i] = this.ratios[i];
            }
         }
         // setValue runs last so the level lines or order lines follow the new points.
         for (int i = 0; i < 2; i++) {
            object.setValue(object.times[i], object.values[i], i);
         }
      }
   }

   /**
    * With the default box ticked, the stored default of the same kind and index is taken off
    * layer "99" and a copy of this object on the default surface takes its place.
    */
   public final void onClose() {
      // Nothing is stored unless the user ticked the box, and every bindTarget unticks it.
      if (this.defaultCheck.isSelected()) {
         DrawObject object = this.selection;
         // A stored default is found by the object's kind and index within objectsByStock.
         DrawObject previous = DrawObject.findByKey(this.window.objectsByStock, object.getKind(), object.index);
         if (previous != null) {
            previous.removeFromLayer("99", previous.surface.isin);
         }
         // A copy is stored, so the drawing being edited stays on its own surface while the
         // default lives on defaultSurface.
         DrawObject copy = object.copy();
         copy.surface = this.window.defaultSurface;
         copy.addToLayer("99", copy.surface.isin);
      }
   }
}
