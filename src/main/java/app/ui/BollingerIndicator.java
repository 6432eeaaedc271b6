/*
 * Computes Bollinger-style bands over the curve this indicator is attached to. values[2] holds a
 * moving average of the chosen method, and values[0] and values[1] hold that average plus and
 * minus a multiple of the standard deviation. init restores the averaging method from
 * extraParams[0], and buildHeaderPanel supplies the method combo whose events actionPerformed
 * writes back there before requesting a refresh. computeValues sets where each band starts, and
 * calculate fills the three arrays, using the private m2 array only as a simple average for the
 * deviation.
 */
package app.ui;

import General.Quote;
import General.TextsManager;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JPanel;

public final class BollingerIndicator extends Indicator
{
  private float[] m2;
  private SelectableComboBox methodBox;
  private int methodIndex;

  public final void init(GraphPanel DataModel, Hashtable SavedParams)
  {
    dataModel = DataModel;
    chart = dataModel.app;
    type = "1";
    savedParams = SavedParams;
    title = TextsManager.getString("indicatorcreation.Bollingertitle");
    names = new String[3];
    names[0] = TextsManager.getString("indicatorcreation.Bollingercourbe0title");
    names[1] = TextsManager.getString("indicatorcreation.Bollingercourbe1title");
    names[2] = TextsManager.getString("indicatorcreation.Bollingercourbe2title");
    hasRelatedCourbe = true;
    initParams(2);
    params[0].setDisplayText(TextsManager.getString("indicatorcreation.MAindicatortimeparameter"));
    params[1] = IndicatorParameter.createTimeParameter(
        TextsManager.getString("indicatorcreation.standarddeviationparamater"), 1);
    initialize(1);
    computeValues();
    // methodBox must already exist here, so buildHeaderPanel has to have run before this line;
    // extraParams[0] holds the method index as text, in the form actionPerformed writes it.
    methodIndex = Integer.parseInt(extraParams[0]);
    methodBox.selectIndex(methodIndex);
  }

  public final boolean supportsDrawing()
  {
    return(false);
  }

  public final void buildHeaderPanel()
  {
    contentPanel = new JPanel(new GridLayout(0, 1));
    methodBox = Indicator.createMovingAverageCombo(this);
    JPanel MethodPanel = new JPanel();
    MethodPanel.add(new JLabel(TextsManager.getString("indicatorcreation.MAmethodparameter")));
    MethodPanel.add(methodBox);
    contentPanel.add(MethodPanel);
    courbePanel = new JPanel();
    courbePanel.add(new JLabel(TextsManager.getString("common.relatedcourbetitle")));
    courbePanel.add(courbeCombo);
    contentPanel.add(courbePanel);
    buttonPanel = new JPanel();
    buttonPanel.add(deleteButton);
    contentPanel.add(buttonPanel);
  }

  public final void computeValues()
  {
    // All three bands become valid once a full period of the source is available: with a period of
    // 20 and a source starting at index 5, each band starts at 19 + 5 = 24. A source of type "11"
    // is always read from its first line instead of from selectedLine.
    if(graph.selectedIndicator.type.equals("11"))
    {
      startIndices[0] = (params[0].getKind() - 1) +
          graph.selectedIndicator.startIndices[0];
      startIndices[1] = (params[0].getKind() - 1) +
          graph.selectedIndicator.startIndices[0];
      startIndices[2] = (params[0].getKind() - 1) +
          graph.selectedIndicator.startIndices[0];
    }
    else
    {
      startIndices[0] = (params[0].getKind() - 1) +
          graph.selectedIndicator.startIndices[selectedLine];
      startIndices[1] = (params[0].getKind() - 1) +
          graph.selectedIndicator.startIndices[selectedLine];
      startIndices[2] = (params[0].getKind() - 1) +
          graph.selectedIndicator.startIndices[selectedLine];
    }
  }

