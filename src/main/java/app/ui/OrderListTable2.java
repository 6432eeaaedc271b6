/*
 * Shows a list of orders as a 24-column grid. collectData turns each Order in rows into one typed
 * sort-key value per column plus a display string in cellTexts, and row 0 of cellTexts holds the
 * titles set by initLayout. Logical column k is always reached through displayOrder[k], which
 * initColumnState starts as the identity. The first three columns carry per-row cancel, modify and
 * history icons; getHoverArea maps pointer positions on them to areas 10 to 12, which drive
 * getTooltip and handleClick. A swappable row decorator is handed the portfolio manager.
 */
package app.ui;

import General.Broker;
import General.TextsManager;
import General.orders.Order;

import java.awt.Color;
import java.awt.Image;
import java.util.Hashtable;

public final class OrderListTable2 extends GridTable {

   /**
    * Per-column settings indexed by logical column, one entry for each of the 24 columns given to
    * init. columnHeightFactors is passed to init as its last argument, and rebuildLayout reads the
    * other two arrays.
    */
   private static float[] columnHeightFactors = new float[]{0.2F, 0.2F, 0.2F, 1.0F, 1.0F, 0.6F, 0.6F, 0.6F, 0.6F, 0.6F, 0.8F, 0.8F, 0.6F, 0.6F, 0.6F, 1.0F, 1.0F, 0.6F, 0.8F, 0.5F, 0.6F, 0.6F, 0.6F, 0.6F};
   private static int[] columnAlignments = new int[]{0, 0, 0, 2, 4, 4, 1, 1, 1, 1, 4, 0, 1, 1, 4, 4, 4, 4, 4, 4, 4, 1, 1, 1};
   private static boolean[] columnVisibility = new boolean[]{false, false, false, false, true, true, false, false, false, false, false, true, false, false, true, true, true, false, true, true, false, false, false, false};
   /**
    * When false, initColumnState removes the three icon columns and getHoverArea never reports an
    * icon area.
    */
   private boolean showQuotes;
   /**
    * When false, columns 21 and 22 are disabled, hidden and disallowed.
    */
   private boolean showDetails;
   /**
    * Null until one of the setDecorator methods first runs; each later call replaces it.
    */
   private AbstractOrderTracker rowDecorator;


   /**
    * Runs init with 24 columns and the factor array, then stores the display slot of the date
    * column (logical 3) as selectedRow.
    */
   protected OrderListTable2(ChartController mainFrame, boolean showQuotes, boolean showDetails) {
      this.showQuotes = showQuotes;
      this.showDetails = showDetails;
      this.init(mainFrame, 24, false, 15, 760, true, false, 3, true, true, columnHeightFactors);
      this.selectedRow = this.displayOrder[3];
   }

   /**
    * Writes the settings of logical column c into slot displayOrder[c], so each setting follows
    * its column to wherever it is displayed. columnAlignments goes into columnTypes and
    * columnVisibility into leftAligned.
    */
   public final void rebuildLayout() {
      for(int column = 0; column < this.columnCount; ++column) {
         this.columnTypes[this.displayOrder[column]] = columnAlignments[column];
         this.leftAligned[this.displayOrder[column]] = columnVisibility[column];
      }

   }

   /**
    * Titles by logical column; the three icon columns get empty titles. collectData copies these
    * into header row 0 on every call.
    */
   public final void initLayout() {
      this.columnTitles[0] = "";
      this.columnTitles[1] = "";
      this.columnTitles[2] = "";
      this.columnTitles[3] = TextsManager.getString("common.DateListtitle");
      this.columnTitles[4] = TextsManager.getString("common.StockPortfolioListtitle");
      this.columnTitles[5] = TextsManager.getString("common.BuySellListtitle");
      this.columnTitles[6] = TextsManager.getString("common.QuantityListtitle");
      this.columnTitles[7] = TextsManager.getString("order.donequantitylistetitle");
      this.columnTitles[8] = TextsManager.getString("common.PriceListtitle");
      this.columnTitles[9] = TextsManager.getString("common.ChargeListtitle");
      this.columnTitles[10] = TextsManager.getString("order.limitdatetitle");
      this.columnTitles[11] = TextsManager.getString("order.orderstatustitle");
      this.columnTitles[12] = TextsManager.getString("order.orderlimittitle");
      this.columnTitles[13] = TextsManager.getString("order.orderstoptitle");
      this.columnTitles[14] = TextsManager.getString("order.ordertypetitle");
      this.columnTitles[15] = TextsManager.getString("order.brokertitle");
      this.columnTitles[16] = TextsManager.getString("order.portfoliotitle");
      this.columnTitles[17] = TextsManager.getString("alerts.IDListTitle");
      this.columnTitles[18] = TextsManager.getString("common.ISINListtitle");
      this.columnTitles[19] = TextsManager.getString("common.CodeListtitle");
      this.columnTitles[20] = TextsManager.getString("common.MarketListtitle");
      this.columnTitles[21] = TextsManager.getString("common.LastListtitle");
      this.columnTitles[22] = TextsManager.getString("common.gaptitle");
      this.columnTitles[23] = TextsManager.getString("common.GapVariationListtitle");
   }

