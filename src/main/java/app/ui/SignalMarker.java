/*
 * Chart drawing object that marks one time point with an arrow or other small shape, optionally
 * with a text box at the top or bottom of the plot. kind 0 places the marker at its stored value
 * and is the only kind that can be moved or resized; other kinds place it 15 px below the bar's
 * low (above set) or above its high and add a small pointer at the stored value. index selects the
 * shape, and measure returns the pointer distance used for hit-testing.
 */
package app.ui;

import General.TextsManager;

import java.awt.Color;
import java.awt.Graphics;
import java.util.StringTokenizer;

public final class SignalMarker extends DrawObject {
    /**
     * Set by the two- and three-argument constructors for index 0 or 2; it picks the anchor side,
     * the label box position and the pointer side.
     */
    public boolean above;
    public int kind;
    public String text;
    private String caption;
    /**
     * Shared by every marker: when true no marker draws its text box.
     */
    public static boolean hideLabels;

    /**
     * One-element time and value arrays: a marker has exactly one anchor point. minIndex takes the
     * controller's current colour index and later picks the marker colour.
     */
    public SignalMarker(ChartController controller) {
        this.context = controller;
        this.times = new long[1];
        this.savedTimes = new long[1];
        this.values = new float[1];
        this.savedValues = new float[1];
        this.flags = new boolean[1];
        this.minIndex = this.context.currentColorIndex;
    }

    public SignalMarker(ChartController controller, int index) {
        this(controller);
        this.index = index;
        // Markers of index 0 or 2 default to above; paint draws both with the upward shape.
        if (this.index == 0 || this.index == 2) {
            this.above = true;
        }
    }

    public SignalMarker(ChartController controller, int i, String caption) {
        this(controller, i);
        this.caption = caption;
    }

    /**
     * Copies the base state through copyFrom, then the marker's own direction, text and kind.
     */
    public final DrawObject copy() {
        SignalMarker copy = new SignalMarker(this.context);
        SignalMarker copyRef = copy;
        SignalMarker self = this;
        SignalMarker target = copy;
        copy.copyFrom(self);
        target.above = self.above;
        target.text = self.text;
        target.kind = self.kind;
        return copyRef;
    }

    /**
     * Fixed kind code for this drawing object type.
     */
    public final int getKind() {
        return 9;
    }

    /**
     * Only kind 0 markers count as registrable.
     */
    public final boolean isRegistrable() {
        if (this.kind != 0) {
            return false;
        }
        return true;
    }

    public final ConfigPanel2 getRegion() {
        if (this.context.markerConfigPanel == null) {
            this.context.markerConfigPanel = new PointConfigPanel2(this.context);
        }
        return this.context.markerConfigPanel;
    }

    /**
     * kinds 2 and 1 get fixed names; otherwise index 1 and 2 have their own names and every other
     * index uses the up-arrow name.
     */
    public final String getName2() {
        if (this.kind == 2) {
            return TextsManager.getString("backtest.backtesttitle");
        }
        if (this.kind == 1) {
            return TextsManager.getString("alerts.alerttitle");
        }
        switch (this.index) {
            case 1:
                return TextsManager.getString("common.downarrowpicturemenu");
            case 2:
                return TextsManager.getString("common.neutralarrowpicturemenu");
            default:
                return TextsManager.getString("common.uparrowpicturemenu");
        }
    }

    public final boolean canMove() {
        if (this.kind == 0) {
            return true;
        }
        return false;
    }

    public final boolean isEnabled() {
        if (this.kind == 0) {
            return true;
        }
        return false;
    }

    /**
     * Kinds 0 and 1 are active; the flag is not consulted.
     */
    public final boolean isActive(boolean flag) {
        if (this.kind != 0 && this.kind != 1) {
            return false;
        }
        return true;
    }

    public final boolean canResize() {
        if (this.kind == 0) {
            return true;
        }
        return false;
    }

