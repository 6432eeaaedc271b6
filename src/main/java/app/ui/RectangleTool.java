/*
 * Draws a chart rectangle from two opposite corners, each a time and a value, by keeping four line
 * drawings in step with them. Every change of a corner or of the sub-plot runs updateSegments,
 * which rewrites the segment end points and copies the drawing's state into them. Painting and hit
 * measuring are then delegated to the segments. applyAt re-centres the rectangle while keeping its
 * width in bars and its pixel height or slope.
 */
package app.ui;

import General.TextsManager;

import java.awt.Graphics;

public final class RectangleTool extends DrawObject {
    private LineDrawing[] segments;

    public RectangleTool(ChartController context_) {
        context = context_;
        times = new long[2];
        savedTimes = new long[2];
        values = new float[2];
        savedValues = new float[2];
        flags = new boolean[2];
        segments = new LineDrawing[4];
        minIndex = context.colorMode;
        for (int i = 0; i < segments.length; i++) {
            segments[i] = new LineDrawing(context, 3, false);
        }
        RectangleTool existing;
        // If the context already holds a drawing found with 10, the value getKind returns, a new
        // tool starts as a copy of it.
        if ((existing = (RectangleTool) findByKey(context.objectsByStock, 10, 0)) != null) {
            copyFrom(existing);
        }
    }

    private void copyFrom(RectangleTool rec_) {
        super.copyFrom(rec_);
        updateSegments();
    }

    public final DrawObject copy() {
        RectangleTool rec;
        (rec = new RectangleTool(context)).copyFrom(this);
        return rec;
    }

    public final int getKind() {
        return 10;
    }

    public final void setCategory(IndicatorBase2 subPlot_) {
        surface = subPlot_;
        updateSegments();
    }

    // the four edges: top, right, bottom, left
    private void updateSegments() {
        // Corner 0 is (times[0], values[0]) and corner 1 is (times[1], values[1]); corners (100,
        // 5) and (200, 8) give edges (100,5)-(200,5), (200,5)-(200,8), (100,8)-(200,8) and
        // (100,8)-(100,5).
        segments[0].setValue(times[0], values[0], 0);
        segments[0].setValue(times[1], values[0], 1);
        segments[1].setValue(times[1], values[0], 0);
        segments[1].setValue(times[1], values[1], 1);
        segments[2].setValue(times[0], values[1], 0);
        segments[2].setValue(times[1], values[1], 1);
        segments[3].setValue(times[0], values[1], 0);
        segments[3].setValue(times[0], values[0], 1);
        // Each segment takes the rectangle's state, so all four draw as one object.
        for (int i = 0; i < segments.length; i++) {
            segments[i].minIndex = minIndex;
            segments[i].mode = mode;
            segments[i].layerId = layerId;
            segments[i].subId = subId;
            segments[i].selected = selected;
            segments[i].maxIndex = maxIndex;
            segments[i].surface = surface;
        }
    }

    public final void setValue(long value_, float value0_, int index_) {
        super.setValue(value_, value0_, index_);
        updateSegments();
    }

    public final ConfigPanel2 getRegion() {
        if (context.objectConfigPanel == null) {
            context.objectConfigPanel = new ObjectPointConfigPanel(context);
        }
        return context.objectConfigPanel;
    }

    public final String getName2() {
        return TextsManager.getString("common.rectanglemenu");
    }

    public final void paint(ChartPanel3 panel_, Graphics g_, boolean summary_, boolean focus_, boolean codeSelected_) {
        boolean isUp_;
        isUp_ = times[0] <= times[1];
        for (int i = 0; i < segments.length; i++) {
            // Segments with a zero time at either end, as left by the new arrays before a corner
            // is set, are not drawn.
            if (segments[i].times[0] == 0 || segments[i].times[1] == 0) {
                continue;
            } else if (i == 0) {
                // Only the first and third edges receive focus, with the two focus flags swapped
                // between them and swapped again when corner 0 lies right of corner 1; the side
                // edges are painted without focus.
                segments[i].drawDefault(panel_, g_, summary_, focus_ && isUp_, focus_ && !isUp_, codeSelected_);
            } else if (i == 2) {
                segments[i].drawDefault(panel_, g_, summary_, focus_ && !isUp_, focus_ && isUp_, codeSelected_);
            } else {
                segments[i].paint(panel_, g_, summary_, false, codeSelected_);
            }
        }
    }

