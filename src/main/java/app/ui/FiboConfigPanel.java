/*
 * Edits a FibonacciFan drawing through color, weight and style menus, one text field per entry of
 * FibonacciFan.FIBO_LEVELS for the level ratios, and two point groups that each hold a date
 * spinner and a value field. bindTarget copies the fan's state into these controls. hasChanges
 * parses the value and ratio fields into the values and ratios arrays. applyChanges writes the
 * menus, the spinner times and those parsed arrays back into the fan, so hasChanges must succeed
 * first. When the default box is ticked, onClose stores a copy of the fan on the controller's
 * default surface and first removes any earlier one found under the same key.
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

public final class FiboConfigPanel extends ConfigPanel2 {
   private SelectableComboBox weightBox;
   private SelectableComboBox colorBox;
   private SelectableComboBox styleBox;
   private JCheckBox defaultCheck;
   private JSpinner[] spinners;
   private JTextField[] textFields;
   /**
    * Point values parsed by hasChanges, one per entry of textFields; applyChanges copies them into
    * the fan.
    */
   private float[] values;
   /**
    * Level ratios parsed by hasChanges as fractions, one per entry of ratioFields.
    */
   private float[] ratios;
   /**
    * The titled point groups; group i holds spinners[i] and textFields[i].
    */
   private JPanel[] groupPanels;
   private JTextField[] ratioFields;

   public FiboConfigPanel(ChartController controller) {
      this.window = controller;
      GridBagLayout layout;
      GridBagConstraints constraints = new GridBagConstraints();
      this.setLayout(layout = new GridBagLayout());
      JPanel appearancePanel;
      (appearancePanel = new JPanel()).setBorder(ChartController.getLightBorder());
      GridBagLayout appearanceLayout = new GridBagLayout();
      appearancePanel.setLayout(appearanceLayout);
      JPanel pointsPanel;
      GridBagLayout pointsLayout = new GridBagLayout();
      (pointsPanel = new JPanel()).setLayout(pointsLayout);
      this.defaultCheck = new JCheckBox(" " + TextsManager.getString("common.setasdefaultconfig"));
      // Two groups, one per fan point; the spinners and textFields arrays below are sized to
      // match.
      this.groupPanels = new JPanel[2];
      GridBagLayout[] groupLayouts = new GridBagLayout[this.groupPanels.length];
      int index;

      for(index = 0; index < this.groupPanels.length; ++index) {
         this.groupPanels[index] = new JPanel();
         this.groupPanels[index].setBorder(ChartController.getTitleBorder(TextsManager.getString("common.objectpointtitle") + " " + (index + 1)));
         groupLayouts[index] = new GridBagLayout();
         this.groupPanels[index].setLayout(groupLayouts[index]);
      }

      // One ratio field per Fibonacci level, stacked in a single-column grid.
      this.ratioFields = new JTextField[FibonacciFan.FIBO_LEVELS.length];
      JPanel ratioGrid;
      (ratioGrid = new JPanel()).setLayout(new GridLayout(this.ratioFields.length, 1));

      for(index = 0; index < this.ratioFields.length; ++index) {
         this.ratioFields[index] = new ThemedTextField(8);
         // 4 is SwingConstants.RIGHT, so the numbers line up on the right edge.
         this.ratioFields[index].setHorizontalAlignment(4);
         this.ratioFields[index].addKeyListener(this);
         ratioGrid.add(this.ratioFields[index]);
      }

      JPanel ratiosPanel;
      (ratiosPanel = new JPanel()).add(new JLabel(TextsManager.getString("common.fiboratiostitle") + " :"));
      ratiosPanel.add(ratioGrid);
      this.weightBox = buildWeightsMenu();
      JPanel weightPanel;
      (weightPanel = new JPanel(new GridLayout())).setBorder(ChartController.getEmptyTitleBorder(TextsManager.getString("common.weighttitle")));
      weightPanel.add(this.weightBox);
      this.styleBox = buildStylesMenu();
      JPanel stylePanel;
      (stylePanel = new JPanel(new GridLayout())).setBorder(ChartController.getEmptyTitleBorder(TextsManager.getString("common.styletitle")));
      stylePanel.add(this.styleBox);
      this.colorBox = buildColorMenu();
      JPanel colorPanel;
      (colorPanel = new JPanel(new GridLayout())).setBorder(ChartController.getEmptyTitleBorder(TextsManager.getString("common.colortitle")));
      colorPanel.add(this.colorBox);
      JPanel[] datePanels = new JPanel[2];
      JLabel[] dateLabels = new JLabel[2];
      this.spinners = new JSpinner[2];

      for(index = 0; index < this.spinners.length; ++index) {
         this.spinners[index] = new JSpinner();
         this.spinners[index].addChangeListener(this);
         dateLabels[index] = new JLabel(TextsManager.getString("common.datetitle") + " :");
         (datePanels[index] = new JPanel()).add(dateLabels[index]);
         datePanels[index].add(this.spinners[index]);
      }

      JPanel[] valuePanels = new JPanel[2];
      JLabel[] valueLabels = new JLabel[2];
      this.textFields = new JTextField[2];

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
      // fill 0 is NONE and gridwidth 0 is REMAINDER, so each top-level block keeps its preferred
      // size and ends its own row: appearance, points, default box and close button stack
      // vertically. GridBagLayout copies the constraints at each setConstraints call, so later
      // edits to this object leave earlier components alone.
      constraints.fill = 0;
      constraints.weightx = 1.0D;
      constraints.weighty = 1.0D;
      constraints.gridwidth = 0;
      constraints.insets = new Insets(5, 5, 5, 5);
      layout.setConstraints(closePanel, constraints);
      layout.setConstraints(appearancePanel, constraints);
      layout.setConstraints(this.defaultCheck, constraints);
      layout.setConstraints(pointsPanel, constraints);
      constraints.gridwidth = 0;
      // Tighter vertical insets for the four appearance sub-panels, each still on its own row.
      constraints.insets = new Insets(2, 5, 2, 5);
      appearanceLayout.setConstraints(colorPanel, constraints);
      appearanceLayout.setConstraints(weightPanel, constraints);
      appearanceLayout.setConstraints(stylePanel, constraints);
      appearanceLayout.setConstraints(ratiosPanel, constraints);
      constraints.insets = new Insets(5, 5, 5, 5);

      for(index = 0; index < this.groupPanels.length; ++index) {
         groupLayouts[index].setConstraints(datePanels[index], constraints);
         groupLayouts[index].setConstraints(valuePanels[index], constraints);
      }

      // Every group but the last gets gridwidth 1 and the last gets REMAINDER, so the point groups
      // sit side by side in one row; with two groups this loop runs once.
      constraints.gridwidth = 1;

      for(index = 0; index < this.groupPanels.length - 1; ++index) {
         pointsLayout.setConstraints(this.groupPanels[index], constraints);
      }

      constraints.gridwidth = 0;
      pointsLayout.setConstraints(this.groupPanels[this.groupPanels.length - 1], constraints);
      appearancePanel.add(colorPanel);
      appearancePanel.add(weightPanel);
      appearancePanel.add(stylePanel);
      appearancePanel.add(ratiosPanel);

      // Date rows are added before value rows, so each group shows its spinner above its value
      // field.
      for(index = 0; index < datePanels.length; ++index) {
         this.groupPanels[index].add(datePanels[index]);
      }

      for(index = 0; index < valuePanels.length; ++index) {
         this.groupPanels[index].add(valuePanels[index]);
      }

      for(index = 0; index < this.groupPanels.length; ++index) {
         pointsPanel.add(this.groupPanels[index]);
      }

      this.add(appearancePanel);
      this.add(pointsPanel);
      this.add(this.defaultCheck);
      this.add(closePanel);
      this.validate();
   }

   public final boolean hasChanges() {
      // The array is replaced on every call, so a failed parse leaves it only partly filled;
      // readNumber writes each parsed number into number[0].
      this.values = new float[this.textFields.length];
      double[] number = new double[1];

      for(int index = 0; index < this.textFields.length; ++index) {
         if (!ChartController.readNumber(number, this.window, this.textFields[index], true, true, null)) {
            // Returns at the first field readNumber rejects, so later fields and all the ratios
            // stay unparsed.
            return false;
         }

         this.values[index] = (float)number[0];
      }

      this.ratios = new float[this.ratioFields.length];

      for(int index = 0; index < this.ratioFields.length; ++index) {
         if (!ChartController.readNumber(number, this.window, this.ratioFields[index], true, true, null)) {
            return false;
         }

         // ratios are entered as percentages
         this.ratios[index] = (float)number[0] / 100.0F;
      }

      return true;
   }

   public final void bindTarget(DrawObject object, ChartPanel3 chartPanel) {
      this.target = chartPanel;
      this.selection = object;
      // The bound object must be a FibonacciFan, or the cast throws.
      FibonacciFan fan = (FibonacciFan)this.selection;
      // The fan keeps the weight menu index in mode, its color in minIndex (shown through
      // colorIndexes) and the style menu index in maxIndex.
      this.weightBox.selectIndex(fan.mode);
      this.colorBox.selectIndex(ChartController.colorIndexes[fan.minIndex]);
      this.styleBox.selectIndex(fan.maxIndex);
      this.defaultCheck.setSelected(false);
      this.defaultCheck.setText(object.getName2() + ": " + TextsManager.getString("common.setasdefaultconfig"));

      for(int point = 0; point < fan.times.length; ++point) {
         // position of the last time-axis entry not after the point's time
         int position;
         // Linear scan. With allTimes 100, 200, 300 and a time of 250, the loop stops at 300 and
         // steps back to position 1. A time of 50 stops at position 0 and gives -1.
         for(position = 0; position < chartPanel.controller.allTimes.length; ++position) {
            if (chartPanel.controller.allTimes[position] > fan.times[point]) {
               --position;
               break;
            }
         }

         // No entry was later than the time, so the loop ran to the end; a time of 400 in the
         // example gives position 2, the last entry. With an empty allTimes this yields -1.
         if (position == chartPanel.controller.allTimes.length) {
            position = chartPanel.controller.allTimes.length - 1;
         }

         // Times before the first entry, and an empty time axis, end up at position 0.
         if (position < 0) {
            position = 0;
         }

         this.configureSpinner(this.spinners[point], position);
      }

      for(int point = 0; point < fan.values.length; ++point) {
         this.textFields[point].setText(this.formatNumber(fan.values[point], false));
      }

      for(int level = 0; level < this.ratioFields.length; ++level) {
         this.ratioFields[level].setText(this.formatNumber(fan.levelRatios[level], true));
      }

   }

   public final void applyChanges() {
      // Writes the arrays that the last successful hasChanges call produced.
      FibonacciFan fan = (FibonacciFan)this.selection;
      if (this.selection != null) {
         // colorOrder turns the color menu index back into the fan's color index, the opposite
         // direction of the colorIndexes lookup in bindTarget.
         fan.minIndex = ChartController.colorOrder[this.colorBox.getSelectedIndex()];
         fan.mode = this.weightBox.getSelectedIndex();
         fan.maxIndex = this.styleBox.getSelectedIndex();

         int index;
         for(index = 0; index < this.spinners.length; ++index) {
            // Each spinner's model must be a LongValueSpinnerModel; the chosen time is read from
            // its currentValue.
            fan.times[index] = ((LongValueSpinnerModel)this.spinners[index].getModel()).currentValue();
         }

         for(index = 0; index < this.values.length; ++index) {
            fan.values[index] = this.values[index];
         }

         for(index = 0; index < this.ratioFields.length; ++index) {
            fan.levelRatios[index] = this.ratios[index];
         }

         // Only after all fields are copied is setValue called for both points with their new time
         // and value, index 0 and then 1.
         for(index = 0; index < 2; ++index) {
            fan.setValue(fan.times[index], fan.values[index], index);
         }

      }
   }

   public final void onClose() {
      // Closing changes nothing unless the default box is ticked.
      if (this.defaultCheck.isSelected()) {
         // replace the stored default object with a copy of this one
         FibonacciFan fan = (FibonacciFan)this.selection;
         FibonacciFan defaultFan;
         // Looks up an existing default fan in objectsByStock by key 4 and this fan's index, and
         // takes it off layer "99" before the new copy is added.
         if ((defaultFan = (FibonacciFan)DrawObject.findByKey(this.window.objectsByStock, 4, fan.index)) != null) {
            defaultFan.removeFromLayer("99", defaultFan.surface.isin);
         }

         FibonacciFan copy;
         (copy = (FibonacciFan)fan.copy()).surface = this.window.defaultSurface;
         copy.addToLayer("99", copy.surface.isin);
      }

   }
}
