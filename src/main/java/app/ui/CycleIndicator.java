package app.ui;

import General.Quote;
import General.TextsManager;

import java.util.Hashtable;

/**
 * Cycle oscillator: weighted mean of four smoothed stochastics (periods 5, 14, 45 and 75) minus
 * its own nine-period simple average.
 */
public final class CycleIndicator extends Indicator {
  
  /** Weighted sum of the four smoothed stochastics. */
  private float[] weightedStochastic;
  
  /** Nine period simple moving average of the weighted stochastic.
   */
  private float[] weightedAverage;
  
  /** Creates the indicator.
   * @param model contains data for calculation and drawing.
   * @param params contains all the parameter for this particular indicator.
   */
  public void init(GraphPanel model, Hashtable params) {    
    dataModel = model;
    chart = dataModel.app;
    type = "56";
    savedParams = params;
    title = TextsManager.getString("indicatorcreation.Cycletitle");
    
    names = new String[1];
    names[0] = TextsManager.getString("indicatorcreation.Cyclecourbe0title");
    
    isCourbeSource = true;
    
    initParams(0);
    
    initialize(0);
    
    // Sets the start index.
    computeValues();
  }
  
  /** Used on init.
   * Sets the first index holding a value of the curve.
   */
  public void computeValues() {
    // 101 = 93 + 9 - 1: first index of the weighted stochastic plus the nine-period average span
    // less one. Keep in step with calculate.
    startIndices[0] = 101;
  }
  
  /** Computes the stochastic from index period - 1 on and smooths it.
   * @param values is the indicator data source.
   * @param t period of the stochastic.
   * @param displacement period of the simple average used for smoothing.
   */
  private float[] computeStochastic(Quote[][] values, int t, int displacement) {
    float percent;
    int i, j;
    float min, max;
    Quote c1;
    Quote c2;
    // Entries before index t - 1 are never written and stay 0.
    float[] stochastic = new float[values[0].length];
    float[] stochastic2 = new float[values[0].length];
    
    float[] valuesValues = getValuesForQuotes(values);
    
    for (i = t - 1; i < values[0].length; i++) {
      c2 = values[0][i - t + 1];
      min = c2.min;
      max = c2.max;
      
        for (j = i - t + 1 + 1; j <= i && j < values[0].length; j++) {
          c1 = values[0][j];
          
          if (min > c1.min)
            min = c1.min;
          if (max < c1.max)
            max = c1.max;
        }
        // A flat window gives 0 rather than dividing by zero. For example, min 10, max 20 and
        // value 15 give 50.
        if (max == min) {
          percent = 0;
        }
        else
          percent = (valuesValues[i] - min) * 100 / (max - min);
        stochastic[i] = percent;
      }
    // Smoothing starts at t - 1, the first index holding a stochastic value.
    MovingAverageIndicator.computeSimpleAverage(t - 1, displacement, stochastic, stochastic2);
    return stochastic2;
  }
  
  public void allocateValues(Quote[][] values) {
    super.allocateValues(values);
    // The buffers are reused across calls and reallocated only when the series length changes.
    if (weightedStochastic == null || weightedStochastic.length != this.values[0].length) {
      weightedStochastic = new float[values[0].length];
      weightedAverage = new float[values[0].length];
    } // end of if
  }
  
  public void calculate(Quote[][] values) {
    allocateValues(values);
    // 93 = (75 - 1) + (20 - 1): first index of the slowest stochastic plus its smoothing period
    // less one.
    int startIndice = 93;
    float[] stochastic1 = computeStochastic(values, 5, 3);
    float[] stochastic2 = computeStochastic(values, 14, 3);
    float[] stochastic3 = computeStochastic(values, 45, 14);
    float[] stochastic4 = computeStochastic(values, 75, 20);
    
    int i;
    for (i = startIndice; i < values[0].length; i++) { // le 93 est un pourquoi?
      weightedStochastic[i] =  4.1f * stochastic1[i];
      weightedStochastic[i] += 2.5f * stochastic2[i];
      weightedStochastic[i] += stochastic3[i];
      weightedStochastic[i] += 4.0f * stochastic4[i];
      // The weights 4.1 + 2.5 + 1 + 4.0 sum to 11.6, so the result is a weighted mean on the same
      // 0 to 100 scale.
      weightedStochastic[i] /= 11.6f;
    }
    MovingAverageIndicator.computeSimpleAverage(startIndice, 9, weightedStochastic, weightedAverage);
    // A series of 101 values or fewer leaves the curve unset.
    for (i = 101; i < values[0].length; i++) {
      this.values[0][i] = weightedStochastic[i] - weightedAverage[i];
    }
  }
}
