package app.ui;

import General.Quote;

/**
 * Quote source for a chart. Subclasses supply quotes, indices and scales. The drawing, layout and
 * time-span hooks do nothing unless overridden.
 */
public abstract class QuoteFeed {

   /**
    * owning indicator context
    */
  public IndicatorBase2 context;

  public QuoteFeed(IndicatorBase2 obj) {
    context = obj;
  }


  /**
   * return the list of ranges to choose in order to zoom in graph's charts
   * @return ListStack
   */
   public abstract ListStack getScale();


  /**
   * return a table of quote related to the interval passed as parameters
   * @param panel GraphPanel
   * @param vp ValidityPeriod
   * @param leftPrev int
   * @param isSingle boolean
   * @return Quote[]
   */
  public abstract Quote[] getQuotes(GraphPanel panel, ValidityPeriod vp,
                                    int leftPrev, boolean isSingle);


  /**
   * return the closing price for the quode contained at the date passed as parameter
   * @param date long
   * @param quotes Quote[]
   * @return float
   */
  public abstract float getPriceAt(long date, Quote[] quotes);


  /**
   * return a table of quote according to the panels parameters
   * @param panel GraphPanel
   * @param vp ValidityPeriod
   * @param isNegligeable boolean
   * @param nbQuote int
   * @return int[]
   */
  public abstract int[] getIndices(GraphPanel panel, ValidityPeriod vp,
                                   boolean isNegligeable, int nbQuote);


  /**
   * return the number of quote according to the panels parameters
   * @param panel GraphPanel
   * @param vp ValidityPeriod
   * @return int
   */
  public abstract int getCount(GraphPanel panel, ValidityPeriod vp);


  /**
   * return a boolean indicating if the quote is visible or not
   * @param nQuote int
   * @param indexFirst int
   * @param indexLast int
   * @return boolean
   */
  public abstract boolean isVisibleAt(int nQuote, int indexFirst,
                                      int indexLast);


  /**
   * return the quote related to the date passed as parameter
   * @param date long
   * @return Quote
   */
  public abstract Quote getQuoteAt(long date);

  /**
   * drawing hook, does nothing by default
   * @param bsp GraphPanel
   * @param period ValidityPeriod
   * @param icc ChartController
   * @param curve BackgroundIndicator
   * @param period2 long
   */
  public void drawAt(GraphPanel bsp, ValidityPeriod period, ChartController icc, BackgroundIndicator curve, long period2)
  {
    ;
  }


  /**
   * layout hook, does nothing by default
   * @param icc ChartController
   * @param theseQuotes ListStack
   */
  public void layoutWith(ChartController icc, ListStack theseQuotes)
  {
    ;
  }


  /**
   * time span hook, does nothing by default
   * @param period TimeSpan
   */
  public void handle(TimeSpan period)
  {
    ;
  }

  // index of the first bar count not smaller than size, -1 without bar counts
  static int indexOfSize(int size)
  {
    int index = -1;

    if (GraphPanel.barCounts != null) {
      // continue and find the first index that matches
      for (int i = 0; i < GraphPanel.barCounts.length; i++) {
        if (GraphPanel.barCounts[i] >= size) {
          index = i;
          break;
        }
      }
    }
    else {
      return index;
    }

    if (index == -1) {
      // no match found
      index = 19;
    }

    return index;
  }

  // the range check is skipped for the three special scale items
  public static boolean isOutOfRange(GraphPanel bsp) {
    boolean output = false;
    if (bsp.startDataIndex >= 10)
      return false;
    int index = adjustIndex(bsp.dateScaleIndex, bsp.lastCustomUnits);
    if (!((bsp.dateScaleCombo.getItemAt(bsp.dateScaleIndex) == bsp.tickByTickItem) ||
          (bsp.dateScaleCombo.getItemAt(bsp.dateScaleIndex) == bsp.ticksItem) ||
          (bsp.dateScaleCombo.getItemAt(bsp.dateScaleIndex) == bsp.volumeItem))) {
      if (bsp.startDataIndex < ChartDefaults.periodTypes[index] ||
          bsp.startDataIndex > ChartDefaults.periodUnits[index])
        output = true;
      else
        output = false;
    }
    return output;
  }

  /**
   * An index equal to the zoom-level count stands for an intraday scale. It is replaced by the
   * largest intraday period index that divides spin, or -1 when none does.
   */
  static int adjustIndex(int aIndex, int spin) {
    int index = aIndex;
    // for special value
    if (index == ChartDefaults.defaultZoomLevels.length) {
      int i;
      for (i = GraphPanel.intradayPeriods.length - 1; i >= 0 && spin % GraphPanel.intradayPeriods[i] != 0; i--) {
        // skip intervals that do not divide the spin value
      }
      index = i;
    }
    // for daily defined index
    if (index > ChartDefaults.defaultZoomLevels.length)
      index = Math.max(0, index - 1);
    // Net effect: max(0, index - 3). Example: 5 becomes 2, and 0, 1 or 2 become 0.
    index = Math.max(0, Math.max(0, index - 2) - 1);
    return index;
  }

}
