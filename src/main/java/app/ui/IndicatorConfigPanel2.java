/*
 * Edits a FiboArc drawing: its color, line weight, static time mode, two anchor points (each a
 * date spinner and a price field) and one ratio field per FiboArc.RATIOS entry. bindTarget copies
 * an arc into the widgets. hasChanges parses the text fields into valueBuffer and ratioBuffer.
 * applyChanges writes the widgets and those buffers back to the arc and resets its position.
 * onClose can store a copy as the default arc. applyChanges reads the buffers that only hasChanges
 * fills, so it must run after a successful hasChanges.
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

public final class IndicatorConfigPanel2 extends ConfigPanel2 {

   // selections
   private SelectableComboBox weightChooser,colorChooser;
   // values
   private JSpinner[] dateSpinners;
   private JCheckBox defaultConfigBox,staticModeBox;
   private JTextField[] valueFields;
   /**
    * Null until hasChanges first runs; afterwards they hold the parsed point prices and the ratios
    * as fractions.
    */
   private float[] valueBuffer,ratioBuffer;

   // fibo ratios
   private JPanel[] pointPanels;
   /**
    * Each field shows a level as a percentage, because hasChanges divides the typed number by 100.
    */
   private JTextField[] ratioFields;

   public IndicatorConfigPanel2(ChartController owner) {
      window=owner;
      GridBagLayout g=new GridBagLayout();
      GridBagConstraints c=new GridBagConstraints();
      setLayout(g);
      // color / weight selections
      JPanel selectionPanel=new JPanel();
      selectionPanel.setBorder(ChartController.getLightBorder());
      GridBagLayout g3=new GridBagLayout();
      selectionPanel.setLayout(g3);
      // point values
      JPanel fractalPanel=new JPanel();
      GridBagLayout g2=new GridBagLayout();
      fractalPanel.setLayout(g2);
      // the default config chooser
      defaultConfigBox=new JCheckBox(" "+TextsManager.getString("common.setasdefaultconfig"));
      // the static mode chooser
      staticModeBox=new JCheckBox(" "+TextsManager.getString("common.objectstaticmodetitle"));
      // bindTarget detaches this listener while it sets the box, so loading an arc does not count
      // as a user toggle.
      staticModeBox.addItemListener(this);
      // we create two panels for points
      pointPanels=new JPanel[2];
      GridBagLayout[] gp=new GridBagLayout[pointPanels.length];
      for(int i=0;i<pointPanels.length;i++) {
         pointPanels[i]=new JPanel();
         pointPanels[i].setBorder(ChartController.getTitleBorder(TextsManager.getString("common.objectpointtitle")+" "+(i+1)));
         gp[i]=new GridBagLayout();
         pointPanels[i].setLayout(gp[i]);
      }
      // ratios text fields
      ratioFields=new JTextField[FiboArc.RATIOS.length];
      JPanel ratioPanel=new JPanel();
      ratioPanel.setLayout(new GridLayout(ratioFields.length,1));
      for(int i=0;i<ratioFields.length;i++) {
         ratioFields[i]=new ThemedTextField(8);
         ratioFields[i].setHorizontalAlignment(JTextField.RIGHT);
         ratioFields[i].addKeyListener(this);
         ratioPanel.add(ratioFields[i]);
      }
      // ratios panel
      JPanel ratioLabelPanel=new JPanel();
      ratioLabelPanel.add(new JLabel(TextsManager.getString("common.fiboratiostitle")+" :"));
      ratioLabelPanel.add(ratioPanel);

      // create weight chooser
      weightChooser=buildWeightsMenu();
      JPanel weightPanel=new JPanel(new GridLayout());
      weightPanel.setBorder(ChartController.getEmptyTitleBorder(TextsManager.getString("common.weighttitle")));
      weightPanel.add(weightChooser);

      // create color chooser
      colorChooser=buildColorMenu();
      JPanel colorPanel=new JPanel(new GridLayout());
      colorPanel.setBorder(ChartController.getEmptyTitleBorder(TextsManager.getString("common.colortitle")));
      colorPanel.add(colorChooser);

      // create date spinners
      JPanel[] datePanels=new JPanel[2];
      JLabel[] dateLabels=new JLabel[2];
      dateSpinners=new JSpinner[2];
      // Spinner models are set per arc in bindTarget; applyChanges reads them back as
      // LongValueSpinnerModel.
      for(int i=0;i<dateSpinners.length;i++) {
         dateSpinners[i]=new JSpinner();
         dateSpinners[i].addChangeListener(this);
         dateLabels[i]=new JLabel(TextsManager.getString("common.datetitle")+" :");
         datePanels[i]=new JPanel();
         datePanels[i].add(dateLabels[i]);
         datePanels[i].add(dateSpinners[i]);
      }
      // create value fields
      JPanel[] valuePanels=new JPanel[2];
      JLabel[] valueLabels=new JLabel[2];
      valueFields=new JTextField[2];
      for(int i=0;i<valueFields.length;i++) {
         valueFields[i]=new ThemedTextField(8);
         valueFields[i].setHorizontalAlignment(JTextField.RIGHT);
         valueFields[i].addKeyListener(this);
         valueLabels[i]=new JLabel(TextsManager.getString("common.objectvaluetitle")+" :");
         valuePanels[i]=new JPanel();
         valuePanels[i].add(valueLabels[i]);
         valuePanels[i].add(valueFields[i]);
      }
      // create close button
      JButton closeButton=new ImageButton(TextsManager.getString("common.closetitle"),window);
      closeButton.setActionCommand("MODEACTIONCLOSECONFIGURE");
      closeButton.addActionListener(this);
      JPanel closePanel=new JPanel();
      closePanel.add(closeButton);
      // layout
      c.fill=GridBagConstraints.NONE;
      c.weightx=1;
      c.weighty=1;
      c.insets=new Insets(5,5,5,5);
      // REMAINDER ends the row, so each panel and check box in the main layout sits on its own
      // line.
      c.gridwidth=GridBagConstraints.REMAINDER;
      g.setConstraints(closePanel,c);
      g.setConstraints(selectionPanel,c);
      g.setConstraints(fractalPanel,c);
      g.setConstraints(defaultConfigBox,c);
      g.setConstraints(staticModeBox,c);
      c.gridwidth=GridBagConstraints.REMAINDER;
      c.insets=new Insets(2,5,2,5);
      g3.setConstraints(colorPanel,c);
      g3.setConstraints(weightPanel,c);
      g3.setConstraints(ratioLabelPanel,c);
      c.insets=new Insets(5,5,5,5);
      // layout the points
      for(int i=0;i<pointPanels.length;i++) {
         gp[i].setConstraints(datePanels[i],c);
         gp[i].setConstraints(valuePanels[i],c);
      }
      // All point panels but the last get width 1 and the last ends the row, so the two points sit
      // side by side.
      c.gridwidth=1;
      for(int i=0;i<pointPanels.length-1;i++) g2.setConstraints(pointPanels[i],c);
      c.gridwidth=GridBagConstraints.REMAINDER;
      g2.setConstraints(pointPanels[pointPanels.length-1],c);
      // add to panels
      selectionPanel.add(colorPanel);
      selectionPanel.add(weightPanel);
      selectionPanel.add(ratioLabelPanel);
      for(int i=0;i<datePanels.length;i++) pointPanels[i].add(datePanels[i]);
      for(int i=0;i<valuePanels.length;i++) pointPanels[i].add(valuePanels[i]);
      for(int i=0;i<pointPanels.length;i++) fractalPanel.add(pointPanels[i]);
      // add
      add(selectionPanel);
      add(fractalPanel);
      add(staticModeBox);
      add(defaultConfigBox);
      add(closePanel);
      validate();
   }

   /**
    * Parses every value field, then every ratio field, through ChartController.readNumber. It
    * stops and returns false at the first field readNumber rejects, which leaves the buffers
    * partly filled.
    */
   public final boolean hasChanges() {
      double[] buffer=new double[1];
      valueBuffer=new float[valueFields.length];
      for(int i=0;i<valueFields.length;i++) {
         if(ChartController.readNumber(buffer,window,valueFields[i],true,true,null)==false) return false;
         valueBuffer[i]=(float)buffer[0];
      }
      ratioBuffer=new float[ratioFields.length];
      for(int i=0;i<ratioFields.length;i++) {
         if(ChartController.readNumber(buffer,window,ratioFields[i],true,true,null)==false) return false;
         // Float division by 100 stores a percentage as a fraction: typing 61.8 stores 0.618.
         ratioBuffer[i]=(float)buffer[0]/100L;
      }
      return true;
   }

   /**
    * The selection must be a FiboArc, because the cast below fails for any other drawing.
    */
   public final void bindTarget(DrawObject selectionObject,ChartPanel3 objectSurface) {
      target=objectSurface;
      selection=selectionObject;
      // get the fibo arc
      FiboArc arc=(FiboArc)selection;
      // show settings
      weightChooser.selectIndex(arc.mode);
      // arc.minIndex indexes colorNames, and the chooser is matched by that name rather than by
      // position.
      colorChooser.selectByText(ChartController.colorNames[arc.minIndex]);
      defaultConfigBox.setSelected(false);
      defaultConfigBox.setText(selectionObject.getName2()+": "+TextsManager.getString("common.setasdefaultconfig"));
      // Removing the listener around setSelected stops the programmatic change from reaching
      // itemStateChanged.
      staticModeBox.removeItemListener(this);
      staticModeBox.setSelected(arc.timeMode);
      staticModeBox.addItemListener(this);
      for(int i=0;i<arc.times.length;i++) {
         int index=0;
         // we find the closest matching start x time
         for(index=0;index<target.controller.allTimes.length;index++) if(target.controller.allTimes[index]>arc.times[i]) {
            index--;
            break;
         }
         if(index==target.controller.allTimes.length) index=target.controller.allTimes.length-1;
         if(index<0) index=0;
         configureSpinner(dateSpinners[i],index);
      }
      // display values
      for(int i=0;i<arc.values.length;i++) {
         // Each arc value needs a field, and there are only two.
         valueFields[i].setText(formatNumber(arc.values[i],false));
      }
      for(int i=0;i<ratioFields.length;i++) {
         ratioFields[i].setText(formatNumber(arc.levels[i],true));
      }
   }

   public final void applyChanges() {
      // The cast comes before the null test, but casting null does not throw, so a missing
      // selection just skips the body.
      FiboArc arc=(FiboArc)selection;
      if(selection!=null) {
	    boolean recompute=false;
	    // The chooser lists colors in menu order, and colorOrder maps that position back to the
	    // color index stored in minIndex.
	    arc.minIndex=ChartController.colorOrder[colorChooser.getSelectedIndex()];
	    arc.mode=weightChooser.getSelectedIndex();
	    arc.timeMode=staticModeBox.isSelected();
         // apply values to dates
	      for(int i=0;i<dateSpinners.length;i++) {
            // Any moved date marks the arc for recomputation before the new time is stored.
            if(arc.times[i]!=((LongValueSpinnerModel)dateSpinners[i].getModel()).currentValue()) recompute=true;
	         arc.times[i]=((LongValueSpinnerModel)dateSpinners[i].getModel()).currentValue();
         }
         // apply values to prices
         for(int i=0;i<valueBuffer.length;i++) {
            // Prices and ratios count as changed only when they differ by more than 0.0001, so
            // re-parsing displayed text rounds to no change.
            if(Math.abs(arc.values[i]-valueBuffer[i])>0.0001) recompute=true;
            arc.values[i]=valueBuffer[i];
         }
         // apply values to ratios
         for(int i=0;i<ratioFields.length;i++) {
            if(Math.abs(arc.levels[i]-ratioBuffer[i])>0.0001) recompute=true;
            arc.levels[i]=ratioBuffer[i];
         }
         // force recompute if any position has changed
         if(recompute) {
            // When something moved, each ratio's times2 and prices entry is reset to 0 before
            // setValue places the two anchors again.
            for(int i=0;i<FiboArc.RATIOS.length;i++) {
               arc.times2[i]=0;
               arc.prices[i]=0;
            }
         }
         // recompute arc position
         for(int i=0;i<2;i++) arc.setValue(arc.times[i],arc.values[i],i);
      }
   }

   /**
    * Runs only when the default box is checked. It removes any arc found in objectsByStock under
    * key 3 and this arc's index from layer "99", then adds a copy of the current arc there.
    */
   public final void onClose() {
      // code executed on close
      if(defaultConfigBox.isSelected()) {
         // find selected object
         FiboArc arc=(FiboArc)selection;
         // find index arc in defaults
         FiboArc indexArc=(FiboArc)DrawObject.findByKey(window.objectsByStock,3,arc.index);
         // remove index arc
         if(indexArc!=null)  indexArc.removeFromLayer("99",indexArc.surface.isin);
         // set new index
         indexArc=(FiboArc)arc.copy();
         // The surface must be set before addToLayer, which reads its isin.
         indexArc.surface=window.defaultSurface;
         indexArc.addToLayer("99",indexArc.surface.isin);
      }
   }
}
