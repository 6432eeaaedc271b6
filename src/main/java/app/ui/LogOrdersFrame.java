/*
 * Shows the broker's orders in a table that is fully rebuilt from the broker manager's order list.
 * It rebuilds on construction, whenever the manager reports a new item, and whenever a watched
 * order's status changes. restoreLayout applies saved column, sort, position, size and display
 * settings read from keys under a prefix. The frame registers with the broker manager in its
 * constructor.
 */
package app.ui;

import General.Broker;
import General.TextsManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;

public final class LogOrdersFrame extends ToggleableFrame implements PropertyChangeListener,DataVisitor {

   OrderListTable2 logPanel;
   boolean displayed;
   private Broker broker;

   public LogOrdersFrame(ChartController c,Broker broker) {
      super(c);
      this.broker=broker;
      setResizable(true);
      setTitle(getName());
      // Create content pane
      logPanel=new OrderListTable2(context,false,false);
      getContentPane().setLayout(new BorderLayout());
      getContentPane().add("Center",logPanel.getPanel());
      validate();
      // initialize content
      refreshLogEntries();
      // Default size, used unless restoreLayout finds a saved width and height.
      savedSize=new Dimension(300,400);
      // catch new orders
      broker.getManager().addListener(this);
   }

   public final String getName() {
      return TextsManager.getString("order.logframetitle");
   }

   public final int getDisplayOrder() {
      return 79;
   }

   // restore layout from saved parameters
   public final void restoreLayout(Hashtable params,String prefix) {
      // hide now
      setVisible(false);
      // position table columns
      if(params.containsKey(prefix+"LOGORDERSPOSITIONS")==true
         && params.containsKey(prefix+"LOGORDERSVISIBLE")==true
         && params.containsKey(prefix+"LOGORDERSWEIGHTS")==true)
      logPanel.loadLayout((String)params.get(prefix+"LOGORDERSPOSITIONS"),
         (String)params.get(prefix+"LOGORDERSVISIBLE"),
         (String)params.get(prefix+"LOGORDERSWEIGHTS"));
      // order column
      if(params.containsKey(prefix+"LOGORDERSORDERCOL")==true && params.containsKey(prefix+"LOGORDERSORDERUP")==true) {
         // The saved sort column and direction apply only when both keys exist, and only the
         // string "t" counts as true.
         logPanel.selectedRow=Integer.parseInt((String)params.get(prefix+"LOGORDERSORDERCOL"));
         logPanel.expanded=((String)params.get(prefix+"LOGORDERSORDERUP")).equals("t");
      }
      // location and size
      if(params.containsKey(prefix+"LOGORDERSLOCX")==true && params.containsKey(prefix+"LOGORDERSLOCY")==true)
         savedLocation=new Point(Integer.parseInt((String)params.get(prefix+"LOGORDERSLOCX")),
				     Integer.parseInt((String)params.get(prefix+"LOGORDERSLOCY")));
      // Saved size needs both dimensions. Non-numeric values throw from parseInt.
      if(params.containsKey(prefix+"LOGORDERSWIDTH")==true && params.containsKey(prefix+"LOGORDERSHEIGHT")==true)
         savedSize=new Dimension(Integer.parseInt((String)params.get(prefix+"LOGORDERSWIDTH")),
				 Integer.parseInt((String)params.get(prefix+"LOGORDERSHEIGHT")));
      // display if feed opened
      if(params.containsKey(prefix+"LOGORDERSDISPLAYED")==true
         && ((String)params.get(prefix+"LOGORDERSDISPLAYED")).equals("t")) {
	      // displayed keeps the saved flag even when the push feed is closed; the frame is shown
	      // only when the feed is open.
	      displayed=true;
         if(context.broker.isPushOpened()) {
            setVisible(true);
         }
      } else displayed=false;
   }

   /**
    * Replaces every row with a new ListStack of all current orders. accept2 attaches a status
    * listener only to items of type 0, so only those orders' status changes reach propertyChange
    * and trigger this.
    */
   private void refreshLogEntries() {
       logPanel.setRows(new ListStack(broker.getManager().getOrders()));
   }

   // catch new order
   public final void accept2(PositionOrderItem item) {
      // catch own status change
      if(item.type==0) item.order.addPropertyChangeListener("status",this);
      // update list
      refreshLogEntries();
   }

   // catch order status change
   public final void propertyChange(PropertyChangeEvent e) {
      // update window
      refreshLogEntries();
   }

}
