package app.ui;

import General.TextsManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;

/**
 * Bar painting the quote rows of an instrument. A press on the icon area refreshes the mode
 * options dialog.
 */
public final class QuoteInfoBar extends JComponent implements MouseListener, 
    MouseMotionListener {
  
  /** Time displayed on the order book update row.
   */
  long lastClickTime;

  private final ChartController app;
  /** The order book frame whose instrument is shown. */
  private final OrderBookFrame owner;

  QuoteInfoBar(ChartController app, OrderBookFrame owner) {
    this.app = app;
    this.owner = owner;
    addMouseListener(this);
    addMouseMotionListener(this);
  }
  
  /** Returns the number of info to display.
   * @return number of info to display.
   */
  private int countVisibleRows() {
    // The result ranges from 0 to 11, one for each enabled flag.
    int i = 0;
    // Adds 1 for each info type which should be displayed.
    if (app.showSymbol)
      i++;
    if (app.showName)
      i++;
    if (app.showLast)
      i++;
    if (app.showVariation)
      i++;
    if (app.showAbsVariation)
      i++;
    if (app.showFirst)
      i++;
    if (app.showHigher)
      i++;
    if (app.showLower)
      i++;
    if (app.showVolume)
      i++;
    if (app.showMarket)
      i++;
    if (app.showUpdate)
      i++;
    return i;
  }
  
  /** Returns the component minimal size.
   * @return component minimal size.
   */
  public Dimension getMinimumSize() {
    // Each visible row adds one row height to the 3 pixels of border.
    return new Dimension(0, 
        3 + rowHeight() * countVisibleRows());
  }
  
  /** Returns the component preferred size.
   * @return component preferred size.
   */
  public Dimension getPreferredSize() {
    return new Dimension(0, 
        3 + rowHeight() * countVisibleRows());
  }
  
  private int rowHeight() {
    return Math.max(getFontMetrics(FontManager.INSTANCE.getFont(5, 2)).getHeight(),
        getFontMetrics(FontManager.INSTANCE.getFont(8, 2)).getHeight());
  }
  
  /** Defines the component color.
   * @param background color to use.
   */
  public void setBackground(Color background) {
    super.setBackground(background);
    repaint();
  }
  
  /** Paints the quotation information rows of the instrument.
   * @param g is the graphic context used to paint the component.
   */
  public void paintComponent(Graphics g) {
    g.setColor(ChartController.blackColor);
    g.fillRect(0, 0, getSize().width, getSize().height);
    g.setColor(ChartController.getHighlightColor());
    // drawRect covers width + 1 pixels, hence the - 1, which keeps the border inside the
    // component.
    g.drawRect(0, 0, getSize().width - 1, getSize().height - 1);
    Instrument2 instrument = owner.instrument;
    // Without an instrument or quote, only the background and border are painted. A zero reference
    // price gives a day change of 0; last 105 with reference 100 gives 5.
    if (instrument != null && instrument.lastQuote != null) {
      // Computes the day change for the instrument.
      float dayChange = (instrument.change != 0) ? 
          instrument.lastQuote.last - instrument.change : 0f;
      // Paints each supported info type.
      Font initialFont = g.getFont();
      // The initial font is restored at the end so later painting keeps its font.
      g.setFont(FontManager.INSTANCE.getFont(5, 2));
      int h = rowHeight();
      int y = 1;
      
      if (app.showName) {
        g.setColor(GridTable.HEADER_COLOR);
        g.fillRect(1, y, getSize().width - 2, h);
        g.setColor(GridTable.HEADER_TEXT_COLOR);
        
        String s2 = instrument.name;
        int j1 = g.getFontMetrics().stringWidth(s2);
        g.drawImage(GridTable.SORT_ICON, 2, (h - GridTable.SORT_ICON.getHeight(this)) / 2 + 2, this);
        // The name is centred but never placed left of the icon: x is at least 4 plus the icon
        // width.
        g.drawString(s2, 
            Math.max((getSize().width - j1) / 2, 4 + GridTable.SORT_ICON.getWidth(this)), 
            y + h - FontManager.descents[2] - 1);
        y += h;
      } // end of if
      // The symbol row uses this color as is. Each later row flips it first, so rows alternate
      // even, odd, even.
      Color arrowColor = GridTable.EVEN_ROW_COLOR;
      // Zero, rising and falling changes each get their own color.
      Color varColor = (dayChange == 0.0f) ? GridTable.TEXT_COLOR :
          (dayChange > 0.0f) ? GridTable.BORDER_COLOR : GridTable.GRID_LINE_COLOR;
      if (app.showSymbol) {
        g.setColor(arrowColor);
        g.fillRect(1, y, getSize().width - 2, h);
        g.setColor(GridTable.CELL_COLOR);
        // The prefix and " / " appear only when the prefix is not empty.
        g.drawString(new StringBuffer().
            append((instrument.symbol.length() > 0) ? instrument.symbol + " / " : "").
            append(instrument.code).toString(), 5, y + h - FontManager.descents[2] - 1);
        y += h;
      } // end of if
      if (app.showLast) {
        arrowColor = arrowColor.equals(GridTable.EVEN_ROW_COLOR) ? GridTable.ODD_ROW_COLOR : GridTable.EVEN_ROW_COLOR;
        g.setColor(arrowColor);
        g.fillRect(1, y, getSize().width - 2, h);
        g.setColor(GridTable.CELL_COLOR);
        // Only the last value uses font 8; each later row resets font 5 before drawing.
        g.setFont(FontManager.INSTANCE.getFont(8, 2));
        g.drawString(new StringBuffer().append(TextsManager.getString("common.currentlasttitle")).append(": ").toString(), 5, y + h - FontManager.descents[2] - 1);
        g.setColor(varColor);
        String s3 = NumberFormatter.formatValue(instrument.lastQuote.last, instrument.decimals, true, false, false);
        // Right-aligned with a 5 pixel margin: x = width - 5 - text width.
        g.drawString(s3, getSize().width - 5 - g.getFontMetrics().stringWidth(s3), y + h - FontManager.descents[2] - 1);
        y += h;
      } // end of if
      // Indices 0 to 7 match the show flags checked in the loop; keep both orders in step.
      String labels[] = new String[8];
      String texts[] = new String[8];
      Color colors[] = new Color[8];
      labels[0] = new StringBuffer().append(TextsManager.getString("common.variationtitle")).append(": ").toString();
      // "+" is prepended for zero and rising changes.
      texts[0]  = (dayChange >= 0.0f) ? "+" : "";
      // Relative change: last 105 with reference 100 gives 0.05 before formatting, and a reference
      // of 0 gives 0.
      texts[0] += NumberFormatter.formatValue(
          (instrument.change != 0) ? (instrument.lastQuote.last - instrument.change) / instrument.change : 0d, 2, true, true, false);
      colors[0] = varColor;
      labels[1] = new StringBuffer().append(TextsManager.getString("common.absolutevariationtitle")).append(": ").toString();
      texts[1]  = (dayChange >= 0.0f) ? "+" : "";
      texts[1] += NumberFormatter.formatValue(dayChange, instrument.decimals, true, false, false);
      colors[1] = varColor;
      labels[2] = new StringBuffer().append(TextsManager.getString("common.firsttitle")).append(": ").toString();
      texts[2]  = NumberFormatter.formatValue(instrument.lastQuote.first, instrument.decimals, true, false, false);
      colors[2] = GridTable.CELL_COLOR;
      labels[3] = new StringBuffer().append(TextsManager.getString("common.highertitle")).append(": ").toString();
      texts[3]  = NumberFormatter.formatValue(instrument.lastQuote.max, instrument.decimals, true, false, false);
      colors[3] = GridTable.CELL_COLOR;
      labels[4] = new StringBuffer().append(TextsManager.getString("common.lowertitle")).append(": ").toString();
      texts[4]  = NumberFormatter.formatValue(instrument.lastQuote.min, instrument.decimals, true, false, false);
      colors[4] = GridTable.CELL_COLOR;
      labels[5] = new StringBuffer().append(TextsManager.getString("indicatorcreation.Volumetitle")).append(": ").toString();
      texts[5]  = NumberFormatter.formatValue(instrument.lastQuote.volume, -1, true, false, false);
      colors[5] = GridTable.CELL_COLOR;
      labels[6] = new StringBuffer().append(TextsManager.getString("common.markettitle")).append(": ").toString();
      // "-" is shown when the instrument has no contract.
      texts[6]  = (instrument.contract != null) ? instrument.contract.name : "-";
      colors[6] = GridTable.CELL_COLOR;
      labels[7] = new StringBuffer().append(TextsManager.getString("common.orderbookupdatetitle")).append(": ").toString();
      texts[7]  = DateUtils.formatTime(lastClickTime);
      colors[7] = GridTable.CELL_COLOR;
      for (int j = 0; j < labels.length; j++) {
        if ((!app.showVariation && j == 0) || 
            (!app.showAbsVariation && j == 1) || 
            (!app.showFirst && j == 2) || 
            (!app.showHigher && j == 3) || 
            (!app.showLower && j == 4) || 
            (!app.showVolume && j == 5) || 
            (!app.showMarket && j == 6) ||
            (!app.showUpdate && j == 7) || 
            labels[j] == null)
          continue; 
        g.setFont(FontManager.INSTANCE.getFont(5, 2));
        arrowColor = arrowColor.equals(GridTable.EVEN_ROW_COLOR) ? GridTable.ODD_ROW_COLOR : GridTable.EVEN_ROW_COLOR;
        g.setColor(arrowColor);
        g.fillRect(1, y, getSize().width - 2, h);
        g.setColor(GridTable.CELL_COLOR);
        g.drawString(labels[j], 5, y + h - FontManager.descents[2] - 1);
        g.setColor(colors[j]);
        g.drawString(texts[j], 
            getSize().width - 5 - g.getFontMetrics().stringWidth(texts[j]), 
            y + h - FontManager.descents[2] - 1);
        y += h;
      }
      g.setFont(initialFont);
    }
  }
  
  private boolean isInsideIcon(int x, int y) {
    // Bounds are inclusive, from (2, 2) to 2 plus the icon size. Cursor and press handling share
    // this test, so they agree.
    if (x >= 2 && x <= 2 + GridTable.SORT_ICON.getWidth(this) && 
        y >= 2 && y <= 2 + GridTable.SORT_ICON.getHeight(this))
      return true;
    return false;
  }
  
  // mouse adapter events
  
  /** Does nothing, just to implement MouseMotionListener interface.
   */
  public void mouseDragged(MouseEvent e) {}
  
  /** Restores default cursor, unless mouse is over the configuration icon. */
  public void mouseMoved(MouseEvent e) {
    if (isInsideIcon(e.getX(), e.getY())) 
      setCursor(ChartController.handCursor); 
    else 
      setCursor(ChartController.arrowCursor);
  }
  
  /** Does nothing, just to implement MouseListener interface.
   */
  public void mouseClicked(MouseEvent e) {}
  
  /** Does nothing. Just to implement MouseListener interface. */ 
  public void mouseEntered(MouseEvent e) {}
  
  /** Does nothing. Just to implement MouseListener interface. */ 
  public void mouseExited(MouseEvent e) {}
  
  /** Refreshes the mode options dialog if mouse press has occured on the 
   * icon. Ignores event otherwise.
   */
  public void mousePressed(MouseEvent e) {
    if (isInsideIcon(e.getX(), e.getY())) {
      owner.optionsDialog.refreshControls();
    } // end of if
  }
  
  /** Does nothing, just to implement MouseListener interface.
   */
  public void mouseReleased(MouseEvent e) {}
  
} // end of class
