/*
 * Draws a three-point pitchfork on a chart panel and keeps a set of child LineDrawing objects in
 * step with it. The three anchor points live in the inherited times and values arrays, where a
 * time of 0 means that point is not yet placed. setValue, setCategory and copyFrom each call
 * updateLines, so the children share this drawing's flags, layer, selection, colour index, mode
 * and surface. paint orders the points by time, then draws the median and two parallel tines out
 * to the last chart time, followed by ratio lines and a handle segment between the two later
 * points. applyAt shifts all three points together, and measure reports hit distance against the
 * three main lines.
 */
package app.ui;

import General.TextsManager;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;

public final class AndrewsPitchforkIndicator extends DrawObject {
    /**
     * Seven children: indices 0 to 2 are the median and the two tines, and each index from 3 on
     * holds one line per entry of ratios.
     */
    private LineDrawing lines[];

    /**
     * Default ratios copied into each new instance; paint skips any ratio equal to -1, 0 or 1, so
     * with these defaults it draws no ratio line.
     */
    public static final float ratios1[] = {
        -1F, 0.0F, 0.0F, 1.0F
    };
    /**
     * Per-instance copy that copyFrom transfers between drawings without touching the shared
     * defaults.
     */
    public float ratios[];

    public AndrewsPitchforkIndicator(ChartController ctContext) {
        super();
        super.context = ctContext;
        // Three slots, one per anchor point, in each parallel array; index k in times, values and
        // flags describes the same point.
        super.times = new long[3];
        super.savedTimes = new long[3];
        super.values = new float[3];
        super.savedValues = new float[3];
        super.flags = new boolean[3];
        // The new drawing takes its colour index from the controller's current colour mode; paint
        // uses it to index ChartController.colors.
        super.minIndex = super.context.colorMode;
        ratios = new float[ratios1.length];
        for (int i = 0; i < ratios1.length; i++)
            ratios[i] = ratios1[i];

        lines = new LineDrawing[3 + ratios1.length];
        for (int i = 0; i < lines.length; i++)
            lines[i] = new LineDrawing(context, 3, false);

        // Looks up an existing drawing with key 15, the value getKind returns. When one is found
        // its settings seed this one, but its times are zeroed, so paint shows only placement
        // crosses until each point is set.
        AndrewsPitchforkIndicator andrewspitchforkmenu = (AndrewsPitchforkIndicator)findByKey(super.context.objectsByStock, 15, 0);
        if (andrewspitchforkmenu != null) {
            copyFrom(andrewspitchforkmenu);
            times[0] = times[1] = times[2] = 0L;
        }
    }

    /**
     * Copies inherited state and the ratio list, then rebuilds the children so their levels,
     * labels and shared settings match the copied points.
     */
    private void copyFrom(AndrewsPitchforkIndicator o) {
        super.copyFrom(o);
        for (int i = 0; i < ratios1.length; i++)
            ratios[i] = o.ratios[i];

        updateLines();
    }

    public final DrawObject copy() {
        // The constructor may already seed from another drawing; copyFrom(this) then overwrites
        // that with this drawing's state.
        AndrewsPitchforkIndicator andrewspitchforkmenu = new AndrewsPitchforkIndicator(context);
        andrewspitchforkmenu.copyFrom(this);
        return andrewspitchforkmenu;
    }

    public final int getKind() {
        return 15;
    }

    /**
     * Children hold their own surface reference, so updateLines must run after the change or they
     * keep the old one.
     */
    public final void setCategory(IndicatorBase2 so) {
        super.surface = so;
        updateLines();
    }

    /**
     * Places each ratio line horizontally between the first two points. pivot is the index of the
     * earlier of times[0] and times[1], with ties going to 0, and orientation is true when that
     * earlier point is the lower one. The level is min + range × (1 - s) when rising and min +
     * range × s otherwise. With values 10 and 20 rising, s = 0 gives 20, s = 1 gives 10 and s = -1
     * gives 30.
     */
    private void updateLines() {
        int pivot = times[0] > times[1] ? 1 : 0;
        int end = pivot != 0 ? 0 : 1;
        boolean orientation = values[pivot] <= values[end];
        for (int i = 0; i < lines.length; i++) {
            if (i > 2) {
                float s = ratios[i - 3];
                float value = Math.min(values[0], values[1]) + Math.abs(values[1] - values[0]) * (orientation ? 1.0F - s : s);
                lines[i].setValue(times[0], value, 0);
                lines[i].setValue(times[1], value, 1);
                // The label pairs the level with the ratio. formatValue's percentage branch is
                // checked before the suffix flag, so s = -1 shows as -100.00%.
                lines[i].label = NumberFormatter.formatValue(value, -1, true, false, false) + " (" + NumberFormatter.formatValue(s, 2, true, true, false) + ")";
            }
            // These shared settings go to every child, including indices 0 to 2, whose endpoints
            // are set only in paint; paint later overrides the flags on each child it uses.
            lines[i].flags[0] = super.flags[0];
            lines[i].flags[1] = super.flags[1];
            lines[i].layerId = super.layerId;
            lines[i].subId = super.subId;
            lines[i].selected = super.selected;
            lines[i].minIndex = super.minIndex;
            lines[i].mode = super.mode;
            lines[i].surface = super.surface;
        }

    }

