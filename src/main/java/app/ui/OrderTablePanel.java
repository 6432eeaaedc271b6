/*
 * Renders an order book as a five-column grid of prices, quantities, order counts, volume bars and
 * the user's own pending orders, and turns a click or popup on a price row into an order ticket.
 * setOrderBook stores the book, finds the largest quantity for bar scaling, and hands the row list
 * to the base table. collectData rebuilds every cell from those rows, compares each price with the
 * previous snapshot and returns per-row change markers. mergeSelections folds those markers into
 * the ones still pending before the table repaints, and drawCell scales the bars against the
 * stored maximum.
 */
package app.ui;

import General.TextsManager;
import General.orders.Order;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

public final class OrderTablePanel extends GridTable {
  private static final Logger logger = Logger.getLogger(OrderTablePanel.class.getName());
  /**
   * Relative width of each logical column. resetLayout sums 100 × weight over the visible columns,
   * so with all five shown the total is 50+50+40+50+70 = 260, the same figure passed to init.
   */
  private static float[] weights = {0.5f, 0.5f, 0.4f, 0.5f, 0.7f};
  /**
   * Applied in rebuildLayout as the column type of each logical column, in logical order.
   */
  private static int[] priorities = {1, 2, 0, 2, 4};
  private static boolean[] defaultFlags = {false, false, false, false, false};
  /**
   * Snapshot from the refresh before last, copied into currentRows when collectData reallocates
   * its arrays.
   */
  private PriceTick[] previousRows;
  /**
   * Ticks as they stood after the last collectData call; each new row is matched against them by
   * price to detect new rows and changed values.
   */
  private PriceTick[] currentRows;
  private TickBuffer orderBook;
  /**
   * One entry per data row (header excluded); true when any own order at that price cannot be
   * cancelled, which switches the orders cell to a different font.
   */
  private boolean[] notCancellable;
  /**
   * Largest quantity (tick.time) on either side of the book, ignoring "no price" ticks; drawCell
   * divides by it to size the bars.
   */
  private long maxVolume;
  /**
   * Passed to NumberFormatter when formatting real prices.
   */
  int index;
  /** The order book frame showing this table. */
  private final OrderBookFrame owner;

  /**
   * Layout hooks read the owner and app settings, so owner is set first; resetLayout then applies
   * the visibility flags from the app.
   */
  OrderTablePanel(ChartController app, OrderBookFrame owner) {
    this.owner = owner;
    init(app, 5, false, 0, 260, false, false, -1, false, false, weights);
    resetLayout();
  }

  /**
   * Titles are indexed by logical column; collectData copies title i into the physical column
   * displayOrder[i].
   */
  public final void initLayout() {
    columnTitles[0] = TextsManager.getString("common.bidtitle");
    columnTitles[1] = TextsManager.getString("common.quantitytitle");
    columnTitles[2] = TextsManager.getString("common.OrderListtitle");
    columnTitles[3] = TextsManager.getString("common.histogramtitle");
    columnTitles[4] = TextsManager.getString("common.asktitle");
  }

  public final void initColumnState() {
    for (int i = 0; i < columnCount; i++) {
      columnAllowed[i] = true;
      columnEnabled[i] = true;
      columnVisible[i] = true;
    }

    // The loop has just allowed every column; the orders column is then allowed only when the app
    // shows it.
    columnAllowed[4] = app.showOrdersColumn;

    // displayOrder maps a logical column to its physical slot, so the price column sits at slot 4
    // and the orders column at slot 0. Every array in this class is addressed through this
    // mapping.
    displayOrder[0] = (columnOrder[0] = 4);
    displayOrder[1] = (columnOrder[1] = 3);
    displayOrder[2] = (columnOrder[2] = 1);
    displayOrder[3] = (columnOrder[3] = 2);
    displayOrder[4] = (columnOrder[4] = 0);
  }

  /**
   * Takes column visibility from the app settings, then recomputes fontSize as the weight total of
   * the visible columns (for example price and quantity only: 50+50 = 100).
   */
  public final void resetLayout() {
    boolean[] visibility = new boolean[5];
    visibility[0] = app.showPriceColumn;
    visibility[1] = app.showQuantityColumn;
    visibility[2] = app.showOrderListColumn;
    visibility[3] = app.showHistogramColumn;
    visibility[4] = app.showOrdersColumn;

    setColumnVisibility(visibility);

    fontSize = 0;
    for (int i = 0; i < columnCount; i++) {
      if (columnVisible[i]) {
        fontSize += (int) (100f * weights[i]);
      }
    }
  }