   /**
    * With rebuild, allocates one typed array per column, sized rowCount - 1 because row 0 is the
    * header. Without it, arrays from the last rebuild are refilled, so the first call must rebuild
    * and rows must not outgrow them. Always returns null.
    */
   public final Hashtable collectData(boolean rebuild) {
      if(rebuild) {
         Object[] columns = new Object[this.columnCount];
         // Each array lands at the display slot of its logical column, so
         // sortKeys.get(displayOrder[k]) below returns the array for column k. The types chosen
         // here must match the casts that follow.
         columns[this.displayOrder[0]] = new int[this.rowCount - 1];
         columns[this.displayOrder[1]] = new int[this.rowCount - 1];
         columns[this.displayOrder[2]] = new int[this.rowCount - 1];
         columns[this.displayOrder[3]] = new long[this.rowCount - 1];
         columns[this.displayOrder[4]] = new String[this.rowCount - 1];
         columns[this.displayOrder[5]] = new String[this.rowCount - 1];
         columns[this.displayOrder[6]] = new float[this.rowCount - 1];
         columns[this.displayOrder[7]] = new float[this.rowCount - 1];
         columns[this.displayOrder[8]] = new float[this.rowCount - 1];
         columns[this.displayOrder[9]] = new float[this.rowCount - 1];
         columns[this.displayOrder[10]] = new String[this.rowCount - 1];
         columns[this.displayOrder[11]] = new int[this.rowCount - 1];
         columns[this.displayOrder[12]] = new float[this.rowCount - 1];
         columns[this.displayOrder[13]] = new float[this.rowCount - 1];
         columns[this.displayOrder[14]] = new String[this.rowCount - 1];
         columns[this.displayOrder[15]] = new String[this.rowCount - 1];
         columns[this.displayOrder[16]] = new String[this.rowCount - 1];
         columns[this.displayOrder[17]] = new String[this.rowCount - 1];
         columns[this.displayOrder[18]] = new String[this.rowCount - 1];
         columns[this.displayOrder[19]] = new String[this.rowCount - 1];
         columns[this.displayOrder[20]] = new String[this.rowCount - 1];
         columns[this.displayOrder[21]] = new float[this.rowCount - 1];
         columns[this.displayOrder[22]] = new float[this.rowCount - 1];
         columns[this.displayOrder[23]] = new float[this.rowCount - 1];
         // sortKeys is filled in slot order from columns, which keeps the slot-to-array mapping.
         // cellTexts gets rowCount rows, one more than the key arrays, for the header.
         this.sortKeys = new ListStack();

         for(int column = 0; column < columns.length; ++column) {
            this.sortKeys.add(columns[column]);
         }

         this.cellTexts = new String[this.columnCount][this.rowCount];
      }

      int index;
      // The header row is rewritten on every call, with or without a rebuild.
      for(index = 0; index < this.columnCount; ++index) {
         this.cellTexts[this.displayOrder[index]][0] = this.columnTitles[index];
      }

      // Fetches each logical column's key array back by its display slot; an array of another type
      // at that slot would throw ClassCastException here.
      long[] dates = (long[])((long[])this.sortKeys.get(this.displayOrder[3]));
      String[] stockNames = (String[])((String[])this.sortKeys.get(this.displayOrder[4]));
      String[] sides = (String[])((String[])this.sortKeys.get(this.displayOrder[5]));
      float[] quantities = (float[])((float[])this.sortKeys.get(this.displayOrder[6]));
      float[] doneQuantities = (float[])((float[])this.sortKeys.get(this.displayOrder[7]));
      float[] prices = (float[])((float[])this.sortKeys.get(this.displayOrder[8]));
      float[] charges = (float[])((float[])this.sortKeys.get(this.displayOrder[9]));
      String[] validities = (String[])((String[])this.sortKeys.get(this.displayOrder[10]));
      int[] statuses = (int[])((int[])this.sortKeys.get(this.displayOrder[11]));
      float[] limits = (float[])((float[])this.sortKeys.get(this.displayOrder[12]));
      float[] stops = (float[])((float[])this.sortKeys.get(this.displayOrder[13]));
      String[] types = (String[])((String[])this.sortKeys.get(this.displayOrder[14]));
      String[] brokerIds = (String[])((String[])this.sortKeys.get(this.displayOrder[15]));
      String[] accountIds = (String[])((String[])this.sortKeys.get(this.displayOrder[16]));
      String[] ids = (String[])((String[])this.sortKeys.get(this.displayOrder[17]));
      String[] isins = (String[])((String[])this.sortKeys.get(this.displayOrder[18]));
      String[] codes = (String[])((String[])this.sortKeys.get(this.displayOrder[19]));
      String[] markets = (String[])((String[])this.sortKeys.get(this.displayOrder[20]));
      float[] lasts = (float[])((float[])this.sortKeys.get(this.displayOrder[21]));
      float[] gaps = (float[])((float[])this.sortKeys.get(this.displayOrder[22]));
      float[] variations = (float[])((float[])this.sortKeys.get(this.displayOrder[23]));

      // Order i fills key index i and text row i + 1, shifting past the header.
      for(index = 0; index < this.rows.size(); ++index) {
         Order order = (Order)this.rows.get(index);
         // A date of 0 or less counts as missing: its key is 0 and the cell shows a dash.
         if(order.getDate() > 0L) {
            dates[index] = order.getDate();
            String dateText = DateUtils.getDay(order.getDate()) + " " + DateUtils.formatMonthName(order.getDate()) + " " + DateUtils.formatYear(order.getDate());
            dateText = dateText + " " + DateUtils.getHour(order.getDate()) + ":" + DateUtils.formatMinute(order.getDate()) + ":" + DateUtils.formatSecond(order.getDate());
            this.cellTexts[this.displayOrder[3]][index + 1] = dateText;
         } else {
            dates[index] = 0L;
            this.cellTexts[this.displayOrder[3]][index + 1] = "-";
         }

         Instrument2 instrument = order.getPosition().instrument;
         // Unless the order status is 18, an instrument found in app.linkedStocks by ISIN is
         // replaced by the one findMatching returns. Only the name column uses the replacement;
         // later columns read the order's own instrument.
         if(order.getStatus() != 18 && app.linkedStocks.containsKey(order.getPosition().instrument.isin)) {
            instrument = ((ScheduledLabel)app.linkedStocks.get(order.getPosition().instrument.isin)).findMatching(app.linkedStocks);
         }

         stockNames[index] = instrument.name;
         this.cellTexts[this.displayOrder[4]][index + 1] = instrument.name;
         sides[index] = order.isBuy()?TextsManager.getString("common.buytitle"):TextsManager.getString("common.selltitle");
         this.cellTexts[this.displayOrder[5]][index + 1] = order.isBuy()?TextsManager.getString("common.buytitle"):TextsManager.getString("common.selltitle");
         // Sell orders are stored and shown negated: a sell of 100 gets key -100 and the text of
         // -100, and the same applies to the done quantity.
         if(order.isBuy()) {
            quantities[index] = (float)order.getVolume();
            this.cellTexts[this.displayOrder[6]][index + 1] = NumberFormatter.formatValue(order.getVolume(), -1, false, false, true);
            doneQuantities[index] = (float)order.getDoneQuantity();
            this.cellTexts[this.displayOrder[7]][index + 1] = NumberFormatter.formatValue(order.getDoneQuantity(), -1, false, false, true);
         } else {
            quantities[index] = (float)(-order.getVolume());
            this.cellTexts[this.displayOrder[6]][index + 1] = NumberFormatter.formatValue(-order.getVolume(), -1, false, false, true);
            doneQuantities[index] = (float)(-order.getDoneQuantity());
            this.cellTexts[this.displayOrder[7]][index + 1] = NumberFormatter.formatValue(-order.getDoneQuantity(), -1, false, false, true);
         }

         // Status 18 forces the price key to 0; updateCell then builds the text from that key
         // using the instrument's decimals.
         if(order.getStatus() == 18) {
            prices[index] = 0.0F;
         } else {
            prices[index] = (float)order.getPrice();
         }

         this.updateCell(this.displayOrder[8], index, null, prices[index], order.getPosition().instrument.decimals, 2, false);
         charges[index] = (float)order.getCharge();
         this.updateCell(this.displayOrder[9], index, null, order.getCharge(), order.getPosition().instrument.decimals, 2, false);
         // Validity is matched by its label: EOD and NOLIM map to localized texts, and any other
         // label is cast to DateValue, so a validity of another class would throw
         // ClassCastException.
         if(order.getValidity().getLabel().equals("EOD")) {
            validities[index] = TextsManager.getString("order.currentdaytitle");
            this.cellTexts[this.displayOrder[10]][index + 1] = validities[index];
         } else if(order.getValidity().getLabel().equals("NOLIM")) {
            validities[index] = TextsManager.getString("order.nolimittitle");
            this.cellTexts[this.displayOrder[10]][index + 1] = validities[index];
         } else {
            DateValue validity = (DateValue)order.getValidity();
            // A dated validity uses the String of toDateInt as its key, while the cell uses
            // DateUtils.format style 3. An unset time (0 or less) uses the key "0" and shows a
            // dash.
            if(validity.getTime() > 0L) {
               validities[index] = String.valueOf(DateUtils.toDateInt(validity.getTime()));
               this.cellTexts[this.displayOrder[10]][index + 1] = DateUtils.format(validity.getTime(), 3);
            } else {
               validities[index] = "0";
               this.cellTexts[this.displayOrder[10]][index + 1] = "-";
            }
         }

         statuses[index] = order.getStatus();
         this.cellTexts[this.displayOrder[11]][index + 1] = order.getStringFromStatus();
         // The limit key is always stored. The text shows a value only for LIM and STPLIM orders,
         // and shows "--" when the order has "alert" data and status 18.
         limits[index] = (float)order.getLimit();
         if(!order.getType().equals("LIM") && !order.getType().equals("STPLIM")) {
            this.cellTexts[this.displayOrder[12]][index + 1] = "-";
         } else if(order.getData("alert") == null || order.getStatus() != 18) {
            this.updateCell(this.displayOrder[12], index, null, order.getLimit(), order.getPosition().instrument.decimals, 2, false);
         } else {
            this.cellTexts[this.displayOrder[12]][index + 1] = "--";
         }

         // Same rule for the stop, with STP and STPLIM as the types that show it.
         stops[index] = (float)order.getStop();
         if(!order.getType().equals("STP") && !order.getType().equals("STPLIM")) {
            this.cellTexts[this.displayOrder[13]][index + 1] = "-";
         } else if(order.getData("alert") == null || order.getStatus() != 18) {
            this.updateCell(this.displayOrder[13], index, null, order.getStop(), order.getPosition().instrument.decimals, 2, false);
         } else {
            this.cellTexts[this.displayOrder[13]][index + 1] = "--";
         }

         types[index] = order.getType();
         this.cellTexts[this.displayOrder[14]][index + 1] = order.getStringFromType();
         // Keys hold the broker id and account id while the cells show names, so these columns
         // sort by id.
         brokerIds[index] = order.getBroker().id;
         Broker broker = order.getBroker();
         this.cellTexts[this.displayOrder[15]][index + 1] = broker.name;
         accountIds[index] = order.getPortfolio().accountId;
         this.cellTexts[this.displayOrder[16]][index + 1] = order.getPortfolio().name;
         // A null order id becomes "-" in both key and text.
         ids[index] = order.getId() != null?order.getId():"-";
         this.cellTexts[this.displayOrder[17]][index + 1] = ids[index];
         isins[index] = order.getPosition().instrument.isin;
         this.cellTexts[this.displayOrder[18]][index + 1] = isins[index];
         codes[index] = order.getPosition().instrument.code;
         this.cellTexts[this.displayOrder[19]][index + 1] = codes[index];
         // The market comes from the position class: a DelayedPosition gets the delayed-payment
         // text, and any other position gets the cash-payment text.
         markets[index] = order.getPosition() instanceof DelayedPosition?TextsManager.getString("order.delayedpaymentshorttitle"):TextsManager.getString("order.cashpaymenttitle");
         this.cellTexts[this.displayOrder[20]][index + 1] = markets[index];
         // Without an instrument or last quote, the key stays 0 and the cell shows a dash; that 0
         // also feeds the gap and variation below.
         lasts[index] = 0.0F;
         if(order.getPosition().instrument != null && order.getPosition().instrument.lastQuote != null) {
            lasts[index] = order.getPosition().instrument.lastQuote.last;
            this.cellTexts[this.displayOrder[21]][index + 1] = NumberFormatter.formatValue(lasts[index], 2, false, false, true);
         } else {
            this.cellTexts[this.displayOrder[21]][index + 1] = "-";
         }

         gaps[index] = 0.0F;
         // The gap is last minus the trigger price. LIM uses the limit, and STP and STPLIM use the
         // stop, each only when it is non-zero. For example, a last of 10.5 and a limit of 10 give
         // a gap of 0.5.
         if(order.getType().equals("LIM") && order.getLimit() != 0.0D) {
            gaps[index] = (float)(lasts[index] - order.getLimit());
         } else if((order.getType().equals("STP") || order.getType().equals("STPLIM")) && order.getStop() != 0.0D) {
            gaps[index] = (float)(lasts[index] - order.getStop());
         }

         // The gap text appears only for pending orders with a non-zero gap; the key is stored in
         // every case.
         if(order.isOrderPending() && gaps[index] != 0.0F) {
            this.cellTexts[this.displayOrder[22]][index + 1] = NumberFormatter.formatValue(gaps[index], 2, false, false, true);
         } else {
            this.cellTexts[this.displayOrder[22]][index + 1] = "-";
         }

         // Variation is gap divided by last: 0.5 / 10.5 ≈ 0.0476, shown multiplied by 100 with a
         // percent sign. A last of 0 with a non-zero gap gives infinity and shows a dash. A zero
         // gap gives NaN, but the gap test already shows a dash for it.
         variations[index] = gaps[index] / lasts[index];
         if(order.isOrderPending() && gaps[index] != 0.0F && !Double.isInfinite(variations[index])) {
            this.cellTexts[this.displayOrder[23]][index + 1] = NumberFormatter.formatValue(variations[index] * 100.0F, 2, false, true, true) + "%";
         } else {
            this.cellTexts[this.displayOrder[23]][index + 1] = "-";
         }
      }

      return null;
   }

