/*
 * Shows orders in an eight-column grid: icon, date, stock, buy/sell, quantity, price, charge and
 * id. initLayout sets the titles, initColumnState decides which columns show, rebuildLayout maps
 * the static per-column settings to display positions, and collectData fills the typed sortKeys
 * arrays and cellTexts, with titles in row 0 and order i in row i + 1. The icon column works with
 * tradeController: hover areas 11 and 12 mark its modify and history actions, and handleClick
 * carries them out.
 */
package app.ui;

import General.Broker;
import General.TextsManager;
import General.orders.Order;

import java.awt.Color;
import java.awt.Image;
import java.util.Hashtable;

public final class OrderListTable extends GridTable
{
  /**
   * Relative column widths, one per logical column, passed to init.
   */
  private static float[] widths = { 0.2F, 0.8F, 1.0F, 0.6F, 0.6F, 0.6F, 0.6F, 0.5F };
  /**
   * Column type per logical column, written by rebuildLayout at the column's display position.
   */
  private static int[] columnIndexes = { 0, 2, 4, 4, 1, 1, 1, 4 };
  /**
   * Left-alignment flag per logical column, also placed by display position.
   */
  private static boolean[] columnVisible4 = { false, false, true, true, false, false, false, true };
  public ObjectEditorPanel tradeController;
  private boolean showIdColumn = true;
  private Broker broker;
  
  public OrderListTable(ChartController context, boolean orderList, Broker broker)
  {
    this.broker = broker;
    
    // The column count of 8 must match the length of the three static arrays.
    init(context, 8, false, 15, 490, true, false, -1, true, false, widths);
  }
  

  public final void initLayout()
  {
    columnTitles[0] = "";
    columnTitles[1] = TextsManager.getString("common.DateListtitle");
    columnTitles[2] = TextsManager.getString("common.StockPortfolioListtitle");
    columnTitles[3] = TextsManager.getString("common.BuySellListtitle");
    columnTitles[4] = TextsManager.getString("common.QuantityListtitle");
    columnTitles[5] = TextsManager.getString("common.PriceListtitle");
    columnTitles[6] = TextsManager.getString("common.ChargeListtitle");
    columnTitles[7] = TextsManager.getString("alerts.IDListTitle");
  }
  
  /**
   * Resets every column to visible in natural order, then hides the id column when showIdColumn is
   * false and the charge column when the broker turns it off. A null broker keeps the charge
   * column.
   */
  public final void initColumnState()
  {
    for (int i = 0; i < columnCount; i++)
    {
      columnVisible[i] = (columnAllowed[i] = columnEnabled[i] = true);
      columnOrder[i] = (displayOrder[i] = i);
    }
    
    if (!showIdColumn) {
      columnVisible[7] = (columnAllowed[7] = columnEnabled[7] = false);
    }
    if (broker != null) {
      if (!broker.displayordercharge) {
        columnVisible[6] = (columnAllowed[6] = columnEnabled[6] = false);
      }
    }
    recomputeOrder();
  }
  
  public final void updateSelectionIndex()
  {
    // Row 1 is the first order row, since row 0 of cellTexts holds the titles.
    selectedRow = 1;
    expanded = false;
  }
  
  public final void rebuildLayout()
  {
    for (int i = 0; i < columnCount; i++)
    {
      columnTypes[displayOrder[i]] = columnIndexes[i];
      leftAligned[displayOrder[i]] = columnVisible4[i];
    }
  }
  
  /**
   * Loads the first selected order into tradeController; with nothing selected it does nothing,
   * and both parameters are ignored.
   */
  public final void applyData(boolean hasData, boolean selectFirst)
  {
    if (!selectedItems.isEmpty())
    {
      Order order = (Order)selectedItems.get(0);
      tradeController.apply(order.getPosition().instrument, order, false, 0.0D);
    }
  }
  
  public final Color getCellColor(int selected, int column)
  {
    // Besides value 1, cells are tinted by the buy/sell text of order column - 1: buy orders get
    // BORDER_COLOR and all others GRID_LINE_COLOR. The match uses the localized buy text written
    // by collectData.
    if (selected == 1) return super.getCellColor(selected, column);
    String order = ((String[])sortKeys.get(3))[(column - 1)];
    if (order.equals(TextsManager.getString("common.buytitle"))) return GridTable.BORDER_COLOR;
    return GridTable.GRID_LINE_COLOR;
  }
  
  public final Image getCellImage(int row, int column)
  {
    // Only the display position of logical column 0 gets an icon. With pending changes it shows
    // icon 55 when the order has an id and 61 otherwise; without changes it shows icon 57.
    if (row == displayOrder[0])
    {
      boolean hasOrder = false;
      if (column > 0)
      {
        Order order = (Order)rows.get(column - 1);
        hasOrder = order.getId() != null;
      }
      
      if (tradeController.hasChanges())
      {
        if (hasOrder) return app.getIcons().getImageAt(55);
        return app.getIcons().getImageAt(61);
      }
      return app.getIcons().getImageAt(57);
    }
    return null;
  }
  
  public final String getTooltip(int mouseX, int mouseY)
  {
    int region = getHoverArea(mouseX, mouseY);
    if (region == 11) return app.tooltipTexts.getText("modifyordericon");
    if (region == 12) return app.tooltipTexts.getText("historyordericon");
    return super.getTooltip(mouseX, mouseY);
  }
  
