/*
 * Speed-line drawing (kind 11) with two anchor points held in times and values, and three
 * LineDrawing children that do the painting and hit testing. refreshLines pushes the anchors and
 * display state to the children whenever the anchors or surface change. Before each paint,
 * applyInterpolation recomputes the children's end points in pixel space. All three lines start at
 * anchor 0. At anchor 1's time they end at the full, two-thirds and one-third height of the anchor
 * rise. applyAt moves the whole tool to a new time and y, keeping its bar span and slope.
 */
package app.ui;

import General.TextsManager;

import java.awt.Graphics;

public final class SpeedLineTool extends DrawObject
{
    /**
     * Fractions of the pixel rise taken off the end point. Loops index speedLines by
     * offsets.length, so both arrays must have the same length (3).
     */
    private static float[] offsets;
    private LineDrawing[] speedLines;
    
    public SpeedLineTool(final ChartController context) {
        super();
        this.context = context;
        super.times = new long[2];
        super.savedTimes = new long[2];
        this.values = new float[2];
        super.savedValues = new float[2];
        super.flags = new boolean[2];
        super.minIndex = this.context.colorMode;
        this.speedLines = new LineDrawing[3];
        int i = 0;
        while (i < this.speedLines.length) {
            this.speedLines[i] = new LineDrawing(this.context, 3, false);
            ++i;
        }
        SpeedLineTool trendLine;
        // A new tool starts from the state of an existing kind-11 object found in objectsByStock,
        // when there is one.
        if ((trendLine = (SpeedLineTool)findByKey(this.context.objectsByStock, 11, 0)) != null) {
            this.copyStateFrom(trendLine);
        }
    }
    
    /**
     * refreshLines must follow copyFrom so the children pick up the copied anchors and display
     * state.
     */
    private void copyStateFrom(final SpeedLineTool trendLine) {
        super.copyFrom(trendLine);
        this.refreshLines();
    }
    
    public final DrawObject copy() {
        final SpeedLineTool trendLine;
        (trendLine = new SpeedLineTool(super.context)).copyStateFrom(this);
        return trendLine;
    }
    
    public final int getKind() {
        return 11;
    }
    
    public final void setCategory(final IndicatorBase2 surface) {
        super.surface = surface;
        this.refreshLines();
    }
    
    public final void refreshLines() {
        for (int i = 0; i < SpeedLineTool.offsets.length; ++i) {
            this.speedLines[i].flags[1] = true;
            // The children receive the raw anchor values here. Their end values are replaced by
            // applyInterpolation before painting.
            this.speedLines[i].setValue(super.times[0], this.values[0], 0);
            this.speedLines[i].setValue(super.times[1], this.values[1], 1);
            this.speedLines[i].layerId = super.layerId;
            this.speedLines[i].subId = super.subId;
            this.speedLines[i].selected = super.selected;
            this.speedLines[i].minIndex = super.minIndex;
            this.speedLines[i].maxIndex = super.maxIndex;
            this.speedLines[i].mode = super.mode;
            this.speedLines[i].surface = super.surface;
        }
    }
    
    /**
     * Every anchor change is also pushed to the children.
     */
    public final void setValue(final long n, final float n2, final int n3) {
        super.setValue(n, n2, n3);
        this.refreshLines();
    }
    
    /**
     * Works in pixel space through the panel, so it cannot run in refreshLines and is called from
     * paint and applyAt. Example: startY 100 and endY 40 give end y values 40, 60 and 80 for the
     * three offsets, which are then turned back into values with valueAt.
     */
    private void applyInterpolation(final ChartPanel3 chartPanel3) {
        final float startY = chartPanel3.valueToY(this.values[0], 0);
        final float endY = chartPanel3.valueToY(this.values[1], 0);
        for (int i = 0; i < SpeedLineTool.offsets.length; ++i) {
            final float valueToY = endY - (endY - startY) * SpeedLineTool.offsets[i];
            this.speedLines[i].setValue(super.times[0], this.values[0], 0);
            this.speedLines[i].setValue(super.times[1], chartPanel3.valueAt(valueToY, 0), 1);
        }
    }
    
    public final ConfigPanel2 getRegion() {
        if (super.context.speedLineConfigPanel == null) {
            super.context.speedLineConfigPanel = new SpeedLineConfigPanel(super.context);
        }
        return super.context.speedLineConfigPanel;
    }
    
    public final String getName2() {
        return TextsManager.getString("common.speedlinemenu");
    }
    
    public final void paint(final ChartPanel3 chartPanel3, final Graphics graphics, final boolean selected, final boolean b, final boolean b2) {
        this.applyInterpolation(chartPanel3);
        // Only the full-slope line receives the caller's fourth argument; the other two always get
        // false.
        this.speedLines[0].paint(chartPanel3, graphics, selected, b, b2);
        for (int i = 1; i < this.speedLines.length; ++i) {
            this.speedLines[i].paint(chartPanel3, graphics, selected, false, b2);
        }
    }
    