   /**
    * Starts every column enabled, allowed and visible in natural order, then narrows the set. Icon
    * columns 0 to 2 are disabled but stay visible, and columns 18 and 19 are hidden. Columns 21
    * and 22 are dropped without showDetails, and broker column 15 is dropped under
    * app.singleBroker. Without showQuotes the icon columns are removed entirely, and only in that
    * case is recomputeOrder called.
    */
   public final void initColumnState() {
      for(int column = 0; column < this.columnCount; ++column) {
         this.columnEnabled[column] = this.columnAllowed[column] = this.columnVisible[column] = true;
         this.columnOrder[column] = this.displayOrder[column] = column;
      }

      this.columnEnabled[2] = this.columnEnabled[1] = this.columnEnabled[0] = false;
      this.columnVisible[19] = this.columnVisible[18] = false;
      if(!this.showDetails) {
         this.columnEnabled[21] = this.columnVisible[21] = this.columnAllowed[21] = false;
         this.columnEnabled[22] = this.columnVisible[22] = this.columnAllowed[22] = false;
      }

      if(app.singleBroker) {
         this.columnEnabled[15] = this.columnVisible[15] = this.columnAllowed[15] = false;
      }

      if(!this.showQuotes) {
         this.columnEnabled[0] = this.columnVisible[0] = this.columnAllowed[0] = false;
         this.columnEnabled[1] = this.columnVisible[1] = this.columnAllowed[1] = false;
         this.columnEnabled[2] = this.columnVisible[2] = this.columnAllowed[2] = false;
         this.recomputeOrder();
      }

   }