    /**
     * Every point change re-derives the children, so their levels never lag a moved anchor.
     */
    public final void setValue(long l, float f, int i) {
        super.setValue(l, f, i);
        updateLines();
    }

    /**
     * Created lazily and stored on the controller, so every pitchfork in that context reuses one
     * panel.
     */
    public final ConfigPanel2 getRegion() {
        if (super.context.pitchforkConfigPanel == null)
            super.context.pitchforkConfigPanel = new FiboConfigPanel2(super.context);
        return super.context.pitchforkConfigPanel;
    }

    public final String getName2() {
        return TextsManager.getString("common.Andrewspitchforkmenu");
    }

    public final void paint(ChartPanel3 chartPanel, Graphics g, boolean active, boolean preview, boolean invert) {
        // A time of 0 marks an unplaced point. While any point is missing, each placed point gets
        // only a 10-pixel cross and nothing else is drawn.
        if (times[0] == 0L || times[1] == 0L || times[2] == 0L) {
            for (int m1 = 0; m1 < 3; m1++) {
                if (times[m1] == 0L)
                    continue;
                int mm1 = Math.round(chartPanel.valueToY(values[m1], 0));
                int mm1x = chartPanel.controller.screenXOf(chartPanel, times[m1]);
                g.drawLine(mm1x - 5, mm1, mm1x + 5, mm1);
                g.drawLine(mm1x, mm1 - 5, mm1x, mm1 + 5);
            }

            return;
        }
        // Nothing is drawn when any point falls before the first chart time or at or after the
        // last one, since every line is extended to lastTime.
        long lastTime = chartPanel.controller.allTimes[chartPanel.controller.allTimes.length - 1];
        if (times[0] < chartPanel.controller.allTimes[0] || times[1] < chartPanel.controller.allTimes[0] || times[2] < chartPanel.controller.allTimes[0] || times[0] >= lastTime || times[1] >= lastTime || times[2] >= lastTime)
            return;
        // Sorts the three indices by time, so m0 is the handle start and m1 and m2 are the later
        // points; ties keep the lower index first. Example: times {30, 10, 20} gives m0 = 1, m1 =
        // 2, m2 = 0.
        int m0 = 0;
        int m1 = 1;
        int m2 = 2;
        if (times[0] <= times[1] && times[0] <= times[2]) {
            m0 = 0;
            if (times[1] <= times[2]) {
                m1 = 1;
                m2 = 2;
            } else {
                m1 = 2;
                m2 = 1;
            }
        } else if (times[1] <= times[0] && times[1] <= times[2]) {
            m0 = 1;
            if (times[0] <= times[2]) {
                m1 = 0;
                m2 = 2;
            } else {
                m1 = 2;
                m2 = 0;
            }
        } else {
            m0 = 2;
            if (times[0] <= times[1]) {
                m1 = 0;
                m2 = 1;
            } else {
                m1 = 1;
                m2 = 0;
            }
        }
        int x0 = chartPanel.controller.screenXOf(chartPanel, times[m0]);
        int y0 = Math.round(chartPanel.valueToY(values[m0], 0));
        // The median runs from the first point through the pixel midpoint of the other two. s and
        // oi are its slope and intercept in screen pixels, not in price units.
        int x12mean = (chartPanel.controller.screenXOf(chartPanel, times[m1]) + chartPanel.controller.screenXOf(chartPanel, times[m2])) / 2;
        int y12mean = Math.round((chartPanel.valueToY(values[m1], 0) + chartPanel.valueToY(values[m2], 0)) / 2.0F);
        float s = (float)(y12mean - y0) / (float)(x12mean - x0);
        float oi = (float)y0 - s * (float)x0;

        lines[0].times[0] = times[m0];
        lines[0].values[0] = values[m0];
        lines[0].times[1] = lastTime;
        // The far end's price is found by evaluating the pixel line at lastTime's x and converting
        // back through valueAt.
        lines[0].values[1] = chartPanel.valueAt(s * (float)chartPanel.controller.screenXOf(chartPanel, lastTime) + oi, 0);
        lines[0].flags[0] = false;
        lines[0].flags[1] = true;
        lines[0].drawDefault(chartPanel, g, active, preview, false, invert);

        // Each tine is parallel to the median, sharing slope s, and passes through its own point;
        // only the intercept differs.
        int xm1 = chartPanel.controller.screenXOf(chartPanel, times[m1]);
        int ym1 = Math.round(chartPanel.valueToY(values[m1], 0));
        float oim1 = (float)ym1 - s * (float)xm1;

        lines[1].times[0] = times[m1];
        lines[1].values[0] = values[m1];
        lines[1].times[1] = lastTime;
        lines[1].values[1] = chartPanel.valueAt(s * (float)chartPanel.controller.screenXOf(chartPanel, lastTime) + oim1, 0);
        lines[1].flags[0] = false;
        lines[1].flags[1] = true;
        lines[1].drawDefault(chartPanel, g, active, preview, false, invert);

        int xm2 = chartPanel.controller.screenXOf(chartPanel, times[m2]);
        int ym2 = Math.round(chartPanel.valueToY(values[m2], 0));
        float oim2 = (float)ym2 - s * (float)xm2;

        lines[2].times[0] = times[m2];
        lines[2].values[0] = values[m2];
        lines[2].times[1] = lastTime;
        lines[2].values[1] = chartPanel.valueAt(s * (float)chartPanel.controller.screenXOf(chartPanel, lastTime) + oim2, 0);
        lines[2].flags[0] = false;
        lines[2].flags[1] = true;
        lines[2].drawDefault(chartPanel, g, active, preview, false, invert);

        int ym12 = Math.round(chartPanel.valueToY(values[m1], 0));
        int xm12 = chartPanel.controller.screenXOf(chartPanel, times[m1]);
        int ym22 = Math.round(chartPanel.valueToY(values[m2], 0));
        int xm22 = chartPanel.controller.screenXOf(chartPanel, times[m2]);
        Point p2low;
        Point p2high;
        // Of the two later points, the one with the larger screen y becomes p2high. Both ends are
        // widened in the loop so the handle segment spans every ratio line.
        if (ym12 > ym22) {
            p2low = new Point(xm22, ym22);
            p2high = new Point(xm12, ym12);
        } else {
            p2high = new Point(xm22, ym22);
            p2low = new Point(xm12, ym12);
        }
        // hi and ohi describe the pixel line through the two later points, which is used to find
        // where each ratio line starts.
        float hi = (float)(ym22 - ym12) / (float)(xm22 - xm12);
        float ohi = (float)ym12 - hi * (float)xm12;
        // Clips to the plot area while the ratio lines and the handle are drawn; the clip is reset
        // to the whole chart at the end.
        g.setClip(1, ChartPanel3.topMargin, 1 + (int)chartPanel.plotWidth, 1 + (int)chartPanel.plotHeight);
        Stroke oldStroke = ((Graphics2D)g).getStroke();
        g.setColor(ColorUtils.contrastColor(ChartController.colors[minIndex], chartPanel.controller.chartBackground, chartPanel.controller.chartForeground));
        for (int i = 0; i < ratios.length; i++) {
            if (ratios[i] == 0.0F || ratios[i] == 1.0F || ratios[i] == -1F)
                continue;
            // Intercept of a median-parallel line offset by the ratio times the pixel gap between
            // the median and the m1 tine. With oi = 100, oim1 = 140 and ratio 0.5 it is 80.
            // Because of the absolute value, positive ratios always move toward smaller y.
            float chigh0 = oi - Math.abs(oim1 - oi) * ratios[i];
            lines[i + 3].times[0] = times[m0];
            lines[i + 3].values[0] = chartPanel.valueAt(s * (float)chartPanel.controller.screenXOf(chartPanel, lines[i + 3].times[0]) + chigh0, 0);
            lines[i + 3].times[1] = lastTime;
            lines[i + 3].values[1] = chartPanel.valueAt(s * (float)chartPanel.controller.screenXOf(chartPanel, lines[i + 3].times[1]) + chigh0, 0);
            lines[i + 3].flags[0] = false;
            lines[i + 3].flags[1] = true;
            lines[i + 3].maxIndex = 3;
            // Solving s·x + chigh0 = hi·x + ohi gives the x where this line meets the handle line;
            // the line is drawn from there to the right edge of the plot.
            int c2high0 = Math.round((chigh0 - ohi) / (hi - s));
            int ch2y0 = Math.round(s * (float)c2high0 + chigh0);
            int cx2 = 1 + (int)chartPanel.plotWidth;
            int cy2 = Math.round(s * (float)cx2 + chigh0);
            if (ch2y0 > p2high.y)
                p2high = new Point(c2high0, ch2y0);
            if (ch2y0 < p2low.y)
                p2low = new Point(c2high0, ch2y0);
            // Dash lengths come from the width tables at index maxIndex - 1, scaled by mode / 3 +
            // 1, and the stroke width grows with mode.
            float verticalPixels[] = {
                    (float)(DrawObject.defaultWidths[Math.min(lines[i + 3].maxIndex - 1, DrawObject.defaultWidths.length - 1)] * (super.mode / 3 + 1)), (float)(DrawObject.altWidths[Math.min(lines[i + 3].maxIndex - 1, DrawObject.defaultWidths.length - 1)] * (super.mode / 3 + 1))
            };
            ((Graphics2D)g).setStroke(new BasicStroke(1 + super.mode, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1.0F, verticalPixels, 0.0F));
            g.drawLine(c2high0, ch2y0, cx2, cy2);
        }

        ((Graphics2D)g).setStroke(new BasicStroke(1 + super.mode, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 1.0F, null, 0.0F));
        // The handle is drawn solid and after the loop, so it uses the widened endpoints; the
        // caller's stroke is then restored.
        g.drawLine(p2low.x, p2low.y, p2high.x, p2high.y);
        ((Graphics2D)g).setStroke(oldStroke);
        g.setClip(0, 0, (int)chartPanel.chartWidth, (int)chartPanel.chartHeight);
    }

