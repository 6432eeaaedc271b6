/*
 * Preallocates working arrays: 24 series of maxValue floats, plus 20 rows of 24 indices and 24
 * weights, each row with a count that starts at 0.
 */
package app.ui;

public final class SeriesBuffer {

  int size;

  int position;
  float[][] values;
  int[][] indices;
  int[] counts;
  float[][] weights;

  public SeriesBuffer(int maxValue) {
    this.size = maxValue;
    values = new float[24][this.size];
    indices = new int[20][24];
    weights = new float[20][24];
    counts = new int[20];
    for (int i = 0; i < 20; i++) {
      counts[i] = 0;
    }
    position = 0;
  }

}