   /**
    * Opens the instrument of the first selected order, and does nothing if nothing is selected. A
    * true newFrame passes null instead of app.activeChartFrame, and a true linked passes this
    * table instead of null.
    */
   public final void applyData(boolean newFrame, boolean linked) {
      if(!this.selectedItems.isEmpty()) {
         app.openInstrument(((Order)this.selectedItems.get(0)).getPosition().instrument, 0, false, newFrame?null:app.activeChartFrame, false, false, linked?this:null, 0);
      }

   }

   /**
    * Column 0 keeps the base colour. Every other cell compares the row's side key (index row - 1,
    * past the header) with the localized buy text, so buy rows get BORDER_COLOR and sell rows
    * GRID_LINE_COLOR.
    */
   public final Color getCellColor(int column, int row) {
      if(column == 0) {
         return super.getCellColor(column, row);
      } else {
         String[] sides = (String[])((String[])this.sortKeys.get(this.displayOrder[5]));
         return sides[row - 1].equals(TextsManager.getString("common.buytitle"))?BORDER_COLOR:GRID_LINE_COLOR;
      }
   }

   /**
    * Picks one of two image indexes for each icon column per row. Modify requires that the order
    * can be cancelled and that its broker allows modification, and the third icon depends on
    * whether the portfolio is a StockPortfolio. The header row (row 0) leaves all flags false, so
    * it gets the second image of each pair.
    */
   public final Image getCellImage(int column, int row) {
      boolean canModify = false;
      boolean isSinglePortfolio = false;
      boolean canCancel = false;
      if(row > 0) {
         Order order = (Order)this.rows.get(row - 1);
         canCancel = order.canCancelOrder();
         canModify = canCancel && order.getBroker().canmodifyorders;
         isSinglePortfolio = !(order.getPortfolio() instanceof StockPortfolio);
      }

      if(column == this.displayOrder[0]) {
         return canCancel?app.getEventQueue().getImageAt(56):app.getEventQueue().getImageAt(62);
      } else if(column == this.displayOrder[1]) {
         return canModify?app.getEventQueue().getImageAt(57):app.getEventQueue().getImageAt(63);
      } else if(column == this.displayOrder[2]) {
         return isSinglePortfolio?app.getEventQueue().getImageAt(55):app.getEventQueue().getImageAt(61);
      } else {
         return null;
      }
   }

