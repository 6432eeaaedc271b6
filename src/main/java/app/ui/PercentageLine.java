/*
 * Two-anchor drawing that shows a horizontal line at each anchor's value and, when labels are
 * drawn, a diagonal line between the anchors. The second horizontal line's label carries the
 * percent change between the two values. Every change of anchors, values or surface is pushed into
 * the two LineDrawing sub-lines through updateSubLines, and painting and hit-testing delegate to
 * those sub-lines. Dragging the drawing moves both anchors while keeping its bar width and its
 * percent change.
 */
package app.ui;

import General.TextsManager;

import java.awt.Graphics;

/**
 * Percentage line between two time-values anchors, with percentage displayed beside the line
 */
public final class PercentageLine extends DrawObject {
    /**
     * subLines[i] is drawn horizontally at values[i], from times[0] to times[1].
     */
    private LineDrawing[] subLines;
    /**
     * Relative change from the first value to the second: values 100 and 110 give 0.1.
     */
    float percentChange;

    /**
     * Allocates two-slot anchor arrays and two sub-lines. If findByKey returns a drawing of this
     * kind from context.objectsByStock, its state is copied into the new drawing.
     */
    public PercentageLine(ChartController controller)
    {
        super();

        context = controller;
        times = new long[2];
        savedTimes = new long[2];
        values = new float[2];
        savedValues = new float[2];
        flags = new boolean[2];
        minIndex = context.colorMode;
        subLines = new LineDrawing[2];

        for (int i = 0; i < subLines.length; i++)
            subLines[i] = new LineDrawing(context, 3, false);

        // 13 is the kind of this drawing, see getKind()
        PercentageLine source = (PercentageLine)findByKey(context.objectsByStock, 13, 0);
        if (source != null)
            copyFrom(source);
    }

    /**
     * Copies the base drawing state and percentChange, then rebuilds the sub-lines, so the copy
     * paints the same lines right away.
     */
    private void copyFrom(PercentageLine drawing)
    {
        super.copyFrom(drawing);
        percentChange = drawing.percentChange;
        updateSubLines();
    }

    @Override
    public final DrawObject copy()
    {
        PercentageLine drawing = new PercentageLine(context);
        drawing.copyFrom(this);
        return drawing;
    }

    @Override
    public final int getKind()
    {
        return 13;
    };

    @Override
    public final void setCategory(IndicatorBase2 category)
    {
        // The surface is also pushed into both sub-lines; without updateSubLines they would keep
        // painting on the old one.
        surface = category;
        updateSubLines();
    }

    @Override
    public final ConfigPanel2 getRegion()
    {
        if (context.percentageConfigPanel == null)
            context.percentageConfigPanel = new ObjectConfigPanel3(context);
        return context.percentageConfigPanel;
    }

    @Override
    public final String getName2()
    {
        return TextsManager.getString("common.percentagelinemenu");
    }

    /**
     * Recomputes percentChange and rewrites both sub-lines from the anchor arrays. This runs after
     * every setValue, copy and surface change, so the sub-lines never lag behind the anchors.
     */
    private void updateSubLines()
    {
        for (int i = 0; i < subLines.length; i++)
            {
                // update coordinates
                percentChange = (values[1] - values[0]) / values[0];
                // Both sub-lines share the two anchor times and differ only in value. Only the
                // second label adds the percent change in parentheses.
                subLines[i].setValue(times[0], values[i], 0);
                subLines[i].setValue(times[1], values[i], 1);

                // update labels
                if (i == 0)
                    subLines[i].label = NumberFormatter.formatValue(values[i], -1, true, false, false);
                else
                    subLines[i].label = NumberFormatter.formatValue(values[i], -1, true, false, false) +
                                        " (" + NumberFormatter.formatValue(percentChange, 2, true, true, false) + ")";

                // update flags
                subLines[i].flags[0] = flags[0];
                // Flags and selection, layer, color and mode state are mirrored so the sub-lines
                // draw and hit-test like the parent drawing.
                subLines[i].flags[1] = flags[1];
                subLines[i].layerId = layerId;
                subLines[i].subId = subId;
                subLines[i].selected = selected;
                subLines[i].minIndex = minIndex;
                subLines[i].mode = mode;
                subLines[i].surface = surface;
            }
    }

    @Override
    public final void setValue(long time, float value, int index)
    {
        // Every anchor change goes through the base setValue and then refreshes the sub-lines and
        // percentChange.
        super.setValue(time, value, index);
        updateSubLines();
    }

