/*
 * Package-visible holder for a line drawing with its values, indexes and matrix.
 */
package app.ui;

public final class IndicatorData
{
    LineDrawing source;

    float[] values;

    int[] indexes;

    int[][] matrix;
}
