/*
 * Asks for a quantity in a modal dialog and then finishes or abandons an order. Validate writes
 * the spinner value into the order as its volume and hands the order, with its entry drawing
 * object, to ChartPanel3.validateOrder. A MarketOrder is first swapped for a new order of the
 * position that the current portfolio holds in the chart's stock. Cancel only changes the order's
 * status. Each button press hides the dialog before any of this work is done.
 */
package app.ui;

import General.TextsManager;
import General.orders.Order;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Modal quantity prompt for an order. Validating sets the volume and passes the order to the chart
 * panel. Cancelling sets the order status to 10.
 */
public class OrderQuantityDialog extends ManagedDialog implements ActionListener {
   /**
    * Receives the validated order through validateOrder.
    */
   private ChartPanel3 chartPanel;
   private JSpinner quantitySpinner;
   /**
    * Passed unchanged to validateOrder next to the order.
    */
   private DrawObject entryTarget;
   /**
    * Starts as the order given to the constructor; validating a MarketOrder replaces it with the
    * new order built from it.
    */
   private Order order;
   private ImageButton cancelButton;
   private ImageButton validateButton;
   /**
    * Caches the result of loadClass so the logger initialiser looks the class up at most once.
    */
   private static Class cachedClass;
   /**
    * The logger is named after the class that loadClass finds by this name. A lookup failure
    * surfaces as NoClassDefFoundError during class initialisation.
    */
   private static final Logger logger = Logger.getLogger((cachedClass == null ? (cachedClass = loadClass("app.ui.OrderQuantityDialog")) : cachedClass).getName());

   /**
    * The x and y arguments are not used in the code shown here.
    */
   public OrderQuantityDialog(ChartController controller, ChartPanel3 chartPanel, DrawObject entryTarget, Order order, int x, int y) {
      super(controller, controller.frame, true, true);
      // Value 0 means the window close button does nothing. The dialog closes only through its
      // buttons.
      this.setDefaultCloseOperation(0);
      this.chartPanel = chartPanel;
      this.entryTarget = entryTarget;
      this.order = order;
      this.setResizable(false);
      OrderQuantityDialog dialog = this;
      this.getContentPane().setLayout(new BorderLayout());
      dialog.setTitle(TextsManager.getString("common.quantitytitle"));
      // Buttons are told apart by action command strings, and actionPerformed matches on exactly
      // these strings.
      dialog.validateButton = new ImageButton(TextsManager.getString("common.validatetitle"), dialog.mainFrame);
      dialog.validateButton.setActionCommand("MODEACTIONQUANTITYVALIDATE");
      dialog.validateButton.addActionListener(dialog);
      dialog.cancelButton = new ImageButton(TextsManager.getString("common.canceltitle"), dialog.mainFrame);
      dialog.cancelButton.setActionCommand("MODEACTIONQUANTITYCANCEL");
      dialog.cancelButton.addActionListener(dialog);
      dialog.quantitySpinner = new JSpinner();
      SpinnerNumberModel model;
      // Minimum 1, step 1, no maximum. The values are Doubles, which the cast in actionPerformed
      // relies on.
      dialog.quantitySpinner.setModel(model = new SpinnerNumberModel(new Double(1.0D), new Double(1.0D), null, new Double(1.0D)));
      JSpinner.NumberEditor editor;
      (editor = (JSpinner.NumberEditor)dialog.quantitySpinner.getEditor()).getTextField().setColumns(5);
      Dimension preferredSize = editor.getTextField().getPreferredSize();
      // The width stays at the editor's preferred width; the height is the first font height plus
      // 4 pixels.
      editor.getTextField().setPreferredSize(new Dimension(preferredSize.width, FontManager.heights[0] + 4));
      JPanel inputPanel;
      (inputPanel = new JPanel()).add(new JLabel(TextsManager.getString("common.quantitytitle") + " :"));
      inputPanel.add(dialog.quantitySpinner);
      JPanel buttonPanel;
      (buttonPanel = new JPanel()).add(dialog.validateButton);
      buttonPanel.add(dialog.cancelButton);
      dialog.getContentPane().add("Center", inputPanel);
      dialog.getContentPane().add("South", buttonPanel);
      // Enter triggers validate.
      dialog.getRootPane().setDefaultButton(dialog.validateButton);
   }

   /**
    * The cancel path runs, so the order's status changes even when the user never presses a
    * button.
    */
   public final void onOpen() {
      // Runs the cancel path through the button, so the same handling applies as a user click.
      this.cancelButton.doClick();
   }

   public void actionPerformed(ActionEvent event) {
      // The dialog hides before the order is processed. On an exception it is only logged, and the
      // dialog is not shown again.
      this.setVisible(false);
      if (event.getActionCommand().equals("MODEACTIONQUANTITYVALIDATE")) {
         try {
            // A market order is replaced by a new order built for the current portfolio's
            // position. Its fields are copied and its origin is set to "ALERT", and the volume
            // below goes onto that new order.
            if (this.order instanceof MarketOrder) {
               // The position comes from the broker's current portfolio and the chart controller's
               // main stock, and the manager creates the position if it is missing.
               Position position = this.mainFrame.broker.getManager().getOrCreatePosition(this.mainFrame.broker.getCurrentPortfolio(), this.chartPanel.controller.mainStock);
               Order newOrder;
               (newOrder = this.mainFrame.broker.getManager().createOrder(position)).copyFrom(this.order);
               newOrder.setOrigin("ALERT");
               this.order = newOrder;
            }

            // The spinner minimum of 1 keeps the volume at 1 or more.
            this.order.setVolume((Double)this.quantitySpinner.getValue());
            // Only an order that received its volume reaches the chart panel; an exception from
            // setVolume or the market-order swap skips this call.
            this.chartPanel.validateOrder(this.order, this.entryTarget, true);
         } catch (IllegalArgumentException e) {
            ErrorLog.logWarning(logger, e);
         } catch (InputException e) {
            ErrorLog.logWarning(logger, e);
         }
      } else if (event.getActionCommand().equals("MODEACTIONQUANTITYCANCEL")) {
         try {
            // Status 10 is the only change that cancel makes; the order keeps its volume and stays
            // as it was in every other way.
            this.order.setStatus(10);
         } catch (InputException e) {
            ErrorLog.logWarning(logger, e);
         }
      }

   }

   /**
    * Turns a ClassNotFoundException into a NoClassDefFoundError whose cause is the original
    * exception.
    */
   static Class loadClass(String className) {
      try {
         return Class.forName(className);
      } catch (ClassNotFoundException e) {
         throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
      }
   }
}
