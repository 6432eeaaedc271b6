/*
 * Frame base whose visibility is mirrored in an optional check-box menu item; subclasses supply a
 * name and a display order. Showing also restores a minimised frame and raises it. Hiding saves
 * its bounds first.
 */
package app.ui;

import java.awt.event.ItemListener;

import javax.swing.JCheckBoxMenuItem;

public abstract class ToggleableFrame extends ManagedWindow {

   public int rowIndex;
   public JCheckBoxMenuItem toggleItem;


   public abstract String getName();

   public abstract int getDisplayOrder();


   public ToggleableFrame(ChartController mainFrame) {
      super(mainFrame, true);
   }

   public void setVisible(boolean visible) {
      if(visible) {
         this.isShowing();
         super.setVisible(true);
         // Bit 1 is Frame.ICONIFIED; setting the state to 0 restores the frame from its minimised
         // state.
         if((this.getExtendedState() & 1) != 0) {
            this.setExtendedState(0);
         }

         this.toFront();
         if(this.toggleItem != null) {
            // Detach the listeners so that updating the menu item does not fire them
            ItemListener[] listeners;
            int count = (listeners = this.toggleItem.getItemListeners()).length;

            for(int i = 0; i < count; ++i) {
               this.toggleItem.removeItemListener(listeners[i]);
            }

            this.toggleItem.setState(true);

            for(int i = 0; i < count; ++i) {
               this.toggleItem.addItemListener(listeners[i]);
            }
         }

      } else {
         this.saveBounds();
         super.setVisible(false);
         // On hide the listeners stay attached, so they are notified of the state change.
         if(this.toggleItem != null) {
            this.toggleItem.setState(false);
         }

      }
   }
}
