/*
 * Computes a MACD-style indicator with three curves. Curve 2 is the difference of two exponential
 * averages of the source values, curve 1 is an exponential average of curve 2, and curve 0 is
 * curve 2 minus curve 1. init sets titles and three parameters, then computeValues derives the
 * first valid bar of each curve from the periods. calculate must fill curve 2 before curve 1 and
 * curve 1 before curve 0, because each is built from the one before.
 */
package app.ui;

import General.Quote;
import General.TextsManager;

import java.awt.Color;
import java.util.Hashtable;

public final class MacdIndicator
  extends Indicator
{
  private float[] shortAverage;
  private float[] longAverage;
  
  public final void init(GraphPanel graphPanel, Hashtable savedParams)
  {
    this.dataModel = graphPanel;
    this.chart = this.dataModel.app;
    this.type = "4";
    this.savedParams = savedParams;
    this.title = TextsManager.getString("indicatorcreation.MACDtitle");
    this.names = new String[3];
    this.names[0] = TextsManager.getString("indicatorcreation.MACDcourbe2title");
    this.names[1] = TextsManager.getString("indicatorcreation.MACDcourbe1title");
    this.names[2] = TextsManager.getString("indicatorcreation.MACDcourbe0title");
    this.isCourbeSource = true;
    initParams(3);
    this.params[0].setLabel(TextsManager.getString("indicatorcreation.shortindicatorparameter"));
    this.params[1].setLabel(TextsManager.getString("indicatorcreation.longindicatorparameter"));
    this.params[2].setLabel(TextsManager.getString("indicatorcreation.MACDSignalindicatortimeparameter"));
    initialize(0);
    computeValues();
  }
  
  /**
   * Returns null when there are no values or index is past the data. Otherwise it returns one
   * name, formatted value and color per curve that is not hidden (style 6) and has started by
   * index.
   */
  public final Color[] fillLegend(String[][] legend, int index)
  {
    if ((this.values[0] != null) && (this.values[0].length > index))
    {
      int i = 0;
      // The first pass counts the listed curves so the output arrays can be sized exactly. Because
      // the mapping below only reorders 0, 1 and 2, the second pass fills exactly that many slots.
      for (int j = 0; j < this.startIndices.length; j++) {
        if ((this.styles[j] != 6) && (this.startIndices[j] <= index)) {
          i++;
        }
      }
      legend[0] = new String[i];
      legend[1] = new String[i];
      Color[] colors = new Color[i];
      int k = 0;
      int m = 0;
      for (int n = 0; n < this.startIndices.length; n++)
      {
        // Curves 1 and 2 are listed in swapped order
        if (n == 1) {
          m = 2;
        } else if (n == 2) {
          m = 1;
        } else {
          m = 0;
        }
        if ((this.styles[m] != 6) && (this.startIndices[m] <= index))
        {
          legend[0][k] = this.displayNames[m];
          legend[1][k] = NumberFormatter.formatValue(this.values[m][index], -1, true, false, false);
          colors[k] = getColorAt(m, index);
          k++;
        }
      }
      return colors;
    }
    return null;
  }
  
  public final void computeValues()
  {
    // The longer of the two periods sets where the difference curve can begin.
    int i = Math.max(this.params[0].getIntValue(), this.params[1].getIntValue());
    // Example with periods 12, 26 and 9: i is 26, so curve 2 starts at bar 25 and curves 1 and 0
    // start at 26 + 9 - 2 = 33, which is 8 bars after 25 once the 9-bar signal average is full.
    this.startIndices[0] = (i + this.params[2].getIntValue() - 2);
    this.startIndices[1] = (i + this.params[2].getIntValue() - 2);
    this.startIndices[2] = (i - 1);
  }
  
  public final void allocateValues(Quote[][] quotes)
  {
    super.allocateValues(quotes);
    // The buffers are kept between calls and rebuilt only when missing or sized differently from
    // values[0], which super.allocateValues has just set up.
    if ((this.shortAverage == null) || (this.shortAverage.length != this.values[0].length))
    {
      this.shortAverage = new float[quotes[0].length];
      this.longAverage = new float[quotes[0].length];
    }
  }
  
  public final void calculate(Quote[][] quotes)
  {
    int i = Math.max(this.params[0].getIntValue(), this.params[1].getIntValue());
    allocateValues(quotes);
    float[] source = getValuesForQuotes(quotes);
    MovingAverageIndicator.computeExponentialAverage(0, this.params[0].getIntValue(), source, this.shortAverage);
    MovingAverageIndicator.computeExponentialAverage(0, this.params[1].getIntValue(), source, this.longAverage);
    // Differences are written only from bar i - 1, the first bar at which both averages have a
    // full period. Earlier entries of values[2] are left untouched.
    for (int j = i - 1; j < quotes[0].length; j++) {
      this.values[2][j] = (this.shortAverage[j] - this.longAverage[j]);
    }
    // The signal average starts at i - 1, so the unfilled entries before that are not averaged in.
    MovingAverageIndicator.computeExponentialAverage(i - 1, this.params[2].getIntValue(), this.values[2], this.values[1]);
    // This starts at the same bar as startIndices[0] and startIndices[1], the first bar where the
    // signal average is valid.
    for (int j = i + this.params[2].getIntValue() - 2; j < quotes[0].length; j++) {
      this.values[0][j] = (this.values[2][j] - this.values[1][j]);
    }
  }
}