  public final int getHoverArea(int x, int y)
  {
    // An empty table has no hover area and returns -1.
    if (rows.size() == 0) return -1;
    int area = super.getHoverArea(x, y);
    
    Order order = (Order)getItemAt(x, y);
    // over the order icon of the first column
    if ((columnVisible[0]) && (isInsideArea(x, y, columnBounds[displayOrder[0]] + (columnBounds[(displayOrder[0] + 1)] - columnBounds[displayOrder[0]] - app.getIcons().getImageAt(57).getWidth(this)) / 2, app.getIcons().getImageAt(57).getWidth(this), app.getIcons().getImageAt(57).getHeight(this))))
    {
      // With pending changes only orders that have an id offer history (12); without changes any
      // row offers modify (11).
      if (tradeController.hasChanges()) {
        if ((order != null) && (order.getId() != null)) area = 12;
      } else {
        area = 11;
      }
    }
    return area;
  }
  
  public final void handleClick(int x, int y, Object data)
  {
    // The area is read before the base click handling runs, so the action follows the area that
    // was under the pointer.
    int region = getHoverArea(x, y);
    

    super.handleClick(x, y, data);
    
    if (region == 11)
    {
      // Table row r holds order r - 2 in rows.
      Order order = (Order)rows.get(getRowAt(x, y) - 2);
      if (order != null)
      {
        tradeController.apply(order.getPosition().instrument, order, false, 0.0D);
      }
    }
    else if (region == 12)
    {
      Order order = (Order)rows.get(getRowAt(x, y) - 2);
      if ((order != null) && (order.getId() != null)) {
        broker.getGuiManager().openOrderHistory(order);
      }
    }
  }
  
  public final Hashtable collectData(boolean inHistory)
  {
    // When true, the sort arrays are reallocated with one typed array per column, each holding
    // rowCount - 1 entries, and cellTexts gets rowCount rows; when false, the existing arrays are
    // reused and must already be there.
    if (inHistory)
    {
      sortKeys = new ListStack();
      sortKeys.add(new int[rowCount - 1]);
      sortKeys.add(new long[rowCount - 1]);
      sortKeys.add(new String[rowCount - 1]);
      sortKeys.add(new String[rowCount - 1]);
      sortKeys.add(new float[rowCount - 1]);
      sortKeys.add(new float[rowCount - 1]);
      sortKeys.add(new float[rowCount - 1]);
      sortKeys.add(new String[rowCount - 1]);
      
      cellTexts = new String[columnCount][rowCount];
    }
    
    for (int i = 0; i < columnCount; i++) {
      cellTexts[displayOrder[i]][0] = columnTitles[i];
    }
    // The int array at index 0 is not filled here.
    long[] date = (long[])sortKeys.get(1);
    String[] name = (String[])sortKeys.get(2);
    String[] buySell = (String[])sortKeys.get(3);
    float[] quantity = (float[])sortKeys.get(4);
    float[] price = (float[])sortKeys.get(5);
    float[] charge = (float[])sortKeys.get(6);
    String[] orderCodeRow = (String[])sortKeys.get(7);
    

    for (int i = 0; i < rows.size(); i++)
    {
      Order order = (Order)rows.get(i);
      

      date[i] = order.getDate();
      long times = order.getDate();
      // small values are scaled up to the full date format
      if (times < 1090781184L) {
        times *= 1000000L;
      }
      cellTexts[1][(i + 1)] = (DateUtils.getDay(times) + " " + DateUtils.formatMonthName(times) + " " + DateUtils.formatYear(times) + " " + DateUtils.getHour(times) + ":" + DateUtils.formatMinute(times) + ":" + DateUtils.formatSecond(times));
      



      Instrument2 legend = order.getPosition().instrument;
      // For orders whose status is not 18 and whose ISIN is linked, the name comes from the
      // matched linked instrument; otherwise the position's instrument is used.
      if ((order.getStatus() != 18) && (app.linkedStocks.containsKey(order.getPosition().instrument.isin)))
      {

        ScheduledLabel stockQuote = (ScheduledLabel)app.linkedStocks.get(order.getPosition().instrument.isin);
        legend = stockQuote.findMatching(app.linkedStocks);
      }
      
      name[i] = legend.name;
      cellTexts[2][(i + 1)] = legend.name;
      buySell[i] = (!order.isBuy() ? TextsManager.getString("common.selltitle") : TextsManager.getString("common.buytitle"));
      cellTexts[3][(i + 1)] = (order.isBuy() ? TextsManager.getString("common.buytitle") : TextsManager.getString("common.selltitle"));
      quantity[i] = ((float)order.getVolume());
      cellTexts[4][(i + 1)] = NumberFormatter.formatValue(order.getVolume(), -1, false, false, true);
      price[i] = ((float)order.getPrice());
      // Price and charge cells are formatted with the instrument's decimals through updateCell,
      // while the raw floats go to the sort arrays.
      updateCell(5, i, null, order.getPrice(), order.getPosition().instrument.decimals, 2, false);
      charge[i] = ((float)order.getCharge());
      updateCell(6, i, null, order.getCharge(), order.getPosition().instrument.decimals, 2, false);
      // Orders without an id show "-" in both the sort key and the cell.
      orderCodeRow[i] = (order.getId() != null ? order.getId() : "-");
      cellTexts[7][(i + 1)] = orderCodeRow[i];
    }
    return null;
  }
}