   /**
    * Areas 10, 11 and 12 from getHoverArea select the cancel, modify and history tooltips; any
    * other area falls back to the base tooltip.
    */
   public final String getTooltip(int x, int y) {
      Object ignored = null;
      int area = this.getHoverArea(x, y);
      String tooltip;
      if(area == 10) {
         tooltip = app.tooltipTexts.getText("removeordericon");
      } else if(area == 11) {
         tooltip = app.tooltipTexts.getText("modifyordericon");
      } else if(area == 12) {
         tooltip = app.tooltipTexts.getText("historyordericon");
      } else {
         tooltip = super.getTooltip(x, y);
      }

      return tooltip;
   }

   /**
    * Starts from the base area and, only when showQuotes is set, replaces it with 10, 11 or 12 if
    * the pointer is over the icon in column 0, 1 or 2 and the order allows that action. An empty
    * table returns -1.
    */
   public final int getHoverArea(int x, int y) {
      if(this.rows.size() == 0) {
         return -1;
      } else {
         int area = super.getHoverArea(x, y);
         Order order = (Order)this.getItemAt(x, y);
         if(this.showQuotes) {
            // Each icon box starts at left bound + (column width - image width) / 2: bounds 100
            // and 140 with a 16-pixel image give x from 112 to 128. Visibility is tested by
            // logical index, bounds by display slot.
            boolean canCancel = order != null && order.canCancelOrder();
            boolean canModify = canCancel && order.getBroker().canmodifyorders;
            boolean hasOrder = order != null;
            // Icons are centred horizontally in their column
            if(this.columnVisible[0] && this.isInsideArea(x, y, this.columnBounds[this.displayOrder[0]] + (this.columnBounds[this.displayOrder[0] + 1] - this.columnBounds[this.displayOrder[0]] - app.getEventQueue().getImageAt(56).getWidth(this)) / 2, app.getEventQueue().getImageAt(56).getWidth(this), app.getEventQueue().getImageAt(56).getHeight(this))) {
               if(canCancel) {
                  area = 10;
               }
            } else if(this.columnVisible[1] && this.isInsideArea(x, y, this.columnBounds[this.displayOrder[1]] + (this.columnBounds[this.displayOrder[1] + 1] - this.columnBounds[this.displayOrder[1]] - app.getEventQueue().getImageAt(57).getWidth(this)) / 2, app.getEventQueue().getImageAt(57).getWidth(this), app.getEventQueue().getImageAt(57).getHeight(this))) {
               if(canModify) {
                  area = 11;
               }
            } else if(this.columnVisible[2] && this.isInsideArea(x, y, this.columnBounds[this.displayOrder[2]] + (this.columnBounds[this.displayOrder[2] + 1] - this.columnBounds[this.displayOrder[2]] - app.getEventQueue().getImageAt(55).getWidth(this)) / 2, app.getEventQueue().getImageAt(55).getWidth(this), app.getEventQueue().getImageAt(55).getHeight(this))) {
               if(hasOrder) {
                  area = 12;
               }
            }
         }

         return area;
      }
   }

