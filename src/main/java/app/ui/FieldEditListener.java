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

  /**
   * Does nothing unless the selected combo item has kind 0. Otherwise the text goes to both
   * labels, and index 0..5 picks the owner parameter. That parameter gets mode 8, the text, and
   * paramLabels[index + 3] = "_" + text. For example, index 2 sets stopLossMode and
   * paramLabels[5]. Any other index updates only the labels, then getStyleCode runs.
   */
  private void applyEdit() {
    IndicatorCell item = (IndicatorCell) combo.getSelectedItem();
    if (item.kind != 0) return;
    item.label.setText(textField.getText());
    entry.label.setText(textField.getText());
    switch(index){
      case 0:
        owner.entryMode = 8;
        owner.setEntryText(textField.getText());
        owner.paramLabels[3] = "_" + owner.getEntryText();
        break;
      case 1:
        owner.exitMode = 8;
        owner.setExitText(textField.getText());
        owner.paramLabels[4] = "_" + owner.getExitText();
        break;
      case 2:
        owner.stopLossMode = 8;
        owner.setStopLossText(textField.getText());
        owner.paramLabels[5] = "_" + owner.getStopLossText();
        break;
      case 3:
        owner.profitStopMode = 8;
        owner.setProfitStopText(textField.getText());
        owner.paramLabels[6] = "_" + owner.getProfitStopText();
        break;
      case 4:
        owner.trailingStopMode = 8;
        owner.setTrailingStopText(textField.getText());
        owner.paramLabels[7] = "_" + owner.getTrailingStopText();
        break;
      case 5:
        owner.inactivityStopMode = 8;
        owner.setInactivityStopText(textField.getText());
        owner.paramLabels[8] = "_" + owner.getInactivityStopText();
        break;
    }
    owner.getStyleCode();
  }

  public void focusGained(FocusEvent e) {
    // do nothing
  }

  public void focusLost(FocusEvent e) {
    applyEdit();
  }

  public void keyTyped(KeyEvent e) {
    // Enter commits the edit just as losing focus does. Other keys are ignored.
    if (e.getKeyChar() == '\n') applyEdit();
  }
  public void keyReleased(KeyEvent e) {
    // do nothing
  }

  public void keyPressed(KeyEvent e) {
    // do nothing
  }
}