  public final void rebuildLayout() {
    for (int i = 0; i < columnCount; i++) {
      columnTypes[displayOrder[i]] = priorities[i];
      leftAligned[displayOrder[i]] = defaultFlags[i];
    }
  }


  /**
   * Every cell of the price column, header included, gets the grid line colour; other columns use
   * the base colour.
   */
  public final Color getCellColor(int col, int row) {
    if (col == displayOrder[0]) {
      return GRID_LINE_COLOR;
    }

    return super.getCellColor(col, row);
  }

  public final void showColumnDialog() {
    owner.optionsDialog.refreshControls();
  }

  // True unless the selected order kind is something other than a limit order
  private boolean countVisibleColumns() {
    // Stays false, so the method returns true, when the orders column is hidden or no order book
    // panel exists yet. The result serves as the buy side in applyData, the buy/sell header of the
    // orders column, and that column's fill colour.
    boolean shouldHideColumns = false;
    if (app.showOrdersColumn) {
      if (owner.orderBookPanel != null) {
        OrderTypePanel panel = owner.orderBookPanel.getKindPanel();
        shouldHideColumns = !panel.orderKind.equals("LIM");
      }
    }

    if (shouldHideColumns) {
      return false;
    }
    return true;
  }

  /**
   * Overrides the base handler with an empty body, so wheel movement has no effect on this table.
   */
  public final synchronized void mouseWheelMoved(MouseWheelEvent e) {

  }

  /**
   * Neither argument is read. The method needs a selected row, the orders column shown, and a
   * showing order book panel. With no portfolio it opens the broker frame instead of building an
   * order.
   */
  public final void applyData(boolean togglePriceType, boolean sendOrder) {
    if (!selectedItems.isEmpty() && app.showOrdersColumn) {
      if (owner.orderBookPanel != null) {
        OrderBookPanel book = owner.orderBookPanel;
        if (book.isShowing()) {

          if (app.broker.getCurrentPortfolio() == null) {
            app.broker.getGuiManager().getBrokerFrame().setVisible(true);
            return;
          }

          PriceTick tick = (PriceTick) selectedItems.get(0);
          // Rows at prices -1, -2 and -3 (at the open, at best, no price) have no real price to
          // trade at.
          if (tick.price == -3.0f || tick.price == -2.0f || tick.price == -1.0f) {
            return;
          }
          try {
            Order o = book.createOrder(tick.price);
            if (o != null) {
              // A market order is turned into a limit at the clicked price, so every ticket opened
              // here carries that price as its limit or stop.
              o.setBuy(countVisibleColumns());
              if (o.getType().equals("LIM")) {
                o.setLimit(tick.price);
              } else if (o.getType().equals("STP")) {
                o.setStop(tick.price);
              } else if (o.getType().equals("MKT")) {
                o.setType("LIM");
                o.setLimit(tick.price);
              }
              app.broker.getGuiManager().showOrderValidationFrame(o, 0);
            }

            return;
          }
          catch (InputException e) {
            ErrorLog.logWarning(logger, e);
          }
        }
      }
    }
  }

  public final synchronized void setOrderBook(TickBuffer book, ListStack data) {
    orderBook = book;
    if (orderBook != null) {
      // Example: sell quantities 5 and 12 and a buy quantity of 8 give maxVolume 12. The bars
      // scale against the book, while the rows drawn come from data.
      ListStack buys = orderBook.getTicksBetween(true, false);
      ListStack sells = orderBook.getTicksBetween(false, false);
      maxVolume = 0L;
      for (int i = 0; i < sells.size(); i++) {
        PriceTick tick = (PriceTick) sells.get(i);
        if (tick.price != -3.0f) {
          maxVolume = Math.max(tick.time, maxVolume);
        }
      }
      for (int i = 0; i < buys.size(); i++) {
        PriceTick tick = (PriceTick) buys.get(i);
        if (tick.price != -3.0f) {
          maxVolume = Math.max(tick.time, maxVolume);
        }
      }
    } else {
      maxVolume = 0;
    }
    super.setRows(data);
  }

