/*
 * Accumulates a price-volume trend as one curve in its own window. Each bar adds its relative
 * change from the previous source value, times its volume, to the prior total. The total at index
 * 0 comes from currentValue, which prepareQuotes resets to 0 and onDataChanged sets from a
 * computed bar.
 */
package app.ui;

import General.Quote;
import General.TextsManager;

import java.util.Hashtable;

public final class PriceVolumeTrend extends Indicator
{
  private float currentValue;

  public final void init(final GraphPanel dataModel, final Hashtable hashtable)
  {
    this.dataModel = dataModel;
    chart = this.dataModel.app;
    type = "32";
    savedParams = hashtable;
    title = TextsManager.getString("indicatorcreation.PVTtitle");
    names = new String[1];
    names[0] = TextsManager.getString("indicatorcreation.PVTcourbe0title");
    isCourbeSource = true;
    initParams(0);
    initialize(0);
    startIndices[0] = 1;
  }

  public final boolean isSeparateWindow()
  {
    return true;
  }

  public final void computeValues()
  {
    startIndices[0] = 1;
  }

  public final void onDataChanged(final int n)
  {
    currentValue = values[0][n];
  }

  public final void prepareQuotes(final Quote[][] array)
  {
    currentValue = 0;
  }

  public final void calculate(final Quote[][] array)
  {
    allocateValues(array);
    final float[] valuesForQuotes = getValuesForQuotes(array);
    values[0][0] = currentValue;
    for (int i = 1; i < array[0].length; ++i)
    {
      // Example: source values 10 then 11 with volume 100 add (1/10)*100 = 10 to the previous
      // total.
      values[0][i] = (valuesForQuotes[i] - valuesForQuotes[i - 1]) / valuesForQuotes[i - 1] * array[0][i].volume + values[0][i - 1];
    }
  }
}