    /**
     * Shapes around (x, y): 0 is a filled arrow pointing up (triangle tip at y - 8), 1 a filled
     * arrow pointing down (tip at y + 9). 3 to 7 are outlines drawn twice, one pixel apart, for a
     * heavier line: a cross, a diamond, a square, a triangle and a flat rectangle. Other values
     * draw nothing.
     */
    public static void drawShape(Graphics graphics, int shape, int x, int y) {
        switch (shape) {
            case 0: {
                graphics.fillRect(x - 2, y - 2, 5, 9);
                int[] xs;
                (xs = new int[3])[0] = x - 6;
                xs[1] = x;
                xs[2] = x + 7;
                int[] ys;
                (ys = new int[3])[0] = y - 2;
                ys[1] = y - 8;
                ys[2] = y - 2;
                graphics.fillPolygon(xs, ys, 3);
                break;
            }
            case 1: {
                graphics.fillRect(x - 2, y - 6, 5, 10);
                int[] xs;
                (xs = new int[3])[0] = x - 5;
                xs[1] = x;
                xs[2] = x + 6;
                int[] ys;
                (ys = new int[3])[0] = y + 3;
                ys[1] = y + 9;
                ys[2] = y + 3;
                graphics.fillPolygon(xs, ys, 3);
                return;
            }
            case 3:
                graphics.drawLine(x - 5, y - 5, x + 5, y + 5);
                graphics.drawLine(x - 5, y - 4, x + 5, y + 6);
                graphics.drawLine(x + 5, y - 5, x - 5, y + 5);
                graphics.drawLine(x + 5, y - 4, x - 5, y + 6);
                return;
            case 4:
                graphics.drawLine(x - 5, y, x, y + 5);
                graphics.drawLine(x, y + 5, x + 5, y);
                graphics.drawLine(x + 5, y, x, y - 5);
                graphics.drawLine(x, y - 5, x - 5, y);
                graphics.drawLine(x - 4, y, x, y + 4);
                graphics.drawLine(x, y + 4, x + 4, y);
                graphics.drawLine(x + 4, y, x, y - 4);
                graphics.drawLine(x, y - 4, x - 4, y);
                return;
            case 5:
                graphics.drawRect(x - 5, y - 5, 10, 10);
                graphics.drawRect(x - 4, y - 4, 8, 8);
                return;
            case 6:
                graphics.drawLine(x - 5, y + 5, x + 5, y + 5);
                graphics.drawLine(x - 5, y + 5, x, y - 5);
                graphics.drawLine(x + 5, y + 5, x, y - 5);
                graphics.drawLine(x - 4, y + 4, x + 4, y + 4);
                graphics.drawLine(x - 4, y + 4, x, y - 4);
                graphics.drawLine(x + 4, y + 4, x, y - 4);
                return;
            case 7:
                graphics.drawRect(x - 7, y - 3, 14, 6);
                graphics.drawRect(x - 6, y - 2, 12, 4);
                return;
            default:
                return;
        }
    }

    /**
     * Matches only when the base test passes and the marker is within the controller's range.
     */
    public final boolean matches(ChartPanel3 panel, boolean flag) {
        if (super.matches(panel, flag) && !this.isOutOfRange(panel.controller)) {
            return true;
        }
        return false;
    }

