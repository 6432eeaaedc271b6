/*
 * Turns a price series into a kagi chart. transformQuotes walks the quotes and starts a new line
 * whenever price reverses by more than the reversal amount, in points or in percent of the current
 * price as chosen by the radio buttons and kept in extraParams[0]. It then compacts the series
 * down to the quotes where lines start. Three parallel arrays describe each line: ReversalRanges
 * its start and end, ReversalPrices its last price and ReversalMids the price where its color
 * switches. calculate copies line ends into values[0], computeMinMax scales the axis and
 * drawStyles with getColorAt paints from the same arrays.
 */
package app.ui;

import General.Quote;
import General.TextsManager;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public final class KagiIndicator extends Indicator
{
  /**
   * For a quote where a line starts, [0] is its start price and [1] its end price; quotes inside a
   * line hold null until compaction removes them.
   */
  private float[][] ReversalRanges;
  private float[] ReversalPrices;
  /**
   * Price at which a line switches between the up and down color; a mid at or beyond one end of
   * the range gives the whole line a single color.
   */
  private float[] ReversalMids;
  private boolean usePercent;
  private ButtonGroup methodGroup;
  private JRadioButton percentButton;
  private JRadioButton pointButton;

  public KagiIndicator()
  {
    isChartTypeIndicator = true;
  }

  public final void init(GraphPanel DataModel, Hashtable SavedParams)
  {
    dataModel = DataModel;
    chart = dataModel.app;
    type = "74";
    savedParams = SavedParams;
    title = TextsManager.getString("indicatorcreation.Kagititle");
    names = new String[1];
    names[0] = TextsManager.getString("indicatorcreation.Kagicourbe0title");
    isCourbeSource = true;
    initParams(1);
    params[0] = IndicatorParameter.createTimeParameter(
      TextsManager.getString("indicatorcreation.reversalamountparameter"), 1);
    initialize(1);
    startIndices[0] = 0;
    // "t" selects percent reversal and any other value selects points; the radio buttons must
    // already exist here, so buildHeaderPanel has to have run first.
    usePercent = extraParams[0].equals("t");
    percentButton.setSelected(usePercent);
    pointButton.setSelected(!usePercent);
  }

  public final void buildHeaderPanel()
  {
    contentPanel = new JPanel(new GridLayout(0, 1));
    methodGroup = new ButtonGroup();
    percentButton = new JRadioButton(" " +
      TextsManager.getString("indicatorcreation.pricepercentmethod"), false);
    methodGroup.add(percentButton);
    percentButton.addActionListener(this);
    percentButton.setActionCommand("MODERADIOPERCENT");
    pointButton = new JRadioButton(" " +
      TextsManager.getString("indicatorcreation.pricepointmethod"), true);
    methodGroup.add(pointButton);
    pointButton.addActionListener(this);
    // Both buttons share one action command, so actionPerformed handles either click by reading
    // percentButton's state, and the ButtonGroup keeps the two exclusive.
    pointButton.setActionCommand("MODERADIOPERCENT");
    JPanel RadioPanel = new JPanel();
    RadioPanel.add(percentButton);
    RadioPanel.add(pointButton);
    contentPanel.add(RadioPanel);
    courbePanel = new JPanel();
    courbePanel.add(new JLabel(TextsManager.getString("common.relatedcourbetitle")));
    courbePanel.add(courbeCombo);
    contentPanel.add(courbePanel);
    buttonPanel = new JPanel();
    buttonPanel.add(deleteButton);
    contentPanel.add(buttonPanel);
  }

  public final void initStyleCombo()
  {
    super.initStyleCombo();
    styleCombo.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("common.barcharttitle"))));
    styleCombo.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("common.candletitle"))));
    styleCombo.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("common.mountaintitle"))));
    styleCombo.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("common.candlevolumetitle"))));
    styleCombo.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("common.equivolumetitle"))));
    styleCombo.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("indicatorcreation.Kagititle"))));
    styleCombo.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("indicatorcreation.PointAndFiguretitle"))));
    styleCombo.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("indicatorcreation.Renkotitle"))));
    styleCombo.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("indicatorcreation.ThreeLineBreaktitle"))));
    styleCombo.addItemEntry(new IndicatorCell(new JLabel(TextsManager.getString("common.heikinashititle"))));
  }

  public final Color getColorAt(int CourbeIndex, int DataIndex)
  {
    // A quote with no line start gets the up color. For a line, the result is the color of its
    // last segment: a line falling from 12 to 8 with its mid at 10 reports down, and a line rising
    // from 8 to 12 with its mid at 10 reports up. Either way, the color is blended into the chart
    // background by blendAlpha.
    Color ResultColor = upColors[0];
    if(ReversalRanges != null && ReversalRanges.length > DataIndex &&
      ReversalRanges[DataIndex] != null)
    {
     if((ReversalRanges[DataIndex][1] < ReversalRanges[DataIndex][0]))
     {
       if((ReversalMids[DataIndex] >= ReversalRanges[DataIndex][0]))
         ResultColor = downColors[0];
       else if((ReversalMids[DataIndex] <= ReversalRanges[DataIndex][1]))
         ResultColor = upColors[0];
       else
         ResultColor = downColors[0];
     }
     else
     {
       if((ReversalMids[DataIndex] <= ReversalRanges[DataIndex][0]))
         ResultColor = upColors[0];
       else if((ReversalMids[DataIndex] >= ReversalRanges[DataIndex][1]))
         ResultColor = downColors[0];
       else
         ResultColor = upColors[0];
     }
    }
    return(ColorUtils.blend(ResultColor, dataModel.chartBackground, dataModel.blendAlpha));
  }

  public final Color[] fillLegend(String[][] FillText, int DataIndex)
  {
    Color[] ResultCourbeColors = null;
    if(values[0] != null && values[0].length > DataIndex)
    {
      FillText[0] = new String[1];
      FillText[1] = new String[1];
      ResultCourbeColors = new Color[1];
      FillText[0][0] = names[0];
      // Shows the low end of the line first: a line from 13 down to 10 reads 10, then 13.
      FillText[1][0] = NumberFormatter.formatValue(Math.min(ReversalRanges[DataIndex][0], ReversalRanges[DataIndex][1]),
       -1, true, false, false) + " - " +
       NumberFormatter.formatValue(Math.max(ReversalRanges[DataIndex][0], ReversalRanges[DataIndex][1]),
       -1, true, false, false);
      ResultCourbeColors[0] = getColorAt(0, DataIndex);
    }
    return(ResultCourbeColors);
  }

  public final void computeValues()
  {
    startIndices[0] = 0;
  }

  public final void updateIncremental(Quote[][] QuoteData)
  {
    calculate(QuoteData);
  }

  public final void allocateValues(Quote[][] QuoteData)
  {
    super.allocateValues(QuoteData);
    // Reallocation replaces the compacted arrays from transformQuotes with fresh ones sized to
    // QuoteData[seriesIndex].
    if(ReversalRanges == null || ReversalRanges.length != values[0].length)
    {
      ReversalPrices = new float[QuoteData[seriesIndex].length];
      ReversalRanges = new float[QuoteData[seriesIndex].length][];
      ReversalMids = new float[QuoteData[seriesIndex].length];
    }
  }

  public final Quote[][] transformQuotes(Quote[][] QuoteData)
  {
    boolean[] KeptQuotes = new boolean[QuoteData[seriesIndex].length];
    try
    {
      double ReversalSetting = ((NumericSpinnerField)params[0]).getFloatValue();
      allocateValues(QuoteData);
      // Every quote is first given its own last price and no line; only quotes where the walk
      // below starts a line get a range.
      for(int i = 0 ; i < QuoteData[seriesIndex].length ; i++)
      {
        ReversalPrices[i] = values[0][i] = QuoteData[seriesIndex][i].last;
        ReversalRanges[i] = null;
      }
      if(QuoteData[seriesIndex].length > 0)
      {
        // each reversal opens a new kagi line; the mid value marks where its color changes
        boolean Rising = true;
        boolean Started = false;
        boolean KagiColored = false;
        int ReversalIndex = 0;
        float CurrentValue = PriceIndicator.priceOf(QuoteData[seriesIndex][0],
          PriceIndicator.drawingModes[selectedLine]);
        ReversalPrices[0] = CurrentValue;
        // HigherPrice is the top of the last rising line and LowerPrice the bottom of the last
        // falling line. Crossing them flips KagiColored, which is true while the current color is
        // up.
        float HigherPrice = CurrentValue;
        float LowerPrice = CurrentValue;
        ReversalRanges[0] = new float[2];
        ReversalRanges[0][0] = CurrentValue;
        ReversalRanges[0][1] = CurrentValue;
        ReversalMids[0] = CurrentValue;
        // Worked example, in points with an amount of 2 and prices 10, 11, 13, 10, 14. The price
        // 11 starts a rising line at quote 0 that extends to 13. The price 10 falls 3 and opens a
        // line from 13 to 10 at quote 3. The price 14 rises 4 and opens a line from 10 to 14 at
        // quote 4, so quotes 0, 3 and 4 are kept.
        for(int i = 1 ; i < QuoteData[seriesIndex].length ; i++)
        {
          float CurrentPrice = PriceIndicator.priceOf(QuoteData[seriesIndex][i],
            PriceIndicator.drawingModes[selectedLine]);
          // The amount is recomputed from the current line end at each step: 2 percent at a price
          // of 50 gives 1.0. The 0.0001 floor keeps the amount positive, and the 0.00001 terms
          // below absorb float rounding in the comparisons.
          double ReversalAmount = (usePercent ? ReversalSetting / 100.0 * CurrentValue :
            ReversalSetting);
          ReversalAmount = Math.max(ReversalAmount, 0.0001);
          // A falling line reverses upward when price climbs more than the amount above its end.
          // The old end becomes LowerPrice and the new line runs from it to CurrentPrice. An
          // up-colored line stays up; a down-colored one turns up only above HigherPrice, with the
          // mid set to that shoulder, otherwise a mid at CurrentPrice keeps the whole line down.
          if(Started && !Rising && CurrentPrice - CurrentValue + 0.00001 > ReversalAmount)
          {
            Rising = true;
            ReversalIndex = i;
            LowerPrice = CurrentValue;
            ReversalRanges[ReversalIndex] = new float[2];
            ReversalRanges[ReversalIndex][0] = CurrentValue;
            ReversalRanges[ReversalIndex][1] = CurrentPrice;
            if(KagiColored)
               ReversalMids[ReversalIndex] = CurrentValue;
            else
            {
              if(CurrentPrice > HigherPrice)
              {
                ReversalMids[ReversalIndex] = HigherPrice;
                KagiColored = true;
              }
              else
                ReversalMids[ReversalIndex] = CurrentPrice;
            }
            CurrentValue = CurrentPrice;
            ReversalPrices[ReversalIndex] = CurrentPrice;
          }
          else if(Started && Rising && CurrentValue - CurrentPrice + 0.00001 > ReversalAmount)
          {
            Rising = false;
            ReversalIndex = i;
            HigherPrice = CurrentValue;
            ReversalRanges[ReversalIndex] = new float[2];
            ReversalRanges[ReversalIndex][0] = CurrentValue;
            ReversalRanges[ReversalIndex][1] = CurrentPrice;
            if(KagiColored)
            {
              if(CurrentPrice < LowerPrice)
              {
                ReversalMids[ReversalIndex] = LowerPrice;
                KagiColored = false;
              }
              else
                ReversalMids[ReversalIndex] = CurrentPrice;
            }
            else
              ReversalMids[ReversalIndex] = CurrentValue;
            CurrentValue = CurrentPrice;
            ReversalPrices[ReversalIndex] = CurrentPrice;
          }
          else if((Rising && Started) || !(CurrentPrice - 0.00001 < CurrentValue))
          {
            if((Rising || !Started) && (CurrentPrice + 0.00001 > CurrentValue))
            {
              if(!Started)
              {
                Started = true;
                Rising = true;
                KagiColored = true;
              }
              ReversalRanges[ReversalIndex][1] = CurrentPrice;
              if(!KagiColored)
              {
                if(CurrentPrice > HigherPrice)
                {
                  ReversalMids[ReversalIndex] = HigherPrice;
                  KagiColored = true;
                }
                else
                  ReversalMids[ReversalIndex] = CurrentPrice;
              }
              CurrentValue = CurrentPrice;
              ReversalPrices[ReversalIndex] = CurrentPrice;
            }
          }
          else
          {
            // A lower price on a falling or unstarted line extends it downward. The first fall
            // starts the chart falling while KagiColored stays false, so it begins down. While
            // up-colored, dropping below LowerPrice moves the mid there and turns the color down.
            if(!Started)
            {
              Started = true;
              Rising = false;
            }
            ReversalRanges[ReversalIndex][1] = CurrentPrice;
            if(KagiColored)
            {
              if(CurrentPrice < LowerPrice)
              {
                 ReversalMids[ReversalIndex] = LowerPrice;
                 KagiColored = false;
              }
              else
                ReversalMids[ReversalIndex] = CurrentPrice;
            }
            CurrentValue = CurrentPrice;
            ReversalPrices[ReversalIndex] = CurrentPrice;
          }
        }
      }
      // keep only the quotes where a kagi line starts
      int ValidCount = 0;
      for(int i = 0; i < QuoteData[seriesIndex].length; i++)
      {
        if(ReversalRanges[i] != null)
        {
          KeptQuotes[i] = true;
          ValidCount++;
        }
      }
      // The arrays and the series are rebuilt in step with one shared target index, so index n in
      // each describes the n-th line.
      float[] NewReversalPrices = new float[ValidCount];
      float[][] NewReversalRanges = new float[ValidCount][];
      float[] NewReversalMids = new float[ValidCount];
      Quote[] NewQuoteData = new Quote[ValidCount];
      int targetIndex = 0;
      for(int i = 0; i < QuoteData[seriesIndex].length; i++)
      {
        if(KeptQuotes[i])
        {
          NewReversalRanges[targetIndex] = ReversalRanges[i];
          NewReversalPrices[targetIndex] = ReversalPrices[i];
          NewReversalMids[targetIndex] = ReversalMids[i];
          NewQuoteData[targetIndex] = QuoteData[seriesIndex][i];
          targetIndex++;
        }
      }
      ReversalRanges = NewReversalRanges;
      ReversalPrices = NewReversalPrices;
      ReversalMids = NewReversalMids;
      // The slot is replaced inside the array passed in, so the caller sees the compacted series
      // both through its own array and through the return value.
      QuoteData[seriesIndex] = NewQuoteData;
    }
    catch(Exception LocalException)
    {
      
    }
    // Any exception ends the transform silently; since the series is swapped in only as the last
    // step, QuoteData then still holds the uncompacted quotes.
    return(QuoteData);
  }

  public final void calculate(Quote[][] QuoteData)
  {
    allocateValues(QuoteData);
    // values[0] receives the line end prices only when ReversalPrices and values[0] have the same
    // length.
    if(ReversalPrices != null && ReversalPrices.length == values[0].length)
      System.arraycopy(ReversalPrices, 0, values[0], 0, ReversalPrices.length);
  }

  public final boolean computeMinMax(PriceRange UsedPriceRange)
  {
    // ReversalRanges is indexed with positions in dataModel.quoteSeries[seriesIndex], so the scan
    // assumes both hold the compacted lines in the same order.
    boolean FoundReversal = false;
    int FirstPoint;
    int LastPoint;
    FirstPoint = dataModel.firstVisibleIndex;
    LastPoint = dataModel.endVisibleIndex;
    float HighPrice = 0;
    float LowPrice = 0;
    long LowTime = 0;
    long HighTime = 0;
    for(int i = 0; i < startIndices.length; i++)
    {
      if(styles[i] != 6)
      {
        // Each line's start [0] and end [1] prices feed the high and the low, and on a tie the
        // later date is kept. With no line in view, both stay 0 and false is returned.
        int j = startIndices[i];
        // skip the quotes before the visible range
        while(j < dataModel.quoteSeries[seriesIndex].length &&
          dataModel.quoteSeries[seriesIndex][j].date < dataModel.dataTimes[FirstPoint])
          j++;
        for(; j < dataModel.quoteSeries[seriesIndex].length; j++)
        {
          Quote CurrentQuote = dataModel.quoteSeries[seriesIndex][j];
          if((CurrentQuote.date > dataModel.dataTimes[LastPoint]))
            break;
          if(ReversalRanges[j] != null)
          {
            if(!FoundReversal || (HighPrice <= Math.max(ReversalRanges[j][0], ReversalRanges[j][1])))
            {
              HighPrice = Math.max(ReversalRanges[j][0], ReversalRanges[j][1]);
              HighTime = CurrentQuote.date;
            }
            if(!FoundReversal || (LowPrice >= Math.min(ReversalRanges[j][0], ReversalRanges[j][1])))
            {
              LowPrice = Math.min(ReversalRanges[j][0], ReversalRanges[j][1]);
              LowTime = CurrentQuote.date;
            }
            FoundReversal = true;
          }
        }
      }
    }
    // a logarithmic scale cannot show values below 0.001
    if(graph.scaleType == 1 && (LowPrice < 0.001F))
    {
      for(int j = 0; j < startIndices.length; j++)
        for(int k = 0; k < values[j].length; k++)
          if(values[j][k] < 0.001F)
            values[j][k] = 0.001F;
      LowPrice = 0.001F;
      HighPrice = Math.max(HighPrice, 0.001F);
    }
    UsedPriceRange.high = HighPrice;
    UsedPriceRange.highDate = HighTime;
    UsedPriceRange.low = LowPrice;
    UsedPriceRange.lowDate = LowTime;
    UsedPriceRange.index = seriesIndex;
    return(FoundReversal);
  }

  public final void drawStyles(Graphics g)
  {
    // findVisibleRange fills VisibleRange with the end and start line indexes and returns the bar
    // of each visible line, which maps through barXs to an x position.
    int[] VisibleRange = new int[2];
    int[] VisibleBars = findVisibleRange(VisibleRange, 0);
    int EndIndex = VisibleRange[0];
    int k = VisibleRange[1];
    for(int i = 0; i < EndIndex - k; i++)
    {
      if(ReversalRanges[k + i] != null)
      {
        // Each line is drawn as a horizontal stroke at its start price from the slot just left of
        // its bar, then a vertical stroke at its bar from start to end. The first visible line
        // uses its own slot, so its horizontal stroke has zero length.
        int XPos1;
        if(i == 0)
          XPos1 = dataModel.barXs[VisibleBars[i] - dataModel.firstVisibleIndex];
        else
          XPos1 = dataModel.barXs[VisibleBars[i] - dataModel.firstVisibleIndex - 1];
        int XPos2 = dataModel.barXs[VisibleBars[i] - dataModel.firstVisibleIndex];
        int YPos = Math.round(graph.valueToY(ReversalRanges[k + i][0], seriesIndex));
        int Ypos2 = Math.round(graph.valueToY(ReversalRanges[k + i][1], seriesIndex));
        int Ymid = Math.round(graph.valueToY(ReversalMids[k + i], seriesIndex));
        // A falling line whose mid is at or above its start is drawn all down; otherwise it starts
        // up and, if the mid lies above its end, turns down at the mid. Rising lines mirror this
        // with the colors swapped, matching the end color that getColorAt reports.
        if(ReversalRanges[k + i][1] < ReversalRanges[k + i][0])
        {
          if(ReversalMids[k + i] >= ReversalRanges[k + i][0])
          {
            g.setColor(ColorUtils.blend(downColors[0], dataModel.chartBackground, dataModel.blendAlpha));
            drawLineWithWidth(g, XPos1, YPos, XPos2, YPos, widths[0]);
            drawLineWithWidth(g, XPos2, YPos, XPos2, Ypos2, widths[0]);
          }
          else
          {
            g.setColor(ColorUtils.blend(upColors[0], dataModel.chartBackground, dataModel.blendAlpha));
            drawLineWithWidth(g, XPos1, YPos, XPos2, YPos, widths[0]);
            if(ReversalMids[k + i] <= ReversalRanges[k + i][1])
              drawLineWithWidth(g, XPos2, YPos, XPos2, Ypos2, widths[0]);
            else
            {
              drawLineWithWidth(g, XPos2, YPos, XPos2, Ymid, widths[0]);
              g.setColor(ColorUtils.blend(downColors[0], dataModel.chartBackground, dataModel.blendAlpha));
              drawLineWithWidth(g, XPos2, Ymid, XPos2, Ypos2, widths[0]);
            }
          }
        }
        else
        {
          if(ReversalMids[k + i] <= ReversalRanges[k + i][0])
          {
            g.setColor(ColorUtils.blend(upColors[0], dataModel.chartBackground, dataModel.blendAlpha));
            drawLineWithWidth(g, XPos1, YPos, XPos2, YPos, widths[0]);
            drawLineWithWidth(g, XPos2, YPos, XPos2, Ypos2, widths[0]);
          }
          else
          {
            g.setColor(ColorUtils.blend(downColors[0], dataModel.chartBackground, dataModel.blendAlpha));
            drawLineWithWidth(g, XPos1, YPos, XPos2, YPos, widths[0]);
            if(ReversalMids[k + i] >= ReversalRanges[k + i][1])
              drawLineWithWidth(g, XPos2, YPos, XPos2, Ypos2, widths[0]);
            else
            {
              drawLineWithWidth(g, XPos2, YPos, XPos2, Ymid, widths[0]);
              g.setColor(ColorUtils.blend(upColors[0], dataModel.chartBackground, dataModel.blendAlpha));
              drawLineWithWidth(g, XPos2, Ymid, XPos2, Ypos2, widths[0]);
            }
          }
        }
      }
    }
  }

  public final void actionPerformed(ActionEvent EventObject)
  {
    if(EventObject.getActionCommand().equals("MODERADIOPERCENT"))
    {
      usePercent = percentButton.isSelected();
      // The choice is saved as "t" or "f" in extraParams[0], the form init reads back, and a
      // refresh is then requested.
      extraParams[0] = (usePercent ? "t" : "f");
      graph.requestRefresh(2);
    }
    else
      super.actionPerformed(EventObject);
  }
}
