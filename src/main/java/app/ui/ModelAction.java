/*
 * Opens the model dialog after refreshing its list. A non-default current model has its name
 * filled in and its first matching list entry selected; otherwise the name field is cleared.
 */
package app.ui;

import java.awt.event.ActionEvent;

public final class ModelAction extends FrameAction {
   public ModelAction(ChartController controller) {
      super(controller, "common.modelactiontitle");
   }

   public final void actionPerformed(ActionEvent event) {
      ModelDialog dialog;
      this.frame.modelDialog.refreshList();
      if((dialog = this.frame.modelDialog).mainFrame.currentModel != dialog.mainFrame.defaultModel) {
         dialog.nameField.setText(dialog.mainFrame.currentModel.name);

         int index;
         // Stops at the first entry equal to the name; if none matches, the list selection is left
         // alone.
         for(index = 0; index < dialog.modelList.getModel().getSize(); ++index) {
            if(dialog.mainFrame.currentModel.name.equals((String)dialog.modelList.getModel().getElementAt(index))) {
               dialog.modelList.selectIndex(index);
               break;
            }
         }
      } else {
         dialog.nameField.setText("");
      }

      this.frame.modelDialog.setVisible(true);
   }
}