   /**
    * Passes the manager to the outgoing decorator through applyFirstVisitor, then installs a new
    * AcceptAllFilter and passes the manager to it through applySecondVisitor.
    */
   public final void setDecoratorDefault(PortfolioManager manager) {
      if(this.rowDecorator != null) {
         this.rowDecorator.applyFirstVisitor(manager);
      }

      this.rowDecorator = new AcceptAllFilter(this);
      this.rowDecorator.applySecondVisitor(manager);
   }

   /**
    * Same swap as setDecoratorDefault, but installs a CancelledOrderTracker.
    */
   public final void setDecoratorAlternate(PortfolioManager manager) {
      if(this.rowDecorator != null) {
         this.rowDecorator.applyFirstVisitor(manager);
      }

      this.rowDecorator = new CancelledOrderTracker(this);
      this.rowDecorator.applySecondVisitor(manager);
   }

   /**
    * Same swap as setDecoratorDefault, but installs an OrderMatchFilter.
    */
   public final void setDecoratorGrouped(PortfolioManager manager) {
      if(this.rowDecorator != null) {
         this.rowDecorator.applyFirstVisitor(manager);
      }

      this.rowDecorator = new OrderMatchFilter(this);
      this.rowDecorator.applySecondVisitor(manager);
   }

   /**
    * Same swap as setDecoratorDefault, but installs a PendingOrderFilter2.
    */
   public final void setDecoratorTree(PortfolioManager manager) {
      if(this.rowDecorator != null) {
         this.rowDecorator.applyFirstVisitor(manager);
      }

      this.rowDecorator = new PendingOrderFilter2(this);
      this.rowDecorator.applySecondVisitor(manager);
   }

   /**
    * Lets the base class handle the click first, then acts on icon areas through the order's
    * broker GUI manager. Area 10 opens order validation in mode 1, area 11 shows the modification
    * frame, and area 12 opens the order history.
    */
   public final void handleClick(int x, int y, Object source) {
      super.handleClick(x, y, source);
      int area = this.getHoverArea(x, y);
      // getRowAt is offset by 2 against rows, and the order is fetched only for an icon area.
      Order order = area >= 10 && area <= 12?(Order)this.rows.get(this.getRowAt(x, y) - 2):null;
      if(area == 10) {
         order.getBroker().getGuiManager().showOrderValidationFrame(order, 1);
      } else if(area == 11) {
         order.getBroker().getGuiManager().getOrderModificationFrame(order).setVisible(true);
      } else if(area == 12) {
         order.getBroker().getGuiManager().openOrderHistory(order);
      }

   }

}