    @Override
    public final void paint(ChartPanel3 panel, Graphics graphics,
                                        boolean selectedObjects, boolean highlighted, boolean drawLabels)
    {
        for (int obji = 0; obji < subLines.length; obji++)
            {
                // indexA is the earlier anchor in time. A sub-line is drawn highlighted at its
                // start or its end by matching its value against the earlier or the later anchor's
                // value.
                int indexA = (times[0] > times[1]) ? 1 : 0;
                int indexB = (indexA == 0) ? 1 : 0;
                subLines[obji].showLabel = true;

                subLines[obji].drawDefault(panel, graphics, selectedObjects,
                                           (highlighted && subLines[obji].values[0] == values[indexA]), (highlighted && subLines[obji].values[0] == values[indexB]), drawLabels);
            }

        // The diagonal between the two anchors is clipped to the plot area, and the clip is then
        // widened back to the whole chart.
        if (drawLabels)
            {
                // line
                graphics.setClip(1, ChartPanel3.topMargin, (int)panel.plotWidth + 1, (int)panel.plotHeight + 1);
                // The line color contrasts with the chart foreground and background, starting from
                // the color chosen by minIndex.
                graphics.setColor(ColorUtils.contrastColor(ChartController.colors[minIndex],
                                  panel.controller.chartForeground, panel.controller.chartBackground));
                int yA = Math.round(panel.valueToY(values[0], 0));
                int xA = panel.controller.screenXOf(panel, times[0]);
                int yB = Math.round(panel.valueToY(values[1], 0));
                int xB = panel.controller.screenXOf(panel, times[1]);
                graphics.drawLine(xA, yA, xB, yB);
                graphics.setClip(0, 0, (int)panel.chartWidth, (int)panel.chartHeight);
            }
    }

    /**
     * Moves the whole drawing so its bar span is centered on the pointer's bar, keeping the span
     * width. The anchor whose value matches the first sub-line gets the pointer value, and the
     * other gets that value scaled by (1 + percentChange).
     */
    @Override
    public final void applyAt(long time, int posX, int posY, ChartPanel3 panel)
    {
        PercentageLine anchorPoint = (PercentageLine)panel.controller.selectedDrawing;
        float value = panel.valueAt((float)posY, 0);

        // reverse the anchors depending if the first is before or after the second
        int indexA = (times[0] > times[1]) ? 1 : 0;
        int indexB = (indexA == 0) ? 1 : 0;

        // Bar offsets are taken from the selected drawing's anchors, not from this drawing, and
        // give the width to preserve.
        int oldXA = panel.controller.barOffsetAt(anchorPoint.times[0]);
        int oldXB = panel.controller.barOffsetAt(anchorPoint.times[1]);

        int barIndex = panel.controller.barOffsetAt(time) + panel.controller.firstBar;
        // With anchors 10 bars apart and the pointer at bar 50, index1 is 45 and index2 is 50 +
        // 11/2 = 55. With 9 bars apart, index1 is 46 and index2 is 55, so an odd width puts the
        // extra bar on the right.
        int index1 = barIndex - Math.abs(oldXB - oldXA) / 2;

        // The start is clamped to the first bar and, except when DrawObject.isUnused is true, to
        // the last data bar.
        if (index1 < 0)
            index1 = 0;
        if (!DrawObject.isUnused(panel.controller) && index1 > (panel.controller.lastDataBar()))
            index1 = (panel.controller.lastDataBar());

        int index2 = barIndex + (Math.abs(oldXB - oldXA) + 1) / 2;

        // The end is always limited to allTimes, and to one bar past the data unless overflow is allowed.
        if (index2 > (panel.controller.allTimes.length - 1))
            index2 = (panel.controller.allTimes.length - 1);
        if (!DrawObject.isUnused(panel.controller) && index2 > panel.controller.lastDataBar() + 1)
            index2 = panel.controller.lastDataBar() + 1;

        // A pointer value of 100 with percentChange 0.05 gives 100 and 105, so the percent change
        // survives the move.
        float valueA = value;
        float valueB = value + value * percentChange;

        setValue(panel.controller.allTimes[index1],
                 ((subLines[0].values[0] == values[indexA]) ? valueA : valueB), indexA);
        setValue(panel.controller.allTimes[index2],
                 ((subLines[0].values[0] == values[indexA]) ? valueB : valueA), indexB);
    }

    /**
     * Returns the smallest positive distance reported by either sub-line, or -1 when neither
     * reports a positive distance.
     */
    @Override
    public final float measure(ChartPanel3 panel, int pxX, float pxY)
    {
        float measure = -1;
        boolean found = false; // whether a sub line gave a positive distance

        for (int i = 0; i < subLines.length; i++)
            {
                float dist = subLines[i].measure(panel, pxX, pxY);

                if (dist > 0 && (!found || measure > dist))
                    {
                        found = true;
                        measure = dist;
                    }
            }

        return measure;
    }

    
}