  public final Color[] fillLegend(String[][] FillText, int FillIndex)
  {
    Color[] ResultCourbeColors = null;
    if(values[0] != null && values[0].length > FillIndex)
    {
      int Count = 0;
      int i;
      // The first pass only counts the entries to show, skipping curves with style 6 and curves
      // not yet started at FillIndex, so the arrays can be sized exactly before the second pass
      // fills them.
      for(i = 0; i < startIndices.length; i++)
        if(styles[i] != 6)
          if(startIndices[i] <= FillIndex)
            Count++;
      FillText[0] = new String[Count];
      FillText[1] = new String[Count];
      ResultCourbeColors = new Color[Count];
      int j = 0;
      for(i = 0; i < startIndices.length; i++)
      {
        // the middle band is listed last
        int k = 0;
        // k visits 0, 2, 1, so entries come out as upper band, moving average, lower band in that
        // order.
        if((i == 1))
          k = 2;
        else if((i == 2))
          k = 1;
        if(styles[k] != 6)
        {
          if(startIndices[k] <= FillIndex)
          {
            FillText[0][j] = displayNames[k];
            FillText[1][j] = NumberFormatter.formatValue(values[k][FillIndex], -1, true, false, false);
            ResultCourbeColors[j] = getColorAt(k, FillIndex);
            j++;
          }
        }
      }
    }
    return(ResultCourbeColors);
  }

  public final void allocateValues(Quote[][] QuoteData)
  {
    super.allocateValues(QuoteData);
    // m2 follows the length of values[0] but is sized from QuoteData[0], so it is rebuilt whenever
    // the series length changes.
    if(m2 == null || m2.length != values[0].length)
      m2 = new float[QuoteData[0].length];
  }

  public final void calculate(Quote[][] QuoteData)
  {
    allocateValues(QuoteData);
    int FirstIndex = 0;
    // Uses the same source choice as computeValues, so the loop below starts where startIndices
    // says the bands begin.
    if(graph.selectedIndicator.type.equals("11"))
      FirstIndex = graph.selectedIndicator.startIndices[0];
    else
      FirstIndex = graph.selectedIndicator.startIndices[selectedLine];
    float[] QuoteValues;
    QuoteValues = getValuesForQuotes(QuoteData);
    // The middle band uses the selected averaging method, while m2 always gets a simple average,
    // so the deviation below is measured around the simple mean even when another method is
    // selected.
    MovingAverageIndicator.computeAverage(methodIndex, FirstIndex, params[0].getKind(),
        QuoteValues, values[2]);
    MovingAverageIndicator.computeSimpleAverage(FirstIndex, params[0].getKind(),
        QuoteValues, m2);
    int i;
    for(i = FirstIndex + (params[0].getKind() - 1); i < QuoteData[0].length; i++)
    {
      // standard deviation over the period around the simple average
      float SumValues = 0;
      int j;
      // This is a population deviation over the last period values. With a period of 3, prices 1,
      // 2 and 3 and mean 2, SumValues is 2 and the deviation is sqrt(2/3) ≈ 0.816; a multiplier of
      // 2 in params[1] then puts the bands about 1.63 above and below values[2].
      for(j = 0; j < params[0].getKind(); j++)
        SumValues += NumberFormatter.square(QuoteValues[i - j] - m2[i]);
      values[0][i] = values[2][i] + (float)(((NumericSpinnerField)params[1]).
        getFloatValue() * Math.sqrt(SumValues / (float)params[0].getKind()));
      values[1][i] = values[2][i] - (float)(((NumericSpinnerField)params[1]).
        getFloatValue() * Math.sqrt(SumValues / (float)params[0].getKind()));
    }
  }

  public final void actionPerformed(ActionEvent EventObject)
  {
    if(EventObject.getActionCommand().equals("MODEITEMMATYPE"))
    {
      // The index is also written to extraParams[0] so init can restore it later, then a refresh
      // is requested with argument 2.
      methodIndex = methodBox.getSelectedIndex();
      extraParams[0] = String.valueOf(methodIndex);
      graph.requestRefresh(2);
    }
    else
      super.actionPerformed(EventObject);
  }
}