    /**
     * Moves the whole pitchfork so its centroid follows the cursor, keeping each point's bar
     * offset and pixel offset from that centroid. Example: offsets 2, 5 and 8 give m = 5, so a
     * cursor at absolute bar 40 puts the points at bars 37, 40 and 43, each clamped to between 0
     * and ty.
     */
    public final void applyAt(long l, int i, int y, ChartPanel3 chartPanel) {
        AndrewsPitchforkIndicator andrewspitchforkmenu = (AndrewsPitchforkIndicator)chartPanel.controller.selectedDrawing;
        int x1 = chartPanel.controller.barOffsetAt(andrewspitchforkmenu.times[0]);
        int x2 = chartPanel.controller.barOffsetAt(andrewspitchforkmenu.times[1]);
        int x3 = chartPanel.controller.barOffsetAt(andrewspitchforkmenu.times[2]);
        int index = chartPanel.controller.barOffsetAt(l) + chartPanel.controller.firstBar;
        // n is computed before any setValue call, so the vertical offsets all refer to the old
        // positions.
        float n = (chartPanel.valueToY(values[0], 0) + chartPanel.valueToY(values[1], 0) + chartPanel.valueToY(values[2], 0)) / 3F;
        // Integer division truncates before the rounding, so m is the mean bar offset truncated
        // toward zero.
        int m = Math.round((x1 + x2 + x3) / 3);
        // Upper bound for the new indices: the last chart time, or the last data bar when that is
        // earlier and isUnused is false.
        int ty = chartPanel.controller.allTimes.length - 1;
        if (!DrawObject.isUnused(chartPanel.controller) && ty > chartPanel.controller.lastDataBar())
            ty = chartPanel.controller.lastDataBar();
        int tx = index + (x1 - m);
        tx = Math.min(Math.max(0, tx), ty);
        float ty1 = (float)y + (chartPanel.valueToY(values[0], 0) - n);
        setValue(chartPanel.controller.allTimes[tx], chartPanel.valueAt(ty1, 0), 0);
        tx = index + (x2 - m);
        tx = Math.min(Math.max(0, tx), ty);
        ty1 = (float)y + (chartPanel.valueToY(values[1], 0) - n);
        setValue(chartPanel.controller.allTimes[tx], chartPanel.valueAt(ty1, 0), 1);
        tx = index + (x3 - m);
        tx = Math.min(Math.max(0, tx), ty);
        ty1 = (float)y + (chartPanel.valueToY(values[2], 0) - n);
        setValue(chartPanel.controller.allTimes[tx], chartPanel.valueAt(ty1, 0), 2);
    }

    /**
     * Returns the smallest positive distance reported by the median and the two tines. It returns
     * -1 when the points are out of range or no line reports a positive value; ratio lines and the
     * handle are not tested.
     */
    public final float measure(ChartPanel3 chartPanel, int i, float f) {
        boolean b = false;
        float f1 = -1F;
        long lastTime = chartPanel.controller.allTimes[chartPanel.controller.allTimes.length - 1];
        if (times[0] < chartPanel.controller.allTimes[0] || times[1] < chartPanel.controller.allTimes[0] || times[2] < chartPanel.controller.allTimes[0] || times[0] >= lastTime || times[1] >= lastTime || times[2] >= lastTime)
            return -1F;
        for (int i1 = 0; i1 < 3; i1++) {
            float f2;
            if ((f2 = lines[i1].measure(chartPanel, i, f)) <= 0.0F || b && f1 <= f2)
                continue;
            b = true;
            f1 = f2;
        }

        return f1;
    }

}