    /**
     * Moves the selected drawing so the line through its anchors passes through time n at pixel y
     * n3. The bar span and pixel slope of the drawing are kept.
     */
    public final void applyAt(long n, final int n2, final int n3, final ChartPanel3 chartPanel3) {
        final SpeedLineTool speedLineTool = (SpeedLineTool)chartPanel3.controller.selectedDrawing;
        final float y = n3;
        final long n4 = chartPanel3.controller.barOffsetAt(speedLineTool.times[0]);
        final long n5 = chartPanel3.controller.barOffsetAt(speedLineTool.times[1]);
        final long d = chartPanel3.controller.barOffsetAt(n);
        // With both anchors on the same bar, the pixel height is kept and centred on n3. The time
        // stays within the loaded data unless isUnused.
        if (n4 == n5) {
            // Half the pixel height of the vertical tool. The anchors are placed n6 above and
            // below y.
            final float n6 = (chartPanel3.valueToY(speedLineTool.values[1], 0) - chartPanel3.valueToY(speedLineTool.values[0], 0)) / 2.0f;
            if (!DrawObject.isUnused(chartPanel3.controller) && n > chartPanel3.controller.allTimes[chartPanel3.controller.lastDataBar()]) {
                n = chartPanel3.controller.allTimes[chartPanel3.controller.lastDataBar()];
            }
            this.savedTimes[0] = (super.times[0] = n);
            this.savedTimes[1] = (super.times[1] = n);
            this.savedValues[0] = (this.values[0] = chartPanel3.valueAt(y - n6, 0));
            this.savedValues[1] = (this.values[1] = chartPanel3.valueAt(y + n6, 0));
        }
        else {
            final long a = chartPanel3.controller.screenXOf(chartPanel3, speedLineTool.times[0]);
            final long a2 = chartPanel3.controller.screenXOf(chartPanel3, speedLineTool.times[1]);
            final long a3 = chartPanel3.controller.screenXOf(chartPanel3, n);
            // n27 is the pixel slope per x unit, and n28 is the intercept that makes the line pass
            // through (a3, y).
            final float n27 = (chartPanel3.valueToY(speedLineTool.values[1], 0) - chartPanel3.valueToY(speedLineTool.values[0], 0)) / (a2 - a);
            final float n28 = y - n27 * a3;
            int intValue;
            // The left bar index is the target bar minus half the span, rounded down. It is
            // clamped at 0, and to the last data bar unless isUnused. Example: span 5, d 10 and
            // firstBar 100 give a left index of 108.
            if ((intValue = (int)(d + chartPanel3.controller.firstBar - Math.abs(n5 - n4) / 2L)) < 0) {
                intValue = 0;
            }
            if (!DrawObject.isUnused(chartPanel3.controller) && intValue > chartPanel3.controller.lastDataBar()) {
                intValue = chartPanel3.controller.lastDataBar();
            }
            int intValue2;
            // The right bar index is the target bar plus half the span, rounded up, so the full
            // span is kept: the same example gives 113, which is 5 bars after 108. It is clamped
            // to allTimes and, unless isUnused, to one bar past the data.
            if ((intValue2 = (int)(d + chartPanel3.controller.firstBar + (Math.abs(n5 - n4) + 1L) / 2L)) > chartPanel3.controller.allTimes.length - 1) {
                intValue2 = chartPanel3.controller.allTimes.length - 1;
            }
            if (!DrawObject.isUnused(chartPanel3.controller) && intValue2 > chartPanel3.controller.lastDataBar() + 1) {
                intValue2 = chartPanel3.controller.lastDataBar() + 1;
            }
            final long a4 = chartPanel3.controller.screenXOf(chartPanel3, chartPanel3.controller.allTimes[intValue]);
            final long a5 = chartPanel3.controller.screenXOf(chartPanel3, chartPanel3.controller.allTimes[intValue2]);
            // Pixel y of the moved line at the new left and right bars.
            final float n29 = n27 * a4 + n28;
            final float n30 = n27 * a5 + n28;
            // Keeps the original orientation: if anchor 0 was right of anchor 1, the left point is
            // written to anchor 1.
            if (n4 <= n5) {
                this.savedTimes[0] = (super.times[0] = chartPanel3.controller.allTimes[intValue]);
                this.savedTimes[1] = (super.times[1] = chartPanel3.controller.allTimes[intValue2]);
                this.savedValues[0] = (this.values[0] = chartPanel3.valueAt(n29, 0));
                this.savedValues[1] = (this.values[1] = chartPanel3.valueAt(n30, 0));
            }
            else {
                this.savedTimes[0] = (super.times[0] = chartPanel3.controller.allTimes[intValue2]);
                this.savedTimes[1] = (super.times[1] = chartPanel3.controller.allTimes[intValue]);
                this.savedValues[0] = (this.values[0] = chartPanel3.valueAt(n30, 0));
                this.savedValues[1] = (this.values[1] = chartPanel3.valueAt(n29, 0));
            }
        }
        // setValue refreshes the children with the new anchors before their end points are
        // interpolated again.
        this.setValue(super.times[0], this.values[0], 0);
        this.setValue(super.times[1], this.values[1], 1);
        this.applyInterpolation(chartPanel3);
    }
    
    /**
     * Returns the smallest positive measure among the three lines, or -1 when none is positive.
     * For example, line measures 5, 0 and 3 give 3.
     */
    public final float measure(final ChartPanel3 chartPanel3, final int n, final float value) {
        int n2 = 0;
        float n3 = -1.0f;
        for (int i = 0; i < this.speedLines.length; ++i) {
            final float measure;
            if ((measure = this.speedLines[i].measure(chartPanel3, n, value)) > 0.0f && (n2 == 0 || n3 > measure)) {
                n2 = 1;
                n3 = measure;
            }
        }
        return n3;
    }
    
    static {
        // Full slope, two-thirds slope and one-third slope of the anchor rise.
        SpeedLineTool.offsets = new float[] { 0.0f, 0.33333334f, 0.6666667f };
    }
}
