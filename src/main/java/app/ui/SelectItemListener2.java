/*
 * When a list row is selected, hides the session's edit dialog and has the indicator frame open
 * the indicator named at that index for the current model. With no selection nothing happens.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SelectItemListener2 implements ActionListener {
   private final IndicatorSelectionPanel owner;

   SelectItemListener2(IndicatorSelectionPanel owner) {
      this.owner = owner;
   }

   public final void actionPerformed(ActionEvent event) {
      IndicatorSelectionPanel panel = this.owner;
      int selectedIndex;
      if ((selectedIndex = panel.indicatorList.getSelectedIndex()) != -1) {
         panel.session.editDialog.setVisible(false);
         // The context's indicatorFrame must be an IndicatorCreationFrame, or the cast below
         // throws.
         String name = (String)panel.indicatorNames.get(selectedIndex);
         ((IndicatorCreationFrame)panel.context.indicatorFrame).openIndicator(panel.session.currentModel, null, name);
      }

   }
}