    /**
     * The clip is the plot area while drawing, and both branches reset it to the whole chart
     * before returning.
     */
    public final void paint(ChartPanel3 panel, Graphics graphics, boolean selected, boolean hovered, boolean dragging) {
        graphics.setClip(1, ChartPanel3.topMargin, (int)panel.plotWidth + 1, (int)panel.plotHeight + 1);
        int yPos;
        // Example for a non-zero kind with above set: a bar low plotted at y 300 puts the marker
        // at y 315.
        if (this.kind == 0) {
            yPos = Math.round(panel.valueToY(this.values[0], 0));
        } else if (this.above) {
            yPos = Math.round(panel.valueToY(panel.controller.quoteAt(this.times[0]).min, 0));
            yPos += 15;
        } else {
            yPos = Math.round(panel.valueToY(panel.controller.quoteAt(this.times[0]).max, 0));
            yPos -= 15;
        }
        int xPos;
        // Drawing happens only when the point lies within 10 px of the plot area on every side, so
        // markers at the edge still show.
        if ((xPos = panel.controller.screenXOf(panel, this.times[0])) + 10 >= 1 && yPos + 10 >= ChartPanel3.topMargin && !((float)(xPos - 10) > 1.0F + panel.plotWidth) && !((float)(yPos - 10) > (float)ChartPanel3.topMargin + panel.plotHeight)) {
            if (this.text != null && !hideLabels) {
                Object unused = null;
                String[] lines;
                int maxWidth;
                // Multi-line text is split with a StringTokenizer, and the box width follows the
                // widest line.
                if (this.text.indexOf("\n") == -1) {
                    (lines = new String[1])[0] = this.text;
                    maxWidth = graphics.getFontMetrics().stringWidth(lines[0]);
                } else {
                    StringTokenizer tokenizer;
                    lines = new String[(tokenizer = new StringTokenizer(this.text, "\n\ufffd\ufffd", false)).countTokens()];
                    maxWidth = 0;
                    for (int i = 0; i < lines.length; i++) {
                        lines[i] = tokenizer.nextToken();
                        maxWidth = Math.max(maxWidth, graphics.getFontMetrics().stringWidth(lines[i]));
                    }
                }
                int shift = 0;
                // The box starts 4 px left of a text block centred on the marker; shift slides it
                // back inside the plot. Example: xPos 10 and width 40 give left -14, so shift 15
                // moves the box to x 1.
                int left = xPos - maxWidth / 2 - 4;
                int height = graphics.getFontMetrics().getHeight();
                if (left < 1) {
                    shift = 1 - left;
                } else if ((float)(left + maxWidth + 6) > 1.0F + panel.plotWidth) {
                    shift = 1 + (int)panel.plotWidth - (left + maxWidth + 6);
                }
                // Markers set to above draw their box along the bottom of the chart; the others
                // draw it under the top margin.
                if (this.above) {
                    graphics.setColor(panel.controller.chartBackground);
                    graphics.fillRect(left + shift, (int)panel.chartHeight - 3 - height * lines.length - 3, maxWidth + 6, height * lines.length + 4);
                    graphics.setColor(ChartDefaults.upColor);
                    graphics.drawRect(left + shift, (int)panel.chartHeight - 3 - height * lines.length - 3, maxWidth + 6, height * lines.length + 4);
                    graphics.setColor(panel.controller.chartForeground);
                    for (int i = 0; i < lines.length; i++) {
                        // Text before a "*" uses font slot 3 and the rest, "*" included, uses slot
                        // 0, drawn 2 px after the first part on the same baseline.
                        if (lines[i].indexOf("*") != -1) {
                            graphics.setFont(FontManager.INSTANCE.getFont(3, 1));
                            // Lines are laid out upwards from the box bottom, so the last line
                            // sits just above it.
                            int baseline = (int)panel.chartHeight - 3 - graphics.getFontMetrics().getDescent() - 1 - height * (lines.length - 1 - i);
                            graphics.drawString(lines[i].substring(0, lines[i].indexOf("*")), shift + xPos - maxWidth / 2, baseline);
                            int partWidth = graphics.getFontMetrics().stringWidth(lines[i].substring(0, lines[i].indexOf("*")));
                            graphics.setFont(FontManager.INSTANCE.getFont(0, 1));
                            graphics.drawString(lines[i].substring(lines[i].indexOf("*")), partWidth + 2 + shift + xPos - maxWidth / 2, baseline);
                        } else {
                            graphics.drawString(lines[i], shift + xPos - maxWidth / 2, (int)panel.chartHeight - 3 - graphics.getFontMetrics().getDescent() - 1 - height * (lines.length - 1 - i));
                        }
                    }
                } else {
                    graphics.setColor(panel.controller.chartBackground);
                    graphics.fillRect(left + shift, ChartPanel3.topMargin - 1, maxWidth + 6, height * lines.length + 4);
                    graphics.setColor(ChartDefaults.downColor);
                    graphics.drawRect(left + shift, ChartPanel3.topMargin - 1, maxWidth + 6, height * lines.length + 4);
                    graphics.setColor(panel.controller.chartForeground);
                    for (int i = 0; i < lines.length; i++) {
                        if (lines[i].indexOf("*") != -1) {
                            graphics.setFont(FontManager.INSTANCE.getFont(3, 1));
                            // Lines are laid out downwards from the top margin, one font height
                            // apart.
                            int baseline = ChartPanel3.topMargin + graphics.getFontMetrics().getAscent() + 2 + height * i;
                            graphics.drawString(lines[i].substring(0, lines[i].indexOf("*")), shift + xPos - maxWidth / 2, baseline);
                            int partWidth = graphics.getFontMetrics().stringWidth(lines[i].substring(0, lines[i].indexOf("*")));
                            graphics.setFont(FontManager.INSTANCE.getFont(0, 1));
                            graphics.drawString(lines[i].substring(lines[i].indexOf("*")), partWidth + 2 + shift + xPos - maxWidth / 2, baseline);
                        } else {
                            graphics.drawString(lines[i], shift + xPos - maxWidth / 2, ChartPanel3.topMargin + graphics.getFontMetrics().getAscent() + 2 + height * i);
                        }
                    }
                }
                // Resets the font to slot 3 after any line switched it to slot 0.
                graphics.setFont(FontManager.INSTANCE.getFont(3, 1));
            }
            // The marker colour is picked by ColorUtils.contrastColor from the marker's colour
            // index and the chart's background and foreground.
            graphics.setColor(ColorUtils.contrastColor(ChartController.colors[this.minIndex], panel.controller.chartBackground, panel.controller.chartForeground));
            // Index 0 and 2 draw the upward arrow, in upColor for index 0 and black for index 2
            // when kind is 0, 1 or 3. Index 1 draws the downward arrow in downColor for those
            // kinds, 3 to 7 draw the matching outline, and 8 centres the caption text.
            if (this.index != 0 && this.index != 2) {
                if (this.index == 3) {
                    drawShape(graphics, 3, xPos, yPos);
                } else if (this.index == 4) {
                    drawShape(graphics, 4, xPos, yPos);
                } else if (this.index == 5) {
                    drawShape(graphics, 5, xPos, yPos);
                } else if (this.index == 6) {
                    drawShape(graphics, 6, xPos, yPos);
                } else if (this.index == 7) {
                    drawShape(graphics, 7, xPos, yPos);
                } else if (this.index == 1) {
                    if (this.kind == 0 || this.kind == 1 || this.kind == 3) {
                        graphics.setColor(ChartDefaults.downColor);
                    }
                    drawShape(graphics, 1, xPos, yPos);
                } else if (this.index == 8 && this.caption != null) {
                    graphics.drawString(this.caption, xPos - graphics.getFontMetrics().stringWidth(this.caption) / 2 + 1, yPos + FontManager.heights[1] / 2 - 1);
                }
            } else {
                if (this.kind == 0 || this.kind == 1 || this.kind == 3) {
                    graphics.setColor(this.index == 0 ? ChartDefaults.upColor : Color.BLACK);
                }
                drawShape(graphics, 0, xPos, yPos);
            }
            // Kinds other than 0 and 3 add a small wedge at the stored value's height beside the
            // bar, left for above and right otherwise. It is placed at half the bar width, at most
            // 20 px, and skipped below 4 px. Example: bar width 12 puts the wedge from xPos - 6
            // out to xPos - 9.
            if (this.kind != 0 && this.kind != 3) {
                int yLine = Math.round(panel.valueToY(this.values[0], 0));
                int halfHeight;
                if ((halfHeight = Math.min(20, panel.getBarWidth() / 2)) >= 4) {
                    if (this.above) {
                        graphics.drawLine(xPos - halfHeight, yLine, xPos - halfHeight, yLine);
                        graphics.drawLine(xPos - (halfHeight + 1), yLine - 1, xPos - (halfHeight + 1), yLine + 1);
                        graphics.drawLine(xPos - (halfHeight + 2), yLine - 2, xPos - (halfHeight + 2), yLine + 2);
                        graphics.drawLine(xPos - (halfHeight + 3), yLine - 3, xPos - (halfHeight + 3), yLine + 3);
                    } else {
                        graphics.drawLine(xPos + halfHeight, yLine, xPos + halfHeight, yLine);
                        graphics.drawLine(xPos + (halfHeight + 1), yLine - 1, xPos + (halfHeight + 1), yLine + 1);
                        graphics.drawLine(xPos + (halfHeight + 2), yLine - 2, xPos + (halfHeight + 2), yLine + 2);
                        graphics.drawLine(xPos + (halfHeight + 3), yLine - 3, xPos + (halfHeight + 3), yLine + 3);
                    }
                }
            }
            // The selection frame is a 21 px square centred on the marker.
            if (selected) {
                graphics.setColor(ChartController.selectionColor);
                graphics.drawRect(xPos - 10 - 1, yPos - 10 - 1, 21, 21);
            }
            graphics.setClip(0, 0, (int)panel.chartWidth, (int)panel.chartHeight);
        } else {
            graphics.setClip(0, 0, (int)panel.chartWidth, (int)panel.chartHeight);
        }
    }

