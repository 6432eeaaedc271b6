/*
 * Hides the session's edit dialog on every action. Then, if a list row is selected, it adds the
 * indicator whose name sits at the same index of indicatorNames to the current model.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OpenSelectedListener implements ActionListener {
   private final IndicatorSelectionPanel owner;

   OpenSelectedListener(IndicatorSelectionPanel owner) {
      this.owner = owner;
   }

   public final void actionPerformed(ActionEvent event) {
      IndicatorSelectionPanel panel = this.owner;
      int selectedIndex = panel.indicatorList.getSelectedIndex();
      panel.session.editDialog.setVisible(false);
      if (selectedIndex != -1) {
         panel.session.currentModel.addIndicatorNamed((String)panel.indicatorNames.get(selectedIndex), true, -1);
      }

   }
}
