/*
 * Commits text typed into a combo's edit field back to a BacktestPanel when the field loses focus
 * or Enter is typed. The constructor fixes the combo, the field, one IndicatorCell and an index
 * for the listener's lifetime. On commit, the text goes into the labels of both the selected cell
 * and the fixed cell. Then one of six owner settings is set to mode 8, given the text, and written
 * with a leading underscore into extraParams, after which getStyleCode is called.
 */
package app.ui;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextField;

final class FieldEditListener implements FocusListener, KeyListener {
  private IndicatorCell entry;
  private final BacktestPanel owner;
  private int index;
  private SelectableComboBox combo;
  private JTextField textField;

  public FieldEditListener(BacktestPanel owner, SelectableComboBox combo, JTextField textField, IndicatorCell item, int idx) {
    this.owner = owner;
    this.combo = combo;
    this.textField = textField;
    this.entry = item;
    this.index = idx;
  }

  private void applyEdit() {
    IndicatorCell item = (IndicatorCell) combo.getSelectedItem();
    // Only a selected cell of kind 0 accepts typed text; for any other kind the commit changes
    // nothing, labels included.
    if (item.kind != 0) return;
    item.label.setText(textField.getText());
    entry.label.setText(textField.getText());
    // Index 0 to 5 selects entry, exit, stop loss, profit stop, trailing stop or inactivity stop,
    // filling extraParams slots 3 to 8 in that order. For example, index 2 with text "x" sets
    // stopLossMode to 8 and extraParams[5] to "_" plus the value read back through
    // getStopLossText.
    switch(index){
      case 0:
        owner.entryMode = 8;
        BacktestPanel.setEntryText(owner, textField.getText());
        owner.extraParams[3] = "_" + BacktestPanel.getEntryText(owner);
        break;
      case 1:
        owner.exitMode = 8;
        BacktestPanel.setExitText(owner, textField.getText());
        owner.extraParams[4] = "_" + BacktestPanel.getExitText(owner);
        break;
      case 2:
        owner.stopLossMode = 8;
        BacktestPanel.setStopLossText(owner, textField.getText());
        owner.extraParams[5] = "_" + BacktestPanel.getStopLossText(owner);
        break;
      case 3:
        owner.profitStopMode = 8;
        BacktestPanel.setProfitStopText(owner, textField.getText());
        owner.extraParams[6] = "_" + BacktestPanel.getProfitStopText(owner);
        break;
      case 4:
        owner.trailingStopMode = 8;
        BacktestPanel.setTrailingStopText(owner, textField.getText());
        owner.extraParams[7] = "_" + BacktestPanel.getTrailingStopText(owner);
        break;
      case 5:
        owner.inactivityStopMode = 8;
        BacktestPanel.setInactivityStopText(owner, textField.getText());
        owner.extraParams[8] = "_" + BacktestPanel.getInactivityStopText(owner);
        break;
    }
    // This runs for every accepted commit, even when index is outside 0 to 5 and only the labels
    // changed.
    owner.getStyleCode();
  }

  public void focusGained(FocusEvent e) {
    // do nothing
  }

  public void focusLost(FocusEvent e) {
    applyEdit();
  }

  public void keyTyped(KeyEvent e) {
    // Enter commits at once; a later focus loss commits the same text a second time.
    if (e.getKeyChar() == '\n') applyEdit();
  }
  public void keyReleased(KeyEvent e) {
    // do nothing
  }

  public void keyPressed(KeyEvent e) {
    // do nothing
  }
}
