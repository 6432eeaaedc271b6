/*
 * Draws a Fibonacci retracement between two anchor points as a set of horizontal level lines, each
 * a LineDrawing kept in step with this object. Changing the anchors (setValue), the ratios
 * (copyFrom) or the surface (setCategory) runs updateLevels, which recomputes every level line's
 * value and label and copies shared display state into it. paint draws the level lines and, when
 * asked, a diagonal between the anchors. applyAt moves the whole drawing to a new point, and
 * measure combines the level lines' distances.
 */
package app.ui;

import General.TextsManager;

import java.awt.Graphics;

public final class FibonacciRetracement
        extends DrawObject {
    /**
     * Seven ratios are set and the five trailing slots hold 0. paint skips any ratio equal to 0 or
     * 1, so those slots draw nothing.
     */
    public static final float[] LEVELS = {0.236F, 0.382F, 0.5F, 0.618F, 1.618F, 2.618F, 4.236F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F};
    public float[] levelValues;
    public LineDrawing[] levelLines;

    public FibonacciRetracement(ChartController paramChartController) {
        this.context = paramChartController;
        this.times = new long[2];
        this.savedTimes = new long[2];
        this.values = new float[2];
        this.savedValues = new float[2];
        this.flags = new boolean[2];
        // Indices 0 and 1 hold the anchor levels, and line m above 1 uses levelValues[m - 2], so
        // 12 ratios give 14 lines.
        this.levelLines = new LineDrawing[LEVELS.length + 2];
        this.levelValues = new float[LEVELS.length];
        // minIndex selects the color from ChartController.colors in paint, starting from the
        // controller's current colorMode.
        this.minIndex = this.context.colorMode;
        for (int i = 0; i < LEVELS.length; i = (short) (i + 1)) {
            this.levelValues[i] = LEVELS[i];
        }
        for (int i = 0; i < this.levelLines.length; i = (short) (i + 1)) {
            this.levelLines[i] = new LineDrawing(this.context, 3, false);
            // The two anchor lines get maxIndex 0 and every ratio line gets 3.
            this.levelLines[i].maxIndex = ((byte) (i == 0 || i == 1 ? 0 : 3));
        }
        FibonacciRetracement localFibonacciRetracement;
        // Searches objectsByStock with 2, the value getKind returns. If a retracement is found,
        // its ratios and state are copied so the new one starts like it.
        if ((localFibonacciRetracement =

                (FibonacciRetracement) DrawObject.findByKey(this.context.objectsByStock, 2, 0)) != null) {
            copyFrom(localFibonacciRetracement);
        }
    }

    private void copyFrom(FibonacciRetracement paramFibonacciRetracement) {
        // Ratios are copied element by element into this object's own array, and updateLevels then
        // rebuilds every line from them.
        super.copyFrom(paramFibonacciRetracement);
        for (int i = 0; i < LEVELS.length; i++) {
            this.levelValues[i] = paramFibonacciRetracement.levelValues[i];
        }
        updateLevels();
    }

    public final DrawObject copy() {
        FibonacciRetracement localFibonacciRetracement = new FibonacciRetracement(this.context);
        localFibonacciRetracement.copyFrom(this);
        return localFibonacciRetracement;
    }

    public final int getKind() {
        return 2;
    }

    public final void setCategory(IndicatorBase2 paramIndicatorBase2) {
        this.surface = paramIndicatorBase2;
        updateLevels();
    }

    public final ConfigPanel2 getRegion() {
        // Created once per controller and shared by every retracement on it; later calls return
        // the same panel.
        if (this.context.retracementConfigPanel == null) {
            this.context.retracementConfigPanel = new ConfigPanel(this.context);
        }
        return this.context.retracementConfigPanel;
    }

    public final String getName2() {
        return TextsManager.getString("common.fiboretracementmenu");
    }

    // Lines 0 and 1 mark the two anchor values; the rest follow the configured ratios,
    // mirrored when the earlier anchor holds the lower value.
    private void updateLevels() {
        // i indexes the earlier anchor (a tie picks 0) and j the later one. k is 1 when the
        // earlier anchor's value is not above the later one.
        int i = this.times[0] <= this.times[1] ? 0 : 1;
        int j = i == 0 ? 1 : 0;
        int k = (byte) (this.values[i] <= this.values[j] ? 1 : 0);
        for (int m = 0; m < this.levelLines.length; m = (short) (m + 1)) {
            float f1;
            if (m == 0) {
                f1 = 0.0F;
            } else if (m == 1) {
                f1 = 1.0F;
            } else {
                f1 = this.levelValues[(m - 2)];
            }
            float f2 = Math.min(this.values[0], this.values[1]) + Math.abs(this.values[1] - this.values[0]) * (k != 0 ? 1.0F - f1 : f1);
            this.levelLines[m].setValue(this.times[0], f2, 0);
            this.levelLines[m].setValue(this.times[1], f2, 1);
            // The label shows the level's value followed by its ratio in parentheses.
            this.levelLines[m].label = (NumberFormatter.formatValue(f2, -1, true, false, false) + " (" + NumberFormatter.formatValue(f1, 2, true, true, false) + ")");
            // Anchor flags and the selection, layer, color, mode and surface state go into every
            // line, so the lines draw and select as one drawing.
            this.levelLines[m].flags[0] = this.flags[0];
            this.levelLines[m].flags[1] = this.flags[1];
            this.levelLines[m].layerId = this.layerId;
            this.levelLines[m].subId = this.subId;
            this.levelLines[m].selected = this.selected;
            this.levelLines[m].minIndex = this.minIndex;
            this.levelLines[m].mode = this.mode;
            this.levelLines[m].surface = this.surface;
        }
    }

    public final void setValue(long paramLong, float paramFloat, int paramInt) {
        super.setValue(paramLong, paramFloat, paramInt);
        updateLevels();
    }

    public final boolean matches(ChartPanel3 paramChartPanel3, boolean paramBoolean) {
        boolean bool;
        // Outside tick and volume views, with transferObjects on and a selected indicator of type
        // "11": a true flag on an unselected drawing matches, and a false flag on a selected
        // drawing does not. Any other case compares the selected view with layerId. Every other
        // situation defers to matchesSeries.
        if (!paramChartPanel3.controller.isTicksByTickSelected() && !paramChartPanel3.controller.isTicksSelected()
                && !paramChartPanel3.controller.isVolumeSelected() && this.context.transferObjects
                && paramChartPanel3.selectedIndicator.type.equals("11")) {
            if (paramBoolean && !this.selected) {
                bool = true;
            } else if (!paramBoolean && this.selected) {
                bool = false;
            } else {
                bool = paramChartPanel3.controller.getSelectedView() <= this.layerId;
            }
        } else {
            bool = matchesSeries(paramChartPanel3.controller);
        }
        return bool;
    }

    public final void paint(ChartPanel3 paramChartPanel3, Graphics paramGraphics, boolean paramBoolean1, boolean paramBoolean2, boolean paramBoolean3) {
        for (int i = 0; i < this.levelLines.length; i = (short) (i + 1)) {
            this.levelLines[i].showLabel = true;
            if ((i > 1) && ((this.levelValues[(i - 2)] == 0.0F) || (this.levelValues[(i - 2)] == 1.0F))) {
                continue;
            }
            this.levelLines[i].drawDefault(paramChartPanel3, paramGraphics, paramBoolean1, paramBoolean2 & i == 1, paramBoolean2 & i == 0, paramBoolean3);
        }


        if (paramBoolean3) {
            int m;

            int k;
            int n;


            // The diagonal is clipped to the plot area and drawn in contrastColor of the drawing's
            // palette color; the clip is afterwards reset to the whole chart.
            paramGraphics.setClip(1, ChartPanel3.topMargin, (int) paramChartPanel3.plotWidth + 1, (int) paramChartPanel3.plotHeight + 1);

            paramGraphics.setColor(ColorUtils.contrastColor(ChartController.colors[this.minIndex], paramChartPanel3.controller.chartForeground, paramChartPanel3.controller.chartBackground));

            m = Math.round(paramChartPanel3.valueToY(this.values[0], 0));

            k = paramChartPanel3.controller.screenXOf(paramChartPanel3, this.times[0]);
            n = Math.round(paramChartPanel3.valueToY(this.values[1], 0));
            paramGraphics.drawLine(k, m, paramChartPanel3.controller.screenXOf(paramChartPanel3, this.times[1]), n);

            paramGraphics.setClip(0, 0, (int) paramChartPanel3.chartWidth, (int) paramChartPanel3.chartHeight);
        }
    }

    public final void applyAt(long paramLong, int paramInt1, int paramInt2, ChartPanel3 paramChartPanel3) {
        FibonacciRetracement localFibonacciRetracement = (FibonacciRetracement) paramChartPanel3.controller.selectedDrawing;
        float f1 = paramChartPanel3.valueAt((float) paramInt2, 0);
        // Same orientation test as updateLevels, so the earlier anchor stays below or above the
        // later one after the move.
        int i = this.times[0] <= this.times[1] ? 0 : 1;
        int j = i == 0 ? 1 : 0;
        int k = (byte) (this.values[i] <= this.values[j] ? 1 : 0);
        int m = paramChartPanel3.controller.barOffsetAt(localFibonacciRetracement.times[0]);
        int n = paramChartPanel3.controller.barOffsetAt(localFibonacciRetracement.times[1]);
        int i1 = paramChartPanel3.controller.barOffsetAt(paramLong);
        // Centres the bar span of the selected retracement on the target bar. Example: anchors at
        // offsets 5 and 15, target offset 40 and firstBar 100 give a start of 140 - 5 = 135 and an
        // end of 140 + 11/2 = 145, still 10 bars apart.
        int i2 = i1 + paramChartPanel3.controller.firstBar - Math.abs(n - m) / 2;
        // The start is clamped to 0 and the end to the last index of allTimes.
        i2 = i2 < 0 ? 0 : i2;
        if ((!DrawObject.isUnused(paramChartPanel3.controller)) && (i2 > paramChartPanel3.controller.lastDataBar())) {
            i2 = paramChartPanel3.controller.lastDataBar();
        }
        int i3 = i1 + paramChartPanel3.controller.firstBar + (Math.abs(n - m) + 1) / 2;
        i3 = i3 > paramChartPanel3.controller.allTimes.length - 1 ? paramChartPanel3.controller.allTimes.length - 1 : i3;
        // Unless isUnused holds, the start clamps to the last data bar and the end to one
        // bar past it.
        if ((!DrawObject.isUnused(paramChartPanel3.controller)) && (i3 > paramChartPanel3.controller.lastDataBar() + 1)) {
            i3 = paramChartPanel3.controller.lastDataBar() + 1;
        }

        // The value span is kept and centred on the value under the pointer's y. Example: anchors
        // 100 and 200 with the pointer at 160 give 110 and 210.
        float f2 = f1 - Math.abs(this.values[0] - this.values[1]) / 2.0F;
        float f3 = f1 + Math.abs(this.values[0] - this.values[1]) / 2.0F;

        // Each setValue call reruns updateLevels; the second call places the later anchor.
        setValue(paramChartPanel3.controller.allTimes[i2], k != 0 ? f2 : f3, i);
        setValue(paramChartPanel3.controller.allTimes[i3], k != 0 ? f3 : f2, j);
    }

    // Smallest positive distance reported by any level line, or -1 if none.
    public final float measure(ChartPanel3 paramChartPanel3, int paramInt, float paramFloat) {
        int j = 0;
        float f1 = -1.0F;
        float f2;
        for (int i = 0; i < this.levelLines.length; i = (short) (i + 1)) {
            // Non-positive distances count as misses, so a line reporting 0 or less never wins.
            // Example: distances 3, 0 and 5 give 3.
            if ((f2 = this.levelLines[i].measure(paramChartPanel3, paramInt, paramFloat)) <= 0.0F) {
                continue;
            }
            if ((j != 0) && (f1 <= f2)) {
                continue;
            }
            j = 1;
            f1 = f2;
        }
        return f1;
    }
}