  public final synchronized void mergeSelections() {
    // collectData(false) reuses the arrays from the last allocation and returns change markers
    // keyed by row tick, or null when nothing changed.
    Hashtable selections = collectData(false);
    if (previousSelection != null && !previousSelection.isEmpty()) {
      if (selections == null) {
        selections = new Hashtable();
      }
      // Markers still pending from earlier refreshes are carried forward. Ticks are matched by
      // price, and a marker list from a new tick absorbs the old one.
      for (Enumeration key = previousSelection.keys(); key.hasMoreElements();) {
        PriceTick priceObj = (PriceTick) key.nextElement();
        Enumeration e2 = selections.keys();
        boolean found = false;
        PriceTick match = null;
        while (e2.hasMoreElements()) {
          PriceTick p2 = (PriceTick) e2.nextElement();
          if (p2.price == priceObj.price) {
            found = true;
            match = p2;
            break;
          }
        }

        if (found) {
          ListStack list1 = (ListStack) selections.get(match);
          ListStack list2 = (ListStack) previousSelection.get(priceObj);
          for (int i = 0; i < list2.size(); i++) {
            found = false;
            IntPair p1 = (IntPair) list2.get(i);
            for (int j = 0; j < list1.size() && !found; j++) {
              IntPair p2 = (IntPair) list1.get(j);
              // One marker per column: when the new list already has an entry for column low, the
              // old entry is dropped, so the newest direction wins.
              if (p2.low == p1.low) {
                found = true;
              }
            }
            if (!found) {
              list1.add(p1);
            }
          }

        } else {
          // The price has no new updates; if it still exists in rows, its old selection is
          // re-attached to the current tick. Otherwise it is dropped.
          found = false;
          PriceTick tick = null;
          for (int i = 0; i < rows.size(); i++) {
            tick = (PriceTick) rows.get(i);
            if (tick.price == priceObj.price) {
              found = true;
              break;
            }
          }
          if (found) {
            selections.put(tick, previousSelection.get(priceObj));
          }
        }
      }
    }

    previousSelection = selections;
    refreshSortedRows();
    // With a refresh task present and no markers pending, the repaint is skipped; any pending
    // marker forces one.
    if (refreshTask != null && (previousSelection == null || previousSelection.isEmpty())) {
      return;
    } else {
      paintTable();
    }
  }


  public final void drawCell(Graphics g, int col, int row, int left, int top, int right, int bottom) {


    // Bars appear in the histogram column always, and in the quantity column when the app enables
    // quantity bars. The total row is never barred.
    if ((col == displayOrder[1] && app.showQuantityBars) || col == displayOrder[3]) {

      if (app.lastRowIsTotal && rowCount > 1 && row == rowCount - 1) {
        return;
      }

      // row - 1 because row 0 is the header and the sort-key arrays hold data rows only.
      long currentData = ((long[]) sortKeys.get(displayOrder[1]))[row - 1];

      g.setColor(new Color(GRID_LINE_COLOR.getRed(), GRID_LINE_COLOR.getGreen(), GRID_LINE_COLOR.getBlue(), 150));
      // Bar width is proportional to quantity, drawn from the right edge. A cell 102 px wide with
      // quantity 6 and maxVolume 12 gives (100·6)/12 = 50 px.
      int w = (int) ((double) ((right - left - 2) * currentData) / maxVolume);
      g.fillRect(right - w, top + 1, w, bottom - top - 2);
    }

    if (col == displayOrder[4]) {

      // The orders column is tinted with the grid colour on the buy side and the text colour on
      // the sell side, both at alpha 150.
      if (countVisibleColumns()) {
        g.setColor(new Color(GRID_LINE_COLOR.getRed(), GRID_LINE_COLOR.getGreen(), GRID_LINE_COLOR.getBlue(), 150));
      } else {
        g.setColor(new Color(TEXT_COLOR.getRed(), TEXT_COLOR.getGreen(), TEXT_COLOR.getBlue(), 150));
      }

      g.fillRect(left + 1, top + 1, right - left - 2, bottom - top - 2);
    }
  }

  public final Font getCellFont(int col, int row) {
    // Row 1 is the first data row and gets its own font in every column except the orders column.
    if (row == 1 && col != displayOrder[4]) {
      return FontManager.INSTANCE.getFont(6, 2);
    }

    if (app.lastRowIsTotal && rowCount > 1 && row == rowCount - 1) {
      return FontManager.INSTANCE.getFont(7, 2);
    }

    if (col == displayOrder[4]) {
      // Bounds-checked because notCancellable is sized at the last full allocation and may be
      // shorter than the current row count.
      if (notCancellable != null && row > 0 && notCancellable.length > row - 1) {
        if (notCancellable[row - 1]) {
          return FontManager.INSTANCE.getFont(7, 2);
        }
      }
      return FontManager.INSTANCE.getFont(5, 2);
    }

    return FontManager.INSTANCE.getFont(5, 2);
  }