    // moves the active rectangle so that it is centred on the given position
    public final void applyAt(long xPosition_, int layerId_, int subId_, ChartPanel3 panel_) {
        RectangleTool rec;
        long beginPos0, beginPos1, endPos;
        int startIndex, endIndex;
        float y, factor, cross, time0, time1;
        rec = (RectangleTool) panel_.controller.selectedDrawing;
        // y is the target centre in panel pixels, taken from subId_; pixel positions are turned
        // back into values with valueAt.
        y = (float) subId_;
        beginPos0 = panel_.controller.barOffsetAt(rec.times[0]);
        beginPos1 = panel_.controller.barOffsetAt(rec.times[1]);
        endPos = panel_.controller.barOffsetAt(xPosition_);
        // Both corners on one bar: the time is clamped to the last data time unless isUnused
        // holds, and the pixel height is kept, centred on y. Corners at pixels 100 and 140 give
        // factor 20, so for y 300 the values come from pixels 280 and 320.
        if (beginPos0 == beginPos1) {
            factor = (panel_.valueToY(rec.values[1], 0) - panel_.valueToY(rec.values[0], 0)) / 2F;
            if (!isUnused(panel_.controller) && xPosition_ > panel_.controller.dataTimes[panel_.controller.lastIndex]) {
                xPosition_ = panel_.controller.dataTimes[panel_.controller.lastIndex];
            }
            savedTimes[0] = times[0] = xPosition_;
            savedTimes[1] = times[1] = xPosition_;
            savedValues[0] = values[0] = panel_.valueAt(y - factor, 0);
            savedValues[1] = values[1] = panel_.valueAt(y + factor, 0);
        } else {
            // Otherwise factor is the diagonal's pixel slope per bar and cross its intercept, so
            // the new diagonal passes through the target with the same slope.
            factor = (panel_.valueToY(rec.values[1], 0) - panel_.valueToY(rec.values[0], 0)) / (beginPos1 - beginPos0);
            cross = y - factor * (endPos + panel_.controller.firstBar);
            // Width w in bars is split around target bar c as c - w/2 and c + (w+1)/2 in integer
            // division; w 5 at c 20 gives 18 to 23, still 5 bars.
            startIndex = (int) (endPos + panel_.controller.firstBar - Math.abs(beginPos1 - beginPos0) / 2);
            if (startIndex < 0) {
                startIndex = 0;
            }
            // Unless isUnused holds, the start stops at the last data bar and the end one bar
            // beyond it.
            if (!isUnused(panel_.controller) && startIndex > panel_.controller.lastDataBar()) {
                startIndex = panel_.controller.lastDataBar();
            }
            endIndex = (int) (endPos + panel_.controller.firstBar + (Math.abs(beginPos1 - beginPos0) + 1) / 2);
            if (endIndex > panel_.controller.allTimes.length - 1) {
                endIndex = panel_.controller.allTimes.length - 1;
            }
            if (!isUnused(panel_.controller) && endIndex > panel_.controller.lastDataBar() + 1) {
                endIndex = panel_.controller.lastDataBar() + 1;
            }
            time0 = factor * startIndex + cross;
            time1 = factor * endIndex + cross;
            // Corner 0 stays on the side it was on before, so a rectangle drawn right to left
            // keeps that orientation.
            if (beginPos0 <= beginPos1) {
                savedTimes[0] = times[0] = panel_.controller.allTimes[startIndex];
                savedTimes[1] = times[1] = panel_.controller.allTimes[endIndex];
                savedValues[0] = values[0] = panel_.valueAt(time0, 0);
                savedValues[1] = values[1] = panel_.valueAt(time1, 0);
            } else {
                savedTimes[0] = times[0] = panel_.controller.allTimes[endIndex];
                savedTimes[1] = times[1] = panel_.controller.allTimes[startIndex];
                savedValues[0] = values[0] = panel_.valueAt(time1, 0);
                savedValues[1] = values[1] = panel_.valueAt(time0, 0);
            }
        }
        savedTimes[0] = times[0];
        setValue(times[0], values[0], 0);
        savedTimes[1] = times[1];
        setValue(times[1], values[1], 1);
    }

    /**
     * Returns the smallest positive result among the four segments, or -1 when none is positive;
     * results 0, 7.5, 3.2 and -1 give 3.2.
     */
    public final float measure(ChartPanel3 p, int i, float t) {
        float adjustValue_;
        boolean noZeroValue_;
        adjustValue_ = -1F;
        noZeroValue_ = false;
        for (int j = 0; j < segments.length; j++) {
            float k;
            if ((k = segments[j].measure(p, i, t)) > 0F && (!noZeroValue_ || adjustValue_ > k)) {
                adjustValue_ = k;
                noZeroValue_ = true;
            }
        }
        return adjustValue_;
    }
}
