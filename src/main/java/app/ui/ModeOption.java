/*
 * A parameter whose value is a mode index chosen from a moving-average combo. bind must run before
 * any action, since it sets the indicator and builds the panel with the label and a combo
 * preselected at modeIndex. A "MODEITEMMATYPE" action stores the new index, resets the indicator's
 * display names and asks its graph to refresh.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

public final class ModeOption extends IndicatorParameter implements ActionListener {
 private SelectableComboBox modeCombo;
 public int modeIndex;
 
 public ModeOption(String name, String label, int value) {
  super(name, label, value);
 }
 
 public final void bind(Indicator indicator) {
  indicatorRef = indicator;
  panel = new JPanel();
  label = new JLabel(displayText);
  modeCombo = Indicator.createMovingAverageCombo(this);
  modeCombo.selectIndex(modeIndex);
  panel.add(label);
  panel.add(modeCombo);
 }
 
 public final int getCount() {
  return 3;
 }
 
 public final int getKind() {
  return modeIndex;
 }
 
 public final String getValueString(boolean forDisplay) {
  return String.valueOf(modeIndex);
 }
 
 public final void setValueString(String text) {
  // The locale decimal separator is replaced by '.' before parsing the text as an integer.
  modeIndex = Integer.parseInt(text.replace(NumberFormatter.PLAIN_FORMAT.getDecimalFormatSymbols().getDecimalSeparator(), '.'));
 }
 
 public final void actionPerformed(ActionEvent event) {
  if (event.getActionCommand().equals("MODEITEMMATYPE")) {
   modeIndex = modeCombo.getSelectedIndex();
   indicatorRef.resetDisplayNames();
   indicatorRef.graph.requestRefresh(2);
  }
 }
}