  public final void updateSelectionIndex() {
    // Stores the physical index of the price column and marks the table expanded.
    selectedRow = displayOrder[0];
    expanded = true;
  }


  public final void showPopup(MouseEvent e, Object selection) {
    // A popup on a price row selects only that row and repaints. Placeholder prices stop there;
    // otherwise the shared order popup gets the owner's instrument and the row price.
    if (app.showOrdersColumn && selection instanceof PriceTick) {
      PriceTick tick = (PriceTick) selection;
      selectedItems.clear();
      selectedItems.add(tick);
      paintTable();
      if (tick.price == -3.0f || tick.price == -2.0f || tick.price == -1.0f) {
        return;
      }
      ChartPopupMenu popup = app.orderPopup;
      Instrument2 d = owner.instrument;
      popup.order = d;
      popup.threshold = tick.price;

      // The popup must be shown on the Swing event thread, so calls from other threads are queued
      // there.
      if (!SwingUtilities.isEventDispatchThread()) {
        SwingUtilities.invokeLater(new MouseEventTask2(popup, e));
      } else {
        popup.refreshAndShow(e);
      }
    } else {
      super.showPopup(e, selection);
    }
  }


  public final Hashtable collectData(boolean initTable) {
    // Allocation sizes every per-column array to rowCount - 1, excluding the header row. It also
    // rotates currentRows into previousRows, and the copy below restores that snapshot for
    // comparison.
    if (initTable) {
      Object[] dataColumns = new Object[columnCount];
      dataColumns[displayOrder[0]] = new float[rowCount - 1];
      dataColumns[displayOrder[1]] = new long[rowCount - 1];
      dataColumns[displayOrder[2]] = new int[rowCount - 1];
      dataColumns[displayOrder[3]] = new long[rowCount - 1];
      dataColumns[displayOrder[4]] = new String[rowCount - 1];

      sortKeys = new ListStack();
      for (int i = 0; i < dataColumns.length; i++) {
        sortKeys.add(dataColumns[i]);
      }
      cellTexts = new String[columnCount][rowCount];
      notCancellable = new boolean[rowCount - 1];
      previousRows = currentRows;
      currentRows = new PriceTick[rowCount - 1];
    }

    Hashtable updates = new Hashtable();
    if (initTable && previousRows != null) {
      for (int i = 0; i < Math.min(previousRows.length, currentRows.length); i++) {
        currentRows[i] = previousRows[i];
      }
    }
    for (int i = 0; i < columnCount; i++) {
      cellTexts[displayOrder[i]][0] = columnTitles[i];
    }
    // The orders header shows the buy or sell title instead of its static title, following
    // countVisibleColumns.
    cellTexts[displayOrder[4]][0] = countVisibleColumns() ? TextsManager.getString(
        "common.buytitle") : TextsManager.getString("common.selltitle");

    float[] prices = (float[]) sortKeys.get(displayOrder[0]);
    long[] sizes = (long[]) sortKeys.get(displayOrder[1]);
    int[] volumes = (int[]) sortKeys.get(displayOrder[2]);
    long[] histories = (long[]) sortKeys.get(displayOrder[3]);
    String[] orders = (String[]) sortKeys.get(displayOrder[4]);

    // Placeholder rows are given prices above every real price so they sort to the top. With a
    // highest price of 101.5, "at the open" becomes 102.5 and "at best" 103.5.
    float maxPrice = 0f;
    for (int i = 0; i < rows.size(); i++) {
      PriceTick tick = (PriceTick) rows.get(i);
      maxPrice = Math.max(tick.price, maxPrice);
    }
    PriceTick[] newRows = new PriceTick[rows.size()];
    List orderList = new ArrayList();

    // The collector is handed the linked ids and orderList. The manager's accept fills that list
    // with the orders matched to rows by price below.
    if (app.broker != null) {
      ListStack history = app.getLinkedIds(owner.instrument);
      PortfolioManager manager = app.broker.getManager();
      PendingOrderCollector2 collector = new PendingOrderCollector2(this, history, orderList);
      manager.accept(collector);
    }

    for (int i = 0; i < rows.size(); i++) {
      ListStack cellUpdates = new ListStack();
      PriceTick tick = (PriceTick) rows.get(i);
      prices[i] = tick.price;
      PriceTick oldTick = null;
      for (int j = 0; j < currentRows.length; j++) {
        if (currentRows[j] != null && currentRows[j].price == prices[i]) {
          oldTick = currentRows[j];
          break;
        }
      }

      // A price absent from the previous snapshot marks its price, quantity and order-count cells
      // with code 2.
      if (oldTick == null) {
        cellUpdates.add(new IntPair(displayOrder[0], 2));
        cellUpdates.add(new IntPair(displayOrder[1], 2));
        cellUpdates.add(new IntPair(displayOrder[2], 2));
      }

      // Special prices: -1 at the open, -2 at best, -3 no price
      if (prices[i] != 0f) {
        String valStr = null;
        if (prices[i] == -1.0f) {
          prices[i] = maxPrice + 1f;
          valStr = TextsManager.getString("common.atopentitle");
        } else if (prices[i] == -2.0f) {
          prices[i] = maxPrice + 2f;
          valStr = TextsManager.getString("common.atbesttitle");
        } else if (prices[i] == -3.0f) {
          prices[i] = -3.0f;
          valStr = "-";
        } else {
          valStr = NumberFormatter.formatValue(prices[i], index, true, false, false);
        }
        cellTexts[displayOrder[0]][i + 1] = valStr;
      } else {
        cellTexts[displayOrder[0]][i + 1] = "-";
      }
      sizes[i] = tick.time;
      // A changed quantity adds code 1 for a fall and code 0 for a rise. For example, 10 falling
      // to 7 adds (quantity column, 1).
      if (oldTick != null && oldTick.time != sizes[i]) {
        if (oldTick.time > sizes[i]) {
          cellUpdates.add(new IntPair(displayOrder[1], 1));
        } else {
          cellUpdates.add(new IntPair(displayOrder[1], 0));
        }
      }
      updateCell(displayOrder[1], i, null, sizes[i], -1, 2, false);

      volumes[i] = tick.flags;
      if (oldTick != null && oldTick.flags != volumes[i]) {
        if (oldTick.flags > volumes[i]) {
          cellUpdates.add(new IntPair(displayOrder[2], 1));
        } else {
          cellUpdates.add(new IntPair(displayOrder[2], 0));
        }
      }
      updateCell(displayOrder[2], i, null, volumes[i], -1, 2, false);


      // The histogram column holds the quantity as its sort key and shows no text, because
      // drawCell paints it as a bar.
      histories[i] = tick.time;
      cellTexts[displayOrder[3]][i + 1] = "";

      orders[i] = "";
      if (app.broker != null && app.broker.getCurrentPortfolio() != null && owner.instrument != null) {
        int orderCount = 0;
        float volume = 0.0f;
        boolean canCancel = true;

        // Sums the volume of own orders whose limit equals this row's price. The flag turns false
        // if any of them cannot be cancelled or has status 18.
        for (Iterator it = orderList.iterator(); it.hasNext();) {
          Order order = (Order) it.next();
          if ((float) order.getLimit() == tick.price) {
            volume += order.getVolume();
            orderCount++;
            canCancel &= order.canCancelOrder()
                         && order.getStatus() != 18 ? true : false;
          }
        }
        if (orderCount > 0) {
          if (!canCancel) {
            notCancellable[i] = true;
          }
          orders[i] += "LMT "+ NumberFormatter.formatValue((volume), -1, false, false,false) + " ";
        }
        orderCount = 0;
        volume = 0.0f;
        canCancel = true;

        // Same pass for stop prices. The orders cell text becomes "LMT <volume> " and/or "STP
        // <volume> ".
        for (Iterator it = orderList.iterator(); it.hasNext();) {
          Order order = (Order) it.next();
          if ((float) order.getStop() == tick.price) {
            volume += order.getVolume();
            orderCount++;
            canCancel &= order.canCancelOrder()
                         && order.getStatus() != 18 ? true : false;
          }
        }
        if (orderCount > 0) {
          if (!canCancel) {
            notCancellable[i] = true;
          }
          orders[i] += "STP "+ NumberFormatter.formatValue((volume), -1, false, false,false) + " ";
        }
      }
      cellTexts[displayOrder[4]][i + 1] = orders[i];

      // Only rows with at least one marker appear in the returned table.
      if (cellUpdates.size() > 0) {
        updates.put(tick, cellUpdates);
      }

      // A new PriceTick built from each row becomes the snapshot that the next call compares
      // against.
      newRows[i] = new PriceTick(tick);
    }

    currentRows = newRows;
    // Returns null rather than an empty table when no cell changed; mergeSelections accepts
    // either.
    if (updates.isEmpty()) {
      return null;
    }

    return updates;
  }


}
