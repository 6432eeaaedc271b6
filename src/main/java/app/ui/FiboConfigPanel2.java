/*
 * Builds and drives a Swing settings panel for an AndrewsPitchforkIndicator: a colour and weight
 * chooser, a list of ratio percentages, and three anchor points, each with a date spinner and a
 * value field. bindTarget loads an object's settings into the widgets. hasChanges parses the text
 * fields into fiboValues and ratioValues. applyChanges writes those arrays, the spinner times and
 * the combo choices back to the object, so it must follow a successful hasChanges. onClose can
 * also store a copy of the object as a default.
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

public final class FiboConfigPanel2  extends ConfigPanel2
{

  /**
   * One spinner per anchor point, indexed like valueFields and objectPanels; bindTarget positions
   * each on a bar index and applyChanges reads its time back.
   */
  private JSpinner[] spinners;
  private JTextField[] valueFields;
  /**
   * Parsed anchor values, filled by hasChanges and copied into the object by applyChanges; null
   * until hasChanges first runs.
   */
  private float[] fiboValues;
  
  private JPanel[] objectPanels;
  private JCheckBox defaultCheckBox;
  private SelectableComboBox weightCombo;
  private SelectableComboBox colorCombo;
  /**
   * Ratios as fractions: hasChanges divides each entered percentage by 100, so typing 61.8 stores
   * 0.618.
   */
  private float[] ratioValues;
  private JTextField[] ratioFields;
  
  public FiboConfigPanel2(ChartController controller)
  {
    window=controller;
    GridBagLayout layout1=new GridBagLayout();
    GridBagConstraints gc1=new GridBagConstraints();
    setLayout(layout1);
    
    JPanel p1=new JPanel();
    p1.setBorder(ChartController.getLightBorder());
    GridBagLayout layout2=new GridBagLayout();
    p1.setLayout(layout2);    
    JPanel p2=new JPanel();
    GridBagLayout layout3=new GridBagLayout();
    p2.setLayout(layout3);
    
    // One field per entry of AndrewsPitchforkIndicator.ratios1; bindTarget and applyChanges index
    // the object's ratios array by this count, so that array must hold at least as many entries.
    ratioFields=new JTextField[AndrewsPitchforkIndicator.ratios1.length];
    JPanel rpanel=new JPanel();
    rpanel.setLayout(new GridLayout(ratioFields.length,1));
    for (int i=0;i<ratioFields.length;i++) {
      ratioFields[i]=new ThemedTextField(8);
      ratioFields[i].setHorizontalAlignment(JTextField.RIGHT);
      ratioFields[i].addKeyListener(this);
      rpanel.add(ratioFields[i]);
    }
    JPanel rpanel2=new JPanel();
    rpanel2.add(new JLabel(new StringBuffer().append(TextsManager.getString("common.fiboratiostitle")).append(" :").toString()));
    rpanel2.add(rpanel);
    
    objectPanels=new JPanel[3];
    GridBagLayout[] layouts=new GridBagLayout[objectPanels.length];
    for (int i1=0;i1<objectPanels.length;i1++) {
      objectPanels[i1]=new JPanel();
      objectPanels[i1].setBorder(ChartController.getTitleBorder(new StringBuffer().append(TextsManager.getString("common.objectpointtitle")).append(" ").append(i1+1).toString()));
      layouts[i1]=new GridBagLayout();
      objectPanels[i1].setLayout(layouts[i1]);
    }    
    weightCombo=buildWeightsMenu();
    JPanel p7=new JPanel(new GridLayout());
    p7.setBorder(ChartController.getEmptyTitleBorder(TextsManager.getString("common.weighttitle")));
    p7.add(weightCombo);
    colorCombo=buildColorMenu();
    JPanel p8=new JPanel(new GridLayout());
    p8.setBorder(ChartController.getEmptyTitleBorder(TextsManager.getString("common.colortitle")));    
    p8.add(colorCombo);
    
    defaultCheckBox=new JCheckBox(new StringBuffer().append(" ").append(TextsManager.getString("common.setasdefaultconfig")).toString());
    
    JPanel[] datePanels=new JPanel[3];
    JLabel[] labels1=new JLabel[3];
    spinners=new JSpinner[3];
    for (int i=0;i<spinners.length;i++) {
      spinners[i]=new JSpinner();
      spinners[i].addChangeListener(this);
      labels1[i]=new JLabel(new StringBuffer().append(TextsManager.getString("common.datetitle")).append(" :").toString());
      datePanels[i]=new JPanel();
      datePanels[i].add(labels1[i]);
      datePanels[i].add(spinners[i]);      
    }
    JPanel[] levelPanels=new JPanel[3];
    JLabel[] labels2=new JLabel[3];
    valueFields=new JTextField[3];
    for (int i=0;i<valueFields.length;i++) {
      valueFields[i]=new ThemedTextField(8);
      valueFields[i].setHorizontalAlignment(JTextField.RIGHT);
      valueFields[i].addKeyListener(this);
      labels2[i]=new JLabel(new StringBuffer().append(TextsManager.getString("common.objectvaluetitle")).append(" :").toString());
      levelPanels[i]=new JPanel();
      levelPanels[i].add(labels2[i]);
      levelPanels[i].add(valueFields[i]);      
    }
    
    JButton b=new ImageButton(TextsManager.getString("common.closetitle"),window);
    b.setActionCommand("MODEACTIONCLOSECONFIGURE");
    b.addActionListener(this);
    JPanel p5=new JPanel();
    p5.add(b);
    
    
    // The one constraints object is mutated and reused below, which works because
    // GridBagLayout.setConstraints stores a copy at each call, so later changes leave already
    // registered components untouched.
    gc1.fill=GridBagConstraints.NONE;
    gc1.weightx=1;
    gc1.weighty=1;
    
    gc1.gridwidth=GridBagConstraints.REMAINDER;    
    gc1.insets=new Insets(5,5,5,5);
    layout1.setConstraints(p5,gc1);
    layout1.setConstraints(p1,gc1);
    layout1.setConstraints(p2,gc1);
    layout1.setConstraints(defaultCheckBox,gc1);
        
    gc1.gridwidth=GridBagConstraints.REMAINDER;    
    gc1.insets=new Insets(2,5,2,5);
    layout2.setConstraints(p8,gc1);
    layout2.setConstraints(p7,gc1);
    layout2.setConstraints(rpanel2,gc1);
    
    gc1.insets=new Insets(5,5,5,5);
    for (int i=0;i<objectPanels.length;i++) {
      layouts[i].setConstraints(datePanels[i],gc1);
      layouts[i].setConstraints(levelPanels[i],gc1);
    }
    
    // The first two point panels take one cell each and the last ends the row, so the three points
    // sit side by side.
    gc1.gridwidth=1;
    for (int i=0;i<objectPanels.length-1;i++) {
      layout3.setConstraints(objectPanels[i],gc1);
    }
    gc1.gridwidth=GridBagConstraints.REMAINDER;
    layout3.setConstraints(objectPanels[objectPanels.length-1],gc1);
    
    p1.add(p8);
    p1.add(p7);
    p1.add(rpanel2);
    for (int i=0;i<datePanels.length;i++) objectPanels[i].add(datePanels[i]);
    for (int i=0;i<levelPanels.length;i++) objectPanels[i].add(levelPanels[i]);
    for (int i=0;i<objectPanels.length;i++) p2.add(objectPanels[i]);
    add(p1);
    add(p2);
    add(defaultCheckBox);
    add(p5);
    validate();    
  }

  @Override
  public final boolean hasChanges()
  {
    // One-element output slot: readNumber writes the parsed number into d[0] and returns false for
    // an unreadable field, which stops the method at the first bad field and leaves the arrays
    // partly filled.
    double[] d=new double[1];
    fiboValues=new float[valueFields.length];
    for (int i=0;i<valueFields.length;i++) {
      if (!ChartController.readNumber(d,window,valueFields[i],true,true,null)) return false;
      fiboValues[i]=(float)d[0];
    }
    ratioValues=new float[ratioFields.length];
    for (int i=0;i<ratioFields.length;i++) {
      if (!ChartController.readNumber(d,window,ratioFields[i],true,true,null)) return false;
      ratioValues[i]=(float)d[0]/100.0F;
    }
    return true;
  }

  @Override
  public final void bindTarget(DrawObject obj, ChartPanel3 panel) 
  { 
    target=panel;
    this.selection=obj;
    // The cast assumes an AndrewsPitchforkIndicator; minIndex is mapped through colorIndexes here
    // and back through colorOrder in applyChanges.
    AndrewsPitchforkIndicator fibo=(AndrewsPitchforkIndicator)obj;
    
    weightCombo.selectIndex(fibo.mode);
    colorCombo.selectIndex(ChartController.colorIndexes[fibo.minIndex]);
    defaultCheckBox.setSelected(false);
    defaultCheckBox.setText(new StringBuffer().append(obj.getName2()).append(": ").append(TextsManager.getString("common.setasdefaultconfig")).toString());
    int bartime;
    // Maps each stored time to the last bar whose time is not later than it. With allTimes
    // {100,200,300}: time 250 stops at 300 and steps back to index 1; time 50 stops at 0, becomes
    // -1 and is clamped to 0; time 400 never stops, ends at 3 and is clamped to 2.
    for (int i=0;i<fibo.times.length;i++) {
      for (bartime=0;bartime<panel.controller.allTimes.length;bartime++) {
        if (panel.controller.allTimes[bartime]>fibo.times[i]) {
          bartime--;
          break;
        }
      }    
      if (bartime==panel.controller.allTimes.length) bartime=panel.controller.allTimes.length-1;
      if (bartime<0) bartime=0;               
      configureSpinner(spinners[i],bartime);
    }
    for (int i=0;i<fibo.values.length;i++) valueFields[i].setText(formatNumber(fibo.values[i],false));
    for (int i=0;i<ratioFields.length;i++) ratioFields[i].setText(formatNumber(fibo.ratios[i],true));    
  }

  @Override
  public final void applyChanges()
  {
    AndrewsPitchforkIndicator fibo=(AndrewsPitchforkIndicator)selection;
    if (selection!=null) {
      fibo.minIndex=ChartController.colorOrder[colorCombo.getSelectedIndex()];
      fibo.mode=weightCombo.getSelectedIndex();      
      for (int i=0;i<spinners.length;i++) fibo.times[i]=((LongValueSpinnerModel)spinners[i].getModel()).currentValue();
      for (int i=0;i<fiboValues.length;i++) fibo.values[i]=fiboValues[i];
      // setValue gets each point's new time and value only after both arrays are updated; the
      // bound of 3 matches the three spinners and value fields.
      for (int i=0;i<3;i++) fibo.setValue(fibo.times[i],fibo.values[i],i);
      for (int i=0;i<ratioFields.length;i++) fibo.ratios[i]=ratioValues[i];      
    }
  }

  public final void onClose()
  {
    if (defaultCheckBox.isSelected()) {
      AndrewsPitchforkIndicator sel2,sel=(AndrewsPitchforkIndicator)selection;
      // Any existing object found under key 15 with the same index is first taken off layer "99",
      // so the new copy replaces it there instead of sitting beside it.
      sel2=(AndrewsPitchforkIndicator)DrawObject.findByKey(window.objectsByStock,15,sel.index);
      if (sel2!=null) sel2.removeFromLayer("99",sel2.surface.isin);
      sel2=(AndrewsPitchforkIndicator)sel.copy();
      sel2.surface=window.defaultSurface;
      sel2.addToLayer("99",sel2.surface.isin);
    }
  }
  
}