    /**
     * Unless isUnused holds, a time after the last data bar is pulled back to that bar's time; the
     * value comes from the y pixel.
     */
    public final void applyAt(long time, int x, int y, ChartPanel3 panel) {
        if (!this.isUnused(panel.controller) && time > panel.controller.allTimes[panel.controller.lastDataBar()]) {
            time = panel.controller.allTimes[panel.controller.lastDataBar()];
        }
        this.setValue(time, panel.valueAt((float)y, 0), 0);
    }

    /**
     * Returns the pixel distance from (x, y) to the marker position, or -1 when the marker lies
     * outside the plot. xPos here holds the marker's y coordinate, found the same way as in paint.
     * Example: 3 px across and 4 px down give 5.
     */
    public final float measure(ChartPanel3 panel, int x, float y) {
        float xPos;
        if (this.kind == 0) {
            xPos = panel.valueToY(this.values[0], 0);
        } else if (this.above) {
            float y1;
            xPos = (y1 = panel.valueToY(panel.controller.quoteAt(this.times[0]).min, 0)) + 15.0F;
        } else {
            float y1;
            xPos = (y1 = panel.valueToY(panel.controller.quoteAt(this.times[0]).max, 0)) - 15.0F;
        }
        float barX;
        if ((barX = panel.controller.screenXOf(panel, this.times[0])) > 1.0F + panel.plotWidth || barX < 1.0F || xPos > (float)ChartPanel3.topMargin + panel.plotHeight || xPos < (float)ChartPanel3.topMargin) {
            return -1.0F;
        }
        double dy;
        return (float)Math.sqrt(dy = NumberFormatter.square(Math.abs((float)(x - barX))) + NumberFormatter.square(Math.abs((float)(y - xPos))));
    }
}
