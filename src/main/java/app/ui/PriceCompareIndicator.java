/*
 * Chart indicator that draws another stock's price as a comparison curve on the graph. init takes
 * saved parameters or, when there are none, builds them from defaults and the graph's selected
 * indicator. It then claims a data slot from the graph panel and stops early if none is given.
 * Adding a comparison can switch the graph's scale type, and removeFromChart restores the previous
 * scale once no indicator of this type remains. Drawing and editing are disabled. In exact hit
 * tests the indicator always reports itself with fixed result values.
 */
package app.ui;

import General.Quote;
import General.TextsManager;

import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JPanel;

public final class PriceCompareIndicator
  extends PriceIndicator
{
  public final void init(GraphPanel graphPanel, Hashtable savedParams)
  {
    this.dataModel = graphPanel;
    this.chart = this.dataModel.app;
    this.type = "43";
    this.savedParams = savedParams;
    this.title = TextsManager.getString("indicatorcreation.PriceComparetitle");
    this.names = new String[1];
    this.names[0] = TextsManager.getString("indicatorcreation.PriceComparecourbe0title");
    this.drawMode = new int[1];
    initParams(0);
    this.pendingSettings = true;
    this.nameButton = new ImageButton(TextsManager.getString("common.searchtitle"), this.chart);
    this.nameButton.setActionCommand("MODEACTIONPRICESEARCH");
    this.nameButton.addActionListener(this);
    if (this.savedParams == null)
    {
      // The defaults are cloned so the puts below change only this indicator's table, not the
      // shared defaults map.
      Hashtable defaults = (Hashtable)this.chart.defaultParams.get(this.type);
      this.savedParams = ((Hashtable)defaults.clone());
      // Widths, styles and the first extra parameter come from the selected indicator. An OHLC
      // style is stored as 0 and every other style is copied as is.
      for (int i = 0; i < this.graph.selectedIndicator.names.length; i++)
      {
        this.savedParams.put("WIDTH" + i, String.valueOf(this.graph.selectedIndicator.widths[i]));
        if (this.graph.selectedIndicator.styles[i] == Indicator.STYLE_OHLC) {
          this.savedParams.put("STYLE" + i, String.valueOf(0));
        } else {
          this.savedParams.put("STYLE" + i, String.valueOf(this.graph.selectedIndicator.styles[i]));
        }
      }
      this.savedParams.put("EXTRAPARAM0", String.valueOf(this.graph.selectedIndicator.extraParams[0]));
    }
    initialize(1);
    // The cast requires the selected indicator to be a PriceIndicator, whose reference dialog is
    // then shared.
    this.referenceDialog = ((PriceIndicator)this.graph.selectedIndicator).referenceDialog;
    if (this.stockNumber == 0) {
      this.graph.scaleType = 2;
    }
    // assignSlot takes the current number and returns the slot to use. A result of -1 means no
    // slot, and init returns before values are computed or a drawing mode is chosen.
    this.stockNumber = this.dataModel.assignSlot(this, this.stockNumber);
    this.seriesIndex = this.stockNumber;
    if (this.seriesIndex == -1) {
      return;
    }
    computeValues();
    // Integer.parseInt throws NumberFormatException if the saved extra parameter is not an
    // integer. The loop selects the first combo entry with a matching mode and leaves the combo
    // unchanged if none matches.
    this.drawMode[0] = Integer.parseInt(this.extraParams[0]);
    for (int j = 0; j < drawingModes.length; j++) {
      if (drawingModes[j] == this.drawMode[0])
      {
        this.drawingCombo.selectIndex(j);
        return;
      }
    }
  }
  
  public final boolean supportsDrawing()
  {
    return false;
  }
  
  public final boolean isEditable()
  {
    return false;
  }
  
  public final float[] getExtraValues(Quote[][] quotes)
  {
    return null;
  }
  
  public final void removeFromChart()
  {
    // Set to 1 when another indicator of this type is still on the graph after this one is
    // removed.
    int i = 0;
    // The slot is released before the base removal, and the scan for other comparisons runs after
    // it.
    this.dataModel.clearSlot(this.stockNumber);
    super.removeFromChart();
    for (int j = 0; j < this.graph.indicators.size(); j++) {
      if (((Indicator)this.graph.indicators.get(j)).type.equals("43"))
      {
        i = 1;
        break;
      }
    }
    // Restore the previous scale once no comparison is left
    if ((i == 0) && (this.graph.prevScaleType != this.graph.scaleType)) {
      this.graph.setScaleAndDecimals(this.graph.prevScaleType, this.graph.refType);
    }
  }
  
  public final void buildHeaderPanel()
  {
    // Every block gets gridwidth REMAINDER, so the value, scale, reference, search and delete rows
    // stack one per line. The search button is added but disabled.
    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints constraints = new GridBagConstraints();
    this.contentPanel = new JPanel(layout);
    getStyleCode();
    createScaleCombo();
    this.referenceButton = new ImageButton(TextsManager.getString("common.msgScaleReference"), this.chart);
    this.referenceButton.setActionCommand("MODEACTIONREFERENCECHOICE");
    this.referenceButton.addActionListener(this);
    this.priceValuePanel = new JPanel();
    this.priceValuePanel.add(new JLabel(TextsManager.getString("indicatorcreation.pricevalueparameter")));
    this.priceValuePanel.add(this.drawingCombo);
    this.scalePanel = new JPanel();
    this.scalePanel.add(new JLabel(TextsManager.getString("indicatorcreation.pricescaleparameter")));
    this.scalePanel.add(this.scaleCombo);
    this.referencePanel = new JPanel();
    this.referencePanel.add(this.referenceButton);
    JPanel searchPanel = new JPanel();
    searchPanel.add(this.nameButton);
    this.nameButton.setEnabled(false);
    this.buttonPanel = new JPanel();
    this.buttonPanel.add(this.deleteButton);
    constraints.fill = 0;
    constraints.weightx = 1.0D;
    constraints.weighty = 1.0D;
    constraints.gridwidth = 0;
    layout.setConstraints(this.priceValuePanel, constraints);
    layout.setConstraints(this.scalePanel, constraints);
    layout.setConstraints(this.referencePanel, constraints);
    layout.setConstraints(searchPanel, constraints);
    layout.setConstraints(this.buttonPanel, constraints);
    this.contentPanel.add(this.priceValuePanel);
    this.contentPanel.add(this.scalePanel);
    this.contentPanel.add(this.referencePanel);
    this.contentPanel.add(searchPanel);
    this.contentPanel.add(this.buttonPanel);
  }
  
  public final String getDisplayTitle()
  {
    String str = TextsManager.getString("indicatorcreation.PriceComparecourbe0title");
    // The symbol is appended only when a slot is assigned and that slot holds a stock.
    if ((this.stockNumber != -1) && (this.dataModel.stocks[this.stockNumber] != null)) {
      str = str + " (" + this.dataModel.stocks[this.stockNumber].symbol + ")";
    }
    return str;
  }
  
  /**
   * Draws the title for each curve that is not hidden (style 6), in the curve's color at its last
   * value or in the chart foreground when there are no values. It returns the x after the text.
   * Example: x = 5 and a title 80 pixels wide give 5 + 80 + 3 = 88, then 98 with the 10-pixel gap
   * added because something was drawn.
   */
  public final int drawLegend(Graphics graphics, int x, int y)
  {
    int i = x;
    for (int j = 0; j < this.names.length; j++) {
      if (this.styles[j] != 6)
      {
        if ((this.values != null) && (this.values[0] != null) && (this.values[0].length > 0)) {
          graphics.setColor(getColorAt(j, this.values[j].length - 1));
        } else {
          graphics.setColor(this.dataModel.chartForeground);
        }
        String str = getDisplayTitle();
        graphics.drawString(str, i, y);
        i += graphics.getFontMetrics().stringWidth(str) + 3;
      }
    }
    if (x != i) {
      i += 10;
    }
    return i;
  }
  
  public final void actionPerformed(ActionEvent event)
  {
    if (event.getActionCommand().equals("MODEACTIONPRICESEARCH"))
    {
      // The search dialog is pointed at this graph panel and given this indicator's slot number
      // along with the title and mode arguments.
      this.chart.searchDialog.results = this.dataModel;
      this.chart.searchDialog.show(TextsManager.getString("common.searchvaluetitle"), "", 5, this.stockNumber);
    }
    else
    {
      super.actionPerformed(event);
    }
  }
  
  public final Indicator findNearestIndicator(int[] result, int x, int y, boolean exact)
  {
    // Only the exact hit test is overridden; it fills result with 100000, -1, 0 and 0 and returns
    // this indicator.
    if (!exact) {
      return super.findNearestIndicator(result, x, y, exact);
    }
    result[0] = 100000;
    result[1] = -1;
    result[2] = 0;
    result[3] = 0;
    return this;
  }
}
